/*
 * Drives MapsActivity through its lifecycle with an enabled GPS provider and simulated fixes,
 * checking map type, markers, camera target and the distance text. Setup clears LocationFinder's
 * static LocationManager and delivers a first fix before any activity exists. open optionally
 * saves the car's coordinates, builds the activity and idles the main looper so the posted map
 * callback runs, while fix delivers later positions. The user marker is read from this thread
 * while it moves, so the glide test polls it with short sleeps.
 */
package com.soldatec.wheredidipark;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import static com.soldatec.wheredidipark.Constants.LATITUDE_KEY;
import static com.soldatec.wheredidipark.Constants.LONGITUDE_KEY;
import static com.soldatec.wheredidipark.Constants.PACKAGE_NAME;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapsActivityTest {

    /**
     * Stored as floats by open; both values are exact in float, so the car marker and camera
     * compare with zero delta.
     */
    private static final double CAR_LAT = 40.5, CAR_LON = -3.75;
    private final Application app = RuntimeEnvironment.getApplication();
    private ShadowLocationManager locations;
    private ActivityController<MapsActivity> controller;
    private GoogleMap map;
    private TextView text;
    /**
     * First fix, 0.001 degrees north of the car; the freshly opened activity is expected to place
     * the user marker here.
     */
    private Location start;

    @Before
    public void userIsKnown() {
        // LocationFinder keeps the LocationManager of an earlier test's application.
        ReflectionHelpers.setStaticField(LocationFinder.class, "locationManager", null);
        locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        start = fix(40.501, -3.75);
    }

    private Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        locations.simulateLocation(location);
        ShadowLooper.idleMainLooper();
        return location;
    }

    private void open(boolean carSaved) {
        if (carSaved) {
            app.getSharedPreferences(PACKAGE_NAME, Context.MODE_PRIVATE).edit()
                    .putFloat(LATITUDE_KEY, (float) CAR_LAT).putFloat(LONGITUDE_KEY, (float) CAR_LON).commit();
        }
        controller = Robolectric.buildActivity(MapsActivity.class).setup();
        // getMapAsync posts onMapReady to the main looper, so without this idle the map would have
        // no markers or type yet.
        ShadowLooper.idleMainLooper();
        // The fragment's map field records markers, map type and camera, which the tests read
        // directly.
        map = ((SupportMapFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.map)).map;
        text = controller.get().findViewById(R.id.location_text);
    }

    private static String distanceText(Location user) {
        float[] metres = new float[1];
        // Builds the expected text the same way the screen is checked: distanceBetween fills
        // metres[0], shown with one decimal place.
        Location.distanceBetween(user.getLatitude(), user.getLongitude(), CAR_LAT, CAR_LON, metres);
        return String.format("Distance to car: %.1fm", metres[0]);
    }

    @Test
    public void showsCarAndUserAndGlidesTheUserToEachFix() throws InterruptedException {
        open(true);
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.mapType);
        assertEquals(2, map.markers.size());
        // The first marker is the car, and the camera starts on it.
        assertEquals(CAR_LAT, map.markers.get(0).getPosition().latitude, 0);
        assertEquals(CAR_LAT, map.camera.target.latitude, 0);
        Marker user = map.markers.get(1);
        assertEquals(40.501, user.getPosition().latitude, 0);
        assertEquals(distanceText(start), text.getText().toString());

        Location moved = fix(40.502, -3.751);
        // The text follows the new fix at once, while the marker moves there over time.
        assertEquals(distanceText(moved), text.getText().toString());
        boolean between = false;
        // Polls up to 150 times at 20 ms, about three seconds, until the marker reaches 40.502;
        // between records any latitude seen strictly inside the step, showing a glide rather than
        // a jump.
        for (int i = 0; i < 150 && Math.abs(user.getPosition().latitude - 40.502) > 1e-9; i++) {
            double latitude = user.getPosition().latitude;
            between |= latitude > 40.501 && latitude < 40.502;
            Thread.sleep(20);
        }
        assertTrue(between);
        assertEquals(40.502, user.getPosition().latitude, 1e-9);
        assertEquals(-3.751, user.getPosition().longitude, 1e-9);

        // Later glides reuse the transition thread instead of leaving one behind per fix.
        long threads = poolThreads();
        for (double latitude : new double[] {40.503, 40.504}) {
            // Each fix follows one second of idled main-looper time, letting work posted for the
            // previous glide run first.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            fix(latitude, -3.751);
        }
        assertEquals(threads, poolThreads());
    }

    private static long poolThreads() {
        // Counts threads with the "pool-" prefix that the default executor thread factory gives
        // its threads.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("pool-")).count();
    }

    @Test
    public void withoutSavedCarCentresOnTheUser() {
        open(false);
        // With no saved car only the user marker exists and the camera centres on the first fix.
        assertEquals("Distance to car: unknown", text.getText().toString());
        assertEquals(1, map.markers.size());
        assertEquals(40.501, map.camera.target.latitude, 0);
    }

    @Test
    public void fixesStopWhileStoppedAndResumeOnRestart() {
        open(true);
        String shown = text.getText().toString();
        controller.pause().stop();
        fix(40.6, -3.7);
        // A fix while stopped leaves the text as it was, so location updates must end by onStop.
        assertEquals(shown, text.getText().toString());

        // restart runs onRestart, onStart and onResume, after which fixes update the text again.
        controller.restart();
        Location moved = fix(40.7, -3.8);
        assertEquals(distanceText(moved), text.getText().toString());
    }

    @Test
    public void settingsOpensTheDeviceList() {
        open(false);
        // The settings button hands over to the device list and finishes the map.
        controller.get().findViewById(R.id.settings).performClick();
        assertEquals(PairedDevicesListActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(controller.get().isFinishing());
    }
}
