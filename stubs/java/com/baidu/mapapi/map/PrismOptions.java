// Stand-in for the Baidu map SDK (not served, native): keeps the options of a 3-D prism overlay.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class PrismOptions extends OverlayOptions {
    float height;
    List<LatLng> points;
    int sideFaceColor;
    int topFaceColor;

    public PrismOptions setHeight(float height) {
        this.height = height;
        return this;
    }

    public PrismOptions setPoints(List<LatLng> points) {
        this.points = points;
        return this;
    }

    public PrismOptions setSideFaceColor(int sideFaceColor) {
        this.sideFaceColor = sideFaceColor;
        return this;
    }

    public PrismOptions setTopFaceColor(int topFaceColor) {
        this.topFaceColor = topFaceColor;
        return this;
    }
}
