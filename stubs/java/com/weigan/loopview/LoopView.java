// Stand-in for LoopView: a wheel of text items. Drawn as the selected item with its neighbours; a
// vertical drag (or a tap above/below the middle) turns it and tells the listener the new index.
package com.weigan.loopview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class LoopView extends View {
    private static final int VISIBLE_ROWS = 5;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mItemHeight;
    private List<String> mItems = new ArrayList<>();
    private int mSelected;
    private boolean mLoop = true;
    private OnItemSelectedListener mListener;
    private float mDownY;

    public LoopView(Context context) {
        this(context, null);
    }

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                context.getResources().getDisplayMetrics()));
        mPaint.setTextAlign(Paint.Align.CENTER);
        mItemHeight = mPaint.getTextSize() * 2;
    }

    public void setNotLoop() {
        mLoop = false;
    }

    public void setItems(List<String> items) {
        mItems = items;
        mSelected = Math.min(mSelected, Math.max(items.size() - 1, 0));
        invalidate();
    }

    public void setInitPosition(int position) {
        mSelected = position;
        invalidate();
    }

    public void setListener(OnItemSelectedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (mItemHeight * VISIBLE_ROWS), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        for (int row = -VISIBLE_ROWS / 2; row <= VISIBLE_ROWS / 2; row++) {
            int index = indexAt(mSelected + row);
            if (index < 0) {
                continue;
            }
            mPaint.setColor(row == 0 ? Color.BLACK : Color.LTGRAY);
            canvas.drawText(mItems.get(index), getWidth() / 2f,
                    centerY + row * mItemHeight - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
        }
    }

    /**
     * The wheel moves only by whole rows when the finger lifts. There is no fling, inertia or
     * scrolling during the drag, which the LoopView library's wheel has.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mDownY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            int steps = Math.round((mDownY - event.getY()) / mItemHeight);
            if (steps == 0) {
                steps = Math.round((event.getY() - getHeight() / 2f) / mItemHeight);
            }
            int index = indexAt(mSelected + steps);
            if (index < 0) {
                index = mSelected + steps < 0 ? 0 : mItems.size() - 1;
            }
            if (steps != 0 && index != mSelected && index >= 0) {
                mSelected = index;
                invalidate();
                if (mListener != null) {
                    mListener.onItemSelected(index);
                }
            }
        }
        return true;
    }

    /** The item index shown at a position, or -1 if the position is past an end of a non-looping wheel. */
    private int indexAt(int position) {
        int size = mItems.size();
        if (size == 0) {
            return -1;
        }
        if (mLoop) {
            return ((position % size) + size) % size;
        }
        return position >= 0 && position < size ? position : -1;
    }
}
