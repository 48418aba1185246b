/*
 * A bottom panel for setting a study goal: a text target plus study and rest lengths chosen with
 * two SeekBars. The study bar sets mTargetMinutes in steps of five and also caps the rest bar,
 * whose progress sets mRestMinutes in steps of two. getTimeStr formats both lengths for their
 * labels. Confirm requires non-empty text, joins it with both labels and both minute counts
 * through CommUtil.separatorConcat, and sends the result under "com.studyspace.extra.STRING".
 */
package com.renbevia.studyspace.dlg;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renbevia.studyspace.R;
import com.renbevia.studyspace.listener.MyClickListener;
import com.renbevia.studyspace.util.CommUtil;
import com.renbevia.studyspace.util.KeyboardUtil;
import com.renbevia.studyspace.util.ToastUtil;
import com.renbevia.studyspace.view.EditTextLimit;

/**
 * 自习目标输入框
 *
 */

public class StudyTargetInputDlg extends BottomTitlePanelDlg {

    /**
     * Starting values used when confirm is pressed before the matching bar reports a change.
     */
    private int mTargetMinutes = 30;
    private int mRestMinutes = 2;

    public StudyTargetInputDlg(Context context, MyClickListener.OnMyClickListener listener) {
        super(context, CommUtil.inflate(R.layout.view_study_target_input_dlg), "自习目标");

        // view
        EditTextLimit contentEt = mView.findViewById(R.id.content);
        mView.findViewById(R.id.dlg_cancel).setOnClickListener(view -> dismiss());
        TextView timeTv = mView.findViewById(R.id.time);
        SeekBar timeSeekBar = mView.findViewById(R.id.time_seekbar);
        TextView restTimeTv = mView.findViewById(R.id.rest_time);
        SeekBar restSeekBar = mView.findViewById(R.id.rest_seekbar);

        // The keyboard is raised for the text field as the panel is built, so typing can start at
        // once.
        KeyboardUtil.showInDialog(this, contentEt.getEditText());

        timeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each step is five minutes; for example, progress 9 gives 45, which getTimeStr
                // shows as 45 minutes.
                mTargetMinutes = progress * 5;
                String str = getTimeStr(mTargetMinutes);
                timeTv.setText(str);

                // The rest bar's range follows the study bar, then resets to one step. With
                // progress 9 the rest bar runs 0 to 9 steps, which is 0 to 18 minutes, and it
                // lands on 2 minutes.
                restSeekBar.setMax(progress);
                restSeekBar.setProgress(1);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }

        });

        restSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each step is two minutes; for example, progress 4 gives 8.
                mRestMinutes = progress * 2;
                String str = getTimeStr(mRestMinutes);
                restTimeTv.setText(str);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }

        });

        // 确认
        mView.findViewById(R.id.dlg_confirm).setOnClickListener(view -> {
            String content = contentEt.getText();
            if (TextUtils.isEmpty(content)) {
                ToastUtil.makeMyToast("目标还没设定哦~");
                return;
            }
            // The label texts are sent together with the numeric minute counts, so the receiver
            // gets both the display form and the values.
            String timeStr = timeTv.getText().toString();
            String restTimeStr = restTimeTv.getText().toString();

            Bundle bundle = new Bundle();
            String str = CommUtil.separatorConcat(content, timeStr, mTargetMinutes, restTimeStr, mRestMinutes);
            bundle.putString("com.studyspace.extra.STRING", str);
            listener.onClick(bundle);
            // The keyboard is hidden through the context before dismiss, while the edit field is
            // still attached.
            KeyboardUtil.hide(mContext, contentEt.getEditText());
            dismiss();
        });
    }

    /**
     * Converts minutes into hours and minutes for 0 to 180. For example, 95 gives one hour 35
     * minutes and 120 gives two hours. Values above 180 give an empty string, and negative values
     * take the first branch. The initial value is always replaced by one of the branches.
     */
    private String getTimeStr(int minutes) {
        String timeStr = "2小时";
        if (minutes < 60) {
            timeStr = minutes + "分";
        } else if (minutes == 60) {
            timeStr = "1小时";
        } else if (minutes > 60 && minutes < 120) {
            timeStr = "1小时" + (minutes - 60) +"分";
        } else if (minutes == 120) {
            timeStr = "2小时";
        } else if (minutes > 120 && minutes < 180) {
            timeStr = "2小时" + (minutes - 120) +"分";
        } else if (minutes == 180) {
            timeStr = "3小时";
        } else {
            timeStr = "";
        }

        return timeStr;
    }

}
