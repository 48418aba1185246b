/*
 * Loading dialog that plays the frame animation set as the image's background, shows an optional
 * message, and stops the animation when dismissed.
 */
package com.renbevia.studyspace.dlg;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.renbevia.studyspace.R;

public class LoadingDlg extends AppCompatDialog {
    private String mMsg;

    /**
     * 加载中的对话框
     *
     * @param cxt 上下文
     * @param msg 要显示的字符串
     */
    public LoadingDlg(Context cxt, String msg) {
        super(cxt, R.style.MyDialog_Style);
        mMsg = msg;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_loading_dlg);
        final ImageView dlgLoading = findViewById(R.id.dlg_loading);
        final TextView dlgLoadingMsg = findViewById(R.id.dlg_loading_msg);
        // The image's background must be an AnimationDrawable, or this cast throws.
        AnimationDrawable dlgAniDraw = (AnimationDrawable) (dlgLoading.getBackground());
        dlgAniDraw.start();
        // A null message leaves the text view with whatever visibility the layout gives it.
        if (mMsg != null) {
            dlgLoadingMsg.setVisibility(View.VISIBLE);
            dlgLoadingMsg.setText(mMsg);
        }
        // This replaces any dismiss listener a caller set before the dialog was first created.
        setOnDismissListener((dlg) -> {
            dlgAniDraw.stop();
        });
    }
}
