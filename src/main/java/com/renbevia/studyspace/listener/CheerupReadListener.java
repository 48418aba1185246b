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
     * Forwards whether all cheer-ups shown are read to the single registered listener. Nothing
     * happens when none is set.
     */
    public void triggerOnCheerupReadListener(boolean allRead) {
        if (mListener != null) mListener.onChange(allRead);
    }

    public void setOnCheerupReadListener(OnCheerupReadListener listener) {
        this.mListener = listener;
    }

    public interface OnCheerupReadListener {
        void onChange(boolean allRead);
    }
}
