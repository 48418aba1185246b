/*
 * Singleton that stores the index of the chosen fragment and passes it to one callback. The last
 * index can then be read back through getIndex.
 */
package com.renbevia.studyspace.listener;

public class MsgNoticeInteractFragListener {
    private static MsgNoticeInteractFragListener sInstance;


    private OnFragChangedListener mListener;
    /**
     * Starts at 0 and is updated on every trigger, even when no callback is set.
     */
    private int mIndex = 0;

    public static MsgNoticeInteractFragListener get() {
        if (sInstance == null)
            sInstance = new MsgNoticeInteractFragListener();
        return sInstance;
    }


    public void setOnFragChangedListener(OnFragChangedListener listener) {
        this.mListener = listener;
    }

    public void triggerOnFragChangedListener(int index) {
        this.mIndex = index;
        if (mListener != null) mListener.onFragChange(index);
    }

    public int getIndex() {
        return mIndex;
    }

    public interface OnFragChangedListener {
        void onFragChange(int index);
    }
}
