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
     * True when all notices shown are read; NoticeFragment sends false when a new one arrives. The
     * call is a no-op when no listener is set.
     */
    public void triggerOnNoticeReadListener(boolean allRead) {
        if (mListener != null) mListener.onChange(allRead);
    }

    public void setOnNoticeReadListener(OnNoticeReadListener listener) {
        this.mListener = listener;
    }

    public interface OnNoticeReadListener {
        void onChange(boolean allRead);
    }
}
