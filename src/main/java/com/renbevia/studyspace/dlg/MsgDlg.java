/*
 * Builds a configurable message dialog. Callers construct it with a title and message, then use
 * setters to adjust colours, button labels, font, listeners or a replacement content view.
 * onCreate applies whatever was set when the dialog is first created. Every setter only stores a
 * field, so calls made after onCreate has run have no visible effect. Null fields keep the
 * layout's defaults, and the listeners decide whether a cancel button appears.
 */
package com.renbevia.studyspace.dlg;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.renbevia.studyspace.App;
import com.renbevia.studyspace.R;
import com.renbevia.studyspace.listener.MyClickListener;
import com.renbevia.studyspace.util.CommUtil;

public class MsgDlg extends AppCompatDialog {

    private String mTitle, mMsg;
    /**
     * Colours are stored already resolved from resource IDs by the setters, so null means no
     * colour was chosen and the layout's own colour stays.
     */
    private Integer mTitleTxtColor, mMsgTxtColor;
    private String mCancelBtnName, mConfirmBtnName;
    private Integer mConfirmBtnTxtColor, mCancelBtnTxtColor;
    /**
     * Boolean rather than boolean so that null selects the plain setText path; setAllTextTypeface
     * is the only writer and sets it to true, which routes every text in onCreate through
     * CommUtil.setTypeface.
     */
    private Boolean mHasTypeface;
    private MyClickListener.OnMyClickListener mConfirmBtnListener, mCancelBtnListener;
    private View mContentView;

    public MsgDlg(Context context, String title, String msg) {
        super(context, R.style.MyDialog_Style);
        mTitle = title;
        mMsg = msg;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_msg_dlg);
        TextView tvTitle = findViewById(R.id.dlg_title);
        TextView tvMsg = findViewById(R.id.dlg_msg);
        if (mTitleTxtColor != null) {
            tvTitle.setTextColor(mTitleTxtColor);
        }
        if (mMsgTxtColor != null) {
            tvMsg.setTextColor(mMsgTxtColor);
        }
        if (mHasTypeface == null) {
            tvTitle.setText(mTitle);
        } else {
            CommUtil.setTypeface(tvTitle, mTitle);
        }
        // A custom view replaces the message: tvMsg is hidden, the container is shown and the view
        // added to it, and mMsg is then never displayed.
        if (mContentView != null) {
            tvMsg.setVisibility(View.GONE);
            FrameLayout containerLayout = findViewById(R.id.content_container);
            containerLayout.setVisibility(View.VISIBLE);
            containerLayout.addView(mContentView);
        } else {
            if (mHasTypeface == null) {
                tvMsg.setText(mMsg);
            } else {
                CommUtil.setTypeface(tvMsg, mMsg);
            }
        }
        Button cancelBtn = findViewById(R.id.dlg_cancel);
        Button confirmBtn = findViewById(R.id.dlg_confirm);
        if (mCancelBtnName != null) {
            if (mHasTypeface == null) {
                cancelBtn.setText(mCancelBtnName);
            } else {
                CommUtil.setTypeface(cancelBtn, mCancelBtnName);
            }
        }
        if (mConfirmBtnName != null) {
            if (mHasTypeface == null) {
                confirmBtn.setText(mConfirmBtnName);
            } else {
                CommUtil.setTypeface(confirmBtn, mConfirmBtnName);
            }
        }
        if (mConfirmBtnTxtColor != null) {
            confirmBtn.setTextColor(mConfirmBtnTxtColor);
        }
        if (mCancelBtnTxtColor != null) {
            cancelBtn.setTextColor(mCancelBtnTxtColor);
        }
        // With no listener at all, only confirm gets a handler, which just dismisses, and the
        // cancel button keeps the visibility from the layout. Setting either listener makes cancel
        // visible; for example, with only a confirm listener set, cancel still appears and merely
        // dismisses.
        if (mCancelBtnListener == null && mConfirmBtnListener == null) {
            confirmBtn.setOnClickListener(v -> dismiss());
        } else {
            cancelBtn.setVisibility(View.VISIBLE);
            cancelBtn.setOnClickListener(v -> {
                if (mCancelBtnListener != null) {
                    // Listeners receive null as their argument, and dismiss follows the callback,
                    // so the dialog closes after the listener has run.
                    mCancelBtnListener.onClick(null);
                }
                dismiss();
            });
            confirmBtn.setOnClickListener(v -> {
                if (mConfirmBtnListener != null) {
                    mConfirmBtnListener.onClick(null);
                }
                dismiss();
            });
        }
        // 做动画
        getWindow().setWindowAnimations(R.style.MyDialog_Anim);
    }

    /**
     * 设置标题文字颜色
     */
    public void setTitleTxtColor(int colorId) {
        // The colour is resolved through the application object at call time, not when the dialog
        // is shown.
        mTitleTxtColor = App.get().getColor(colorId);
    }

    /**
     * 设置提示内容文字颜色
     */
    public void setMsgTxtColor(int colorId) {
        mMsgTxtColor = App.get().getColor(colorId);
    }

    /**
     * 设置dialog上所有文字字体
     */
    public void setAllTextTypeface() {
        mHasTypeface = true;
    }

    /**
     * 设置取消按钮上的文字内容
     */
    public void setCancelBtnName(String cancelBtnName) {
        mCancelBtnName = cancelBtnName;
    }

    /**
     * 设置确认按钮上的文字内容
     */
    public void setConfirmBtnName(String confirmBtnName) {
        mConfirmBtnName = confirmBtnName;
    }

    /**
     * 确认文字颜色
     */
    public void setConfirmBtnTxtColor(Integer colorId) {
        mConfirmBtnTxtColor = App.get().getColor(colorId);
    }

    /**
     * 取消文字颜色
     */
    public void setCancelBtnTxtColor(Integer colorId) {
        mCancelBtnTxtColor = App.get().getColor(colorId);
    }

    /**
     * 设置点了确认按钮所要做的事，之后dialog消失
     */
    public void setConfirmBtnListener(MyClickListener.OnMyClickListener listener) {
        mConfirmBtnListener = listener;
    }

    /**
     * 设置点了取消按钮所要做的事，之后dialog消失
     */
    public void setCancelBtnListener(MyClickListener.OnMyClickListener listener) {
        mCancelBtnListener = listener;
    }

    /**
     * 用自定义视图代替提示内容
     */
    public void setContainerContent(View view) {
        mContentView = view;
    }

}
