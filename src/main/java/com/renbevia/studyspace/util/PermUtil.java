/*
 * Checks and requests runtime permissions through ActivityCompat, and checks the result of a
 * request that asked for exactly one permission.
 */
package com.renbevia.studyspace.util;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

public class PermUtil {

    public static boolean isAlreadyGranted(Activity act, String permission) {
        return ActivityCompat.checkSelfPermission(act, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestOnly(Activity act, String... permissions) {
        // Uses a fixed request code for callers that do not read the result by code.
        requestForResult(act, 135246, permissions);
    }

    public static void requestForResult(Activity act, int requestCode, String... permissions) {
        ActivityCompat.requestPermissions(act, permissions, requestCode);
    }

    /**
     * True only when the codes match and exactly one permission was requested and granted; an
     * empty or multi-permission result returns false.
     */
    public static boolean isRequestResultGranted(int expectedReqCode, int actualReqCode, int[] grantResults) {
        if (actualReqCode != expectedReqCode
                || grantResults.length != 1
                || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            return false;
        }

        return true;
    }

}
