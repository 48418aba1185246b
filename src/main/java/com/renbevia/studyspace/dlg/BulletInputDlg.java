/*
 * Bottom panel for typing a bullet message. Send rejects empty text with a toast; otherwise, on a
 * ThreadPool thread, it broadcasts the text through HttpManager and then dismisses the dialog. The
 * keyboard opens for the input field as soon as the dialog is built.
 */
package com.renbevia.studyspace.dlg;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.renbevia.studyspace.R;
import com.renbevia.studyspace.async.ThreadPool;
import com.renbevia.studyspace.manager.HttpManager;
import com.renbevia.studyspace.util.CommUtil;
import com.renbevia.studyspace.util.KeyboardUtil;
import com.renbevia.studyspace.util.ToastUtil;
import com.renbevia.studyspace.view.EditTextLimit;

public class BulletInputDlg extends BottomPanelDlg {

    public BulletInputDlg(Context context) {
        super(context, CommUtil.inflate(R.layout.view_bullet_input_dlg));
        EditTextLimit etLimit = mView.findViewById(R.id.content);
        View btnSend = mView.findViewById(R.id.send);
        btnSend.setOnClickListener((v) -> {
            String content = etLimit.getText();
            if (TextUtils.isEmpty(content)) {
                ToastUtil.makeMyToast("弹幕内容为空哦~");
                return;
            }
            ThreadPool.execute(() -> {
                // The text goes out with a bullet_ prefix, so typing hi sends bullet_hi.
                HttpManager.get().broadcastMsg("bullet_" + content);
                dismiss();
            });
        });
        KeyboardUtil.showInDialog(this, etLimit.getEditText());
    }
}
