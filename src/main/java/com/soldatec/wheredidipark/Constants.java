/*
 * Holds the shared-preferences file name and the keys for the car's saved device and location,
 * each key prefixed by that name. BT_DEVICE is the column key for the device list.
 */
package com.soldatec.wheredidipark;

public class Constants {
    public static final String PACKAGE_NAME = "com.sampledev.wheredidipark";

    public static final String BT_DEVICE_KEY = PACKAGE_NAME + ".btdevice";
    public static final String BT_ADDRESS_KEY = PACKAGE_NAME + ".btaddress";
    public static final String LOCATION_KEY = PACKAGE_NAME + ".location";
    public static final String LATITUDE_KEY = PACKAGE_NAME + ".latitude";
    public static final String LONGITUDE_KEY = PACKAGE_NAME + ".longitude";

    public static final String BT_DEVICE = "Bluetooth Device";
}
