/*
 * Lists a set of strings as one button each under a title and reports the chosen one. Clicking a
 * button hands the listener a Bundle holding that string and closes the dialog. Buttons appear in
 * list order, and an empty list leaves only the title.
 */
package com.renbevia.studyspace.dlg;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.renbevia.studyspace.R;
import com.renbevia.studyspace.listener.MyClickListener;

import java.util.List;

public class RadioDlg extends AppCompatDialog {

    private String mTitle;
    private List<String> mRadioList;
    private Context mContext;
    private MyClickListener.OnMyClickListener mListener;

    public RadioDlg(Context context, String title, List<String> radioList, MyClickListener.OnMyClickListener listener) {
        super(context, R.style.MyDialog_Style);
        mContext = context;
        mTitle = title;
        mRadioList = radioList;
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_radio_dlg);
        ((TextView) findViewById(R.id.dlg_title)).setText(mTitle);
        LinearLayout dlgContainer = findViewById(R.id.dlg_container);
        // Buttons are built in code with full width, wrapping height, green 18sp text and the
        // white selector background; duplicate strings get separate buttons with identical text.
        for (final String radio : mRadioList) {
            Button btn = new Button(mContext);
            btn.setBackgroundResource(R.drawable.selector_white_btn);
            btn.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            btn.setTextColor(Color.GREEN);
            btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            btn.setText(radio);
            btn.setOnClickListener((v) -> {
                Bundle data = new Bundle();
                // The listener gets the string under this key and must read it back with the same
                // key; it is called before dismiss.
                data.putString("com.studyspace.extra.STRING", radio);
                mListener.onClick(data);
                dismiss();
            });
            dlgContainer.addView(btn);
        }
        // 做动画
        getWindow().setWindowAnimations(R.style.MyDialog_Anim);
    }
}
