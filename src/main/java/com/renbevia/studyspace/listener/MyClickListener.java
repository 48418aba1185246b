/*
 * Singleton holding one click callback. The trigger hands the Bundle on unchanged and does nothing
 * when no callback is set. Setting a callback again replaces the earlier one.
 */
package com.renbevia.studyspace.listener;

import android.os.Bundle;

public class MyClickListener {
    private static MyClickListener sInstance;


    private OnMyClickListener mListener;

    private MyClickListener() {
    }

    public static MyClickListener get() {
        if (sInstance == null)
            sInstance = new MyClickListener();
        return sInstance;
    }


    public void setOnMyClickListener(OnMyClickListener listener) {
        this.mListener = listener;
    }


    public void triggerOnMyClickListener(Bundle data) {

        if (mListener != null) mListener.onClick(data);

    }

    public interface OnMyClickListener {
        void onClick(Bundle data);
    }
}
