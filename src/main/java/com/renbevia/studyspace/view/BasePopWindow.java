/*
 * Builds a focusable popup from a layout resource, sized to that layout's measured width and
 * height, and shows it at absolute coordinates in the anchor's window. Subclasses compute a
 * position and pass it to setXY before show; until then both coordinates are 0.
 */
package com.renbevia.studyspace.view;

import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.renbevia.studyspace.util.CommUtil;

public class BasePopWindow extends PopupWindow {
    private View mAnchorView, mPopView;
    private int mX, mY;

    public BasePopWindow(View anchorView, int resId) {
        this.mAnchorView = anchorView;
        setBackgroundDrawable(new BitmapDrawable());
        setFocusable(true);
        setOutsideTouchable(true);
        mPopView = CommUtil.inflate(resId);
        // Width and height are fixed here, so subclass constructors can already read getWidth and
        // getHeight to position the popup.
        int[] viewMeasure = CommUtil.getViewMeasure(mPopView);
        setWidth(viewMeasure[0]);
        setHeight(viewMeasure[1]);
        setContentView(mPopView);
    }

    public View getPopView() {
        return mPopView;
    }

    public void setXY(int x, int y) {
        mX = x;
        mY = y;
    }

    public void show() {
        showAtLocation(mAnchorView, Gravity.NO_GRAVITY, mX, mY);
        update();
    }
}
