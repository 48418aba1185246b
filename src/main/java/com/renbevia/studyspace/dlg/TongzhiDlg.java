/*
 * Shows a title and content string given to the constructor in a dialog; a close view dismisses
 * it.
 */
package com.renbevia.studyspace.dlg;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.renbevia.studyspace.R;

public class TongzhiDlg extends AppCompatDialog {

    /**
     * Held until onCreate, because the text views exist only after setContentView has run.
     */
    private String mTitle;
    private String mContent;

    public TongzhiDlg(Context context, String title, String content) {
        super(context, R.style.MyDialog_Style);
        mTitle = title;
        mContent = content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_tongzhi_dlg);

        // view
        TextView titleTv = findViewById(R.id.title);
        TextView contentTv = findViewById(R.id.content);
        titleTv.setText(mTitle);
        contentTv.setText(mContent);

        // close
        findViewById(R.id.close).setOnClickListener(view -> dismiss());
    }

}
