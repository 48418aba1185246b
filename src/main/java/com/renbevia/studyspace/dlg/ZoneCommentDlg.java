/*
 * A bottom comment panel that raises the keyboard for its text field. Send passes non-empty text
 * to the listener in a Bundle under "com.studyspace.extra.STRING", hides the keyboard and
 * dismisses. Empty text only shows a toast and leaves the panel open.
 */
package com.renbevia.studyspace.dlg;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.renbevia.studyspace.R;
import com.renbevia.studyspace.listener.MyClickListener;
import com.renbevia.studyspace.util.CommUtil;
import com.renbevia.studyspace.util.KeyboardUtil;
import com.renbevia.studyspace.util.ToastUtil;

/**
 * 空间评论对话框
 */

public class ZoneCommentDlg extends BottomPanelDlg {

    public ZoneCommentDlg(Context context, MyClickListener.OnMyClickListener listener) {
        super(context, CommUtil.inflate(R.layout.view_zone_comment_dlg));

        // view
        EditText contentEt = mView.findViewById(R.id.content);
        // The keyboard is requested at construction, so the field is ready for typing when the
        // panel appears.
        KeyboardUtil.showInDialog(this, contentEt);

        // send
        mView.findViewById(R.id.send).setOnClickListener(view -> {
            String content = contentEt.getText().toString();
            // TextUtils.isEmpty only catches null or zero length, so whitespace-only text is sent.
            if (TextUtils.isEmpty(content)) {
                ToastUtil.makeMyToast("评论内容为空哦~");
                return;
            }

            Bundle data = new Bundle();
            data.putString("com.studyspace.extra.STRING", content);
            listener.onClick(data);
            KeyboardUtil.hide(context, contentEt);
            dismiss();
        });

    }

}
