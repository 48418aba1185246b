/*
 * Gestures are read only in onInterceptTouchEvent: a down stores its y, and each move compares the
 * distance from it with a density-scaled threshold. Past it, at the child's top or bottom edge,
 * the matching indicator is shown, a busy flag is set and the listener fires. The flags stay set
 * until the owner calls setRefreshing(false) or setLoadMore(false), so one long drag or a second
 * drag fires nothing more. addHeaderAndFooterView must run before any gesture, since a side whose
 * indicator is still null never triggers.
 */
package com.renbevia.studyspace.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Wraps one scrolling child (the RecyclerView of the layout). Pulled down at its top it shows the
 * header text and calls onRefresh; pushed up at its bottom it shows the footer text and calls
 * onLoadMore. setRefreshing(false) and setLoadMore(false) end them. A null text turns that side off.
 */
public class SwipeRefreshLayout extends LinearLayout {
    /**
     * Converted to pixels on each move; at density 2.0 a drag must pass 96 px.
     */
    private static final int TRIGGER_DP = 48;

    private TextView mHeaderTv, mFooterTv;
    /**
     * Starts as the no-op base class, so a gesture before setOnPullPushListener calls empty
     * methods instead of failing on null.
     */
    private AbsPullPushListener mListener = new AbsPullPushListener();
    /**
     * Busy flags, the only guard against calling onRefresh or onLoadMore again while one is still
     * running.
     */
    private boolean mRefreshing, mLoadingMore;
    private float mDownY;

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void addHeaderAndFooterView(String header, String footer) {
        if (header != null) {
            mHeaderTv = newIndicator(header);
            // Index 0 puts the header above the scrolling child, while the footer is appended
            // after it.
            addView(mHeaderTv, 0);
        }
        if (footer != null) {
            mFooterTv = newIndicator(footer);
            addView(mFooterTv);
        }
    }

    public void setOnPullPushListener(AbsPullPushListener listener) {
        mListener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        mRefreshing = refreshing;
        if (mHeaderTv != null) mHeaderTv.setVisibility(refreshing ? VISIBLE : GONE);
    }

    public void setLoadMore(boolean loadMore) {
        mLoadingMore = loadMore;
        if (mFooterTv != null) mFooterTv.setVisibility(loadMore ? VISIBLE : GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            // The down is never intercepted, so the child still receives taps and ordinary
            // scrolls.
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dy = ev.getY() - mDownY;
            float trigger = TRIGGER_DP * getResources().getDisplayMetrics().density;
            View target = getTarget();
            if (target == null) return false;
            // canScrollVertically(-1) being false means the child is already at its top, so the
            // pull is not a scroll.
            if (dy > trigger && mHeaderTv != null && !mRefreshing && !target.canScrollVertically(-1)) {
                setRefreshing(true);
                mListener.onRefresh();
                // Returning true takes over the rest of the gesture, so the child stops receiving
                // it once a trigger fires.
                return true;
            }
            // -dy is positive for an upward push; for example, dy = -100 at a 96 px threshold
            // triggers when the child cannot scroll further down.
            if (-dy > trigger && mFooterTv != null && !mLoadingMore && !target.canScrollVertically(1)) {
                setLoadMore(true);
                mListener.onLoadMore();
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first child that is not an indicator, so the layout is expected to hold one
     * content child; with no such child, moves are ignored.
     */
    private View getTarget() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mHeaderTv && child != mFooterTv) return child;
        }
        return null;
    }

    private TextView newIndicator(String text) {
        TextView tv = new TextView(getContext());
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        tv.setPadding(0, pad, 0, pad);
        // Hidden at creation; only setRefreshing(true) or setLoadMore(true) makes it visible.
        tv.setVisibility(GONE);
        return tv;
    }

    /**
     * Both callbacks have empty bodies, so a subclass overrides only the side it uses.
     */
    public static class AbsPullPushListener {
        public void onRefresh() {
        }

        public void onLoadMore() {
        }
    }
}
