// Stand-in for the GDT ad SDK (not served): a plain reward video that always has an ad and is always watched to the
// end: loading calls onADLoad and onVideoCached; showing lays an "AD" placeholder over the activity and calls
// onADShow, onADExpose, onReward (the reward is paid), onVideoComplete, then onADClose (removing the placeholder).
// Every call goes through the main thread.
package com.qq.e.ads.rewardvideo;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class RewardVideoAD {
    private final Activity mActivity;
    private final RewardVideoADListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final boolean mVolumeOn;
    private boolean mShown;

    public RewardVideoAD(Activity activity, String posId, RewardVideoADListener listener, boolean volumeOn) {
        mActivity = activity;
        mListener = listener;
        mVolumeOn = volumeOn;
    }

    public void loadAD() {
        mHandler.post(mListener::onADLoad);
        mHandler.post(mListener::onVideoCached);
    }

    public boolean hasShown() {
        return mShown;
    }

    public void showAD() {
        mShown = true;
        ViewGroup content = mActivity.findViewById(android.R.id.content);
        TextView placeholder = new TextView(mActivity);
        placeholder.setText("AD");
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setBackgroundColor(Color.LTGRAY);
        Map<String, Object> reward = new HashMap<>();
        mHandler.post(() -> {
            content.addView(placeholder, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mListener.onADShow();
        });
        mHandler.post(mListener::onADExpose);
        mHandler.post(() -> mListener.onReward(reward));
        mHandler.post(mListener::onVideoComplete);
        mHandler.post(() -> {
            content.removeView(placeholder);
            mListener.onADClose();
        });
    }
}
