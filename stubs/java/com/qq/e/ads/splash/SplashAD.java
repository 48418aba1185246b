// Stand-in for the GDT ad SDK (not served): a plain splash ad that always has an ad: shows an "AD" placeholder in
// the container and calls the listener on the main thread as a served ad would (loaded, present, exposure, one tick a
// second, dismissed).
package com.qq.e.ads.splash;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class SplashAD {
    private static final long DURATION = 5000;

    private final Activity mActivity;
    private final SplashADListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int mDeveloperLogo;

    public SplashAD(Activity activity, String posId, SplashADListener listener) {
        mActivity = activity;
        mListener = listener;
    }

    public void setDeveloperLogo(int logoResId) {
        mDeveloperLogo = logoResId;
    }

    public void fetchAndShowIn(ViewGroup container) {
        mHandler.post(() -> mListener.onADLoaded(System.currentTimeMillis() + 30 * 60 * 1000));
        mHandler.post(() -> {
            TextView placeholder = new TextView(mActivity);
            placeholder.setText("AD");
            placeholder.setGravity(Gravity.CENTER);
            placeholder.setBackgroundColor(Color.LTGRAY);
            container.addView(placeholder);
            mListener.onADPresent();
        });
        mHandler.post(mListener::onADExposure);
        for (long left = DURATION; left > 0; left -= 1000) {
            long millisUntilFinished = left;
            mHandler.postDelayed(() -> mListener.onADTick(millisUntilFinished), DURATION - left);
        }
        mHandler.postDelayed(mListener::onADDismissed, DURATION);
    }
}
