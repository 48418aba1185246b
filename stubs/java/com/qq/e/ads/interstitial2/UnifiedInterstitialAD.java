// Stand-in for the GDT ad SDK (not served): a plain full-screen interstitial that always has an ad: loading calls
// onADReceive and onVideoCached; showing lays an "AD" placeholder over the activity and calls onRenderSuccess,
// onADOpened, onADExposure, then onADClosed (removing the placeholder). Every call goes through the main thread.
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class UnifiedInterstitialAD {
    private final UnifiedInterstitialADListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        mListener = listener;
    }

    public void loadFullScreenAD() {
        mHandler.post(mListener::onADReceive);
        mHandler.post(mListener::onVideoCached);
    }

    public void showFullScreenAD(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        TextView placeholder = new TextView(activity);
        placeholder.setText("AD");
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setBackgroundColor(Color.LTGRAY);
        mHandler.post(() -> {
            content.addView(placeholder, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mListener.onRenderSuccess();
        });
        mHandler.post(mListener::onADOpened);
        mHandler.post(mListener::onADExposure);
        mHandler.post(() -> {
            content.removeView(placeholder);
            mListener.onADClosed();
        });
    }

    /**
     * Drops the callbacks not yet delivered.
     */
    public void destroy() {
        mHandler.removeCallbacksAndMessages(null);
    }
}
