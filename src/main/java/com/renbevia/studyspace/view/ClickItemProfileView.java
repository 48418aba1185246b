/*
 * Inflates a profile row, sets its sign from XML, and lets callers change the text and show or
 * hide a points badge. The badge's visibility is the only state kept, and isPointsViewVisible
 * reads it back from the view.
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

/**
 * Profile row with a sign, text and an optional points badge. It reuses the ClickItemTxtView
 * styleable for the sign text.
 */
public class ClickItemProfileView extends RelativeLayout {
    private TextView mTxtTv, mPointsNumTv;
    private View mPointsView;

    public ClickItemProfileView(Context context) {
        super(context);
    }

    /**
     * Only this constructor inflates the row and finds the views; the single-argument constructor
     * leaves mTxtTv and the badge fields unset.
     */
    public ClickItemProfileView(Context context, AttributeSet attrs) {
        super(context, attrs);

        View view = CommUtil.inflate(R.layout.view_click_item_profile);
        TextView signTv = view.findViewById(R.id.sign);
        mTxtTv = view.findViewById(R.id.txt);
        // points_layout is the badge container that setPointsViewVisibility toggles; points_num is
        // the text inside it.
        mPointsView = view.findViewById(R.id.points_layout);
        mPointsNumTv = view.findViewById(R.id.points_num);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ClickItemTxtView);
        String value = typedArray.getString(R.styleable.ClickItemTxtView_item_sign);

        CommUtil.setTypeface(signTv, value);

        addView(view);
        typedArray.recycle();
    }

    public void setTxt(String txt) {
        mTxtTv.setText(txt);
    }

    /**
     * points is read only when visibility is VISIBLE: 5 shows "+5", while 0 or a negative value
     * clears the text. When hiding, points is ignored and may be null; with VISIBLE, a null points
     * throws NullPointerException on unboxing.
     */
    public void setPointsViewVisibility(int visibility, Integer points) {
        mPointsView.setVisibility(visibility);
        if (visibility == VISIBLE) {
            String text;

            if (points > 0) {
                text = "+" + points;
            } else {
                text = "";
            }

            mPointsNumTv.setText(text);
        }
    }

    /**
     * Reads the container's current visibility, so INVISIBLE and GONE both give false.
     */
    public boolean isPointsViewVisible() {
        return mPointsView.getVisibility() == VISIBLE;
    }
}
