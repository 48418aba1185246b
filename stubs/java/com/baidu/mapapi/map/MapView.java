// Stand-in for the Baidu map SDK (not served, native): a FrameLayout with a plain background holding one BaiduMap,
// which draws on it and receives its taps.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final BaiduMap mMap = new BaiduMap(this);
    private String mCustomStylePath;
    private boolean mCustomStyleEnabled;
    private boolean mScaleControlShown = true;
    private boolean mZoomControlsShown = true;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(0xF5, 0xF3, 0xF0));
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mMap.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) mMap.tap(event.getX(), event.getY());
        return true;
    }

    public BaiduMap getMap() {
        return mMap;
    }

    public void setMapCustomStylePath(String path) {
        mCustomStylePath = path;
    }

    public void setMapCustomStyleEnable(boolean enabled) {
        mCustomStyleEnabled = enabled;
    }

    public void showScaleControl(boolean show) {
        mScaleControlShown = show;
    }

    public void showZoomControls(boolean show) {
        mZoomControlsShown = show;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /**
     * Drops every overlay, as the map is gone.
     */
    public void onDestroy() {
        mMap.clear();
    }
}
