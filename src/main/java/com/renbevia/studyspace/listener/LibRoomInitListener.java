package com.renbevia.studyspace.listener;

public class LibRoomInitListener {
    private static LibRoomInitListener sInstance;

    private OnLibRoomInitListener mListener;

    private LibRoomInitListener() {
    }

    public static LibRoomInitListener get() {
        if (sInstance == null)
            sInstance = new LibRoomInitListener();
        return sInstance;
    }

    /**
     * Forwards name and roomId unchanged to the one registered listener. It is a no-op when none is
     * set.
     */
    public void triggerOnLibRoomInitListener(String name, int roomId) {
        if (mListener != null) mListener.onInit(name, roomId);
    }

    public void setOnLibRoomInitListener(OnLibRoomInitListener listener) {
        this.mListener = listener;
    }

    public interface OnLibRoomInitListener {
        void onInit(String name, int roomId);
    }
}
