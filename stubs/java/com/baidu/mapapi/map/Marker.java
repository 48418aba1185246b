// Stand-in for the Baidu map SDK (not served, native): a marker overlay with its position, icon(s), title and clickability.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {
    private LatLng mPosition;
    private String mTitle;
    private boolean mClickable = true;

    Marker(BaiduMap map, MarkerOptions options) {
        super(map, options);
        mPosition = options.position;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setPosition(LatLng position) {
        mPosition = position;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setClickable(boolean clickable) {
        mClickable = clickable;
    }
}
