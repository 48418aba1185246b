/*
 * Bottom sheet with exit, log out and cancel buttons, all handled in onClick. Exit and log out
 * both dismiss the sheet, show a loading dialog, and run ExitUtil.beforeExitShouldDo on a
 * ThreadPool thread before closing the loading dialog. After that, exit calls ExitUtil.killApp,
 * while log out calls ExitUtil.finishAllActivityExcept with MainActivity and then opens
 * LoginSelectActivity.
 */
package com.renbevia.studyspace.dlg;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatDialog;

import com.renbevia.studyspace.R;
import com.renbevia.studyspace.activity.LoginSelectActivity;
import com.renbevia.studyspace.activity.MainActivity;
import com.renbevia.studyspace.async.ThreadPool;
import com.renbevia.studyspace.util.ExitUtil;
import com.renbevia.studyspace.util.PrefUtil;

public class ExitDlg extends AppCompatDialog implements View.OnClickListener {
    private Context mContext;

    public ExitDlg(Context context) {
        super(context, R.style.MyDialog_Style);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_exit_dlg);
        findViewById(R.id.exit).setOnClickListener(this);
        findViewById(R.id.logout).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.MyDialog_Anim);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.exit: {
                dismiss();
                // The loading dialog is shown here, and the cleanup runs on a pool thread, so the
                // calling thread stays free while the dialog is on screen.
                LoadingDlg loadingDlg = new LoadingDlg(mContext, null);
                loadingDlg.show();
                ThreadPool.execute(() -> {
                    ExitUtil.beforeExitShouldDo();
                    loadingDlg.dismiss();
                    ExitUtil.killApp();
                });
                break;
            }
            case R.id.logout: {
                dismiss();
                LoadingDlg loadingDlg = new LoadingDlg(mContext, null);
                loadingDlg.show();
                // 清掉保存的登录信息
                PrefUtil.removePref("com.studyspace.pref.ACC_PWD");
                // These key removals, like the one just before them, run synchronously before any
                // background work starts, so the saved login data is gone even if the later
                // cleanup does not complete.
                PrefUtil.removePref("com.studyspace.pref.ACC_WX");
                PrefUtil.removePref("com.studyspace.pref.ACC_QQ");
                ThreadPool.execute(() -> {
                    ExitUtil.beforeExitShouldDo();
                    loadingDlg.dismiss();
                    ExitUtil.finishAllActivityExcept(MainActivity.class);
                    // The login screen starts only after finishAllActivityExcept returns, using
                    // the context passed to the constructor.
                    mContext.startActivity(new Intent(mContext, LoginSelectActivity.class));
                });
                break;
            }
            case R.id.cancel:
                dismiss();
                break;
        }
    }
}
