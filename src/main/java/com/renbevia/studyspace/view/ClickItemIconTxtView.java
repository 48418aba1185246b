/*
 * Inflates a row holding a sign, an icon and a text, fills the sign and icon from XML attributes,
 * and lets callers change the text through setTxt.
 */
package com.renbevia.studyspace.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renbevia.studyspace.R;
import com.renbevia.studyspace.util.CommUtil;

public class ClickItemIconTxtView extends RelativeLayout {
    private TextView mTxtTv;

    public ClickItemIconTxtView(Context context) {
        super(context);
    }

    /**
     * Only this constructor builds content; the single-argument one inflates nothing and leaves
     * mTxtTv unset, so only instances created from XML have a row to show.
     */
    public ClickItemIconTxtView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The inflated row is added below as a child of this RelativeLayout, one extra level in
        // the hierarchy, rather than merged into it.
        View view = CommUtil.inflate(R.layout.view_click_item_with_icon_txt);
        TextView signTv = view.findViewById(R.id.sign);
        ImageView iconIv = view.findViewById(R.id.icon);
        mTxtTv = view.findViewById(R.id.txt);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ClickItemIconTxtView);
        // The sign string goes to CommUtil.setTypeface and the icon drawable to the image. Either is
        // null when the attribute is absent.
        String value = typedArray.getString(R.styleable.ClickItemIconTxtView_item_sign);
        Drawable drawable = typedArray.getDrawable(R.styleable.ClickItemIconTxtView_item_icon);

        CommUtil.setTypeface(signTv, value);
        iconIv.setImageDrawable(drawable);

        addView(view);
        // Recycling comes last, after every attribute value has been read and applied.
        typedArray.recycle();
    }

    public void setTxt(String txt) {
        mTxtTv.setText(txt);
    }
}
