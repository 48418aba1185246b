/*
 * Builds a one-line device label "brand-model>release" from android.os.Build, leaving a part empty
 * when reading it throws.
 */
package com.renbevia.studyspace.util;

import android.os.Build;

public class DeviceUtil {

    public static String getDeviceBuild() {
        String brand = "";
        try {
            brand = Build.BRAND;
        } catch (Throwable e) {

        }
        String model = "";
        try {
            model = Build.MODEL;
        } catch (Throwable e) {

        }
        String version = "";
        try {
            version = Build.VERSION.RELEASE;
        } catch (Throwable e) {

        }
        return brand + "-" + model + ">" + version;
    }
}
