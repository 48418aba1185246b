/*
 * Singleton with two callback slots for rest clock events. One is the focus listener, which
 * receives both consume and finish events. The other receives only finish events.
 */
package com.renbevia.studyspace.listener;

/**
 * 休息计时事件监听器
 */
public class RestClockListener {
    private static RestClockListener sInstance;


    private OnRestClockListener mOnFocusRestClockListener;
    private OnRestClockListener mOnRestClockListener;

    private RestClockListener() {
    }

    public static RestClockListener get() {
        if (sInstance == null)
            sInstance = new RestClockListener();
        return sInstance;
    }

    /**
     * Consumed time goes only to the focus listener. The second slot never receives onRestConsume.
     */
    public void triggerOnRestClockConsumedListener(long totalSecond) {
        if (mOnFocusRestClockListener != null) mOnFocusRestClockListener.onRestConsume(totalSecond);
    }

    /**
     * Finish reaches both slots, focus first, and each is skipped when unset.
     */
    public void triggerOnRestClockFinishedListener() {
        if (mOnFocusRestClockListener != null) mOnFocusRestClockListener.onRestFinish();
        if (mOnRestClockListener != null) mOnRestClockListener.onRestFinish();
    }

    public void setOnFocusRestClockListener(OnRestClockListener listener) {
        this.mOnFocusRestClockListener = listener;
    }

    public void setOnRestClockListener(OnRestClockListener listener) {
        this.mOnRestClockListener = listener;
    }

    public interface OnRestClockListener {
        void onRestConsume(long totalSecond);

        void onRestFinish();
    }
}
