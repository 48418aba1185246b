/*
 * Singleton holding one callback that is told to open a chat either with a friend or with a room.
 */
package com.renbevia.studyspace.listener;

public class ChatWithListener {
    private static ChatWithListener sInstance;

    private OnChatWithListener mListener;

    private ChatWithListener() {
    }

    public static ChatWithListener get() {
        if (sInstance == null)
            sInstance = new ChatWithListener();
        return sInstance;
    }

    /**
     * userId wins when both ids are set. With otherNull true the id itself is passed on. With it
     * false only the kind is kept and null is passed, so (false, 5, null) calls
     * onWithFriend(null). When both ids are null, nothing is called.
     */
    public void triggerOnChatWithListener(boolean otherNull, Integer userId, Integer roomId) {
        if (mListener == null) return;
        if (otherNull) {//直接选取
            if (userId != null)
                mListener.onWithFriend(userId);
            else if (roomId != null)
                mListener.onWithRoom(roomId);
        } else {
            if (userId != null)
                mListener.onWithFriend(null);
            else if (roomId != null)
                mListener.onWithRoom(null);
        }


    }

    public void setOnChatWithListener(OnChatWithListener listener) {
        this.mListener = listener;
    }

    public interface OnChatWithListener {
        void onWithFriend(Integer id);

        void onWithRoom(Integer id);
    }
}
