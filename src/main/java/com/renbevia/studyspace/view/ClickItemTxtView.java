/*
 * Inflates a row with a sign and a text, fills the sign from an XML attribute, and lets callers
 * replace the text through setTxt.
 */
package com.renbevia.studyspace.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renbevia.studyspace.R;
import com.renbevia.studyspace.util.CommUtil;

public class ClickItemTxtView extends RelativeLayout {
    private TextView mTxtTv;

    public ClickItemTxtView(Context context) {
        super(context);
    }

    /**
     * Only this constructor builds the row; the single-argument constructor leaves mTxtTv unset
     * and the layout empty.
     */
    public ClickItemTxtView(Context context, AttributeSet attrs) {
        super(context, attrs);

        View view = CommUtil.inflate(R.layout.view_click_item_with_txt);
        TextView signTv = view.findViewById(R.id.sign);
        mTxtTv = view.findViewById(R.id.txt);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ClickItemTxtView);
        // The sign string is null when the attribute is absent.
        String value = typedArray.getString(R.styleable.ClickItemTxtView_item_sign);

        CommUtil.setTypeface(signTv, value);

        // The inflated row is added as a child, and the TypedArray is recycled only after its
        // value has been used.
        addView(view);
        typedArray.recycle();
    }

    public void setTxt(String txt) {
        mTxtTv.setText(txt);
    }
}
