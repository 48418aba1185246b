/*
 * Asks the user to grant a permission, showing an icon, a content line and a description. The
 * permit button calls the listener and closes only when the checkbox is ticked; otherwise a toast
 * asks the user to read the privacy policy and the dialog stays open. The underlined
 * privacy-policy link opens QQBrowserActivity with a title and URL extra without closing the
 * dialog.
 */
package com.renbevia.studyspace.dlg;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.renbevia.studyspace.R;
import com.renbevia.studyspace.activity.QQBrowserActivity;
import com.renbevia.studyspace.listener.MyClickListener;
import com.renbevia.studyspace.util.ToastUtil;
import com.renbevia.studyspace.zconst.Const;

public class PermRemindDlg extends AppCompatDialog {

    private Context mContext;
    private String mContent, mDesc;
    private int mIconResId;
    private MyClickListener.OnMyClickListener mListener;

    public PermRemindDlg(Context context, int iconId, String content, String desc, MyClickListener.OnMyClickListener listener) {
        super(context, R.style.MyDialog_Style);
        mContext = context;
        mIconResId = iconId;
        mContent = content;
        mDesc = desc;
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_perm_remind_dlg);

        ImageView icon = findViewById(R.id.dlg_icon);
        TextView content = findViewById(R.id.dlg_content);
        TextView desc = findViewById(R.id.dlg_desc);
        TextView privacyPolicy = findViewById(R.id.privacy_policy);
        CheckBox cb = findViewById(R.id.cb);

        // Underlines the link by setting UNDERLINE_TEXT_FLAG on the TextView's paint, so the whole
        // text is underlined.
        privacyPolicy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        icon.setImageResource(mIconResId);
        content.setText(mContent);
        desc.setText(mDesc);

        // Declining just dismisses; the listener is not called on this path.
        findViewById(R.id.dlg_no).setOnClickListener((v) -> dismiss());
        findViewById(R.id.dlg_permit).setOnClickListener((v) -> {
            if (cb.isChecked()) {
                mListener.onClick(null);
                dismiss();
            } else {
                ToastUtil.makeMyToast("请阅读《隐私政策》，决定是否同意权限申请哦~");
            }
        });

        privacyPolicy.setOnClickListener((v) -> {
            Intent itn = new Intent(mContext, QQBrowserActivity.class);
            // The extras carry the page title and Const.URL_PRIVACY_POLICY, and the activity is
            // started from the context passed to the constructor.
            itn.putExtra("com.studyspace.extra.TITLE", "隐私政策");
            itn.putExtra("com.studyspace.extra.URL", Const.URL_PRIVACY_POLICY);
            mContext.startActivity(itn);
        });

        // 做动画
        getWindow().setWindowAnimations(R.style.MyDialog_Anim);
    }
}
