/*
 * Keeps one process-wide list of live activities so callers can close every activity but one
 * class, or end the app. All four methods lock on the class, and both loops walk a copy so the
 * list can change while activities are being finished.
 */
package com.renbevia.studyspace;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The live activities, registered by AbsBaseActivity, and the process kill.
 */
public class AppManager {
    private static final List<Activity> ACTIVITIES = new ArrayList<>();

    public static synchronized void addActivity(Activity activity) {
        ACTIVITIES.add(activity);
    }

    public static synchronized void removeActivity(Activity activity) {
        ACTIVITIES.remove(activity);
    }

    /**
     * This matches the exact runtime class, so a subclass of keep is finished too.
     */
    public static synchronized void finishAllActivityExcept(Class<?> keep) {
        for (Activity activity : new ArrayList<>(ACTIVITIES)) {
            if (activity.getClass() != keep) {
                activity.finish();
            }
        }
    }

    public static synchronized void killApp() {
        for (Activity activity : new ArrayList<>(ACTIVITIES)) {
            activity.finish();
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
