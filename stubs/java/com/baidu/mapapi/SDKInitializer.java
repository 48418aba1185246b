// Stand-in for the Baidu map SDK (not served, native): keeps the application context for the parts that need one.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static Context sContext;

    /**
     * Must run before GeoCoder is used (the app's Application does it in onCreate).
     */
    public static void initialize(Context context) {
        sContext = context.getApplicationContext();
    }

    /**
     * Not used by the app: the context given to initialize, for GeoCoder.
     */
    public static Context getContext() {
        return sContext;
    }
}
