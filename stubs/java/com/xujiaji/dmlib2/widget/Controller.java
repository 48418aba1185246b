// Stand-in for the dmlib2 bullet-comment library (not served): keeps the bullet views it is given, puts each on a
// row of its DMTextureView and, while started, moves them span pixels every sleep milliseconds until they leave the
// view.
package com.xujiaji.dmlib2.widget;

import android.graphics.Canvas;
import android.view.View;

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
    private boolean mRunning;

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
     * Lays the view out at its own size and queues it just left of the view, on the next row,
     * hSpace behind the last bullet of that row.
     */
    public void add(View itemView) {
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        itemView.measure(spec, spec);
        itemView.layout(0, 0, itemView.getMeasuredWidth(), itemView.getMeasuredHeight());
        int rowHeight = itemView.getMeasuredHeight() + mVSpace;
        int rows = Math.max(1, rowHeight > 0 ? mView.getHeight() / rowHeight : 1);
        int row = mNextRow++ % rows;
        float x = -itemView.getMeasuredWidth();
        for (Bullet bullet : mBullets) {
            if (bullet.row == row) {
                x = Math.min(x, bullet.x - mHSpace - itemView.getMeasuredWidth());
            }
        }
        mBullets.add(new Bullet(itemView, row, x, row * rowHeight));
        mView.invalidate();
    }

    public void start() {
        if (!mRunning) {
            mRunning = true;
            mView.postDelayed(mFrame, mSleep);
        }
    }

    public void pause() {
        mRunning = false;
        mView.removeCallbacks(mFrame);
    }

    public void destroy() {
        pause();
        mBullets.clear();
        mView.invalidate();
    }

    void draw(Canvas canvas) {
        for (Bullet bullet : mBullets) {
            canvas.save();
            canvas.translate(bullet.x, bullet.y);
            bullet.view.draw(canvas);
            canvas.restore();
        }
    }

    private void frame() {
        for (int i = mBullets.size() - 1; i >= 0; i--) {
            Bullet bullet = mBullets.get(i);
            bullet.x += mSpan;
            if (bullet.x > mView.getWidth()) {
                mBullets.remove(i);
            }
        }
        mView.invalidate();
        if (mRunning) {
            mView.postDelayed(mFrame, mSleep);
        }
    }

    private static class Bullet {
        final View view;
        final int row;
        final float y;
        float x;

        Bullet(View view, int row, float x, float y) {
            this.view = view;
            this.row = row;
            this.x = x;
            this.y = y;
        }
    }
}
