// Stand-in for the Baidu map SDK (not served, native): the map's centre and zoom level.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatus {
    public final LatLng target;
    public final float zoom;

    MapStatus(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    /**
     * Sets only the zoom; the centre stays where the map is when the status is applied.
     */
    public static class Builder {
        private float mZoom;

        public Builder zoom(float zoom) {
            mZoom = zoom;
            return this;
        }

        public MapStatus build() {
            return new MapStatus(null, mZoom);
        }
    }
}
