/*
 * Reacts to Bluetooth link broadcasts. When the device in the broadcast matches both the name and
 * the address saved as the car, and the link has just disconnected, it starts a fresh capture of
 * the parked location and shows a toast. updateCarLocation clears LocationFinder's updated flag,
 * starts its shared listener and then runs a LocationTask that waits for fixes and saves the
 * result to shared preferences. The listener has to start before the task so that fixes can arrive
 * while the task polls.
 */
package com.soldatec.wheredidipark;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import static com.soldatec.wheredidipark.Constants.BT_ADDRESS_KEY;
import static com.soldatec.wheredidipark.Constants.BT_DEVICE_KEY;
import static com.soldatec.wheredidipark.Constants.PACKAGE_NAME;
import static com.soldatec.wheredidipark.LocationFinder.setUpdated;
import static com.soldatec.wheredidipark.LocationFinder.startLocationListener;

public class BluetoothDisconnectReceiver extends BroadcastReceiver {

    private SharedPreferences prefs;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        prefs = context.getSharedPreferences(PACKAGE_NAME, Context.MODE_PRIVATE);
        String savedDeviceName = prefs.getString(BT_DEVICE_KEY, "");
        String savedDeviceAddress = prefs.getString(BT_ADDRESS_KEY, "");

        // Both the saved name and the saved address must match. A device whose name is null never
        // matches, because equals(null) is false.
        if (device != null && savedDeviceName.equals(device.getName())
                && savedDeviceAddress.equals(device.getAddress())) {    // event concerns the user's car
            if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                // Have the location listener get the car's location
                updateCarLocation(context);
                // Toast a notification
                Toast.makeText(context, savedDeviceName + " disconnected\nLocation updated", Toast.LENGTH_LONG).show();
            } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
            }
        }
    }

    /**
     * Always returns true. The location is saved later by the task on a background thread, usually
     * after this method has returned.
     */
    public boolean updateCarLocation(Context context) {
        setUpdated(false);
        startLocationListener(context);
        LocationTask carLocationStorer = new LocationTask();
        carLocationStorer.execute(context);
        return true;
    }
}
