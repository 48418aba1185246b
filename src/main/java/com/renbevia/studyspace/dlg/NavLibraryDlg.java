/*
 * Bottom panel with three buttons that move the map toward a city station: the one nearest the
 * user, one picked at random, or a one-key pick based on server seat counts. The constructor reads
 * the user's location and the cached city list once. It sorts that list by longitude for the
 * random pick and sorts a copy by distance to find the nearest station. onClick drives MapManager
 * to animate the camera and, for the nearest and random picks, draw a dotted line from the user,
 * then zooms to FIT_ZOOM.
 */
package com.renbevia.studyspace.dlg;

import android.content.Context;
import android.view.View;

import com.baidu.mapapi.model.LatLng;
import com.renbevia.studyspace.R;
import com.renbevia.studyspace.async.ThreadPool;
import com.renbevia.studyspace.manager.HttpManager;
import com.renbevia.studyspace.manager.LocationManager;
import com.renbevia.studyspace.manager.MapManager;
import com.renbevia.studyspace.svo.CityAddrVo;
import com.renbevia.studyspace.svo.SeatCityCountVo;
import com.renbevia.studyspace.task.CacheTask;
import com.renbevia.studyspace.util.CommUtil;
import com.renbevia.studyspace.util.GeoUtil;
import com.renbevia.studyspace.util.RandomUtil;
import com.renbevia.studyspace.util.ToastUtil;

import java.util.Collections;
import java.util.List;

public class NavLibraryDlg extends BottomPanelDlg implements View.OnClickListener {

    /**
     * A city qualifies for the one-key search when its count lies in [MAX_VALID_CNT / 5,
     * MAX_VALID_CNT), that is 5 to 24 with integer division.
     */
    private final static int MAX_VALID_CNT = 25;
    private final static int FIT_ZOOM = 13;
    /**
     * Static, so the last random index is shared by every instance of this dialog.
     */
    private static int mIndex;
    private LatLng mSelfLoc;
    private Context mContext;
    private CityAddrVo mNearestAddr;
    private List<CityAddrVo> mToSortLatAddrs;

    public NavLibraryDlg(Context context) {
        super(context, CommUtil.inflate(R.layout.view_nav_library_dlg));
        mContext = context;
        mView.findViewById(R.id.onekey).setOnClickListener(this);
        mView.findViewById(R.id.nearest).setOnClickListener(this);
        mView.findViewById(R.id.random).setOnClickListener(this);

        mSelfLoc = LocationManager.get().getMyLocation();
        mToSortLatAddrs = CacheTask.getCityAddrList();
        // 1.先按lon 排序
        Collections.sort(mToSortLatAddrs, (o1, o2) -> {
            if (o1.getLon() < o2.getLon()) {
                return -1;
            } else if (o1.getLon() > o2.getLon()) {
                return 1;
            }
            return 0;
        });
        // 2.再按自己到城市驿站的距离排序
        List<CityAddrVo> cityAddrsCpy = CommUtil.getListCopy(mToSortLatAddrs);
        // GeoUtil.getDistance is recomputed on every comparison. Collections.sort is stable, so
        // equally distant stations keep their order from the copy. The first element after sorting
        // becomes mNearestAddr, computed once from the location read above.
        Collections.sort(cityAddrsCpy, (o1, o2) -> {
            double dis1 = GeoUtil.getDistance(mSelfLoc, new LatLng(o1.getLat(), o1.getLon()));
            double dis2 = GeoUtil.getDistance(mSelfLoc, new LatLng(o2.getLat(), o2.getLon()));
            if (dis1 < dis2) {
                return -1;
            } else if (dis1 > dis2) {
                return 1;
            }
            return 0;
        });
        mNearestAddr = cityAddrsCpy.get(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.onekey:
                final LoadingDlg loadingDlg = new LoadingDlg(mContext, "寻找中...");
                loadingDlg.show();
                // The seat query runs on the thread pool. The first qualifying city is used even
                // if no cached address has a matching capital; in that case the loading dialog
                // closes without moving the map.
                ThreadPool.execute(() -> {
                    List<SeatCityCountVo> seatCityCountVoList = HttpManager.get().getAllCitySeats();
                    // A failed request gives an empty list, which the loop below never reaches.
                    if (seatCityCountVoList.isEmpty()) {
                        loadingDlg.dismiss();
                        ToastUtil.makeMyToast("一键寻找失败^~^");
                    }
                    for (int i = 0; i < seatCityCountVoList.size(); i++) {
                        SeatCityCountVo vo = seatCityCountVoList.get(i);
                        if (vo.getCnt() >= MAX_VALID_CNT / 5 && vo.getCnt() < MAX_VALID_CNT) {
                            for (CityAddrVo addr : CacheTask.getCityAddrList()) {
                                if (vo.getCity().equals(addr.getCapital())) {
                                    LatLng location = new LatLng(addr.getLat(), addr.getLon());
                                    location = GeoUtil.getGuideLocation(location);
                                    MapManager.get().animateTo(location);
                                    break;
                                }
                            }
                            loadingDlg.dismiss();
                            break;
                        }
                        // The failure toast fires only after the last entry is checked without a
                        // match, since a match breaks out of the loop earlier.
                        if (i == seatCityCountVoList.size() - 1) {
                            loadingDlg.dismiss();
                            ToastUtil.makeMyToast("一键寻找失败^~^");
                        }
                    }
                });
                break;
            case R.id.nearest:
                LatLng tarLoc = new LatLng(mNearestAddr.getLat(), mNearestAddr.getLon());
                tarLoc = GeoUtil.getGuideLocation(tarLoc);
                MapManager.get().animateTo(tarLoc);
                MapManager.get().updateDottedLine(mSelfLoc, tarLoc);
                break;
            case R.id.random:
                // The random value times the list size is truncated by the int cast, e.g. 0.73 ×
                // 20 = 14.6 selects index 14.
                CityAddrVo addr = mToSortLatAddrs.get(mIndex = (int) (RandomUtil.nextDouble() * mToSortLatAddrs.size()));
                tarLoc = new LatLng(addr.getLat(), addr.getLon());
                tarLoc = GeoUtil.getGuideLocation(tarLoc);
                MapManager.get().animateTo(tarLoc);
                MapManager.get().updateDottedLine(mSelfLoc, tarLoc);
                break;
        }
        // Runs for every click, so in the one-key case the zoom happens at once, before the
        // background search animates the camera.
        MapManager.get().zoom(FIT_ZOOM);
    }
}
