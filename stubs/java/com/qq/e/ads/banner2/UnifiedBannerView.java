// Stand-in for the GDT ad SDK (not served): a plain banner that always has an ad: once loaded it shows an "AD"
// placeholder and calls onADReceive then onADExposure on the main thread.
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class UnifiedBannerView extends TextView {
    private final UnifiedBannerADListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        super(activity);
        mListener = listener;
        setGravity(Gravity.CENTER);
    }

    public void loadAD() {
        mHandler.post(() -> {
            setText("AD");
            setBackgroundColor(Color.LTGRAY);
            mListener.onADReceive();
        });
        mHandler.post(mListener::onADExposure);
    }

    /**
     * Drops the callbacks not yet delivered and clears the placeholder.
     */
    public void destroy() {
        mHandler.removeCallbacksAndMessages(null);
        setText(null);
        setBackground(null);
    }
}
