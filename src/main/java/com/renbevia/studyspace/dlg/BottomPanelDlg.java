/*
 * Shows a caller-supplied view in a full-width panel dialog anchored to the bottom of the screen,
 * with a close button that dismisses it. The view is attached only in onCreate, so it must not
 * already have a parent when the dialog is first shown.
 */
package com.renbevia.studyspace.dlg;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatDialog;

import com.renbevia.studyspace.R;

public class BottomPanelDlg extends AppCompatDialog {
    protected View mView;

    public BottomPanelDlg(Context context, View view) {
        super(context, R.style.MyDialog_Style);
        mView = view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_bottom_panel_dlg);
        LinearLayout container = findViewById(R.id.container);
        container.addView(mView);
        findViewById(R.id.close).setOnClickListener((view) -> {
            dismiss();
        });
        Window window = getWindow();
        // Gravity BOTTOM anchors the window to the lower edge of the screen.
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.MyDialog_Anim);
        setWidthFitScreen(window);
    }

    /**
     * 让Dialog的宽度铺满屏幕
     *
     * @param window 当前窗口
     */
    private void setWidthFitScreen(Window window) {
        ViewGroup.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setBackgroundDrawableResource(R.color.transparent);
        // The width and height changes take effect only once the attributes are written back with
        // setAttributes.
        window.setAttributes((WindowManager.LayoutParams) params);
    }
}
