// Stand-in for the Baidu map SDK (not served, native): the map's gesture switches.
package com.baidu.mapapi.map;

public class UiSettings {
    private boolean mRotateGesturesEnabled = true;

    public void setRotateGesturesEnabled(boolean enabled) {
        mRotateGesturesEnabled = enabled;
    }
}
