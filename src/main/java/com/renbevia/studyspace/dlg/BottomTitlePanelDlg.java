/*
 * Works like the bottom-anchored, full-width panel of BottomPanelDlg, but uses a different layout
 * and sets a title text from the constructor argument. The caller's view is attached to the
 * container in onCreate, so it must not already have a parent, and the close button dismisses the
 * dialog.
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
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.renbevia.studyspace.R;

/**
 * 点击后底部弹出的带标题的棕褐色板式，传入什么样的View决定其中部样式
 */
public class BottomTitlePanelDlg extends AppCompatDialog {
    private String mTitle;
    /**
     * Both fields are protected, so subclasses can use the context and the content view.
     */
    protected Context mContext;
    protected View mView;

    public BottomTitlePanelDlg(Context context, View view, String title) {
        super(context, R.style.MyDialog_Style);
        mContext = context;
        mView = view;
        mTitle = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_bottom_panel_brown_dlg);
        LinearLayout container = findViewById(R.id.container);
        container.addView(mView);
        ((TextView) findViewById(R.id.title)).setText(mTitle);
        findViewById(R.id.close).setOnClickListener((view) -> {
            dismiss();
        });
        Window window = getWindow();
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
        // MATCH_PARENT width and WRAP_CONTENT height apply only after the changed attributes are
        // written back here.
        window.setAttributes((WindowManager.LayoutParams) params);
    }
}
