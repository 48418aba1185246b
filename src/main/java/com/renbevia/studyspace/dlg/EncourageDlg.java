/*
 * Dialog with three actions, each of which also dismisses it: close does nothing else, the
 * complaints button opens FeedbackActivity, and the encourage button calls
 * CommUtil.jumpToAppMarket.
 */
package com.renbevia.studyspace.dlg;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDialog;

import com.renbevia.studyspace.R;
import com.renbevia.studyspace.activity.FeedbackActivity;
import com.renbevia.studyspace.util.CommUtil;

public class EncourageDlg extends AppCompatDialog {
    private Context mContext;

    public EncourageDlg(Context context) {
        super(context, R.style.MyDialog_Style);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_encourage_dlg);
        findViewById(R.id.close).setOnClickListener((v) -> {
            dismiss();
        });
        findViewById(R.id.dlg_complaints).setOnClickListener((v) -> {
            // The activity is started before dismiss, using the context passed to the constructor.
            mContext.startActivity(new Intent(mContext, FeedbackActivity.class));
            dismiss();
        });
        findViewById(R.id.dlg_encourage).setOnClickListener((v) -> {
            CommUtil.jumpToAppMarket();
            dismiss();
        });
    }
}
