// Stand-in for the dmlib2 bullet-comment library (not served): puts each bullet view it is given into its
// DMTextureView, on the next row just left of the view, and, unless paused, moves the bullets span pixels every
// sleep milliseconds until they leave the view.
package com.xujiaji.dmlib2.widget;

import android.view.View;
import android.view.ViewGroup;

import com.xujiaji.dmlib2.Direction;

import java.util.ArrayList;
import java.util.List;

public class Controller {
    private final DMTextureView mView;
    private final List<Bullet> mBullets = new ArrayList<>();
    private final Runnable mFrame = this::frame;
    private Direction mDirection = Direction.LEFT_RIGHT;
    private int mHSpace;
    private int mVSpace;
    private int mSpan = 1;
    private int mSleep = 16;
    private int mNextRow;
    private boolean mPaused;

    Controller(DMTextureView view) {
        mView = view;
    }

    public void setDirection(Direction direction) {
        mDirection = direction;
    }

    public void sethSpace(int hSpace) {
        mHSpace = hSpace;
    }

    public void setvSpace(int vSpace) {
        mVSpace = vSpace;
    }

    public void setSpan(int span) {
        mSpan = span;
    }

    public void setSleep(int sleep) {
        mSleep = sleep;
    }

    /**
     * Queues the view at its own size on the next row, hSpace behind the last bullet of that row.
     */
    public void add(View itemView) {
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        itemView.measure(spec, spec);
        int width = itemView.getMeasuredWidth();
        int rowHeight = itemView.getMeasuredHeight() + mVSpace;
        int rows = Math.max(1, rowHeight > 0 ? mView.getHeight() / rowHeight : 1);
        int row = mNextRow++ % rows;
        float x = -width;
        for (Bullet bullet : mBullets) {
            if (bullet.row == row) {
                x = Math.min(x, bullet.view.getTranslationX() - mHSpace - width);
            }
        }
        itemView.setTranslationX(x);
        itemView.setTranslationY(row * rowHeight);
        mView.addView(itemView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mBullets.add(new Bullet(itemView, row));
        if (!mPaused) {
            schedule();
        }
    }

    public void start() {
        mPaused = false;
        schedule();
    }

    public void pause() {
        mPaused = true;
        mView.removeCallbacks(mFrame);
    }

    public void destroy() {
        pause();
        mBullets.clear();
        mView.removeAllViews();
    }

    private void schedule() {
        mView.removeCallbacks(mFrame);
        mView.postDelayed(mFrame, mSleep);
    }

    private void frame() {
        for (int i = mBullets.size() - 1; i >= 0; i--) {
            View view = mBullets.get(i).view;
            view.setTranslationX(view.getTranslationX() + mSpan);
            if (view.getTranslationX() > mView.getWidth()) {
                mView.removeView(view);
                mBullets.remove(i);
            }
        }
        if (!mPaused && !mBullets.isEmpty()) {
            schedule();
        }
    }

    private static class Bullet {
        final View view;
        final int row;

        Bullet(View view, int row) {
            this.view = view;
            this.row = row;
        }
    }
}
