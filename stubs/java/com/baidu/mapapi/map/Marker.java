// Stand-in for the Baidu map SDK (not served, native): a marker overlay with its position, icon(s), title and clickability.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {
    private LatLng mPosition;
    private String mTitle;
    boolean clickable = true;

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

    /**
     * The icon drawn: the single one, else the first frame of the animated ones; null if none.
     */
    Bitmap getIcon() {
        MarkerOptions o = (MarkerOptions) options;
        BitmapDescriptor d = o.icon != null ? o.icon : o.icons != null && !o.icons.isEmpty() ? o.icons.get(0) : null;
        return d == null ? null : d.bitmap;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }
}
