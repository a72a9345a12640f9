/*
 * Exposes the device manufacturer and model from android.os.Build, plus a shared log tag.
 */
package com.evdaro.zone.selfcare.utils;

import android.os.Build;

public class Utils {

    public static final String TAG = "Zone-Care";

    public static String getDeviceMake() {
        String make = Build.MANUFACTURER;
        return make;
    }

    public static String getDeviceModel() {
        String model = Build.MODEL;
        return model;
    }

}
