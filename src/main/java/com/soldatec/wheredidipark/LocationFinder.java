/*
 * Process-wide static location helper shared by the receiver, LocationTask and the map screen.
 * startLocationListener registers one listener on GPS, or on the network provider only when GPS is
 * off. Each fix raises locationFixCount and sets updated, which LocationTask polls from another
 * thread, so both fields are volatile. stopLocationListener removes that same listener.
 * getLastKnownLocation reads the cached fix using the same provider choice. The LocationManager is
 * fetched on first use and kept, so stop does nothing until a start or a lookup has obtained it.
 */
package com.soldatec.wheredidipark;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

public class LocationFinder {

    private static LocationManager locationManager = null;
    private static volatile boolean updated = false;
    private static volatile int locationFixCount;

    private static LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Counts fixes since the last reset. LocationTask stops waiting once this reaches
            // three.
            locationFixCount++;
            updated = true;
            Log.d(LocationFinder.class.toString(), "New location received: " + location.getLatitude() + ", " + location.getLongitude());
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

    public static Location getLastKnownLocation(Context context) {
        if (locationManager == null) {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }
        Location locationEstimate = null;
        // GPS is preferred and the network provider is used only when GPS is disabled. If neither
        // is enabled, or the lookup throws (for example because location permission is missing),
        // the method returns null.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            try {
                locationEstimate = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            } catch (SecurityException e) {
                // User has no rights to location app
            } catch (Exception e) {

            }
        } else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            try {
                locationEstimate = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            } catch (SecurityException e) {
                // User has no rights to location app
            } catch (Exception e) {

            }
        }
        return locationEstimate;
    }

    public static void startLocationListener(Context context) {
        if (locationManager == null) {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            try {
                // A minimum time of zero and a minimum distance of zero ask for every fix the
                // provider produces, so the count rises as fast as the hardware allows.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
            } catch (SecurityException e) {
                // User has no rights to location app
            } catch (Exception e) {

            }
        } else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            try {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
            } catch (SecurityException e) {
                // User has no rights to location app
            } catch (Exception e) {

            }
        }
    }

    public static void stopLocationListener() {
        // Without a manager no listener can have been registered, so there is nothing to remove.
        if (locationManager != null) {
            try {
                locationManager.removeUpdates(locationListener);
            } catch (SecurityException e) {
                // User has no rights to location app
            } catch (Exception e) {

            }
        }
    }

    public static boolean getUpdated() {
        return updated;
    }

    public static void setUpdated(boolean newUpdated) {
        updated = newUpdated;
    }

    public static void resetLocationFixCount() {
        locationFixCount = 0;
    }

    public static int getLocationFixCount() {
        return locationFixCount;
    }
}
