package com.renbevia.studyspace.listener;

public class CheerupReadListener {
    private static CheerupReadListener sInstance;

    private OnCheerupReadListener mListener;

    private CheerupReadListener() {
    }

    public static CheerupReadListener get() {
        if (sInstance == null)
            sInstance = new CheerupReadListener();
        return sInstance;
    }

    /**
     * Forwards the unread flag to the single registered listener. Nothing happens when none is
     * set.
     */
    public void triggerOnCheerupReadListener(boolean unread) {
        if (mListener != null) mListener.onChange(unread);
    }

    public void setOnCheerupReadListener(OnCheerupReadListener listener) {
        this.mListener = listener;
    }

    public interface OnCheerupReadListener {
        void onChange(boolean unread);
    }
}
