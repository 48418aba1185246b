/*
 * Runs one library's study room. It fills the grid with empty seats first, then a pool thread
 * loads who is seated and replaces them, and the shown count starts from that list. Study and rest
 * times come in through initStudyAndRestLeftTime, and RestClockListener reports rest as it is
 * used; both feed the focus screen and the leave request. The chat fragment is committed
 * synchronously so the room-init trigger in onPostCreate can reach it. Bullets follow the activity
 * lifecycle, and the bullet and seat listeners are cleared in onDestroy.
 */
package com.renbevia.studyspace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renbevia.studyspace.R;
import com.renbevia.studyspace.adapter.SeatGridViewAdapter;
import com.renbevia.studyspace.async.MainThreadHandler;
import com.renbevia.studyspace.async.ThreadPool;
import com.renbevia.studyspace.controller.ChatController;
import com.renbevia.studyspace.controller.RecyclerViewController;
import com.renbevia.studyspace.controller.RoomController;
import com.renbevia.studyspace.dlg.BulletInputDlg;
import com.renbevia.studyspace.fragment.MucFragment;
import com.renbevia.studyspace.listener.BroadcastListener;
import com.renbevia.studyspace.listener.LibRoomInitListener;
import com.renbevia.studyspace.listener.RestClockListener;
import com.renbevia.studyspace.manager.HttpManager;
import com.renbevia.studyspace.svo.SeatVo;
import com.renbevia.studyspace.util.CommUtil;
import com.renbevia.studyspace.util.ToastUtil;
import com.renbevia.studyspace.view.MyRightDrawerLayout;
import com.xujiaji.dmlib2.widget.DMTextureView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The study room of one library: its seats, my study record with focus mode and rests, desk
 * clothes, bullet comments, and the library's group chat in the right drawer.
 */
@ContentView(R.layout.activity_library_room)
public class LibraryRoomActivity extends AbsBaseActivity {
    /**
     * These are placeholder slots shown before the server answers. With 5 grid columns, 40 seats
     * make 8 rows.
     */
    private static final int SEAT_NUM = 40;
    /**
     * Request code for the clothes screen, checked in onActivityResult.
     */
    private static final int REQUEST_CLOTHES = 1;

    @ViewInject(R.id.title)
    private TextView mTitleTv;
    @ViewInject(R.id.person_num)
    private TextView mPersonNumTv;
    @ViewInject(R.id.recycler_view)
    private RecyclerView mRecyclerView;
    @ViewInject(R.id.dm_view)
    private DMTextureView mDMView;
    @ViewInject(R.id.right_drawer)
    private MyRightDrawerLayout mRightDrawer;

    private String mCity;
    private int mCityId;
    private int mPersonNum;
    private SeatGridViewAdapter mAdapter;
    /**
     * Given is the rest allowance at init and Left shrinks as rest is used. Their difference is
     * the rest used, which is sent on leave.
     */
    private long mStudyLeftTimeInMills, mRestLeftTimeInMills, mRestGivenTimeInMills;
    private String mRestLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        mCity = getIntent().getStringExtra("com.studyspace.extra.STRING");
        // This is -1 when the extra is missing, and it is passed on as the room id unchanged.
        mCityId = getIntent().getIntExtra("com.studyspace.extra.INT", -1);
        CommUtil.setTypeface(mTitleTv, mCity);

        List<SeatVo> seats = new ArrayList<>();
        for (int i = 0; i < SEAT_NUM; i++) {
            seats.add(new SeatVo());
        }
        mAdapter = new SeatGridViewAdapter(this, mCity, mCityId, seats);
        RecyclerViewController.get().initGridView(this, mRecyclerView, 5);
        mRecyclerView.setAdapter(mAdapter);

        BroadcastListener.get().setOnBulletBroadcastListener(new BroadcastListener.AbsOnBroadcastListener() {
            @Override
            public void onBroadcast(String msg) {
                // The broadcast callback posts to MainThreadHandler, so the bullet is drawn on the
                // main thread.
                MainThreadHandler.post(() -> ChatController.get().bulletMsg(mDMView, msg));
            }
        });
        RestClockListener.get().setOnFocusRestClockListener(new RestClockListener.OnRestClockListener() {
            @Override
            public void onRestConsume(long restUsedInMills) {
                // The value is clamped at 0 so the remaining rest never goes negative. For
                // example, 5 minutes left minus 7 minutes used gives 0.
                mRestLeftTimeInMills = Math.max(0, mRestLeftTimeInMills - restUsedInMills);
            }

            @Override
            public void onRestFinish() {
                mRestLeftTimeInMills = 0;
            }
        });

        // commitNow, not commit, so the fragment is attached before onPostCreate fires the
        // room-init trigger.
        getSupportFragmentManager().beginTransaction().add(R.id.muc_container, new MucFragment()).commitNow();
        RoomController.get().beMemberAndJoin(mCityId);

        ThreadPool.execute(() -> {
            List<SeatVo> seated = HttpManager.get().getLibSeatInfo(mCity);
            MainThreadHandler.post(() -> {
                mAdapter.initSeated(seated);
                // Setting the count from the list size overwrites any increase or decrease that
                // ran before this post.
                mPersonNum = seated.size();
                refreshPersonNum();
            });
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The group chat fragment has its view now and waits for the room.
        LibRoomInitListener.get().triggerOnLibRoomInitListener(mCity, mCityId);
    }

    /**
     * Public, so other code can move the shown count by one seat without reloading.
     */
    public void increasePersonNum() {
        mPersonNum++;
        refreshPersonNum();
    }

    public void decreasePersonNum() {
        mPersonNum--;
        refreshPersonNum();
    }

    /**
     * Both rest fields get the same value, so the used rest (given minus left) starts at 0.
     */
    public void initStudyAndRestLeftTime(long studyLeftTimeInMills, String restLabel, long restLeftTimeInMills) {
        mStudyLeftTimeInMills = studyLeftTimeInMills;
        mRestLabel = restLabel;
        mRestGivenTimeInMills = mRestLeftTimeInMills = restLeftTimeInMills;
    }

    private void refreshPersonNum() {
        mPersonNumTv.setText(mPersonNum + "人在自习");
    }

    @Event({R.id.back, R.id.focus, R.id.leave, R.id.clothes, R.id.bullet, R.id.group_chat})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.focus:
                if (!mAdapter.isMeSeated()) {
                    ToastUtil.makeMyToast("先选个座位吧~");
                    return;
                }
                // The focus screen gets the current rest label, the remaining rest and the
                // remaining study time. The rest value includes any use reported so far.
                Intent intent = new Intent(this, StudyFocusActivity.class);
                intent.putExtra("com.studyspace.extra.STRING", mRestLabel);
                intent.putExtra("com.studyspace.extra.LONG", mRestLeftTimeInMills);
                intent.putExtra("com.studyspace.extra.LONG2", mStudyLeftTimeInMills);
                startActivity(intent);
                break;
            case R.id.leave:
                // The exit request blocks, so it runs on the pool and the screen closes only after
                // it returns. For example, 30 minutes given and 10 left sends 20 minutes used.
                ThreadPool.execute(() -> {
                    // 离座时带上已用的休息时间
                    RoomController.get().checkNormalSeatExit(mRestGivenTimeInMills - mRestLeftTimeInMills);
                    MainThreadHandler.post(this::finish);
                });
                break;
            case R.id.clothes:
                startActivityForResult(new Intent(this, StudyShapeSetActivity.class), REQUEST_CLOTHES);
                break;
            case R.id.bullet:
                new BulletInputDlg(this).show();
                break;
            case R.id.group_chat:
                mRightDrawer.isOpen();
                mRightDrawer.open();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The clothes code comes back as a String; -1 (an Integer) means none was chosen.
        if (requestCode == REQUEST_CLOTHES && resultCode == RESULT_OK
                && data.getSerializableExtra("com.studyspace.extra.STRING") instanceof String) {
            mAdapter.refreshMyClothesAndNotify(data.getStringExtra("com.studyspace.extra.STRING"));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Bullets run only while this screen is in front: they start on resume, pause on pause and
        // are destroyed with the activity.
        ChatController.get().bulletStart();
    }

    @Override
    protected void onPause() {
        ChatController.get().bulletPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        ChatController.get().bulletDestroy();
        // Clearing the shared listeners stops them calling into this destroyed activity's views
        // and adapter.
        BroadcastListener.get().setOnBulletBroadcastListener(null);
        BroadcastListener.get().setOnLibSeatCreateAndLeaveListener(null, null);
        super.onDestroy();
    }
}
