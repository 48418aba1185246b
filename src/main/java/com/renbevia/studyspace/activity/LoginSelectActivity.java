/*
 * Shows the agreement dialog as soon as it is created, then handles four buttons. Two of them open
 * activities, and two hand off to QQWXController.
 */
package com.renbevia.studyspace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.renbevia.studyspace.R;
import com.renbevia.studyspace.controller.QQWXController;
import com.renbevia.studyspace.dlg.AgreementDlg;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.x;

/**
 * Chooses how to log in: by phone, a new registration, WeChat or QQ. The user agreement comes first.
 */
@ContentView(R.layout.activity_login_select)
public class LoginSelectActivity extends AbsBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        // The dialog is shown on every onCreate, so it appears again whenever this screen is
        // recreated.
        new AgreementDlg(this).show();
    }

    @Event({R.id.phone_login, R.id.register, R.id.wx_login, R.id.qq_login})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.phone_login:
                startActivity(new Intent(this, PhoneLoginActivity.class));
                break;
            case R.id.register:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            case R.id.wx_login:
                // loginWX gets no activity (null). loginQQ gets this one, because its result comes
                // back through onActivityResult.
                QQWXController.get().loginWX(null);
                break;
            case R.id.qq_login:
                QQWXController.get().loginQQ(this);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed on, whatever its request code, together with this activity; no
        // filtering happens here.
        QQWXController.get().handleLoginQQActivityResult(this, requestCode, resultCode, data);
    }
}
