/*
 * Singleton that holds one callback slot per broadcast kind and forwards each trigger call to the
 * slot or slots for that kind. Setting a callback replaces the one before it, and a trigger whose
 * slot is empty does nothing. Seat create and seat leave events each reach two slots, library
 * first and global second. Triggers that carry no payload pass an empty string.
 */
package com.renbevia.studyspace.listener;

import android.os.Bundle;

/**
 * 消息广播监听器
 */
public class BroadcastListener {
    private static BroadcastListener sInstance;

    private OnBroadcastListener mBulletListener;
    private OnBroadcastListener mNoticeListener;
    private OnBroadcastListener mLibSeatCreateListener;
    private OnBroadcastListener mLibSeatLeaveListener;
    private OnBroadcastListener mGlobalSeatCreateListener;
    private OnBroadcastListener mGlobalSeatLeaveListener;
    private OnBroadcastListener mTongzhiListener;
    private OnBroadcastListener mCheerUpListener;

    private BroadcastListener() {
    }

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static BroadcastListener get() {
        if (sInstance == null)
            sInstance = new BroadcastListener();
        return sInstance;
    }

    public void triggerOnBulletBroadcastListener(String msg) {
        if (mBulletListener != null) mBulletListener.onBroadcast(msg);
    }

    /**
     * The library listener runs before the global one, and either is skipped when unset.
     */
    public void triggerOnSeatCreateBroadcastListener(String msg) {
        if (mLibSeatCreateListener != null) mLibSeatCreateListener.onBroadcast(msg);
        if (mGlobalSeatCreateListener != null) mGlobalSeatCreateListener.onBroadcast(msg);
    }

    public void triggerOnSeatLeaveBroadcastListener(String msg) {
        if (mLibSeatLeaveListener != null) mLibSeatLeaveListener.onBroadcast(msg);
        if (mGlobalSeatLeaveListener != null) mGlobalSeatLeaveListener.onBroadcast(msg);
    }

    public void triggerOnNoticeBroadcastListener() {
        if (mNoticeListener != null) mNoticeListener.onBroadcast("");
    }

    /**
     * The only trigger that calls the Bundle overload. All other triggers call the String one.
     */
    public void triggerOnTongzhiListener(Bundle data) {
        if (mTongzhiListener != null) mTongzhiListener.onBroadcast(data);
    }

    public void triggerOnCheerUpListener() {
        if (mCheerUpListener != null) mCheerUpListener.onBroadcast("");
    }

    /**
     * Two overloads let one listener type serve both string and Bundle triggers.
     */
    public interface OnBroadcastListener {
        void onBroadcast(String msg);

        void onBroadcast(Bundle data);
    }

    /**
     * Both overloads do nothing, so a subclass overrides only the one its trigger calls.
     * NoticeFragment, for example, overrides only the String form.
     */
    public static class AbsOnBroadcastListener implements OnBroadcastListener {

        @Override
        public void onBroadcast(String msg) {

        }

        @Override
        public void onBroadcast(Bundle data) {

        }
    }

    public void setOnBulletBroadcastListener(AbsOnBroadcastListener listener) {
        this.mBulletListener = listener;
    }

    /**
     * Sets both slots together, and passing null for either clears it.
     */
    public void setOnLibSeatCreateAndLeaveListener(AbsOnBroadcastListener createListener, AbsOnBroadcastListener leaveListener) {
        this.mLibSeatCreateListener = createListener;
        this.mLibSeatLeaveListener = leaveListener;
    }

    public void setOnGlobalSeatCreateAndLeaveListener(AbsOnBroadcastListener createListener, AbsOnBroadcastListener leaveListener) {
        this.mGlobalSeatCreateListener = createListener;
        this.mGlobalSeatLeaveListener = leaveListener;
    }

    public void setOnNoticeBroadcastListener(AbsOnBroadcastListener listener) {
        this.mNoticeListener = listener;
    }

    public void setOnTongzhiBroadcastListener(AbsOnBroadcastListener listener) {
        this.mTongzhiListener = listener;
    }

    public void setOnCheerUpBroadcastListener(AbsOnBroadcastListener listener) {
        this.mCheerUpListener = listener;
    }

}
