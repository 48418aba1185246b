// Stand-in for the GDT ad SDK (not served): one native ad: rendering makes it an "AD" placeholder of the asked size
// and calls onRenderSuccess then onADExposure on the main thread.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class NativeExpressADView extends TextView {
    private final ADSize mADSize;
    private final NativeExpressAD.NativeExpressADListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    NativeExpressADView(Context context, ADSize adSize, NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        mADSize = adSize;
        mListener = listener;
        setGravity(Gravity.CENTER);
    }

    public void render() {
        mHandler.post(() -> {
            float density = getResources().getDisplayMetrics().density;
            if (mADSize.width > 0) {
                setWidth((int) (mADSize.width * density));
            }
            if (mADSize.height > 0) {
                setHeight((int) (mADSize.height * density));
            }
            setText("AD");
            setBackgroundColor(Color.LTGRAY);
            mListener.onRenderSuccess(this);
        });
        mHandler.post(() -> mListener.onADExposure(this));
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
