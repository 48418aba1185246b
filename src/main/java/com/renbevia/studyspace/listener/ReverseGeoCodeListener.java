/*
 * Singleton that passes a list of PoiVo results to one callback. Setting a callback replaces the
 * previous one, and a trigger with none set drops the list.
 */
package com.renbevia.studyspace.listener;

import com.renbevia.studyspace.svo.vo.PoiVo;

import java.util.List;

/**
 * 逆地理编码监听事件
 */
public class ReverseGeoCodeListener {
    private static ReverseGeoCodeListener sInstance;

    private OnGetReverseGeoCodeListener mListener;

    private ReverseGeoCodeListener() {
    }

    public static ReverseGeoCodeListener get() {
        if (sInstance == null)
            sInstance = new ReverseGeoCodeListener();
        return sInstance;
    }

    /**
     * The list is passed on exactly as received, with no copy and no null or empty check.
     */
    public void triggerOnGetReverseGeoCodeListener(List<PoiVo> locations) {
        if (mListener != null) mListener.onResult(locations);
    }

    public void setOnGetReverseGeoCodeListener(OnGetReverseGeoCodeListener listener) {
        this.mListener = listener;
    }

    public interface OnGetReverseGeoCodeListener {
        void onResult(List<PoiVo> locations);
    }
}
