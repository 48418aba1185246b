/*
 * Inflates a row with a sign and an icon and fills both from XML attributes; the row has no text
 * and no setter, so it is fixed once built.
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

public class ClickItemIconView extends RelativeLayout {
    public ClickItemIconView(Context context) {
        super(context);
    }

    /**
     * Only the XML constructor inflates the row; the single-argument constructor leaves this
     * layout empty.
     */
    public ClickItemIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = CommUtil.inflate(R.layout.view_click_item_with_icon);
        TextView signTv = view.findViewById(R.id.sign);
        ImageView iconIv = view.findViewById(R.id.icon);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ClickItemIconView);
        // A missing attribute gives null.
        String value = typedArray.getString(R.styleable.ClickItemIconView_item_sign);
        Drawable drawable = typedArray.getDrawable(R.styleable.ClickItemIconView_item_icon);

        CommUtil.setTypeface(signTv, value);
        iconIv.setImageDrawable(drawable);

        // The row becomes a child of this RelativeLayout, and the TypedArray is recycled only
        // after both values have been applied.
        addView(view);
        typedArray.recycle();
    }
}
