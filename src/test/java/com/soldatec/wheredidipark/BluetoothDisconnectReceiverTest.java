/*
 * Checks that a Bluetooth disconnect from the saved car's address leads to a location being
 * written to shared preferences, and that another address leaves everything untouched. Setup saves
 * the car's name and address. Each test enables a provider on the shadow LocationManager, sends
 * the broadcast with disconnect and feeds locations with fix. storedLocation then polls the
 * preferences until the longitude appears or a deadline passes. Polling is needed because the
 * stored location is not expected right after the fixes are delivered, and the main looper is
 * idled between sleeps so posted callbacks keep running.
 */
package com.soldatec.wheredidipark;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static com.soldatec.wheredidipark.Constants.BT_ADDRESS_KEY;
import static com.soldatec.wheredidipark.Constants.BT_DEVICE_KEY;
import static com.soldatec.wheredidipark.Constants.LATITUDE_KEY;
import static com.soldatec.wheredidipark.Constants.LOCATION_KEY;
import static com.soldatec.wheredidipark.Constants.LONGITUDE_KEY;
import static com.soldatec.wheredidipark.Constants.PACKAGE_NAME;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BluetoothDisconnectReceiverTest {

    /**
     * Address saved as the car; every simulated device is named "Car", so only this address tells
     * the car apart from another device.
     */
    private static final String CAR = "00:11:22:33:44:55";
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences(PACKAGE_NAME, Context.MODE_PRIVATE);
    private ShadowLocationManager locations;

    @Before
    public void saveCar() {
        // LocationFinder keeps the LocationManager of an earlier test's application.
        ReflectionHelpers.setStaticField(LocationFinder.class, "locationManager", null);
        // Taken after the static field is cleared, so the simulated fixes go to this test
        // application's LocationManager.
        locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // commit writes synchronously, so the car is saved before any broadcast is sent.
        prefs.edit().putString(BT_DEVICE_KEY, "Car").putString(BT_ADDRESS_KEY, CAR).commit();
    }

    private void disconnect(String address) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        // The name always matches the saved one, so a test passing another address isolates the
        // address check.
        shadowOf(device).setName("Car");
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        // Runs the broadcast delivery, and whatever the receiver posts, on the main looper before
        // the test continues.
        ShadowLooper.idleMainLooper();
    }

    private void fix(String provider, double latitude, double longitude) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        // Delivers the fix to listeners registered for this provider; the idle then runs callbacks
        // they post.
        locations.simulateLocation(location);
        ShadowLooper.idleMainLooper();
    }

    /** Waits, idling the main looper, until the car location is stored (longitude last) or the time is up. */
    private String storedLocation(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // Exits as soon as the longitude key exists; on timeout the location key is still read,
        // giving null when nothing was stored.
        while (!prefs.contains(LONGITUDE_KEY) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return prefs.getString(LOCATION_KEY, null);
    }

    @Test
    public void carDisconnectStoresGpsFix() throws InterruptedException {
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        disconnect(CAR);
        fix(LocationManager.GPS_PROVIDER, 40.1, -3.1);
        fix(LocationManager.GPS_PROVIDER, 40.2, -3.2);
        // Three fixes are sent and the expected result is the last one, formatted as "latitude,
        // longitude".
        fix(LocationManager.GPS_PROVIDER, 40.25, -3.75);

        assertEquals("40.25, -3.75", storedLocation(3000));
        // 40.25 and -3.75 are exact binary fractions, so the stored floats equal them with zero
        // delta.
        assertEquals(40.25f, prefs.getFloat(LATITUDE_KEY, 0), 0);
        assertEquals(-3.75f, prefs.getFloat(LONGITUDE_KEY, 0), 0);
        assertEquals("Car disconnected\nLocation updated", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sameNameWithAnotherAddressChangesNothing() throws InterruptedException {
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Same device name as the car but a different last address byte: nothing may be stored and
        // no toast shown, so a short 500 ms wait suffices.
        disconnect("00:11:22:33:44:66");
        for (int i = 0; i < 3; i++) {
            fix(LocationManager.GPS_PROVIDER, 40.25, -3.75);
        }

        assertNull(storedLocation(500));
        assertFalse(prefs.contains(LATITUDE_KEY));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withGpsDisabledTheNetworkFixIsStored() throws InterruptedException {
        // GPS is off and only network fixes are sent, so the stored value must come from the
        // network provider.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        disconnect(CAR);
        for (int i = 0; i < 3; i++) {
            fix(LocationManager.NETWORK_PROVIDER, 41.5, 2.25);
        }

        assertEquals("41.5, 2.25", storedLocation(3000));
    }

    @Test
    public void noFixWithinTheWaitStoresNothing() throws InterruptedException {
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        disconnect(CAR);

        // No fix is ever sent; the six-second wait is twice that of the storing tests, and the
        // toast is expected to read as in the successful case.
        assertNull(storedLocation(6000));
        assertEquals("Car disconnected\nLocation updated", ShadowToast.getTextOfLatestToast());
    }
}
