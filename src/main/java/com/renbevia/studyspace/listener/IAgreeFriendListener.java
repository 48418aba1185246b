/*
 * Singleton holding one callback that is told, with no data, when the trigger runs. Setting a new
 * callback replaces the old one, and a trigger with none set does nothing.
 */
package com.renbevia.studyspace.listener;

public class IAgreeFriendListener {
    private static IAgreeFriendListener sInstance;

    private OnIAgreeFriendListener mListener;

    private IAgreeFriendListener() {
    }

    public static IAgreeFriendListener get() {
        if (sInstance == null)
            sInstance = new IAgreeFriendListener();
        return sInstance;
    }

    public void triggerOnIAgreeFriendListener() {
        if (mListener != null) mListener.onIAgreed();
    }

    public void setOnIAgreeFriendListener(OnIAgreeFriendListener listener) {
        this.mListener = listener;
    }

    public interface OnIAgreeFriendListener {
        void onIAgreed();
    }
}
