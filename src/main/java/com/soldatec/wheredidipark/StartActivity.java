/*
 * Launch screen that routes the user and then finishes at once, so Back does not return to it. It
 * opens the map only when a currently paired device matches both the saved car name and address;
 * otherwise it opens the device picker. It also provides two static helpers used by the other
 * screens: newActivity starts an activity by class, and getBluetoothDeviceList copies the
 * adapter's bonded devices into a list.
 */
package com.soldatec.wheredidipark;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import static com.soldatec.wheredidipark.Constants.BT_ADDRESS_KEY;
import static com.soldatec.wheredidipark.Constants.BT_DEVICE_KEY;
import static com.soldatec.wheredidipark.Constants.PACKAGE_NAME;

public class StartActivity extends Activity {

    SharedPreferences prefs;
    boolean deviceKnown;
    List<BluetoothDevice> deviceList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        deviceKnown = false;

        prefs = getSharedPreferences(PACKAGE_NAME, Context.MODE_PRIVATE);

        String bluetoothDeviceName = prefs.getString(BT_DEVICE_KEY, "");
        String bluetoothDeviceAddress = prefs.getString(BT_ADDRESS_KEY, "");

        // Either value being empty counts as no saved device. This is the state the picker's None
        // row leaves behind.
        if (bluetoothDeviceName.equals("") || bluetoothDeviceAddress.equals("")) {
            // No device set
            Toast.makeText(this, "No saved device found", Toast.LENGTH_LONG).show();
        } else {
            // Device already set
            Toast.makeText(this, "Car stored: " + bluetoothDeviceName +"\n" +bluetoothDeviceAddress, Toast.LENGTH_LONG).show();
            deviceList = getBluetoothDeviceList();
            for(BluetoothDevice bt : deviceList) {
                // A saved device that has since been unpaired is not found here, so the user is
                // sent back to the picker to choose again.
                if (bt.getAddress().equals(bluetoothDeviceAddress) && bluetoothDeviceName.equals(bt.getName())) {
                    deviceKnown = true;
                    break;
                }
            }
        }

        if (deviceKnown) {
            newActivity(this, MapsActivity.class);
        } else {
            newActivity(this, PairedDevicesListActivity.class);
        }

        finish();
    }

    public static void newActivity(Context context, Class newActivity) {
        Intent intent = new Intent(context, newActivity);
        context.startActivity(intent);
    }

    public static List<BluetoothDevice> getBluetoothDeviceList() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A device without Bluetooth has no adapter, and so no paired devices.
        if (bluetoothAdapter == null) {
            return new ArrayList<>();
        }
        // The bonded set has no defined order. Copying it into a list fixes one order for this
        // call, and the picker relies on that order for position lookups.
        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
        List<BluetoothDevice> btDeviceList = new ArrayList<>();
        for(BluetoothDevice bt : pairedDevices) {
            btDeviceList.add(bt);
        }
        return btDeviceList;
    }
}
