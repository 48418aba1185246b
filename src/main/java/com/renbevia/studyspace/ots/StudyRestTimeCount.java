/*
 * Counts down a rest period, writing the formatted remaining time into a TextView once per second.
 * When the period ends, it shows a toast, replaces the text and fires the RestClockListener
 * callbacks. The remaining time from the last tick is kept so a caller can read how much rest was
 * left.
 */
package com.renbevia.studyspace.ots;

import android.os.CountDownTimer;
import android.widget.TextView;

import com.renbevia.studyspace.listener.RestClockListener;
import com.renbevia.studyspace.util.CommUtil;
import com.renbevia.studyspace.util.DateUtil;
import com.renbevia.studyspace.util.ToastUtil;

public class StudyRestTimeCount extends CountDownTimer {

    private static long COUNT_DOWN_INTERVAL = 1000;

    /**
     * Zero until the first onTick. onFinish does not update it, so after finishing it still holds
     * the last ticked value.
     */
    private long mLeftTimeInMills;

    private TextView mTimeTv;

    public StudyRestTimeCount(long mills, TextView tv) {
        super(mills, COUNT_DOWN_INTERVAL);
        this.mTimeTv = tv;
        CommUtil.setTypeface(mTimeTv);
    }

    @Override
    public void onFinish() {
        ToastUtil.makeMyToast("休息时间已用完了哦~，加油学习\u0e07\u2022\u0300_\u2022\u0e07");
        mTimeTv.setText("休息时间到了哦~");
        // Listeners fire after the TextView already shows the finished text.
        RestClockListener.get().triggerOnRestClockFinishedListener();
    }

    @Override
    public void onTick(long mills) {
        mLeftTimeInMills = mills;
        String time = DateUtil.formatClockTime(mills);
        mTimeTv.setText(time);
    }

    public long getLeftTimeInMills() {
        return mLeftTimeInMills;
    }
}
