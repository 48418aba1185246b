/*
 * Text input dialog with a title, an optional line count, an optional character limit and optional
 * starting text. Confirm rejects empty input with a toast and keeps the dialog open; otherwise it
 * hands the text to the listener in a Bundle under a string extra key and dismisses. The keyboard
 * is shown for the field when the dialog is created.
 */
package com.renbevia.studyspace.dlg;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.renbevia.studyspace.R;
import com.renbevia.studyspace.listener.MyClickListener;
import com.renbevia.studyspace.util.KeyboardUtil;
import com.renbevia.studyspace.util.ToastUtil;
import com.renbevia.studyspace.view.EditTextLimit;

public class InputDlg extends AppCompatDialog {
    private String mTitle;
    private Integer mLines;
    private Integer mLimit;
    private String mOriginal;
    private MyClickListener.OnMyClickListener mListener;

    /**
     * @param cxt      上下文
     * @param title    标题
     * @param lines    行数
     * @param limit    字数限制
     * @param original 原有内容
     * @param listener 点击回调
     */
    public InputDlg(Context cxt, String title, Integer lines, Integer limit, String original, MyClickListener.OnMyClickListener listener) {
        super(cxt, R.style.MyDialog_Style);
        mTitle = title;
        mLines = lines;
        mLimit = limit;
        mOriginal = original;
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_input_dlg);
        TextView dlgTitle = findViewById(R.id.dlg_title);
        EditTextLimit dlgContent = findViewById(R.id.dlg_content);
        // A null lines or limit leaves the EditTextLimit's own setting in place.
        if (mLines != null) {
            dlgContent.setLines(mLines);
        }
        if (mLimit != null) {
            dlgContent.setLimit(mLimit);
        }
        dlgTitle.setText(mTitle);
        // A null original leaves the field as the layout created it.
        if (mOriginal != null) {
            dlgContent.setText(mOriginal);
        }
        findViewById(R.id.dlg_cancel).setOnClickListener((v) -> {
            dismiss();
        });
        findViewById(R.id.dlg_confirm).setOnClickListener((v) -> {
            String input = dlgContent.getText().toString();
            // TextUtils.isEmpty treats only a zero-length string as empty, so input made only of
            // spaces is accepted.
            if (TextUtils.isEmpty(input)) {
                ToastUtil.makeMyToast("你还没有填写哦~");
                return;
            }
            Bundle extra = new Bundle();
            extra.putString("com.studyspace.extra.STRING", input);
            // The listener runs before dismiss, while the dialog is still showing.
            mListener.onClick(extra);
            dismiss();
        });
        getWindow().setWindowAnimations(R.style.MyDialog_Anim);
        KeyboardUtil.showInDialog(this, dlgContent.getEditText());
    }
}
