/*
 * An update prompt that shows a message and can download and install a new APK. Confirm swaps the
 * message for a progress area and calls downloading, which saves the file under the app directory
 * at a path built from the MD5 of the URL. xUtils callbacks then drive the progress bar and
 * reminder text. When mIsOpForce is set, the dialog cannot be cancelled and the cancel button
 * kills the app. Otherwise cancel only dismisses and notifies the optional listener.
 */
package com.renbevia.studyspace.dlg;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.renbevia.studyspace.App;
import com.renbevia.studyspace.FileStorage;
import com.renbevia.studyspace.R;
import com.renbevia.studyspace.listener.MyClickListener;
import com.renbevia.studyspace.util.CommUtil;
import com.renbevia.studyspace.util.ExitUtil;
import com.renbevia.studyspace.util.HttpUtil;
import com.renbevia.studyspace.util.LogUtil;
import com.renbevia.studyspace.util.PermUtil;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.common.util.MD5;

/**
 * 更新版本时，更新消息对话框
 *
 */

public class UpdateDlg extends AppCompatDialog {

    private Activity mContext;
    private String mUpdateMsg;
    private String mApkUrl;
    private boolean mIsOpForce;
    private MyClickListener.OnMyClickListener mCancelBtnListener;

    /**
     * These views are looked up only when confirm is pressed, just before downloading starts, so
     * the download callbacks find them set.
     */
    private ProgressBar mProgressBar;
    private TextView mReminderTv;

    public UpdateDlg(Activity context, String updateMsg, String apkUrl, boolean isOpForce, MyClickListener.OnMyClickListener cancelBtnListener) {
        super(context, R.style.MyDialog_Style);
        mContext = context;
        mUpdateMsg = updateMsg;
        mApkUrl = apkUrl;
        mIsOpForce = isOpForce;
        mCancelBtnListener = cancelBtnListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_update_dlg);

        if (mIsOpForce) {
            setCancelable(false);
        }

        TextView dlgMsg = findViewById(R.id.update_msg);
        // The message may carry literal backslash-n pairs; they are turned into real line breaks
        // for display.
        dlgMsg.setText(mUpdateMsg.replace("\\n", "\n"));

        View pbLayout = findViewById(R.id.pb_layout);

        findViewById(R.id.dlg_cancel).setOnClickListener(view -> {
            dismiss();
            // In forced mode, cancelling ends the app right after the dialog closes, so the old
            // version cannot keep running.
            if (mIsOpForce) {
                ExitUtil.killApp();
            }
            
            // The listener is optional and is always passed null.
            if (mCancelBtnListener != null) {
                mCancelBtnListener.onClick(null);
            }
        });

        Button btnConfirm = findViewById(R.id.dlg_confirm);
        btnConfirm.setOnClickListener(view -> {
            dlgMsg.setVisibility(View.GONE);
            pbLayout.setVisibility(View.VISIBLE);
            mProgressBar = findViewById(R.id.progress);
            mReminderTv = findViewById(R.id.reminder);
            btnConfirm.setText("下载中...");
            // Disabling the button stops a second tap from starting another download while one
            // runs; onFinished enables it again.
            btnConfirm.setEnabled(false);
            downloading();
        });
    }

    private void downloading() {
        // Hashing the URL gives one fixed file name per URL, so the same APK URL always maps to
        // the same destination path.
        String md5 = MD5.md5(mApkUrl);
        final File apkDestFile = new File(App.get().getMyDir(), FileStorage.buildApkPath(md5));
        HttpUtil.downloadFile(mApkUrl, apkDestFile.getAbsolutePath(), new Callback.ProgressCallback<File>() {
            @Override
            public void onWaiting() {
                mReminderTv.setText("等待下载...");
            }

            @Override
            public void onStarted() {
                mReminderTv.setText("开始下载...");
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // Progress as a whole percent; for example, 3 MB downloaded of 12 MB gives 25.
                mProgressBar.setProgress((int)(((float) current + 0) / total * 100));

                // Bytes become megabytes by dividing by 1024 twice; for example, 5,242,880 bytes
                // gives 5.0, shown with one decimal.
                double cur_m = (double )current / 1024 / 1024;
                double total_m = (double )total / 1024 / 1024;
                String dlInfo = CommUtil.toWantedDecimal(cur_m, 1) + "MB/" + CommUtil.toWantedDecimal(total_m, 1) + "MB";
                mReminderTv.setText(dlInfo);
            }

            @Override
            public void onSuccess(File file) {
                // The install permission is requested before the saved file at apkDestFile is
                // handed to the installer.
                PermUtil.requestOnly(mContext, "android.permission.REQUEST_INSTALL_PACKAGES");
                CommUtil.install(apkDestFile);
                mReminderTv.setText("下载完成！");
                dismiss();
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                mReminderTv.setText("下载出错了，请重试！");
                LogUtil.E(throwable);
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                mReminderTv.setText("下载已取消！");
            }

            /**
             * Called after onSuccess, onError and onCancelled alike. After a failure the dialog
             * stays with its text, and the button downloads again.
             */
            @Override
            public void onFinished() {
                Button btnConfirm = findViewById(R.id.dlg_confirm);
                btnConfirm.setText("立即更新");
                btnConfirm.setEnabled(true);
            }
        });
    }

}
