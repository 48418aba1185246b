package com.renbevia.studyspace.listener;

public class NoticeReadListener {
    private static NoticeReadListener sInstance;

    private OnNoticeReadListener mListener;

    private NoticeReadListener() {
    }

    public static NoticeReadListener get() {
        if (sInstance == null)
            sInstance = new NoticeReadListener();
        return sInstance;
    }

    /**
     * NoticeFragment sends false here when it marks notices read. The call is a no-op when no
     * listener is set.
     */
    public void triggerOnNoticeReadListener(boolean unread) {
        if (mListener != null) mListener.onChange(unread);
    }

    public void setOnNoticeReadListener(OnNoticeReadListener listener) {
        this.mListener = listener;
    }

    public interface OnNoticeReadListener {
        void onChange(boolean unread);
    }
}
