/*
 * A popup placed left of its anchor, with its vertical middle on the anchor's top edge. It offers
 * two actions, and each passes the listener a Bundle holding STAR or COMMENT and then closes the
 * popup.
 */
package com.renbevia.studyspace.view;

import android.os.Bundle;
import android.view.View;

import com.renbevia.studyspace.R;
import com.renbevia.studyspace.listener.MyClickListener;
import com.renbevia.studyspace.util.CommUtil;
import com.renbevia.studyspace.util.PixUtil;

public class ZoneOpPopWindow extends BasePopWindow{
    public static final int STAR = 1, COMMENT = 2;

    public ZoneOpPopWindow(View anchor, MyClickListener.OnMyClickListener listener) {
        super(anchor, R.layout.view_pop_zone_op);

        int[] absolutePosition = CommUtil.getAbsolutePosition(anchor);
        int margin = PixUtil.dp2px(5.0F);

        // If the anchor is at (600, 400), the popup is 200 by 80 and 5 dp is 15 px, the popup
        // lands at (385, 360). Its right edge is then 15 px left of the anchor.
        setXY(absolutePosition[0] - getWidth() - margin
                , absolutePosition[1] - getHeight() / 2);

        View popView = getPopView();
        // 点赞
        popView.findViewById(R.id.star).setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            // Both actions use the same extra key, so the listener tells them apart only by the
            // int value, 1 or 2.
            bundle.putInt("com.studyspace.extra.INT", STAR);
            listener.onClick(bundle);
            // The popup closes after the listener returns, so the listener runs while the popup is
            // still showing.
            dismiss();
        });
        // 评论
        popView.findViewById(R.id.comment).setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putInt("com.studyspace.extra.INT", COMMENT);
            listener.onClick(bundle);
            dismiss();
        });
    }
}
