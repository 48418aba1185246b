/*
 * Inflates a row that shows only a sign taken from an XML attribute; nothing here changes it
 * afterwards.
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

public class ClickItemView extends RelativeLayout {
    public ClickItemView(Context context) {
        super(context);
    }

    /**
     * Only the XML constructor inflates the row; the single-argument constructor leaves the layout
     * empty.
     */
    public ClickItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = CommUtil.inflate(R.layout.view_click_item);
        TextView signTv = view.findViewById(R.id.sign);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ClickItemView);
        String value = typedArray.getString(R.styleable.ClickItemView_item_sign);

        CommUtil.setTypeface(signTv, value);

        addView(view);
        typedArray.recycle();
    }
}
