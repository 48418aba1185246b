// Stand-in for the dmlib2 bullet-comment library (not served): a FrameLayout (inflatable from XML) that holds the
// bullet views its Controller is given.
package com.xujiaji.dmlib2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class DMTextureView extends FrameLayout {
    private final Controller mController = new Controller(this);

    public DMTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Controller getController() {
        return mController;
    }
}
