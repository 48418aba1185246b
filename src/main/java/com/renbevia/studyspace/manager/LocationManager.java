/*
 * Holds one Baidu location client, started by init, that re-locates every 35 seconds in bd09ll
 * coordinates with GPS enabled and keeps the latest accepted fix. Each accepted fix updates the
 * map through MapManager and runs three CacheTask jobs. init must run before requestLocation or
 * getMyLocation, since both use the client that init creates.
 */
package com.renbevia.studyspace.manager;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.renbevia.studyspace.App;
import com.renbevia.studyspace.task.CacheTask;

public class LocationManager {
    private LocationManager() {
    }

    private static LocationManager sInstance;

    public static LocationManager get() {
        if (sInstance == null) {
            sInstance = new LocationManager();
        }
        return sInstance;
    }

    private LocationClient mLocationClient;
    private BDLocation mBDLocation;

    public void init() {
        mLocationClient = new LocationClient(App.get());
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        // The scan span is in milliseconds, so 35000 gives a fresh fix about every 35 seconds.
        option.setScanSpan(35000);
        mLocationClient.setLocOption(option);
        BDAbstractLocationListener myListener = new MyLocationListener();
        mLocationClient.registerLocationListener(myListener);
        mLocationClient.start();
    }

    public void requestLocation() {
        mLocationClient.requestLocation();
    }

    /**
     * Prefers the last fix the listener accepted, then the client's last known location. Returns
     * null when neither exists, for example before any fix has arrived.
     */
    public LatLng getMyLocation(){
        if (mBDLocation != null ) {//requestLocation later
            return new LatLng(mBDLocation.getLatitude(), mBDLocation.getLongitude());
        } else {
            BDLocation lastLocation = mLocationClient.getLastKnownLocation();
            if (lastLocation != null) {//location.start later
                return new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
            } else {
                return null;
            }
        }
    }

    class MyLocationListener extends BDAbstractLocationListener {
        @Override
        public void onReceiveLocation(final BDLocation location) {
            // Fixes are ignored while MapManager has no map view, so mBDLocation is not updated
            // then either.
            if (location == null || MapManager.get().getMapView() == null) {
                return;
            }
            // A failed fix (no network, no permission) carries an error type and no position.
            int type = location.getLocType();
            if (type != BDLocation.TypeGpsLocation && type != BDLocation.TypeNetWorkLocation && type != BDLocation.TypeOffLineLocation) {
                return;
            }
            mBDLocation = location;
            MapManager.get().updateMyLocation(location);

            // These cache jobs run on every accepted fix, roughly once per 35-second scan.
            CacheTask.cacheCurUser();
            CacheTask.cacheCityAddrs();
            CacheTask.keepConnected();
        }
    }

}
