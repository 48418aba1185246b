/*
 * Runs a study countdown on mClockTv and lets the user spend a limited rest budget from a
 * StudyRestDlg. The study time, the rest time and the rest label arrive as intent extras. Pausing
 * cancels the running StudyTimeCount. When the dialog calls back with the new remaining rest, a
 * fresh count resumes from the leftover study time. RestClockListener is shared: this activity
 * listens for the rest finishing, and on leaving it reports how much rest was used.
 */
package com.renbevia.studyspace.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renbevia.studyspace.R;
import com.renbevia.studyspace.async.MainThreadHandler;
import com.renbevia.studyspace.async.ThreadPool;
import com.renbevia.studyspace.dlg.StudyRestDlg;
import com.renbevia.studyspace.listener.RestClockListener;
import com.renbevia.studyspace.manager.HttpManager;
import com.renbevia.studyspace.ots.StudyTimeCount;
import com.renbevia.studyspace.util.CommUtil;
import com.renbevia.studyspace.util.ToastUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 学习界面
 */
@ContentView(R.layout.activity_study_focus)
public class StudyFocusActivity extends AbsBaseActivity {

    @ViewInject(R.id.clock)
    private TextView mClockTv;

    @ViewInject(R.id.msg)
    private TextView mMsgTv;

    private long mStudyLeftTimeInMills; //剩余学习时间，mS

    private StudyTimeCount mStudyTimeCount;

    private long mLeftRestTimeInMills; //剩余休息时间，mS
    /**
     * Passed unchanged to each StudyRestDlg.
     */
    private String mTotalRestTimeStr;
    private StudyRestDlg mStudyRestDlg;
    /**
     * The rest budget on entry, kept so that the amount consumed can be reported when the user
     * switches away.
     */
    private long mOriginLeftRestTimeInMills;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        hideStatusBar();

        mTotalRestTimeStr = getIntent().getStringExtra("com.studyspace.extra.STRING");
        // A missing LONG extra gives 0, so the pause button then refuses any rest.
        mOriginLeftRestTimeInMills = mLeftRestTimeInMills = getIntent().getLongExtra("com.studyspace.extra.LONG", 0);
        mStudyLeftTimeInMills = getIntent().getLongExtra("com.studyspace.extra.LONG2", 0);
        startTimeCount(mStudyLeftTimeInMills);

        // Registers with the shared RestClockListener. onRestConsume updates are ignored here.
        RestClockListener.get().setOnRestClockListener(new RestClockListener.OnRestClockListener() {
            @Override
            public void onRestConsume(long leftTimeInMills) {
            }

            @Override
            public void onRestFinish() {
                // The budget is zeroed even if no dialog is open. A study count is resumed only
                // when the rest dialog was showing.
                mLeftRestTimeInMills = 0;
                if (mStudyRestDlg != null && mStudyRestDlg.isShowing()) {
                    mStudyRestDlg.dismiss();
                    resumeTimeCount();
                }
            }
        });

        ThreadPool.execute(() -> {
            String constRandomMsg = HttpManager.get().getConstRandomMsg();
            MainThreadHandler.post(() -> CommUtil.setTypeface(mMsgTv, constRandomMsg));
        });
    }

    /**
     * Left empty so that back does nothing. The to_switch button is the way out.
     */
    @Override
    public void onBackPressed() {
    }

    private void startTimeCount(long timeInMills) {
        mStudyTimeCount = new StudyTimeCount(timeInMills, mClockTv);
        mStudyTimeCount.start();
    }

    private void resumeTimeCount() {
        // Builds a new count from the time the cancelled one had left. For example, a count paused
        // with 600000 ms left resumes at 600000 ms.
        mStudyTimeCount = new StudyTimeCount(mStudyTimeCount.getLeftTimeInMills(), mClockTv);
        mStudyTimeCount.start();
    }

    @Event({R.id.to_pause, R.id.to_switch})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.to_pause:
                // Less than one second counts as no rest. For example, 800 ms left shows the toast
                // and studying continues.
                if (mLeftRestTimeInMills < 1000) {
                    ToastUtil.makeMyToast("休息时间已用完了哦~，加油学习\u0e07\u2022\u0300_\u2022\u0e07");
                    return;
                }

                mStudyTimeCount.cancel();
                // The callback reads the remaining rest from the LONG key, stores it as the new
                // budget and restarts the study count.
                mStudyRestDlg = new StudyRestDlg(mContext, mTotalRestTimeStr, mLeftRestTimeInMills, bundle -> {
                    mLeftRestTimeInMills = bundle.getLong("com.studyspace.extra.LONG");
                    resumeTimeCount();
                });
                mStudyRestDlg.show();
                break;

            case R.id.to_switch:
                mStudyTimeCount.cancel();
                // Reports the rest used. For example, 900000 ms on entry and 300000 ms left sends
                // 600000 ms.
                RestClockListener.get().triggerOnRestClockConsumedListener(mOriginLeftRestTimeInMills - mLeftRestTimeInMills);
                finish();
                break;
        }
    }
}
