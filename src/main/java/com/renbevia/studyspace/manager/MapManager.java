/*
 * Wraps one shared Baidu MapView for the app. init binds it to an activity, applies the day style,
 * hides built-in controls and installs a marker-click handler: the user's own marker opens a
 * navigation dialog, and a guide marker opens the room screen for its room. Location fixes come in
 * through updateMyLocation, which caches the latest one for animateToSelf and snapshotScope.
 * genBuildingEnv draws a building with a guide marker and a person-count marker, and both are
 * found again later only through their titles, which join room name, room id or count with the
 * CommUtil separator. init must run before any other call that touches the map view, and onResume,
 * onPause and onDestroy forward the activity lifecycle to it.
 */
package com.renbevia.studyspace.manager;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.renbevia.studyspace.R;
import com.renbevia.studyspace.activity.LibraryRoomActivity;
import com.renbevia.studyspace.dlg.NavLibraryDlg;
import com.renbevia.studyspace.listener.ReverseGeoCodeListener;
import com.renbevia.studyspace.svo.vo.PoiVo;
import com.renbevia.studyspace.task.CacheTask;
import com.renbevia.studyspace.util.CommUtil;
import com.renbevia.studyspace.util.GeoUtil;
import com.renbevia.studyspace.util.PixUtil;
import com.renbevia.studyspace.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图管理器
 */
public class MapManager {

    private MapManager() {}

    /**
     * Lazily creates the instance on the first call, so every caller shares its map view, marker
     * lists, geocoder and cached location.
     */
    public static MapManager get() {
        if(sInstance == null){
            sInstance = new MapManager();
        }
        return sInstance;
    }

    /**
     * 初始化
     *
     * @param activity 上下文
     * @param mapView  地图视图
     */
    public void init(Activity activity, MapView mapView){
        mActivity = activity;
        mMapView = mapView;
        // Markers and the night style of an earlier map view (a recreated MainActivity) are not on this one.
        mSelfMarker = null;
        mIsCurrentNightMode = null;
        mGuideMarkerList.clear();
        mGuideNumMarkerList.clear();
        // The day style is applied here while mIsCurrentNightMode stays null, and
        // changeDayNightMapStyle treats null as day.
        mMapView.setMapCustomStylePath(CommUtil.getCustomStyleFilePath("map_day.sty"));
        mMapView.setMapCustomStyleEnable(true);
        mMapView.showScaleControl(false);
        mMapView.showZoomControls(false);
        mMapView.getMap().getUiSettings().setRotateGesturesEnabled(false);
        mMapView.getMap().setCompassEnable(false);

        // zoom builds a map status that sets only a zoom level; init starts at level 8.
        zoom(8f);
        hideLogo();
        LocationManager.get().init();

        // Taps on the self marker open the navigation dialog, and taps on any other clickable
        // marker are handled as guide markers that open LibraryRoomActivity for their room.
        mMapView.getMap().setOnMarkerClickListener(marker -> {

            if (marker == mSelfMarker) { //导航

                NavLibraryDlg navLibraryDlg = new NavLibraryDlg(mActivity);
                navLibraryDlg.show();

            }
            else{
                // Guide marker titles are built in genGuideMarker as roomName joined to roomId,
                // so pair[0] is the room and pair[1] must parse as an integer. Count markers are
                // set unclickable, so their differently ordered titles never reach this branch.
                String[] pair = CommUtil.separatorSplit(marker.getTitle());
                Intent intent = new Intent(mActivity, LibraryRoomActivity.class);
                intent.putExtra("com.studyspace.extra.STRING", pair[0]);
                intent.putExtra("com.studyspace.extra.INT", Integer.valueOf(pair[1]));
                mActivity.startActivity(intent);
            }
            return false;
        });
    }

    public MapView getMapView(){
        return mMapView;
    }

    /**
     * 设置缩放倍数
     *
     * @param level 缩放倍数
     */
    public void zoom(float level){
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.zoom(level);
        mMapView.getMap().setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));//改变地图状态
    }

    public void animateTo(double lat, double lng){
        animateTo(new LatLng(lat, lng));
    }

    /**
     * Moves only the map center, with animation, through MapStatusUpdateFactory.newLatLng.
     */
    public void animateTo(LatLng location){
        mMapView.getMap().animateMapStatus(MapStatusUpdateFactory.newLatLng(location));
    }

    public void animateToScreenCenter(){
        animateTo(getCenter());
    }

    /**
     * 获取屏幕中心点坐标
     */
    public LatLng getCenter(){
        return mMapView.getMap().getMapStatus().target;
    }

    public void animateToSelf(){
        // Does nothing until updateMyLocation has stored a fix.
        if(mLatestLoc != null){

            animateTo(mLatestLoc.getLatitude(), mLatestLoc.getLongitude());
        }
    }

    /**
     * 更新我的位置
     */
    public void updateMyLocation(BDLocation location){
        // The fix is cached first so that animateToSelf, called below on the first update, has a
        // location to move to.
        mLatestLoc = location;

        // The first fix after init builds the self marker and later fixes only move it, so the
        // gender icon is chosen once per map view.
        if(mSelfMarker == null){

            View view = CommUtil.inflate(R.layout.view_map_pin);
            ImageView imageView = (ImageView) view.findViewById(R.id.marker_icon);
            // With no cached user the pin keeps the image set by the layout; gender "M" picks the
            // boy icon and any other value picks the girl icon.
            if(CacheTask.getMyUser() != null) {
                if("M".equals(CacheTask.getMyUser().getGender())){
                    imageView.setImageResource(R.mipmap.boy_marker);
                }
                else{
                    imageView.setImageResource(R.mipmap.girl_marker);
                }
            }

            BitmapDescriptor mPinIcon = BitmapDescriptorFactory.fromView(view);
            OverlayOptions options = new MarkerOptions()
                    .position(new LatLng(location.getLatitude(), location.getLongitude()))
                    .icon(mPinIcon)
                    .animateType(MarkerOptions.MarkerAnimateType.grow);
            // Kept so the click listener can tell the self marker apart from guide markers by
            // identity.
            mSelfMarker = (Marker) mMapView.getMap().addOverlay(options);

            animateToSelf();
        }
        else{
            mSelfMarker.setPosition(new LatLng(location.getLatitude(), location.getLongitude()));
        }
    }

    /**
     * 截取屏幕中心区域
     */
    public void snapshotScope(BaiduMap.SnapshotReadyCallback callback){

        // Requests a move to the last fix, then captures a square of 100 dp per side centered on
        // the screen. For example, on a 1080x1920 screen where dp2px(50) = 150, it spans x
        // 390..690 and y 810..1110.
        animateToSelf();
        Rect rect = new Rect();
        rect.left = CommUtil.getDisplayMetrics().widthPixels / 2 - PixUtil.dp2px(50);
        rect.right = CommUtil.getDisplayMetrics().widthPixels / 2 + PixUtil.dp2px(50);
        rect.top = CommUtil.getDisplayMetrics().heightPixels / 2 - PixUtil.dp2px(50);
        rect.bottom = CommUtil.getDisplayMetrics().heightPixels / 2 + PixUtil.dp2px(50);
        mMapView.getMap().snapshotScope(rect, callback);
        
    }

    /**
     * 逆地理编码
     */
    public void reverseGeoCode(LatLng location){

        // A null location stops here with a toast, so no geocoder is created or queried.
        if(location == null){
            ToastUtil.makeMyToast("获取位置失败，请重试~_~");
            return;
        }

        // One GeoCoder and its listener are reused across calls and are rebuilt only after
        // onDestroy sets the field back to null.
        if(mGeoCoder == null){

            mGeoCoder = GeoCoder.newInstance();
            mGeoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {

                @Override
                public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
                    //空实现
                }

                @Override
                public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {

                    // An error and an empty POI list both end with the same toast and nothing is
                    // dispatched to ReverseGeoCodeListener.
                    if(result == null || result.error != SearchResult.ERRORNO.NO_ERROR){
                        ToastUtil.makeMyToast("没有找到检索结果");
                        return;
                    }

                    List<PoiVo> poiVoList = new ArrayList<>();
                    List<PoiInfo> poiInfoList = result.getPoiList();
                    if(poiInfoList == null || poiInfoList.size() == 0){
                        ToastUtil.makeMyToast("没有找到检索结果");
                        return;
                    }

                    // The first POI's city is written to the static PoiVo.CITY before the list is
                    // built.
                    PoiVo.CITY = poiInfoList.get(0).city;

                    for(PoiInfo poiInfo: poiInfoList){
                        PoiVo poiVo = new PoiVo(poiInfo.name, poiInfo.address, poiInfo.getLocation());
                        poiVoList.add(poiVo);
                    }

                    // Listeners receive one PoiVo per POI, in the order the result lists them.
                    ReverseGeoCodeListener.get().triggerOnGetReverseGeoCodeListener(poiVoList);
                }
            });
        }

        // Returns at once; results arrive later in onGetReverseGeoCodeResult above.
        mGeoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(location).newVersion(1));
    }

    /**
     * 更新导航图层
     */
    public void updateDottedLine(LatLng startLatLng, LatLng endLatLng){

        // The previous line is removed first, so passing a null endpoint clears the line without
        // drawing a new one.
        if(mDottedLine != null){
            mDottedLine.remove();
        }

        if(startLatLng != null && endLatLng != null){

            OverlayOptions options = GeoUtil.getDottedLine(startLatLng, endLatLng, 2, R.color.theme_green);
            mDottedLine = mMapView.getMap().addOverlay(options);
        }
    }

    /**
     * 生成建筑物和指路牌等环境
     */
    public void genBuildingEnv(String roomName, Integer roomId, LatLng buildingCenter, String buildingName, int guideIdentification){

        //gen building
        List<OverlayOptions> options = GeoUtil.getBuilding(buildingCenter, buildingName);
        // The building overlays are added without being stored, so nothing in this class removes
        // them later.
        mMapView.getMap().addOverlays(options);

        // Only the guide marker's title carries roomId; the count marker starts at "0".
        genGuideMarker(roomName, roomId, buildingCenter, guideIdentification);
        genGuideNumMarker(roomName, buildingCenter);
    }

    /**
     * 更新指路牌人数图层
     */
    public void refreshGuideNumMarker(String roomName, Integer refreshPersonNum, Boolean increaseOrDecrease){

        // The count marker is looked up by roomName plus the N postfix in its title, so
        // genBuildingEnv must already have run for this room.
        Marker guideNumMarker = getMarker(roomName, true);
        LatLng location = guideNumMarker.getPosition();
        View guideNumPinView = CommUtil.inflate(R.layout.view_map_guide_num_pin);
        TextView personNumTv = (TextView) guideNumPinView.findViewById(R.id.person_num);
        // A non-null refreshPersonNum wins over increaseOrDecrease, and if both are null the count
        // is set to 0.
        int personNum = 0;
        if(refreshPersonNum != null){ //直接更新
            personNum = refreshPersonNum;
        }
        else if(increaseOrDecrease != null){ //人数+1/-1

            // The current count is parsed from the first part of the title. For example, a title
            // holding 3 and roomName + N becomes 4 on increase or 2 on decrease.
            personNum = Integer.valueOf(CommUtil.separatorSplit(guideNumMarker.getTitle())[0]);
            if(increaseOrDecrease){
                personNum++;
            }
            else{
                personNum--;
            }
        }
        personNumTv.setText(personNum + "");

        BitmapDescriptor discriptor = BitmapDescriptorFactory.fromView(guideNumPinView);
        OverlayOptions options = new MarkerOptions()
                .position(location)
                .icon(discriptor)
                .animateType(MarkerOptions.MarkerAnimateType.grow);

        // The old marker is dropped from both the list and the map, and a new one is added at the
        // same position with the new count in its icon and title, so the list never holds a stale
        // count marker.
        mGuideNumMarkerList.remove(guideNumMarker);
        guideNumMarker.remove();
        guideNumMarker = (Marker) mMapView.getMap().addOverlay(options);
        guideNumMarker.setTitle(CommUtil.separatorConcat(personNum, roomName + GUIDE_NUM_MARKER_NAME_POSTFIX));
        guideNumMarker.setClickable(false);
        mGuideNumMarkerList.add(guideNumMarker);
    }

    /**
     * 生成指路牌人数图层
     */
    private void genGuideNumMarker(String roomName, LatLng location){

        // The count starts at 0 both in the drawn text and in the title, which
        // refreshGuideNumMarker later parses.
        View view = CommUtil.inflate(R.layout.view_map_guide_num_pin);
        TextView textView = (TextView) view.findViewById(R.id.person_num);
        textView.setText("0");

        BitmapDescriptor descriptor = BitmapDescriptorFactory.fromView(view);
        OverlayOptions options = new MarkerOptions()
                .position(GeoUtil.getGuideNumLocation(location))
                .icon(descriptor)
                .animateType(MarkerOptions.MarkerAnimateType.grow);

        Marker marker = (Marker) mMapView.getMap().addOverlay(options);
        marker.setTitle(CommUtil.separatorConcat(0, roomName + GUIDE_NUM_MARKER_NAME_POSTFIX));
        marker.setClickable(false);
        mGuideNumMarkerList.add(marker);
    }

    /**
     * 生成指路牌标记点
     */
    private void genGuideMarker(String roomName, Integer roomId, LatLng location, int identification){

        View pinView = CommUtil.inflate(R.layout.view_map_guide_pin);
        ImageView imageView = (ImageView) pinView.findViewById(R.id.icon);

        // The guide marker cycles through the descriptors that GeoUtil builds for this
        // identification, with a period of 30.
        ArrayList<BitmapDescriptor> bitmaps = GeoUtil.genBitmapDescriptorList(identification);
        OverlayOptions options = new MarkerOptions()
                .position(GeoUtil.getGuideLocation(location))
                .icons(bitmaps)
                .period(30)
                .animateType(MarkerOptions.MarkerAnimateType.grow);

        Marker marker = (Marker) mMapView.getMap().addOverlay(options);

        // The title is roomName joined to roomId, so a lookup by title in getMarker must pass
        // that whole joined string, not the bare room name.
        marker.setTitle(CommUtil.separatorConcat(roomName, roomId));
        mGuideMarkerList.add(marker);
    }

    /**
     * 获取Marker
     */
    private Marker getMarker(String key, boolean isMarkerNum){

        // Count markers are matched on the second part of their title, roomName + N, and guide
        // markers on their whole title.
        if(isMarkerNum){

            key = key + GUIDE_NUM_MARKER_NAME_POSTFIX;
            for(Marker marker: mGuideNumMarkerList){

                String refKey = CommUtil.separatorSplit(marker.getTitle())[1];
                if(key.equals(refKey)){
                    return marker;
                }
            }
        }
        else{

            for(Marker marker: mGuideMarkerList){

                if(key.equals(marker.getTitle())){
                    return marker;
                }
            }
        }
        // Returns null when nothing matches, which includes the case where init has just cleared
        // the lists.
        return null;
    }

    /**
     * 白天黑夜地图切换
     */
    public boolean changeDayNightMapStyle(){

        // Null (as left by init) and false both switch to night, and true switches back to day.
        // The return value is true when the night style is now applied.
        if(mIsCurrentNightMode == null){ //白天-->黑夜

            mMapView.setMapCustomStylePath(CommUtil.getCustomStyleFilePath("map_night.sty"));
            mIsCurrentNightMode = true;
        }
        else if(mIsCurrentNightMode){ //黑夜-->白天

            mMapView.setMapCustomStylePath(CommUtil.getCustomStyleFilePath("map_day.sty"));
            mIsCurrentNightMode = false;
        }
        else{ //白天-->黑夜

            mMapView.setMapCustomStylePath(CommUtil.getCustomStyleFilePath("map_night.sty"));
            mIsCurrentNightMode = true;
        }
        return mIsCurrentNightMode;
    }

    public void setMapType(int mapType){
        mMapView.getMap().setMapType(mapType);
    }

    public void onResume(){
        mMapView.onResume();
    }

    public void onPause(){
        mMapView.onPause();
    }

    /**
     * Also destroys and clears the geocoder so that a later reverseGeoCode builds a new one. The
     * marker lists are left as they are until the next init clears them.
     */
    public void onDestroy(){
        mMapView.onDestroy();
        if (mGeoCoder != null) {
            mGeoCoder.destroy();
            mGeoCoder = null;
        }
    }

    /**
     * 隐藏logo
     */
    private void hideLogo(){

        // Only the child at index 1 is hidden, and only when it is an ImageView or a ZoomControls;
        // INVISIBLE keeps its space in the layout.
        View child = mMapView.getChildAt(1);
        if(child != null && (child instanceof ImageView || child instanceof ZoomControls)){
            child.setVisibility(View.INVISIBLE);
        }
    }

    private MapView mMapView;
    private Activity mActivity;
    /**
     * Has three states: null before any toggle, true for night and false for day.
     */
    private Boolean mIsCurrentNightMode;
    private Marker mSelfMarker;
    /**
     * Guide markers, matched in getMarker by their full title of roomName joined to roomId.
     */
    private List<Marker> mGuideMarkerList = new ArrayList<>();
    /**
     * Person-count markers, one added per genGuideNumMarker call and replaced in place by
     * refreshGuideNumMarker.
     */
    private List<Marker> mGuideNumMarkerList = new ArrayList<>();
    private GeoCoder mGeoCoder;
    private Overlay mDottedLine;

    //cache
    private BDLocation mLatestLoc;

    //const
    private static final String GUIDE_NUM_MARKER_NAME_POSTFIX = "N";

    /**
     * Kept for the life of the process; each init call rebinds it to a new activity and map view.
     */
    private static MapManager sInstance;
}
