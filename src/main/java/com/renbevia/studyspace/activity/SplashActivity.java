/*
 * Opens the app by first checking the app signature; if that check fails, a dialog that cannot be
 * cancelled offers only a button that kills the app. Otherwise a worker thread fetches a
 * maintenance notice from Const.URL_MAINTAIN_TXT, and a non-zero c field shows a blocking dialog
 * whose two buttons both kill the app. If there is no such notice, the update check hands control
 * to next(), either directly or through the listener passed to it. After that a random message is
 * fetched and animated in. next() sends the user to the intro pages, or logs in on the pool and
 * routes by the LoginState it gets back.
 */
package com.renbevia.studyspace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.renbevia.studyspace.AppManager;
import com.renbevia.studyspace.R;
import com.renbevia.studyspace.async.MainThreadHandler;
import com.renbevia.studyspace.async.ThreadPool;
import com.renbevia.studyspace.controller.LoginController;
import com.renbevia.studyspace.dlg.MsgDlg;
import com.renbevia.studyspace.dlg.NotifyMsgDlg;
import com.renbevia.studyspace.manager.HttpManager;
import com.renbevia.studyspace.svo.vo.MaintainVo;
import com.renbevia.studyspace.util.CommUtil;
import com.renbevia.studyspace.util.HttpUtil;
import com.renbevia.studyspace.util.JacksonUtil;
import com.renbevia.studyspace.util.LogUtil;
import com.renbevia.studyspace.util.PixUtil;
import com.renbevia.studyspace.util.PrefUtil;
import com.renbevia.studyspace.util.SignCheckUtil;
import com.renbevia.studyspace.util.ToastUtil;
import com.renbevia.studyspace.util.UpdateUtil;
import com.renbevia.studyspace.zconst.Const;
import com.renbevia.studyspace.zconst.Enums;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 启动界面
 */
@ContentView(R.layout.activity_splash)
public class SplashActivity extends AbsBaseActivity {

    @ViewInject(R.id.msg)
    private TextView mMsgTv;

    @ViewInject(R.id.remark)
    private TextView mRemarkTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        CommUtil.setTypeface(mRemarkTv);

        // onCreate returns here before any network task is queued, so a failed check leaves the
        // dialog as the only way out.
        if (!SignCheckUtil.check()) {
            NotifyMsgDlg dlg = new NotifyMsgDlg(this, "本APP是盗版APP，请卸载并下载正版使用！", true, dialog -> AppManager.killApp());
            // The dialog cannot be cancelled, so back or outside taps cannot dismiss it and leave
            // the splash screen usable.
            dlg.setCancelable(false);
            dlg.setConfirmBtnName("退出");
            dlg.show();
            return;
        }

        // Blocking network calls run on the pool, and each UI change is posted back through
        // MainThreadHandler.
        ThreadPool.execute(() -> {
            try {
                String json = HttpUtil.getStringSync(Const.URL_MAINTAIN_TXT);
                MaintainVo vo = JacksonUtil.json2Object(json, MaintainVo.class);
                // A non-zero c makes the notice blocking: both dialog buttons call killApp, and
                // the return skips the update check, next() and the message animation.
                if (vo.getC() != 0) {
                    MainThreadHandler.post(() -> {
                        MsgDlg msgDlg = new MsgDlg(this, vo.getTitle(), vo.getMsg());
                        msgDlg.setCancelable(false);
                        msgDlg.setCancelBtnName("关闭");
                        msgDlg.setConfirmBtnName("退出");
                        msgDlg.setCancelBtnListener(dialog -> AppManager.killApp());
                        msgDlg.setConfirmBtnListener(dialog -> AppManager.killApp());
                        msgDlg.show();
                    });
                    return;
                }
            } catch (Exception e) {
                LogUtil.E(e);
            }

            // If check returns true, next() runs at once. Otherwise next() is left to the listener
            // passed in.
            if (UpdateUtil.check(this, false, dialog -> next())) {
                next();
            }

            // This runs whichever way the update check went, so the message may animate while
            // next() is already navigating.
            String constRandomMsg = HttpManager.get().getConstRandomMsg();
            MainThreadHandler.post(() -> {
                CommUtil.setTypeface(mMsgTv, constRandomMsg);
                // Moves the text 200 dp upward over 1500 ms.
                mMsgTv.animate().translationY(-PixUtil.dp2px(200)).setDuration(1500);
            });
        });
    }

    private void next() {
        // The default is true, so with no stored value the intro pages open. This class never
        // writes the preference.
        if (PrefUtil.getBooleanPref("com.studyspace.pref.IS_FIRST_STARTUP", true)) {
            startActivity(new Intent(this, FirstEnterPagesActivity.class));
            finish();
        } else {
            ThreadPool.execute(() -> {
                LogUtil.I("LoginState==================================", "login......");
                // login() returns its LoginState directly, which is why it is called on a pool
                // thread rather than the main thread.
                Enums.LoginState ret = LoginController.get().login();
                LogUtil.I("LoginState==================================", ret.name());
                switch (ret) {
                    case NoSavedAccount: //登录选择界面
                        startActivity(new Intent(this, LoginSelectActivity.class));
                        break;
                    case ErrorOccur:
                        ToastUtil.makeMyToast("出错了~_~，可能用户名或密码错误！");
                        startActivity(new Intent(this, LoginSelectActivity.class));
                        break;
                    case SUCCESS:
                        startActivity(new Intent(this, MainActivity.class));
                        break;
                }

                // Runs after whichever switch branch was taken, including a state with no case, so
                // the splash is always closed here.
                finish();
            });
        }
    }


}
