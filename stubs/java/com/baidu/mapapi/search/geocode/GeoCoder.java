// Stand-in for the Baidu map SDK (not served, native): reverse geocoding handed on to android.location.Geocoder.
package com.baidu.mapapi.search.geocode;

import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GeoCoder {
    private static final int MAX_RESULTS = 10;

    private final Geocoder mGeocoder;
    private OnGetGeoCoderResultListener mListener;

    private GeoCoder(Geocoder geocoder) {
        mGeocoder = geocoder;
    }

    public static GeoCoder newInstance() {
        return new GeoCoder(new Geocoder(SDKInitializer.getContext()));
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        mListener = listener;
    }

    /**
     * Looks up the places near the option's point and delivers them to the listener on the main
     * thread; a failed or empty lookup is delivered as RESULT_NOT_FOUND.
     */
    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        LatLng point = option.location;
        ReverseGeoCodeResult result = new ReverseGeoCodeResult();
        result.poiList = new ArrayList<>();
        try {
            List<Address> addresses = mGeocoder.getFromLocation(point.latitude, point.longitude, MAX_RESULTS);
            if (addresses != null) {
                for (Address address : addresses) {
                    PoiInfo poiInfo = new PoiInfo();
                    poiInfo.name = address.getFeatureName();
                    poiInfo.address = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : null;
                    poiInfo.city = address.getLocality();
                    poiInfo.location = address.hasLatitude() && address.hasLongitude()
                            ? new LatLng(address.getLatitude(), address.getLongitude()) : point;
                    result.poiList.add(poiInfo);
                }
            }
        } catch (IOException e) {
            // No geocoding service answered: delivered as an empty result.
        }
        result.error = result.poiList.isEmpty() ? SearchResult.ERRORNO.RESULT_NOT_FOUND : SearchResult.ERRORNO.NO_ERROR;
        OnGetGeoCoderResultListener listener = mListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onGetReverseGeoCodeResult(result));
        }
        return true;
    }

    /**
     * Lets go of the listener; later lookups deliver nothing.
     */
    public void destroy() {
        mListener = null;
    }
}
