// Stand-in for the dmlib2 bullet-comment library (not served): a plain View (inflatable from XML) that draws the
// bullets its Controller holds.
package com.xujiaji.dmlib2.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class DMTextureView extends View {
    private final Controller mController = new Controller(this);

    public DMTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Controller getController() {
        return mController;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mController.draw(canvas);
    }
}
