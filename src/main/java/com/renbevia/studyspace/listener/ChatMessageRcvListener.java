/*
 * Singleton that keeps a list of chat message callbacks. Each one is called, in the order added,
 * with the message and its room. Adding the same listener twice makes it run twice, and remove
 * takes out one occurrence.
 */
package com.renbevia.studyspace.listener;

import com.renbevia.studyspace.entity.ChatRecord;
import com.renbevia.studyspace.entity.MucRecord;

import java.util.ArrayList;
import java.util.List;

public class ChatMessageRcvListener {
    private static ChatMessageRcvListener sInstance;

    private List<OnChatMsgRcvListener> mListeners = new ArrayList<>();

    private ChatMessageRcvListener() {
    }

    public static ChatMessageRcvListener get() {
        if (sInstance == null)
            sInstance = new ChatMessageRcvListener();
        return sInstance;
    }

    public void triggerOnChatMsgRcvListener(ChatRecord message, MucRecord room) {
        // The loop walks the live list. A listener must not add or remove listeners inside onRcv,
        // or ArrayList throws ConcurrentModificationException.
        for (OnChatMsgRcvListener listener : mListeners) {
            listener.onRcv(message, room);
        }
    }

    public void addOnChatMsgRcvListener(OnChatMsgRcvListener listener) {
        mListeners.add(listener);
    }

    public void removeOnChatMsgRcvListener(OnChatMsgRcvListener listener) {
        mListeners.remove(listener);
    }

    public interface OnChatMsgRcvListener {
        void onRcv(ChatRecord message, MucRecord room);
    }
}
