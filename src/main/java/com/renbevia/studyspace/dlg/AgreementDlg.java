/*
 * Shows a non-cancelable consent dialog for the user agreement and privacy policy, in which
 * refusing ends the app through AppManager.killApp. Its body is an inflated layout with two
 * underlined text links, and each link opens QQBrowserActivity with a title and a URL constant as
 * extras.
 */
package com.renbevia.studyspace.dlg;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import com.renbevia.studyspace.AppManager;
import com.renbevia.studyspace.R;
import com.renbevia.studyspace.activity.QQBrowserActivity;
import com.renbevia.studyspace.util.CommUtil;
import com.renbevia.studyspace.zconst.Const;

public class AgreementDlg extends MsgDlg {

    public AgreementDlg(Context context) {
        super(context, "用户协议和隐私政策", null);
        // With cancel disabled, neither the back key nor an outside touch can close the dialog, so
        // the user has to choose with its buttons.
        setCancelable(false);
        setCancelBtnName("拒绝并退出");
        setConfirmBtnName("同意");
        setCancelBtnListener((extra) -> {
            AppManager.killApp();
        });
        View view = CommUtil.inflate(R.layout.view_privacy_dlg);
        TextView txtUserProtocol = view.findViewById(R.id.user_protocol);
        TextView txtPrivacyPolicy = view.findViewById(R.id.privacy_policy);
        // setFlags replaces the paint's existing flag set with the underline flag alone.
        txtUserProtocol.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        txtPrivacyPolicy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        txtUserProtocol.setOnClickListener((v) -> {
            Intent intent = new Intent(context, QQBrowserActivity.class);
            intent.putExtra("com.studyspace.extra.TITLE", "用户协议");
            intent.putExtra("com.studyspace.extra.URL", Const.URL_USER_PROTOCOL);
            context.startActivity(intent);
        });
        txtPrivacyPolicy.setOnClickListener((v) -> {
            Intent intent = new Intent(context, QQBrowserActivity.class);
            intent.putExtra("com.studyspace.extra.TITLE", "隐私政策");
            intent.putExtra("com.studyspace.extra.URL", Const.URL_PRIVACY_POLICY);
            context.startActivity(intent);
        });
        setContainerContent(view);
    }
}
