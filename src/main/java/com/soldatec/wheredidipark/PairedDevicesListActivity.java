/*
 * Lets the user choose which paired Bluetooth device is the car. The list shows each paired
 * device's name, followed by a final "None" row. List positions 0 to n-1 therefore match
 * deviceList indexes, and position n means no device. Choosing a device saves its name and
 * address, enables BluetoothDisconnectReceiver through the package manager and opens the map.
 * Choosing None clears both saved values and stays on this screen.
 */
package com.soldatec.wheredidipark;

import android.app.ListActivity;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.soldatec.wheredidipark.Constants.BT_ADDRESS_KEY;
import static com.soldatec.wheredidipark.Constants.BT_DEVICE;
import static com.soldatec.wheredidipark.Constants.BT_DEVICE_KEY;
import static com.soldatec.wheredidipark.Constants.PACKAGE_NAME;
import static com.soldatec.wheredidipark.StartActivity.getBluetoothDeviceList;
import static com.soldatec.wheredidipark.StartActivity.newActivity;

public class PairedDevicesListActivity extends ListActivity {

    private List<BluetoothDevice> deviceList;
    private List<Map<String, String>> deviceMapList;
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_paired_devices_list);

        prefs = getSharedPreferences(PACKAGE_NAME, Context.MODE_PRIVATE);

        // This order must match the order of deviceMapList built below, because a clicked position
        // is used as an index into both lists.
        deviceList = getBluetoothDeviceList();

        deviceMapList = new ArrayList<Map<String, String>>();
        for(BluetoothDevice bt : deviceList) {
            Map<String, String> deviceMap = new HashMap<String, String>();
            deviceMap.put(BT_DEVICE, bt.getName());
            deviceMapList.add(deviceMap);
        }

        Map<String, String> lastItemMap = new HashMap<String, String>();
        lastItemMap.put(BT_DEVICE, "None");
        deviceMapList.add(lastItemMap);

        ListAdapter adapter = new SimpleAdapter(this, deviceMapList, android.R.layout.simple_list_item_1,
                                                    new String[] {BT_DEVICE}, new int[] { android.R.id.text1 });
        setListAdapter(adapter);
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // A position equal to the device count is the appended None row. Both values are saved as
        // empty strings, which StartActivity reads as no saved device.
        if (position == deviceList.size()) {
            prefs.edit().putString(BT_DEVICE_KEY, "").apply();
            prefs.edit().putString(BT_ADDRESS_KEY, "").apply();
        } else {
            @SuppressWarnings("unchecked")
            HashMap<String, String> item = (HashMap<String, String>) getListAdapter().getItem(position);
            // The name comes from the clicked row's map and the address from deviceList at the
            // same index. Both are kept so the receiver can require a match on each.
            String bluetoothDeviceName = item.get(BT_DEVICE);
            String bluetoothDeviceAddress = deviceList.get(position).getAddress();
            prefs.edit().putString(BT_DEVICE_KEY, bluetoothDeviceName).apply();
            prefs.edit().putString(BT_ADDRESS_KEY, bluetoothDeviceAddress).apply();
            Toast.makeText(this, "Car set to " + bluetoothDeviceName, Toast.LENGTH_LONG).show();

            startListening();

            newActivity(this, MapsActivity.class);
            finish();
        }
    }

    protected void startListening() {
        // The receiver is switched on at runtime here. DONT_KILL_APP keeps the app process running
        // while the component state changes.
        getPackageManager().setComponentEnabledSetting(new ComponentName(this, BluetoothDisconnectReceiver.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }
}
