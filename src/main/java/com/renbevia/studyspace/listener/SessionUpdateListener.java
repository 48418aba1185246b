/*
 * Relays a session count from any caller of triggerOnSessionUpdateListener to the single listener
 * registered through one lazily created shared instance. Setting a listener replaces the previous
 * one, and a trigger with no listener set is dropped.
 */
package com.renbevia.studyspace.listener;

public class SessionUpdateListener {
    private OnSessionUpdateListener mListener;

    private SessionUpdateListener() {
    }

    public static SessionUpdateListener get() {
        if (sInstance == null) {
            sInstance = new SessionUpdateListener();
        }
        return sInstance;
    }
    private static SessionUpdateListener sInstance;

    public void triggerOnSessionUpdateListener(int sessionCount){
        if (mListener != null) {
            mListener.update(sessionCount);
        }
    }

    public void setOnSessionUpdateListener(OnSessionUpdateListener listener){
        mListener = listener;
    }

    public interface OnSessionUpdateListener{
        void update(int sessionCount);
    }

}
