package com.renbevia.studyspace.async;

import android.os.Handler;
import android.os.Looper;

/**
 * Posts to the main looper from any thread, as DefaultThreadHandler does for its background one.
 */
public class MainThreadHandler {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static void post(Runnable runnable) {
        HANDLER.post(runnable);
    }

    public static void postDelayed(Runnable runnable, long duration) {
        HANDLER.postDelayed(runnable, duration);
    }
}
