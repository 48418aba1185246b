/*
 * Counts down a study session, showing the formatted remaining time in a TextView each second and
 * a toast plus a completion label at the end. The last ticked remaining time is exposed through
 * getLeftTimeInMills.
 */
package com.renbevia.studyspace.ots;

import android.os.CountDownTimer;
import android.widget.TextView;

import com.renbevia.studyspace.util.CommUtil;
import com.renbevia.studyspace.util.DateUtil;
import com.renbevia.studyspace.util.ToastUtil;

public class StudyTimeCount extends CountDownTimer {

    private static long COUNT_DOWN_INTERVAL = 1000;

    /**
     * Holds the millis from the latest onTick. It stays 0 before any tick and is not reset by
     * onFinish.
     */
    private long mLeftTimeInMills;

    private TextView mTimeTv;

    public StudyTimeCount(long mills, TextView tv) {
        super(mills, COUNT_DOWN_INTERVAL);
        this.mTimeTv = tv;
        CommUtil.setTypeface(mTimeTv);
    }

    @Override
    public void onFinish() {
        ToastUtil.makeMyToast("你已完成当前的自习任务哦~" + "\n" + "继续加油\u0e07\u2022\u0300_\u2022\u0e07");
        mTimeTv.setText("完成✪");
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
