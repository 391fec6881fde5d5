package com.soldatec.wheredidipark;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import static com.soldatec.wheredidipark.Constants.LATITUDE_KEY;
import static com.soldatec.wheredidipark.Constants.LONGITUDE_KEY;
import static com.soldatec.wheredidipark.Constants.PACKAGE_NAME;
import static com.soldatec.wheredidipark.LocationFinder.getLastKnownLocation;
import static com.soldatec.wheredidipark.StartActivity.newActivity;

/**
 * Shows the saved car position and the live user position, and the distance between them in
 * metres.
 */
public class MapsActivity extends FragmentActivity implements OnMapReadyCallback, View.OnClickListener {

    private static final float DEFAULT_MAP_ZOOM_LEVEL = 18f;

    private GoogleMap gMap;
    private TextView locationTextView;
    private boolean carPositionValid, userPositionValid;
    private double distanceToCar;
    private Marker carMarker;
    private LatLng carPosition;
    private LatLng oldUserPosition;
    private LatLng userPosition;
    private Marker userMarker;
    private SharedPreferences prefs;
    private LocationManager userLocationManager;
    private ScheduledExecutorService userMarkerTransitionExecutor;
    private ScheduledFuture<?> userMarkerTransitionScheduler;
    private static final int TRANSITION_STEPS = 10;
    private int transitionStepCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        prefs = getSharedPreferences(PACKAGE_NAME, Context.MODE_PRIVATE);
        // Both stay null unless a transition is scheduled; the location listener checks the
        // scheduler for null before cancelling it.
        userMarkerTransitionExecutor = null;
        userMarkerTransitionScheduler = null;

        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map arrives later in onMapReady. The user location listener is first started there,
        // so gMap is set before any update uses it.
        mapFragment.getMapAsync(this);

        locationTextView = findViewById(R.id.location_text);

        Button settingsBtn = findViewById(R.id.settings);
        settingsBtn.setOnClickListener(this);
    }


    /**
     * Manipulates the map once available.
     * This callback is triggered when the map is ready to be used.
     * This is where we can add markers or lines, add listeners or move the camera.
     * If Google Play services is not installed on the device, the user will be prompted to install
     * it inside the SupportMapFragment. This method will only be triggered once the user has
     * installed Google Play services and returned to the app.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        gMap = googleMap;
        // Set the map type
        gMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);

        // Get the car position
        double latitude, longitude;
        // -1000 lies outside the valid latitude and longitude ranges (±90 and ±180), so it marks
        // "no car position saved". -1000 converts to float exactly, so the comparison below holds.
        latitude = prefs.getFloat(LATITUDE_KEY, -1000);
        longitude = prefs.getFloat(LONGITUDE_KEY, -1000);
        if (latitude != -1000 && longitude != -1000) {  // car position data exists
            // Create a LatLng with the retrieved data
            carPosition = new LatLng(latitude, longitude);
            // Add a marker to the car position
            carMarker = gMap.addMarker(new MarkerOptions()
                    .position(carPosition)
                    .title("Your Car")
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
            // Pan and zoom the camera
            gMap.moveCamera(CameraUpdateFactory.newLatLngZoom(carPosition, DEFAULT_MAP_ZOOM_LEVEL));
            // Record the valid car position
            carPositionValid = true;
        } else {    // No car data exists, must use user location as camera center
            // With no car position, the camera centres on the user. If neither position is known,
            // the camera is never moved.
            carPositionValid = false;
        }

        // Get the user's position if we can
        Location userLocation = getLastKnownLocation(this);
        // getLastKnownLocation returns null when no provider is enabled or no fix is cached.
        if (userLocation != null) {
            // Use that information to get a LatLng object
            userPosition = new LatLng(userLocation.getLatitude(), userLocation.getLongitude());
            // Create a user marker
            userMarker = gMap.addMarker(new MarkerOptions()
                    .position(userPosition)
                    .title("You")
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE)));
            userPositionValid = true;
            // If we don't have data for the car
            if (!carPositionValid) {
                // Center the camera on the user position
                gMap.moveCamera(CameraUpdateFactory.newLatLngZoom(userPosition, DEFAULT_MAP_ZOOM_LEVEL));
            }
        } else {
            userPositionValid = false;
        }

        // If both positions are valid, calculate the distance between them
        if (carPositionValid && userPositionValid) {
            // Create a Location object for the car to use the distanceTo() method
            Location carLocation = new Location(userLocation);  // Use the userLocation as a template
            // The copy keeps the user Location's provider and other fields; only the coordinates
            // become the saved car floats. distanceTo gives metres. If either position is missing,
            // distanceToCar keeps its previous value and the text reads unknown.
            carLocation.setLatitude(latitude);
            carLocation.setLongitude(longitude);
            // Calculate the distance between the car and user locations
            distanceToCar = userLocation.distanceTo(carLocation);
        }

        // Create a formatted string with the distance information
        String distanceString = carPositionValid && userPositionValid
                ? String.format("Distance to car: %.1fm", distanceToCar) : "Distance to car: unknown";
        // Update the text view with the formatted distance information
        locationTextView.setText(distanceString);

        // Start listening for user location updates
        startUserLocationListener(this);
    }

    /**
     * Settings opens the device list and closes this screen; the list reopens the map once a
     * device is picked.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.settings:
                newActivity(this, PairedDevicesListActivity.class);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Updates are delivered on the looper of the thread that registered the listener, here the
     * main thread, so the marker and text view are touched there.
     */
    private LocationListener userLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Store the old user position
            oldUserPosition = userPosition;
            // Get a LatLng with the new user location information
            userPosition = new LatLng(location.getLatitude(), location.getLongitude());
            // If there was no last known location at map-ready time, the first update creates the
            // user marker.
            if (userMarker != null) {
                if (userMarkerTransitionScheduler != null) {
                    if (!userMarkerTransitionScheduler.isDone()) {
                        userMarkerTransitionScheduler.cancel(true);
                        userMarker.setPosition(oldUserPosition);
                    }
                }
                // Glide the user marker from its position to the new one
                userMarkerTransition(MapsActivity.this);
            } else {
                // Create a user marker
                userMarker = gMap.addMarker(new MarkerOptions()
                        .position(userPosition)
                        .title("You")
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE)));
            }
            Log.d(MapsActivity.class.toString(), "User location: " + location.getLatitude() + ", " + location.getLongitude());

            // The distance and its text are refreshed only when a saved car position exists.
            if (carPositionValid) {
                // Create a Location object for the car to use the distanceTo() method
                Location carLocation = new Location(location);  // Use the userLocation as a template
                // The location is used as a template as in onMapReady; carPosition holds the saved
                // float coordinates.
                carLocation.setLatitude(carPosition.latitude);
                carLocation.setLongitude(carPosition.longitude);
                // Calculate the distance between the car and user locations
                distanceToCar = location.distanceTo(carLocation);
                // Create a formatted string with the distance information
                String distanceString = String.format("Distance to car: %.1fm", distanceToCar);
                // Update the text view with the formatted distance information
                locationTextView.setText(distanceString);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };

    /**
     * Updates stop while the activity is not visible and resume in onRestart. The first
     * registration happens in onMapReady, not onStart.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Stop updating the user location marker
        stopUserLocationListener();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        startUserLocationListener(this);

    }

    /**
     * Asks for updates at most about once per 1000 ms, with no minimum distance. GPS is preferred
     * and network is used only when GPS is disabled.
     */
    public void startUserLocationListener(Context context) {
        if (userLocationManager == null) {
            userLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }
        if (userLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            try {
                userLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, userLocationListener);
            } catch (SecurityException e) {
                // User has no rights to location app
            } catch (Exception e) {

            }
        } else if (userLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            try {
                userLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, userLocationListener);
            } catch (SecurityException e) {
                // User has no rights to location app
            } catch (Exception e) {

            }
        }
    }

    /**
     * Does nothing if the listener was never started.
     */
    public void stopUserLocationListener() {
        if (userLocationManager != null) {
            try {
                userLocationManager.removeUpdates(userLocationListener);
            } catch (SecurityException e) {
                // User has no rights to location app
            } catch (Exception e) {

            }
        }
    }

    private void userMarkerTransition(MapsActivity mapsActivity) {

        double markerLatitudeStep = (userPosition.latitude - oldUserPosition.latitude) / TRANSITION_STEPS;
        double markerLongitudeStep = (userPosition.longitude - oldUserPosition.longitude) / TRANSITION_STEPS;

        transitionStepCount = 0;

        if (userMarkerTransitionExecutor == null) {
            userMarkerTransitionExecutor = Executors.newSingleThreadScheduledExecutor();
        }
        userMarkerTransitionScheduler = userMarkerTransitionExecutor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                LatLng currentPosition = userMarker.getPosition();
                LatLng nextPosition = new LatLng(currentPosition.latitude + markerLatitudeStep,
                                                    currentPosition.longitude + markerLongitudeStep);
                mapsActivity.userMarker.setPosition(nextPosition);
                transitionStepCount++;
                if (transitionStepCount >= TRANSITION_STEPS) {
                    userMarkerTransitionScheduler.cancel(false);
                }
            }
        }, 0, 100, TimeUnit.MILLISECONDS);
    }
}
