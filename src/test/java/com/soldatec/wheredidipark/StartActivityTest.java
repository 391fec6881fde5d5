/*
 * Checks where the launcher entry routes: in each case StartActivity finishes and starts either
 * the device list or the map. The map is expected only when the saved car's name and address match
 * a bonded device, and the toasts report the outcome.
 */
package com.soldatec.wheredidipark;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static com.soldatec.wheredidipark.Constants.BT_ADDRESS_KEY;
import static com.soldatec.wheredidipark.Constants.BT_DEVICE_KEY;
import static com.soldatec.wheredidipark.Constants.PACKAGE_NAME;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the app as the launcher does and returns the screen it routes to. */
    private String launch() {
        // Confirms the manifest's launch intent targets StartActivity before starting it with that
        // intent.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(StartActivity.class.getName(), launcher.getComponent().getClassName());
        StartActivity activity = Robolectric.buildActivity(StartActivity.class, launcher).setup().get();
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private void bond(String name, String address) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        // Replaces the adapter's bonded set with this one device.
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
    }

    private void saveCar(String name, String address) {
        // Written with commit so the values exist before the activity is built.
        app.getSharedPreferences(PACKAGE_NAME, Context.MODE_PRIVATE).edit()
                .putString(BT_DEVICE_KEY, name).putString(BT_ADDRESS_KEY, address).commit();
    }

    @Test
    public void launcherOpensDeviceListWhenNoCarIsSaved() {
        // With nothing saved, the toast reports no saved device and the device list opens.
        assertEquals(PairedDevicesListActivity.class.getName(), launch());
        assertEquals("No saved device found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savedCarThatIsBondedOpensMap() {
        bond("Car", "00:11:22:33:44:55");
        saveCar("Car", "00:11:22:33:44:55");
        assertEquals(MapsActivity.class.getName(), launch());
        // The toast gives the saved name and address on two lines.
        assertEquals("Car stored: Car\n00:11:22:33:44:55", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savedNameBondedUnderAnotherAddressOpensDeviceList() {
        // The bonded device has the saved name but another address, so the device list opens: a
        // name match alone is not enough.
        bond("Car", "00:11:22:33:44:66");
        saveCar("Car", "00:11:22:33:44:55");
        assertEquals(PairedDevicesListActivity.class.getName(), launch());
    }
}
