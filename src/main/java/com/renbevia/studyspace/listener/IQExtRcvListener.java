/*
 * Singleton with two callback slots that route a received IQExt by its flags. updateRoomClothes
 * sends it to the room clothes slot, and updateInteract sends it to the interact slot.
 */
package com.renbevia.studyspace.listener;

import com.renbevia.studyspace.xmpp.IQExt;

public class IQExtRcvListener {
    private static IQExtRcvListener sInstance;

    private OnIQExtRcvListener mRoomClothesUpdateListener;
    private OnIQExtRcvListener mInteractUpdateListener;

    private IQExtRcvListener() {
    }

    public static IQExtRcvListener get() {
        if (sInstance == null)
            sInstance = new IQExtRcvListener();
        return sInstance;
    }

    /**
     * The two flags are checked separately. An iq with both set reaches both callbacks, room
     * clothes first, and one with neither set reaches none. iq must not be null whenever a
     * callback is set, because its fields are read.
     */
    public void triggerOnIQExtRcvListener(IQExt iq) {
        if (mRoomClothesUpdateListener != null && iq.updateRoomClothes)
            mRoomClothesUpdateListener.onRcv(iq);
        if (mInteractUpdateListener != null && iq.updateInteract)
            mInteractUpdateListener.onRcv(iq);
    }

    public void setOnRoomClothesUpdateListener(OnIQExtRcvListener listener) {
        this.mRoomClothesUpdateListener = listener;
    }

    public void setOnInteractUpdateListener(OnIQExtRcvListener listener) {
        this.mInteractUpdateListener = listener;
    }

    public interface OnIQExtRcvListener {
        void onRcv(IQExt iq);
    }
}
