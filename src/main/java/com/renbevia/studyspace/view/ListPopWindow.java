/*
 * Places a popup centred horizontally on its anchor, with the popup's bottom edge on the anchor's
 * top edge.
 */
package com.renbevia.studyspace.view;

import android.view.View;

import com.renbevia.studyspace.util.CommUtil;

public class ListPopWindow extends BasePopWindow {
    public ListPopWindow(View anchor, int resId) {
        super(anchor, resId);

        int[] absolutePosition = CommUtil.getAbsolutePosition(anchor);
        // An anchor at x 100 and 80 wide, with a popup 60 wide, gives x = 100 + 40 - 30 = 110.
        int x = absolutePosition[0] + anchor.getWidth() / 2 - getWidth() / 2
            , y = absolutePosition[1] - getHeight();

        setXY(x, y);
    }
}
