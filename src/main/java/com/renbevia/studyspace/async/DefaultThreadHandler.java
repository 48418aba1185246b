/*
 * Runs Runnables on one background-priority HandlerThread that is started on the first post and
 * then shared by all callers, either at once or after a delay; remove cancels pending posts of a
 * given Runnable.
 */
package com.renbevia.studyspace.async;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

public class DefaultThreadHandler {
    private static Handler handler;

    public static void post(Runnable runnable) {
        post(runnable, 0);
    }

    public static void postDelayed(Runnable runnable,long duration) {
        post(runnable, duration);
    }

    private static void post(Runnable runnable, long duration) {
        if (handler == null) {
            HandlerThread handlerThread = new HandlerThread("Default Thread", Process.THREAD_PRIORITY_BACKGROUND);
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
        }
        // A duration of 0 still queues the Runnable behind work already waiting on that thread
        // rather than running it inline.
        handler.postDelayed(runnable, duration);
    }

    public static void remove(Runnable runnable) {
        // Before any post no Handler exists, so there is nothing to cancel.
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
    }
}
