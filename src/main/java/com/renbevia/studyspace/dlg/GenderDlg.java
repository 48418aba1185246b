/*
 * Dialog for choosing a gender. It preselects the current value, and when the checked radio button
 * changes it passes M or F to the listener in a Bundle and then closes.
 */
package com.renbevia.studyspace.dlg;

import android.content.Context;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatDialog;

import com.renbevia.studyspace.R;
import com.renbevia.studyspace.listener.MyClickListener;

public class GenderDlg extends AppCompatDialog {
    private String mOriginal;
    private MyClickListener.OnMyClickListener mListener;

    public GenderDlg(Context context, String original, MyClickListener.OnMyClickListener listener) {
        super(context, R.style.MyDialog_Style);
        mOriginal = original;
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_gender_dlg);
        RadioGroup radioGroup = findViewById(R.id.rg);
        RadioButton boy = findViewById(R.id.boy);
        RadioButton girl = findViewById(R.id.girl);
        // Only the exact string M preselects boy; any other value, including null, preselects
        // girl. The check is set before the change listener is attached, so it triggers no
        // callback.
        if ("M".equals(mOriginal)) {
            boy.setChecked(true);
        } else {
            girl.setChecked(true);
        }
        radioGroup.setOnCheckedChangeListener((buttonView, checkedId) -> {
            switch (checkedId) {
                case R.id.boy:
                    Bundle boyBundle = new Bundle();
                    boyBundle.putString("com.studyspace.extra.STRING", "M");
                    mListener.onClick(boyBundle);
                    break;
                case R.id.girl:
                    Bundle girlBundle = new Bundle();
                    girlBundle.putString("com.studyspace.extra.STRING", "F");
                    mListener.onClick(girlBundle);
                    break;
            }
            // Picking the button that is already checked is not a change, so in that case the
            // dialog stays open.
            dismiss();
        });
        getWindow().setWindowAnimations(R.style.MyDialog_Anim);
    }
}
