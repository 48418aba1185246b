/*
 * Static builders of map overlay options for the Baidu map SDK: polylines, dotted segments, dots,
 * circles, text labels, extruded prisms and marker bitmaps. The building helpers place a fixed
 * 15-by-9 unit outline relative to a caller-given bottom-left LatLng, turning each unit offset
 * into degrees with the same two products of constants, so the prism, its circle, its label and
 * both guide positions share one grid. Marker bitmaps are made by swapping the image of one
 * inflated pin view and rendering it once per requested icon.
 */
package com.renbevia.studyspace.util;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.view.View;
import android.widget.ImageView;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.DotOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.PrismOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.renbevia.studyspace.App;
import com.renbevia.studyspace.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 地理相关工具类
 */
public class GeoUtil {

    /**
     * One grid unit is converted as deltaLat * offsetLatPer1_53 ≈ 0.0089525 degrees of latitude
     * and deltaLon * offsetLonPer1_53 ≈ 0.0090640 degrees of longitude; distancePerUnitOne only
     * scales the circle radius in getBuilding.
     */
    private static final double deltaLat = 650.761503665377, deltaLon = 653.2596376251573, distancePerUnitOne = 1000.0,
            offsetLatPer1_53 = 1.3757000000001874e-05, offsetLonPer1_53 = 1.3875000000001933e-05;
    /**
     * Eight icons, so any index passed to genBitmapDescriptor must lie in 0..7 or the array access
     * throws.
     */
    private static final int[] GUIDE_MARKER_ICON_ID_ARR = new int[]{R.mipmap.map_guide_pin1, R.mipmap.map_guide_pin2,
            R.mipmap.map_guide_pin3, R.mipmap.map_guide_pin4, R.mipmap.map_guide_pin5, R.mipmap.map_guide_pin6,
            R.mipmap.map_guide_pin7, R.mipmap.map_guide_pin8};


    /**
     * 返回米
     *
     * @param start start
     * @param end   end
     * @return double
     */
    public static double getDistance(LatLng start, LatLng end) {
        return DistanceUtil.getDistance(start, end);
    }


    /**
     * @param points points
     * @param color  color
     * @return OverlayOptions
     */
    public static OverlayOptions getLines(List<LatLng> points, int color) {
        // The caller's list is modified in place: with fewer than 3 points the last point is
        // appended twice, so 1 point becomes 3 and 2 points become 4; an empty list makes get(-1)
        // throw, and an unmodifiable list makes add throw.
        int size = points.size();
        if (size < 3) {
            LatLng last = points.get(size - 1);
            points.add(last);
            points.add(last);
        }
        return new PolylineOptions()
                .width(PixUtil.dp2px(5.0F))
                .color(color)
                .points(points);
    }


    /**
     * @param start  start
     * @param end    end
     * @param width  width
     * @param colorResId colorResId
     * @return OverlayOptions
     */
    public static OverlayOptions getDottedLine(LatLng start, LatLng end, float width, int colorResId) {
        // Either endpoint being null yields null instead of options, so callers must check before
        // adding the overlay.
        if (start != null && end != null) {
            List<LatLng> points = new ArrayList<>();
            points.add(start);
            points.add(end);
            return new PolylineOptions()
                    .dottedLine(true)
                    .width(PixUtil.dp2px(width))
                    .color(App.get().getColor(colorResId))
                    .points(points);
        }
        return null;
    }


    /**
     * @param latLng latLng
     * @return OverlayOptions
     */
    public static OverlayOptions getDot(LatLng latLng) {
        return new DotOptions()
                .center(latLng)
                .color(Color.RED)
                .radius(3);
    }


    /**
     * @param latLng latLng
     * @param radius radius
     * @return OverlayOptions
     */
    public static OverlayOptions getCircle(LatLng latLng, int radius) {
        return new CircleOptions()
                .fillColor(0x33008800)      // 填充颜色
                .center(latLng)         // 中心点
                .stroke(new Stroke(6, 0xAAFCBA42))    // 边框宽度和颜色
                .radius(radius)             // 半径
                .dottedStroke(true);        // 边框是否为虚线
    }


    /**
     * <p>
     * 多边形选项包含的信息：Points、height、sideFaceColor、topfaceColor
     * Points：几何图形中的点坐标；height：层高；
     * sideFaceColor：立体图形侧面颜色；topfaceColor：立体图形顶面颜色
     *
     * @param points       points
     * @param height       height
     * @param sideFaceCol  sideFaceCol
     * @param topFaceCol   topFaceCol
     * @return OverlayOptions
     */
    public static OverlayOptions getPrism(List<LatLng> points, float height, int sideFaceCol, int topFaceCol) {
        PrismOptions prismOptions = new PrismOptions();
        // The points are passed as given, in order, so the outline must already be a closed-able
        // polygon in drawing order.
        prismOptions.setHeight(height).setPoints(points).setSideFaceColor(sideFaceCol).setTopFaceColor(topFaceCol);
        return prismOptions;
    }


    /**
     * @param latLng latLng
     * @param content content
     * @return OverlayOptions
     */
    public static OverlayOptions getText(LatLng latLng, String content) {
        return new TextOptions()
                .text(content)
                .bgColor(0xAAFFFF00)
                .fontColor(Color.MAGENTA)
                .fontSize(30)
                .position(latLng);
    }


    /**
     * @param bitmapContainer  bitmapContainer
     * @param icon             icon
     * @param numberIndex numberIndex
     * @return BitmapDescriptor
     */
    private static BitmapDescriptor genBitmapDescriptor(View bitmapContainer, ImageView icon, int numberIndex) {
        // The single shared ImageView is changed here and the container rendered right after, so
        // each descriptor reflects the icon set just before fromView and calls must not
        // interleave.
        icon.setImageResource(GUIDE_MARKER_ICON_ID_ARR[numberIndex]);
        return BitmapDescriptorFactory.fromView(bitmapContainer);
    }


    /**
     * @param identification 三个引导图标的组合编号，未知编号时三者均为null
     * @return BitmapDescriptor集
     */
    public static ArrayList<BitmapDescriptor> genBitmapDescriptorList(int identification) {
        BitmapDescriptor bitmapDescriptor0, bitmapDescriptor1, bitmapDescriptor2;
        // All three start null so an identification outside 0..33 falls through the default and
        // still yields a list of three null entries.
        bitmapDescriptor0 = bitmapDescriptor1 = bitmapDescriptor2 = null;
        // One view is inflated per call and reused for all three icons via genBitmapDescriptor.
        View guideMarkerView = CommUtil.inflate(R.layout.view_map_guide_pin);
        ImageView ivIcon = guideMarkerView.findViewById(R.id.icon);
        // Each case picks three distinct icon indices in ascending order, enumerating triples
        // lexicographically: 0..20 are every triple starting with 0, 21..33 continue with triples
        // starting with 1 up to (1,5,6). For example, 0..5 are (0,1,2)…(0,1,7), 6..10 are
        // (0,2,3)…(0,2,7), so 7 maps to (0,2,4).
        switch (identification) {
            case 0:
                bitmapDescriptor0 = genBitmapDescriptor(guideMarkerView, ivIcon, 0);
                bitmapDescriptor1 = genBitmapDescriptor(guideMarkerView, ivIcon, 1);
                bitmapDescriptor2 = genBitmapDescriptor(guideMarkerView, ivIcon, 2);
                break;
            case 1:
                bitmapDescriptor0 = genBitmapDescriptor(guideMarkerView, ivIcon, 0);
                bitmapDescriptor1 = genBitmapDescriptor(guideMarkerView, ivIcon, 1);
                bitmapDescriptor2 = genBitmapDescriptor(guideMarkerView, ivIcon, 3);
                break;
            case 2:
                bitmapDescriptor0 = genBitmapDescriptor(guideMarkerView, ivIcon, 0);
                bitmapDescriptor1 = genBitmapDescriptor(guideMarkerView, ivIcon, 1);
                bitmapDescriptor2 = genBitmapDescriptor(guideMarkerView, ivIcon, 4);
                break;
            case 3:
                bitmapDescriptor0 = genBitmapDescriptor(guideMarkerView, ivIcon, 0);
                bitmapDescriptor1 = genBitmapDescriptor(guideMarkerView, ivIcon, 1);
                bitmapDescriptor2 = genBitmapDescriptor(guideMarkerView, ivIcon, 5);
                break;
            case 4:
                bitmapDescriptor0 = genBitmapDescriptor(guideMarkerView, ivIcon, 0);
                bitmapDescriptor1 = genBitmapDescriptor(guideMarkerView, ivIcon, 1);
                bitmapDescriptor2 = genBitmapDescriptor(guideMarkerView, ivIcon, 6);
                break;
            case 5:
                bitmapDescriptor0 = genBitmapDescriptor(guideMarkerView, ivIcon, 0);
                bitmapDescriptor1 = genBitmapDescriptor(guideMarkerView, ivIcon, 1);
                bitmapDescriptor2 = genBitmapDescriptor(guideMarkerView, ivIcon, 7);
                break;
            case 6:
                bitmapDescriptor0 = genBitmapDescriptor(guideMarkerView, ivIcon, 0);
                bitmapDescriptor1 = genBitmapDescriptor(guideMarkerView, ivIcon, 2);
                bitmapDescriptor2 = genBitmapDescriptor(guideMarkerView, ivIcon, 3);
                break;
            case 7:
                bitmapDescriptor0 = genBitmapDescriptor(guideMarkerView, ivIcon, 0);
                bitmapDescriptor1 = genBitmapDescriptor(guideMarkerView, ivIcon, 2);
                bitmapDescriptor2 = genBitmapDescriptor(guideMarkerView, ivIcon, 4);
                break;
            case 8:
                bitmapDescriptor0 = genBitmapDescriptor(guideMarkerView, ivIcon, 0);
                bitmapDescriptor1 = genBitmapDescriptor(guideMarkerView, ivIcon, 2);
                bitmapDescriptor2 = genBitmapDescriptor(guideMarkerView, ivIcon, 5);
                break;
            case 9:
                bitmapDescriptor0 = genBitmapDescriptor(guideMarkerView, ivIcon, 0);
                bitmapDescriptor1 = genBitmapDescriptor(guideMarkerView, ivIcon, 2);
                bitmapDescriptor2 = genBitmapDescriptor(guideMarkerView, ivIcon, 6);
                break;
            case 10:
                bitmapDescriptor0 = genBitmapDescriptor(guideMarkerView, ivIcon, 0);
                bitmapDescriptor1 = genBitmapDescriptor(guideMarkerView, ivIcon, 2);
                bitmapDescriptor2 = genBitmapDescriptor(guideMarkerView, ivIcon, 7);
                break;
            case 11:
                bitmapDescriptor0 = genBitmapDescriptor(guideMarkerView, ivIcon, 0);
                bitmapDescriptor1 = genBitmapDescriptor(guideMarkerView, ivIcon, 3);
                bitmapDescriptor2 = genBitmapDescriptor(guideMarkerView, ivIcon, 4);
                break;
            case 12:
                bitmapDescriptor0 = genBitmapDescriptor(guideMarkerView, ivIcon, 0);
                bitmapDescriptor1 = genBitmapDescriptor(guideMarkerView, ivIcon, 3);
                bitmapDescriptor2 = genBitmapDescriptor(guideMarkerView, ivIcon, 5);
                break;
            case 13:
                bitmapDescriptor0 = genBitmapDescriptor(guideMarkerView, ivIcon, 0);
                bitmapDescriptor1 = genBitmapDescriptor(guideMarkerView, ivIcon, 3);
                bitmapDescriptor2 = genBitmapDescriptor(guideMarkerView, ivIcon, 6);
                break;
            case 14:
                bitmapDescriptor0 = genBitmapDescriptor(guideMarkerView, ivIcon, 0);
                bitmapDescriptor1 = genBitmapDescriptor(guideMarkerView, ivIcon, 3);
                bitmapDescriptor2 = genBitmapDescriptor(guideMarkerView, ivIcon, 7);
                break;
            case 15:
                bitmapDescriptor0 = genBitmapDescriptor(guideMarkerView, ivIcon, 0);
                bitmapDescriptor1 = genBitmapDescriptor(guideMarkerView, ivIcon, 4);
                bitmapDescriptor2 = genBitmapDescriptor(guideMarkerView, ivIcon, 5);
                break;
            case 16:
                bitmapDescriptor0 = genBitmapDescriptor(guideMarkerView, ivIcon, 0);
                bitmapDescriptor1 = genBitmapDescriptor(guideMarkerView, ivIcon, 4);
                bitmapDescriptor2 = genBitmapDescriptor(guideMarkerView, ivIcon, 6);
                break;
            case 17:
                bitmapDescriptor0 = genBitmapDescriptor(guideMarkerView, ivIcon, 0);
                bitmapDescriptor1 = genBitmapDescriptor(guideMarkerView, ivIcon, 4);
                bitmapDescriptor2 = genBitmapDescriptor(guideMarkerView, ivIcon, 7);
                break;
            case 18:
                bitmapDescriptor0 = genBitmapDescriptor(guideMarkerView, ivIcon, 0);
                bitmapDescriptor1 = genBitmapDescriptor(guideMarkerView, ivIcon, 5);
                bitmapDescriptor2 = genBitmapDescriptor(guideMarkerView, ivIcon, 6);
                break;
            case 19:
                bitmapDescriptor0 = genBitmapDescriptor(guideMarkerView, ivIcon, 0);
                bitmapDescriptor1 = genBitmapDescriptor(guideMarkerView, ivIcon, 5);
                bitmapDescriptor2 = genBitmapDescriptor(guideMarkerView, ivIcon, 7);
                break;
            case 20:
                bitmapDescriptor0 = genBitmapDescriptor(guideMarkerView, ivIcon, 0);
                bitmapDescriptor1 = genBitmapDescriptor(guideMarkerView, ivIcon, 6);
                bitmapDescriptor2 = genBitmapDescriptor(guideMarkerView, ivIcon, 7);
                break;
            // From here the first icon is index 1; 21 gives (1,2,3) and 26 gives (1,3,4).
            case 21:
                bitmapDescriptor0 = genBitmapDescriptor(guideMarkerView, ivIcon, 1);
                bitmapDescriptor1 = genBitmapDescriptor(guideMarkerView, ivIcon, 2);
                bitmapDescriptor2 = genBitmapDescriptor(guideMarkerView, ivIcon, 3);
                break;
            case 22:
                bitmapDescriptor0 = genBitmapDescriptor(guideMarkerView, ivIcon, 1);
                bitmapDescriptor1 = genBitmapDescriptor(guideMarkerView, ivIcon, 2);
                bitmapDescriptor2 = genBitmapDescriptor(guideMarkerView, ivIcon, 4);
                break;
            case 23:
                bitmapDescriptor0 = genBitmapDescriptor(guideMarkerView, ivIcon, 1);
                bitmapDescriptor1 = genBitmapDescriptor(guideMarkerView, ivIcon, 2);
                bitmapDescriptor2 = genBitmapDescriptor(guideMarkerView, ivIcon, 5);
                break;
            case 24:
                bitmapDescriptor0 = genBitmapDescriptor(guideMarkerView, ivIcon, 1);
                bitmapDescriptor1 = genBitmapDescriptor(guideMarkerView, ivIcon, 2);
                bitmapDescriptor2 = genBitmapDescriptor(guideMarkerView, ivIcon, 6);
                break;
            case 25:
                bitmapDescriptor0 = genBitmapDescriptor(guideMarkerView, ivIcon, 1);
                bitmapDescriptor1 = genBitmapDescriptor(guideMarkerView, ivIcon, 2);
                bitmapDescriptor2 = genBitmapDescriptor(guideMarkerView, ivIcon, 7);
                break;
            case 26:
                bitmapDescriptor0 = genBitmapDescriptor(guideMarkerView, ivIcon, 1);
                bitmapDescriptor1 = genBitmapDescriptor(guideMarkerView, ivIcon, 3);
                bitmapDescriptor2 = genBitmapDescriptor(guideMarkerView, ivIcon, 4);
                break;
            case 27:
                bitmapDescriptor0 = genBitmapDescriptor(guideMarkerView, ivIcon, 1);
                bitmapDescriptor1 = genBitmapDescriptor(guideMarkerView, ivIcon, 3);
                bitmapDescriptor2 = genBitmapDescriptor(guideMarkerView, ivIcon, 5);
                break;
            case 28:
                bitmapDescriptor0 = genBitmapDescriptor(guideMarkerView, ivIcon, 1);
                bitmapDescriptor1 = genBitmapDescriptor(guideMarkerView, ivIcon, 3);
                bitmapDescriptor2 = genBitmapDescriptor(guideMarkerView, ivIcon, 6);
                break;
            case 29:
                bitmapDescriptor0 = genBitmapDescriptor(guideMarkerView, ivIcon, 1);
                bitmapDescriptor1 = genBitmapDescriptor(guideMarkerView, ivIcon, 3);
                bitmapDescriptor2 = genBitmapDescriptor(guideMarkerView, ivIcon, 7);
                break;
            case 30:
                bitmapDescriptor0 = genBitmapDescriptor(guideMarkerView, ivIcon, 1);
                bitmapDescriptor1 = genBitmapDescriptor(guideMarkerView, ivIcon, 4);
                bitmapDescriptor2 = genBitmapDescriptor(guideMarkerView, ivIcon, 5);
                break;
            case 31:
                bitmapDescriptor0 = genBitmapDescriptor(guideMarkerView, ivIcon, 1);
                bitmapDescriptor1 = genBitmapDescriptor(guideMarkerView, ivIcon, 4);
                bitmapDescriptor2 = genBitmapDescriptor(guideMarkerView, ivIcon, 6);
                break;
            case 32:
                bitmapDescriptor0 = genBitmapDescriptor(guideMarkerView, ivIcon, 1);
                bitmapDescriptor1 = genBitmapDescriptor(guideMarkerView, ivIcon, 4);
                bitmapDescriptor2 = genBitmapDescriptor(guideMarkerView, ivIcon, 7);
                break;
            case 33:
                bitmapDescriptor0 = genBitmapDescriptor(guideMarkerView, ivIcon, 1);
                bitmapDescriptor1 = genBitmapDescriptor(guideMarkerView, ivIcon, 5);
                bitmapDescriptor2 = genBitmapDescriptor(guideMarkerView, ivIcon, 6);
                break;
            default:
                break;
        }
        // The list always has exactly three entries in slot order 0, 1, 2, possibly null.
        ArrayList<BitmapDescriptor> bitmapDescriptors = new ArrayList<>();
        bitmapDescriptors.add(bitmapDescriptor0);
        bitmapDescriptors.add(bitmapDescriptor1);
        bitmapDescriptors.add(bitmapDescriptor2);
        return bitmapDescriptors;
    }


    /**
     * @param leftBottomPoint leftBottomPoint
     * @param buildingName     buildingName
     * @return List<OverlayOptions>
     */
    public static List<OverlayOptions> getBuilding(LatLng leftBottomPoint, String buildingName) {
        List<LatLng> feasiblePoints = new ArrayList<>();
        List<Point> genPoints = genBuildingPoints();
        // Each unit vertex (x, y) becomes lat + y·0.0089525 and lon + x·0.0090640 degrees from
        // leftBottomPoint; the far corner (15, 9) lands about 0.0806 degrees north and 0.1360
        // degrees east.
        for (Point genPoint : genPoints) {
            feasiblePoints.add(new LatLng(leftBottomPoint.latitude + genPoint.y * deltaLat * offsetLatPer1_53,
                    leftBottomPoint.longitude + genPoint.x * deltaLon * offsetLonPer1_53));
        }
        List<OverlayOptions> overlays = new ArrayList<>();
        // The top face colour is random: a value v in [0, 0xFFFFFF) minus 0x1000000 is the int
        // 0xFF000000 | v, an opaque colour, provided RandomUtil.nextDouble returns values in [0,
        // 1); e.g. v = 0x123456 gives 0xFF123456.
        OverlayOptions building = GeoUtil.getPrism(feasiblePoints, 20000,
                0xFF9C9C9D, (int) (RandomUtil.nextDouble() * 0xFFFFFF) - 0x1000000);
        // (7.5, 4.5) is the centre of the outline's 15-by-9 bounding box.
        PointF pointOffset = new PointF(7.5f, 4.5f);
        // The radius is 1000 · √(7.5² + 4.5²) = 1000 · √76.5 ≈ 8746 after the int cast, i.e. the
        // centre-to-corner distance in units times distancePerUnitOne.
        OverlayOptions circle = GeoUtil.getCircle(new LatLng(
                leftBottomPoint.latitude + pointOffset.y * deltaLat * offsetLatPer1_53,
                leftBottomPoint.longitude + pointOffset.x * deltaLon * offsetLonPer1_53),
                (int) (distancePerUnitOne * Math.sqrt(pointOffset.y * pointOffset.y + pointOffset.x * pointOffset.x)));
        // The label sits at unit (8.5, 1), inside the lower part of the outline.
        pointOffset.set(8.5f, 1);
        OverlayOptions text = GeoUtil.getText(new LatLng(
                leftBottomPoint.latitude + pointOffset.y * deltaLat * offsetLatPer1_53,
                leftBottomPoint.longitude + pointOffset.x * deltaLon * offsetLonPer1_53),
                buildingName);
        // Returned order is circle, text, prism.
        overlays.add(circle);
        overlays.add(text);
        overlays.add(building);
        return overlays;
    }


    /**
     * @param leftBottomPoint leftBottomPoint
     * @return LatLng
     */
    public static LatLng getGuideLocation(LatLng leftBottomPoint) {
        // A negative y puts the point below the outline's bottom edge: y = −3 is about 0.0269
        // degrees south of leftBottomPoint, x = 8.5 about 0.0770 degrees east.
        PointF pointOffset = new PointF(8.5f, -3);    // 用x表lon，y表lat
        return new LatLng(leftBottomPoint.latitude + pointOffset.y * deltaLat * offsetLatPer1_53,
                leftBottomPoint.longitude + pointOffset.x * deltaLon * offsetLonPer1_53);
    }


    /**
     * @param leftBottomPoint leftBottomPoint
     * @return LatLng
     */
    public static LatLng getGuideNumLocation(LatLng leftBottomPoint) {
        // Same row as getGuideLocation, 3.5 units further east (x = 12 instead of 8.5).
        PointF pointOffset = new PointF(12, -3);    // 用x表lon，y表lat
        return new LatLng(leftBottomPoint.latitude + pointOffset.y * deltaLat * offsetLatPer1_53,
                leftBottomPoint.longitude + pointOffset.x * deltaLon * offsetLonPer1_53);
    }


    /**
     * 建筑轮廓的顶点（单位坐标，x对应lon，y对应lat）
     *
     * @return List<Point>
     */
    private static List<Point> genBuildingPoints() {
        // Sixty vertices traced counter-clockwise with x to the east and y to the north: east
        // along the bottom, north up the right side, west along the top, south down the left side;
        // the polygon closes from (0, 3) back to (0, 0) without repeating the first point, and
        // every side has rectangular notches cut inward.
        List<Point> points = new ArrayList<>();
        points.add(new Point(0, 0));
        points.add(new Point(1, 0));
        points.add(new Point(1, 1));
        points.add(new Point(2, 1));
        points.add(new Point(2, 0));
        points.add(new Point(3, 0));
        points.add(new Point(3, 1));
        points.add(new Point(4, 1));
        points.add(new Point(4, 0));
        points.add(new Point(5, 0));
        // Start of the bottom recess: the edge rises to y = 3 between x = 5 and x = 12, with two
        // small bumps down to y = 2.
        points.add(new Point(5, 3));
        points.add(new Point(7, 3));
        points.add(new Point(7, 2));
        points.add(new Point(8, 2));
        points.add(new Point(8, 3));
        points.add(new Point(9, 3));
        points.add(new Point(9, 2));
        points.add(new Point(10, 2));
        points.add(new Point(10, 3));
        points.add(new Point(12, 3));
        points.add(new Point(12, 0));
        points.add(new Point(13, 0));
        points.add(new Point(13, 2));
        points.add(new Point(14, 2));
        points.add(new Point(14, 0));
        points.add(new Point(15, 0));
        // Right side, climbing from y = 0 to 9 with notches in to x = 14 at y 4..5 and 6..7.
        points.add(new Point(15, 4));
        points.add(new Point(14, 4));
        points.add(new Point(14, 5));
        points.add(new Point(15, 5));
        points.add(new Point(15, 6));
        points.add(new Point(14, 6));
        points.add(new Point(14, 7));
        points.add(new Point(15, 7));
        points.add(new Point(15, 9));
        // Top edge, running west from x = 15 to 0 with one-unit notches dipping to y = 8.
        points.add(new Point(12, 9));
        points.add(new Point(12, 8));
        points.add(new Point(11, 8));
        points.add(new Point(11, 9));
        points.add(new Point(10, 9));
        points.add(new Point(10, 8));
        points.add(new Point(9, 8));
        points.add(new Point(9, 9));
        points.add(new Point(8, 9));
        points.add(new Point(8, 8));
        points.add(new Point(7, 8));
        points.add(new Point(7, 9));
        points.add(new Point(6, 9));
        points.add(new Point(6, 8));
        points.add(new Point(5, 8));
        points.add(new Point(5, 9));
        // Left side, descending from y = 9 to 3 with notches in to x = 1 at y 5..6 and 3..4.
        points.add(new Point(0, 9));
        points.add(new Point(0, 6));
        points.add(new Point(1, 6));
        points.add(new Point(1, 5));
        points.add(new Point(0, 5));
        points.add(new Point(0, 4));
        points.add(new Point(1, 4));
        points.add(new Point(1, 3));
        points.add(new Point(0, 3));
        return points;
    }

}
