// Stand-in for the Baidu map SDK (not served, native): a FrameLayout with a plain background holding one BaiduMap.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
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
