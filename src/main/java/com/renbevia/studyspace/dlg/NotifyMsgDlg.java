/*
 * Shows a message with a confirm button and, unless built as single-button, a cancel button that
 * only dismisses. The confirm button runs the optional listener with null and then dismisses.
 * Button labels given through the setters are applied in onCreate, so they must be set before the
 * dialog is first shown.
 */
package com.renbevia.studyspace.dlg;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.renbevia.studyspace.R;
import com.renbevia.studyspace.listener.MyClickListener;

public class NotifyMsgDlg extends AppCompatDialog {

    private String mMsg, mCancleBtnName, mConfirmBtnName;
    private boolean mIsSingleBtn;
    private Button mCancelBtn, mConfirmBtn;
    private MyClickListener.OnMyClickListener mListener;

    public NotifyMsgDlg(Context context, String msg, boolean isSingleBtn, MyClickListener.OnMyClickListener listener) {
        super(context, R.style.MyDialog_Style);
        mMsg = msg;
        mIsSingleBtn = isSingleBtn;
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_notify_msg_dlg);
        TextView tvMsg = findViewById(R.id.dlg_msg);
        tvMsg.setText(mMsg);
        mCancelBtn = findViewById(R.id.dlg_cancel);
        mConfirmBtn = findViewById(R.id.dlg_confirm);
        if (mCancleBtnName != null) {
            mCancelBtn.setText(mCancleBtnName);
        }
        if (mConfirmBtnName != null) {
            mConfirmBtn.setText(mConfirmBtnName);
        }
        // Single-button mode removes cancel with GONE rather than hiding it, so it takes no space
        // in the layout.
        if (mIsSingleBtn) {
            mCancelBtn.setVisibility(View.GONE);
        } else {
            mCancelBtn.setVisibility(View.VISIBLE);
            mCancelBtn.setOnClickListener(v -> dismiss());
        }
        mConfirmBtn.setOnClickListener((v) -> {
            // The listener may be null, in which case confirm only closes the dialog.
            if (mListener != null) {
                mListener.onClick(null);
            }
            dismiss();
        });
    }

    public void setCancelBtnName(String cancleBtnName) {
        mCancleBtnName = cancleBtnName;
    }

    public void setConfirmBtnName(String confirmBtnName) {
        mConfirmBtnName = confirmBtnName;
    }

}
