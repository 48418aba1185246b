/*
 * A rest countdown that the user cannot dismiss by cancelling. The constructor keeps a display
 * string and a duration in milliseconds. onCreate starts a StudyRestTimeCount that writes into the
 * count view. The continue button stops the countdown and passes the remaining milliseconds to the
 * listener in a Bundle under "com.studyspace.extra.LONG", then closes the dialog.
 */
package com.renbevia.studyspace.dlg;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.renbevia.studyspace.R;
import com.renbevia.studyspace.listener.MyClickListener;
import com.renbevia.studyspace.ots.StudyRestTimeCount;
import com.renbevia.studyspace.util.CommUtil;

/**
 * 学习休息倒计时对话框
 *
 */

public class StudyRestDlg extends AppCompatDialog {

    private String mRestTimeStr;
    private long mRestTimeInMills;
    private MyClickListener.OnMyClickListener mListener;

    public StudyRestDlg(Context context, String restTimeStr, long restTimeInMills, MyClickListener.OnMyClickListener listener) {
        super(context, R.style.MyDialog_Style);
        mRestTimeStr = restTimeStr;
        mRestTimeInMills = restTimeInMills;
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_study_rest_dlg);
        // Back press and outside taps cannot close it, so the continue button is the only way to
        // end the countdown and reach the listener.
        this.setCancelable(false);

        // view
        TextView countTv = findViewById(R.id.dlg_time_count);
        TextView restTv = findViewById(R.id.dlg_msg);
        TextView timeTv = findViewById(R.id.dlg_rest_time);
        TextView confirmTv = findViewById(R.id.dlg_continue);

        CommUtil.setTypeface(countTv);
        CommUtil.setTypeface(restTv);
        CommUtil.setTypeface(timeTv);
        CommUtil.setTypeface(confirmTv);

        timeTv.setText(mRestTimeStr);

        // count down
        final StudyRestTimeCount timeCount = new StudyRestTimeCount(mRestTimeInMills, countTv);
        // The countdown starts as soon as the dialog is created, using the duration given to the
        // constructor.
        timeCount.start();

        // 继续
        findViewById(R.id.dlg_continue).setOnClickListener(view -> {
            // The countdown is cancelled before the remaining time is read, so the value passed on
            // is taken after it has stopped.
            timeCount.cancel();
            Bundle bundle = new Bundle();
            bundle.putLong("com.studyspace.extra.LONG", timeCount.getLeftTimeInMills());
            // mListener is called without a null check, so callers must supply one.
            mListener.onClick(bundle);
            dismiss();
        });

        getWindow().setWindowAnimations(R.style.MyDialog_Anim);
    }

}
