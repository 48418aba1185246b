package com.renbevia.studyspace.listener;

public class InteractReadListener {
    private static InteractReadListener sInstance;

    private OnInteractReadListener mListener;

    private InteractReadListener() {
    }

    public static InteractReadListener get() {
        if (sInstance == null)
            sInstance = new InteractReadListener();
        return sInstance;
    }

    /**
     * Passes whether all interactions shown are read to the single listener. Calls made before one
     * is set are lost.
     */
    public void triggerOnInteractReadListener(boolean allRead) {
        if (mListener != null) mListener.onRead(allRead);
    }

    public void setOnInteractReadListener(OnInteractReadListener listener) {
        this.mListener = listener;
    }

    public interface OnInteractReadListener {
        void onRead(boolean allRead);
    }
}
