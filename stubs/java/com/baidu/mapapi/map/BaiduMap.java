// Stand-in for the Baidu map SDK (not served, native): keeps what the app adds to the map (overlays with their
// options, map status, map type, listeners); draws the markers, texts, buildings and lines at a flat projection
// around the map's centre and hands a tap on a clickable marker to the marker click listener.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    private final MapView mMapView;
    private final UiSettings mUiSettings = new UiSettings();
    private final List<Overlay> mOverlays = new ArrayList<>();
    // The map opens on the same default centre as the real one (Beijing).
    private MapStatus mMapStatus = new MapStatus(new LatLng(39.914935, 116.403119), 12f);
    private boolean mCompassEnabled = true;
    private int mMapType = 1;
    private OnMarkerClickListener mOnMarkerClickListener;

    BaiduMap(MapView mapView) {
        mMapView = mapView;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setCompassEnable(boolean enabled) {
        mCompassEnabled = enabled;
    }

    public void setMapType(int mapType) {
        mMapType = mapType;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    public MapStatus getMapStatus() {
        return mMapStatus;
    }

    public void setMapStatus(MapStatusUpdate update) {
        mMapStatus = new MapStatus(update.target != null ? update.target : mMapStatus.target,
                update.zoom != null ? update.zoom : mMapStatus.zoom);
        mMapView.postInvalidate();
    }

    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    /**
     * Returns a Marker for MarkerOptions, a plain Overlay for any other options.
     */
    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options instanceof MarkerOptions
                ? new Marker(this, (MarkerOptions) options) : new Overlay(this, options);
        mOverlays.add(overlay);
        mMapView.postInvalidate();
        return overlay;
    }

    public List<Overlay> addOverlays(List<OverlayOptions> options) {
        List<Overlay> overlays = new ArrayList<>();
        for (OverlayOptions option : options) {
            overlays.add(addOverlay(option));
        }
        return overlays;
    }

    /**
     * Not used by the app: lets tests find the markers it added (e.g. to pass one to its marker
     * click listener).
     */
    public List<Marker> getMarkers() {
        List<Marker> markers = new ArrayList<>();
        for (Overlay overlay : mOverlays) {
            if (overlay instanceof Marker) {
                markers.add((Marker) overlay);
            }
        }
        return markers;
    }

    /**
     * Draws the map view into a bitmap and hands the part inside rect to the callback on the main
     * thread.
     */
    public void snapshotScope(Rect rect, SnapshotReadyCallback callback) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, rect.width()), Math.max(1, rect.height()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(-rect.left, -rect.top);
        mMapView.draw(canvas);
        new Handler(Looper.getMainLooper()).post(() -> callback.onSnapshotReady(bitmap));
    }

    /**
     * Screen point of a position: the centre of the view is the map's target, and a degree is
     * 256 * 2^zoom / 360 pixels both ways.
     */
    private PointF project(LatLng p) {
        float scale = (float) (256 * Math.pow(2, mMapStatus.zoom) / 360);
        return new PointF(mMapView.getWidth() / 2f + (float) (p.longitude - mMapStatus.target.longitude) * scale,
                mMapView.getHeight() / 2f - (float) (p.latitude - mMapStatus.target.latitude) * scale);
    }

    /**
     * Buildings (top faces), lines and texts, then the markers' icons (the first frame of an
     * animated one) with their bottom centre on their position, in the order they were added.
     */
    void draw(Canvas canvas) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        for (Overlay overlay : new ArrayList<>(mOverlays)) {
            if (overlay.options instanceof PrismOptions || overlay.options instanceof PolylineOptions) {
                boolean prism = overlay.options instanceof PrismOptions;
                List<LatLng> points = prism ? ((PrismOptions) overlay.options).points : ((PolylineOptions) overlay.options).points;
                Path path = new Path();
                for (LatLng point : points) {
                    PointF p = project(point);
                    if (path.isEmpty()) path.moveTo(p.x, p.y);
                    else path.lineTo(p.x, p.y);
                }
                paint.setStyle(prism ? Paint.Style.FILL : Paint.Style.STROKE);
                paint.setColor(prism ? ((PrismOptions) overlay.options).topFaceColor : ((PolylineOptions) overlay.options).color);
                paint.setStrokeWidth(prism ? 0 : ((PolylineOptions) overlay.options).width);
                paint.setPathEffect(!prism && ((PolylineOptions) overlay.options).dottedLine ? new DashPathEffect(new float[]{20, 10}, 0) : null);
                canvas.drawPath(path, paint);
            } else if (overlay.options instanceof TextOptions) {
                TextOptions text = (TextOptions) overlay.options;
                PointF p = project(text.position);
                paint.setStyle(Paint.Style.FILL);
                paint.setPathEffect(null);
                paint.setTextSize(text.fontSize);
                float width = paint.measureText(text.text);
                paint.setColor(text.bgColor);
                canvas.drawRect(p.x - width / 2, p.y - text.fontSize, p.x + width / 2, p.y + text.fontSize / 4f, paint);
                paint.setColor(text.fontColor);
                canvas.drawText(text.text, p.x - width / 2, p.y, paint);
            } else if (overlay instanceof Marker) {
                Bitmap icon = ((Marker) overlay).getIcon();
                if (icon == null) continue;
                PointF p = project(((Marker) overlay).getPosition());
                canvas.drawBitmap(icon, p.x - icon.getWidth() / 2f, p.y - icon.getHeight(), null);
            }
        }
    }

    /**
     * Hands the topmost clickable marker whose icon holds the point to the listener.
     */
    void tap(float x, float y) {
        List<Marker> markers = getMarkers();
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            Bitmap icon = marker.getIcon();
            if (!marker.clickable || icon == null) continue;
            PointF p = project(marker.getPosition());
            if (Math.abs(x - p.x) <= icon.getWidth() / 2f && y <= p.y && y >= p.y - icon.getHeight()) {
                if (mOnMarkerClickListener != null) mOnMarkerClickListener.onMarkerClick(marker);
                return;
            }
        }
    }

    void removeOverlay(Overlay overlay) {
        mOverlays.remove(overlay);
        mMapView.postInvalidate();
    }

    void clear() {
        mOverlays.clear();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }
}
