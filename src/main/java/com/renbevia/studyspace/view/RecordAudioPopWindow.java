/*
 * A popup centred horizontally on the screen, with its top edge at mid-height. It shows an
 * amplitude image and a coloured notice that callers change through setAM and setNotify.
 */
package com.renbevia.studyspace.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbevia.studyspace.R;
import com.renbevia.studyspace.util.CommUtil;

public class RecordAudioPopWindow extends BasePopWindow {
    private ImageView mAMIv;
    private TextView mNotifyTv;

    public RecordAudioPopWindow(View anchorView) {
        super(anchorView, R.layout.view_pop_record_audio);

        // On a screen 1080 pixels wide with a popup 300 wide, x is 540 - 150 = 390. y is half the
        // screen height, so the popup's top edge, not its centre, sits at mid-screen.
        setXY(CommUtil.getDisplayMetrics().widthPixels / 2 - getWidth() / 2
                , CommUtil.getDisplayMetrics().heightPixels / 2);

        mAMIv = getPopView().findViewById(R.id.amplitude);
        mNotifyTv = getPopView().findViewById(R.id.notify);
    }

    public void setAM(int resId) {
        mAMIv.setImageResource(resId);
    }

    public void setNotify(String notify, int color) {
        // color is a packed ARGB value, not a colour resource id.
        mNotifyTv.setTextColor(color);
        mNotifyTv.setText(notify);
    }
}
