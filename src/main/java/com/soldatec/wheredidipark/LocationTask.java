/*
 * Waits on a background thread for LocationFinder's listener to collect fixes, then saves the
 * car's position. onPreExecute resets the wait time and the shared fix count before doInBackground
 * starts polling. The loop checks every 100 ms until three fixes arrive or 5000 ms pass, then
 * stops the listener. If at least one fix came in, it reads the last known location and writes it
 * to shared preferences, as a "lat, lng" string and as two floats that MapsActivity reads.
 */
package com.soldatec.wheredidipark;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;

import static com.soldatec.wheredidipark.Constants.LATITUDE_KEY;
import static com.soldatec.wheredidipark.Constants.LOCATION_KEY;
import static com.soldatec.wheredidipark.Constants.LONGITUDE_KEY;
import static com.soldatec.wheredidipark.Constants.PACKAGE_NAME;
import static com.soldatec.wheredidipark.LocationFinder.getLastKnownLocation;
import static com.soldatec.wheredidipark.LocationFinder.getLocationFixCount;
import static com.soldatec.wheredidipark.LocationFinder.resetLocationFixCount;
import static com.soldatec.wheredidipark.LocationFinder.stopLocationListener;

public class LocationTask extends AsyncTask<Context, Void, Void> {

    private static final int WAIT_INTERVAL = 100;
    private static final int MAX_WAIT_TIME = 5000;
    private static final int NUM_LOCATION_FIXES = 3;
    private SharedPreferences prefs;
    private int millisWaited;

    @Override
    protected void onPreExecute() {
        millisWaited = 0;
        resetLocationFixCount();
    }

    @Override
    protected Void doInBackground(Context... params) {
        prefs = params[0].getSharedPreferences(PACKAGE_NAME, Context.MODE_PRIVATE);

        // Example: with one fix per second, the third fix arrives near 3000 ms and the loop ends.
        // If fewer than three fixes ever arrive, the loop ends after 50 sleeps of 100 ms.
        while (getLocationFixCount() < NUM_LOCATION_FIXES && millisWaited < MAX_WAIT_TIME) {
            try {
                Thread.sleep(WAIT_INTERVAL);
                millisWaited += WAIT_INTERVAL;
                Log.d(LocationTask.class.toString(), "Still waiting for location update: " + millisWaited + "ms");
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        stopLocationListener();
        // With zero fixes, any earlier saved location is left untouched. Otherwise the value
        // stored is the provider's cached last location, not a fix handed over by the listener.
        if (getLocationFixCount() == 0) {
            Log.d(LocationTask.class.toString(), "No location fix found in " + MAX_WAIT_TIME + "ms");
        } else {
            Location location = getLastKnownLocation(params[0]);
            String locationEstimateString = Double.toString(location.getLatitude()) + ", " + Double.toString(location.getLongitude());
            prefs.edit().putString(LOCATION_KEY, locationEstimateString).apply();
            // The float copies keep about seven significant digits, which is less precise than the
            // string written above.
            prefs.edit().putFloat(LATITUDE_KEY, (float) location.getLatitude()).apply();
            prefs.edit().putFloat(LONGITUDE_KEY, (float) location.getLongitude()).apply();
            Log.d(LocationTask.class.toString(), "Car location stored: " + location.getLatitude() + ", " + location.getLongitude());

        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
    }
}
