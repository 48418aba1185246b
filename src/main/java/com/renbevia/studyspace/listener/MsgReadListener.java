/*
 * Singleton with two callback slots that are told when a message is read.
 */
package com.renbevia.studyspace.listener;

/**
 * 消息已读通知器
 */
public class MsgReadListener {
    private static MsgReadListener sInstance;

    private OnMsgReadListener mOnMsgReadListener;
    private OnMsgReadListener mOnMsgReadChatItemUpdateListener;

    private MsgReadListener() {
    }

    public static MsgReadListener get() {
        if (sInstance == null)
            sInstance = new MsgReadListener();
        return sInstance;
    }

    /**
     * The general listener always receives null, and only the chat item listener receives the id.
     * For example, id 7 calls onRead(null) and then onRead(7). Each slot is skipped when unset.
     */
    public void triggerOnMsgReadListener(Integer id) {
        if (mOnMsgReadListener != null) mOnMsgReadListener.onRead(null);
        if (mOnMsgReadChatItemUpdateListener != null) mOnMsgReadChatItemUpdateListener.onRead(id);
    }


    public void setOnMsgReadListener(OnMsgReadListener listener) {
        this.mOnMsgReadListener = listener;
    }

    public void setOnMsgReadChatItemUpdateListener(OnMsgReadListener listener) {
        this.mOnMsgReadChatItemUpdateListener = listener;
    }

    public interface OnMsgReadListener {
        void onRead(Integer id);
    }
}
