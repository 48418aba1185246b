/*
 * Runs the home map. onCreate gives the map view to MapManager, adds the message, notice and
 * interaction fragment, registers the app-wide listeners, loads the libraries and starts the
 * foreground service. The library load fetches addresses, seat counts and the latest Tongzhi on a
 * pool thread. Back on the main thread it draws one building and count marker per library, and
 * only then subscribes to seat join and leave broadcasts. One unread dot combines the notice and
 * interaction flags, the local unread message count and pending friend requests. Map lifecycle
 * calls are forwarded to MapManager.
 */
package com.renbevia.studyspace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.renbevia.studyspace.R;
import com.renbevia.studyspace.async.MainThreadHandler;
import com.renbevia.studyspace.async.ThreadPool;
import com.renbevia.studyspace.dlg.TongzhiDlg;
import com.renbevia.studyspace.fragment.MsgNoticeInteractFragment;
import com.renbevia.studyspace.listener.BroadcastListener;
import com.renbevia.studyspace.listener.CheerupReadListener;
import com.renbevia.studyspace.listener.InteractReadListener;
import com.renbevia.studyspace.listener.MsgNoticeInteractFragListener;
import com.renbevia.studyspace.listener.MsgReadListener;
import com.renbevia.studyspace.listener.NoticeReadListener;
import com.renbevia.studyspace.listener.SessionUpdateListener;
import com.renbevia.studyspace.manager.DBManager;
import com.renbevia.studyspace.manager.HttpManager;
import com.renbevia.studyspace.manager.MapManager;
import com.renbevia.studyspace.service.ForegroundService;
import com.renbevia.studyspace.svo.CityAddrVo;
import com.renbevia.studyspace.svo.SeatCityCountVo;
import com.renbevia.studyspace.svo.SeatVo;
import com.renbevia.studyspace.svo.TongzhiVo;
import com.renbevia.studyspace.svo.vo.IQExtSeatVo;
import com.renbevia.studyspace.task.CacheTask;
import com.renbevia.studyspace.util.CommUtil;
import com.renbevia.studyspace.util.JacksonUtil;
import com.renbevia.studyspace.util.ToastUtil;
import com.renbevia.studyspace.view.MyDrawerLayout;
import com.renbevia.studyspace.view.MyRightDrawerLayout;
import com.renbevia.studyspace.xmpp.XmppListener;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The map of libraries with their seat counts; the left drawer leads to the other screens, the
 * right one holds the messages, notices and interactions.
 */
@ContentView(R.layout.activity_main)
public class MainActivity extends AbsBaseActivity {
    @ViewInject(R.id.map_view)
    private MapView mMapView;
    @ViewInject(R.id.left_drawer)
    private MyDrawerLayout mLeftDrawer;
    @ViewInject(R.id.right_drawer)
    private MyRightDrawerLayout mRightDrawer;
    @ViewInject(R.id.online)
    private TextView mOnlineTv;
    @ViewInject(R.id.msg_unread)
    private ImageView mMsgUnreadIv;
    @ViewInject(R.id.cheerup_unread)
    private ImageView mCheerupUnreadIv;

    /**
     * These hold the last state reported by the notice and interaction listeners; refreshMsgUnread
     * ORs them with the other sources.
     */
    private boolean mNoticeUnread, mInteractUnread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        // This must come before initLibraries, whose posted drawing goes through MapManager to
        // this map view.
        MapManager.get().init(this, mMapView);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.msg_notice_interact, new MsgNoticeInteractFragment()).commit();
        initListeners();
        initLibraries();
        CommUtil.startForegroundService(ForegroundService.class, null);
    }

    /**
     * A building with its count marker for each library; the guide marker carries the library id.
     */
    private void initLibraries() {
        ThreadPool.execute(() -> {
            // The three server calls run one after another on the same pool thread, and the
            // address list is stored in CacheTask before any marker is drawn.
            List<CityAddrVo> cityAddrs = HttpManager.get().getAllCityAddrs();
            List<SeatCityCountVo> seats = HttpManager.get().getAllCitySeats();
            TongzhiVo tongzhi = HttpManager.get().getLatestTongzhi();
            CacheTask.setCityAddrList(cityAddrs);
            MainThreadHandler.post(() -> {
                for (int i = 0; i < cityAddrs.size(); i++) {
                    CityAddrVo vo = cityAddrs.get(i);
                    // i % 34 cycles from 0 to 33 by list position, so libraries 0 and 34 get the
                    // same value.
                    MapManager.get().genBuildingEnv(vo.getCapital(), vo.getId(),
                            new LatLng(vo.getLat(), vo.getLon()), vo.getCapital(), i % 34);
                }
                for (SeatCityCountVo seat : seats) {
                    // The initial counts pass a count and no direction. The broadcasts below pass
                    // no count and a direction: true for join, false for leave.
                    MapManager.get().refreshGuideNumMarker(seat.getCity(), seat.getCnt(), null);
                }
                // Only now are there count markers to raise or lower.
                BroadcastListener.get().setOnGlobalSeatCreateAndLeaveListener(new BroadcastListener.AbsOnBroadcastListener() {
                    @Override
                    public void onBroadcast(String msg) {
                        refreshSeatCount(msg, true);
                    }
                }, new BroadcastListener.AbsOnBroadcastListener() {
                    @Override
                    public void onBroadcast(String msg) {
                        refreshSeatCount(msg, false);
                    }
                });
                if (tongzhi != null) {
                    new TongzhiDlg(this, tongzhi.getTitle(), tongzhi.getContent()).show();
                }
            });
        });
    }

    private void initListeners() {
        // Tongzhi broadcasts carry a Bundle, which is passed whole to TongzhiActivity.
        BroadcastListener.get().setOnTongzhiBroadcastListener(new BroadcastListener.AbsOnBroadcastListener() {
            @Override
            public void onBroadcast(Bundle data) {
                Intent intent = new Intent(MainActivity.this, TongzhiActivity.class);
                intent.putExtra("com.studyspace.extra.BUNDLE", data);
                startActivity(intent);
            }
        });
        BroadcastListener.get().setOnCheerUpBroadcastListener(new BroadcastListener.AbsOnBroadcastListener() {
            @Override
            public void onBroadcast(String msg) {
                // A cheer-up broadcast only turns the dot on; the read listener below turns it off
                // once everything is read.
                MainThreadHandler.post(() -> mCheerupUnreadIv.setVisibility(View.VISIBLE));
            }
        });
        CheerupReadListener.get().setOnCheerupReadListener(allRead ->
                MainThreadHandler.post(() -> mCheerupUnreadIv.setVisibility(allRead ? View.GONE : View.VISIBLE)));
        // These two callbacks store a flag and recompute the combined dot; the database part of
        // that check runs on the pool.
        NoticeReadListener.get().setOnNoticeReadListener(allRead -> {
            mNoticeUnread = !allRead;
            refreshMsgUnread();
        });
        InteractReadListener.get().setOnInteractReadListener(allRead -> {
            mInteractUnread = !allRead;
            refreshMsgUnread();
        });
        // The read message's id is ignored, because only the overall unread state matters here.
        MsgReadListener.get().setOnMsgReadListener(id -> refreshMsgUnread());
        SessionUpdateListener.get().setOnSessionUpdateListener(count ->
                MainThreadHandler.post(() -> mOnlineTv.setText("在线 " + count)));
    }

    /**
     * A message that does not parse into IQExtSeatVo (null) is dropped.
     */
    private void refreshSeatCount(String seatJson, boolean increase) {
        IQExtSeatVo vo = JacksonUtil.json2Object(seatJson, IQExtSeatVo.class);
        if (vo == null) return;
        // Not once a newer MainActivity holds the map (its markers are not this one's yet).
        MainThreadHandler.post(() -> {
            if (MapManager.get().getMapView() == mMapView) {
                MapManager.get().refreshGuideNumMarker(vo.getCity(), null, increase);
            }
        });
    }

    private void refreshMsgUnread() {
        ThreadPool.execute(() -> {
            // The dot shows if any source is unread. For example, notices read, interactions read
            // and 0 unread messages, but 1 pending friend request, still shows it. The
            // short-circuit skips the database query when a flag is already set.
            boolean unread = mNoticeUnread || mInteractUnread || DBManager.get().getAllUnReadNum() > 0
                    || XmppListener.getWhoRequestAsFriend().size() > 0;
            MainThreadHandler.post(() -> mMsgUnreadIv.setVisibility(unread ? View.VISIBLE : View.GONE));
        });
    }

    @Event({R.id.menu, R.id.msgs, R.id.tab_msg, R.id.tab_notice, R.id.tab_interact, R.id.setting, R.id.note,
            R.id.zone, R.id.study_record, R.id.cheer_up, R.id.room_chat})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_msg:
                // Tab switches are sent as a SHOW_ constant for the fragment's listener to pick
                // up.
                MsgNoticeInteractFragListener.get().triggerOnFragChangedListener(MsgNoticeInteractFragment.SHOW_MSG);
                break;
            case R.id.tab_notice:
                MsgNoticeInteractFragListener.get().triggerOnFragChangedListener(MsgNoticeInteractFragment.SHOW_NOTICE);
                break;
            case R.id.tab_interact:
                MsgNoticeInteractFragListener.get().triggerOnFragChangedListener(MsgNoticeInteractFragment.SHOW_INTERACT);
                break;
            case R.id.menu:
                mLeftDrawer.isOpen();
                mLeftDrawer.open();
                break;
            case R.id.msgs:
                mRightDrawer.isOpen();
                mRightDrawer.open();
                break;
            case R.id.setting:
                startActivity(new Intent(this, SettingActivity.class));
                break;
            case R.id.note:
                startActivity(new Intent(this, NoteActivity.class));
                break;
            case R.id.zone:
                startActivity(new Intent(this, ZoneActivity.class));
                break;
            case R.id.study_record:
                // My own uid comes from CacheTask and is passed as the user whose record is shown.
                startActivity(new Intent(this, StudyRecordActivity.class).putExtra("com.studyspace.extra.INT", CacheTask.getMyUID()));
                break;
            case R.id.cheer_up:
                startActivity(new Intent(this, CheerUpActivity.class));
                break;
            case R.id.room_chat:
                // The room of the library where I have a seat.
                ThreadPool.execute(() -> {
                    // getMySeat is a server call, hence the pool thread. With no seat, only the
                    // toast appears and nothing opens.
                    SeatVo seat = HttpManager.get().getMySeat();
                    if (seat == null) {
                        ToastUtil.makeMyToast("先去自习室占个座吧~");
                        return;
                    }
                    Intent intent = new Intent(this, RoomChatActivity.class);
                    // The room screen gets the library id of my seat.
                    intent.putExtra("com.studyspace.extra.INT", seat.getCityid());
                    startActivity(intent);
                });
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MapManager.get().onResume();
        // Resuming also rechecks the unread dot, since items may have been read on another screen.
        refreshMsgUnread();
    }

    @Override
    protected void onPause() {
        MapManager.get().onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        MapManager.get().onDestroy();
        super.onDestroy();
    }
}
