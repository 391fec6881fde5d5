/*
 * Builds PairedDevicesListActivity over two bonded devices with an older car already saved, and
 * checks what picking a row does. Setup collects each row's shown text into rows. The tests then
 * click a row and check the saved name and address, the toast, whether the disconnect receiver is
 * enabled and resolved, and which screen comes next.
 */
package com.soldatec.wheredidipark;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.widget.ListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.soldatec.wheredidipark.Constants.BT_ADDRESS_KEY;
import static com.soldatec.wheredidipark.Constants.BT_DEVICE;
import static com.soldatec.wheredidipark.Constants.BT_DEVICE_KEY;
import static com.soldatec.wheredidipark.Constants.PACKAGE_NAME;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PairedDevicesListActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences(PACKAGE_NAME, Context.MODE_PRIVATE);
    /**
     * Component of the disconnect receiver, used to check its enabled state after a pick.
     */
    private final ComponentName receiver = new ComponentName(app, BluetoothDisconnectReceiver.class);
    private PairedDevicesListActivity activity;
    private final List<String> rows = new ArrayList<>();

    @Before
    public void showTwoBondedDevices() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> bonded = new HashSet<>();
        for (String address : new String[] {"00:11:22:33:44:01", "00:11:22:33:44:02"}) {
            BluetoothDevice device = adapter.getRemoteDevice(address);
            // substring(15) keeps the last two characters of the address, e.g. "01", giving "Car
            // 01" and "Car 02".
            shadowOf(device).setName("Car " + address.substring(15));
            bonded.add(device);
        }
        shadowOf(adapter).setBondedDevices(bonded);
        // An older car is saved so the tests show that picking overwrites both values.
        prefs.edit().putString(BT_DEVICE_KEY, "Old").putString(BT_ADDRESS_KEY, "00:11:22:33:44:99").commit();
        activity = Robolectric.buildActivity(PairedDevicesListActivity.class).setup().get();
        ListAdapter list = activity.getListView().getAdapter();
        for (int i = 0; i < list.getCount(); i++) {
            // Each adapter item is a Map whose BT_DEVICE entry holds the shown name.
            rows.add(((Map<?, ?>) list.getItem(i)).get(BT_DEVICE).toString());
        }
    }

    private List<ResolveInfo> listeners() {
        // Receivers the package manager resolves for the disconnect action; the tests expect none
        // before a pick and the receiver after it.
        return app.getPackageManager().queryBroadcastReceivers(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED), 0);
    }

    @Test
    public void pickingADeviceSavesItStartsListeningAndOpensMap() {
        // Bonded devices come from a HashSet, so their order is not fixed and they are checked
        // with contains, while "None" is expected last.
        assertEquals(3, rows.size());
        assertTrue(rows.contains("Car 01") && rows.contains("Car 02"));
        assertEquals("None", rows.get(2));
        assertTrue(listeners().isEmpty());

        // The row index is looked up because the two device rows may come in either order.
        shadowOf(activity.getListView()).performItemClick(rows.indexOf("Car 02"));

        assertEquals("Car 02", prefs.getString(BT_DEVICE_KEY, ""));
        assertEquals("00:11:22:33:44:02", prefs.getString(BT_ADDRESS_KEY, ""));
        assertEquals("Car set to Car 02", ShadowToast.getTextOfLatestToast());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                app.getPackageManager().getComponentEnabledSetting(receiver));
        assertEquals(receiver.getClassName(), listeners().get(0).activityInfo.name);
        assertEquals(MapsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pickingNoneClearsTheCarAndStays() {
        // Row 2 is the "None" entry; picking it stores empty strings rather than removing the
        // keys, and no other screen is started.
        shadowOf(activity.getListView()).performItemClick(2);

        assertEquals("", prefs.getString(BT_DEVICE_KEY, null));
        assertEquals("", prefs.getString(BT_ADDRESS_KEY, null));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }
}
