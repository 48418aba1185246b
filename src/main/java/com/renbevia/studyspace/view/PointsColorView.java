/*
 * Shows a colour swatch with a points count. The swatch background comes from an XML colour
 * attribute, and a check image can be laid over it or removed. The count can be swapped for an
 * exchanged label, whose visibility isExchanged reads back.
 */
package com.renbevia.studyspace.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renbevia.studyspace.R;
import com.renbevia.studyspace.util.CommUtil;

public class PointsColorView extends RelativeLayout {
    private ImageView mColorIv;
    private TextView mPointsNumTv, mHaveExchangedTv;

    public PointsColorView(Context context) {
        super(context);
    }

    public PointsColorView(Context context, AttributeSet attrs) {
        super(context, attrs);

        View view = CommUtil.inflate(R.layout.view_points_color);
        mColorIv = view.findViewById(R.id.color);
        mPointsNumTv = view.findViewById(R.id.points_num);
        mHaveExchangedTv = view.findViewById(R.id.have_exchanged);

        // Only the XML constructor inflates the swatch and finds the views; the single-argument
        // one leaves them unset.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PointsColorView);
        // A missing colour defaults to 0, which is fully transparent.
        int color = typedArray.getColor(R.styleable.PointsColorView_points_color, 0);

        mColorIv.setBackgroundColor(color);

        addView(view);
        typedArray.recycle();
    }

    public void setPointsNum(int points) {
        // Joining with "" turns the number into text, so 30 shows "30". Passing the int to setText
        // directly would treat it as a string resource id.
        mPointsNumTv.setText("" + points);
    }

    /**
     * Nothing here shows the count again or hides the label, so once this runs isExchanged stays
     * true.
     */
    public void showHaveExchanged() {
        mPointsNumTv.setVisibility(GONE);
        mHaveExchangedTv.setVisibility(VISIBLE);
    }

    public void setChecked() {
        // The check mark is the image drawn over the background colour, so the colour still shows
        // around it.
        mColorIv.setImageResource(R.mipmap.yes_mini);
    }

    public void setUnchecked() {
        // Clearing the image removes only the check mark; the background colour stays.
        mColorIv.setImageDrawable(null);
    }

    public boolean isExchanged() {
        return mHaveExchangedTv.getVisibility() == VISIBLE;
    }
}
