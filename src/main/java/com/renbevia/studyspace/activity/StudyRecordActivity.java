/*
 * Shows seat records for one user, ten days at a time, loaded newest first. The UID extra picks
 * the user, and -1 means the current user. When the screen is opened from the ranking screen for
 * someone else, the info button replaces the ranking button. Two pool tasks start in onCreate: one
 * colors the figure and sets the title from the user and clothes data, and the other loads the
 * newest ten days. Each day window is regrouped by StudyRecordController.getLogicLists before it
 * reaches StudyRecordListAdapter. Pull-to-refresh reloads the newest window, and load-more steps
 * mPageIndex back one window at a time.
 */
package com.renbevia.studyspace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renbevia.studyspace.R;
import com.renbevia.studyspace.adapter.StudyRecordListAdapter;
import com.renbevia.studyspace.async.MainThreadHandler;
import com.renbevia.studyspace.async.ThreadPool;
import com.renbevia.studyspace.controller.RecyclerViewController;
import com.renbevia.studyspace.controller.StudyImageController;
import com.renbevia.studyspace.controller.StudyRecordController;
import com.renbevia.studyspace.dlg.LoadingDlg;
import com.renbevia.studyspace.manager.HttpManager;
import com.renbevia.studyspace.svo.ClothesVo;
import com.renbevia.studyspace.svo.SeatRecordVo;
import com.renbevia.studyspace.svo.UserVo;
import com.renbevia.studyspace.task.CacheTask;
import com.renbevia.studyspace.util.CommUtil;
import com.renbevia.studyspace.util.DateUtil;
import com.renbevia.studyspace.util.ToastUtil;
import com.renbevia.studyspace.view.SwipeRefreshLayout;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 自习记录
 */
@ContentView(R.layout.activity_study_record)
public class StudyRecordActivity extends AbsBaseActivity {

    /**
     * Each fetch covers this many consecutive days, so pages never overlap.
     */
    private static final int DATE_INTERVAL = 10; //日期间隔

    @ViewInject(R.id.title)
    private TextView mTitleTv;

    @ViewInject(R.id.person)
    private ImageView mPersonIv;

    @ViewInject(R.id.ranking)
    private Button mRankingBtn;

    @ViewInject(R.id.info)
    private Button mInfoBtn;

    @ViewInject(R.id.recycler_view)
    private RecyclerView mRecyclerView;

    @ViewInject(R.id.refresh_layout)
    private SwipeRefreshLayout mRefreshLayout;

    @ViewInject(R.id.empty_view)
    private TextView mEmptyViewTv;

    /**
     * The user whose records are shown. It stays -1 only until it is defaulted below.
     */
    private int mUID;
    private StudyRecordListAdapter mAdapter;
    /**
     * Count of older windows loaded beyond the newest one. It is 0 when only the latest ten days
     * are shown.
     */
    private int mPageIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);

        mUID = getIntent().getIntExtra("com.studyspace.extra.INT", -1);
        // Checked before the -1 default is replaced, so the raw extra is what gets compared with
        // the cached UID.
        if (getIntent().getBooleanExtra("com.studyspace.extra.IS_FROM_ACT_RANKING", false) && !CacheTask.getMyUID().equals(mUID)) { // 从ranking界面跳转过来的
            // 不是我个人
            mInfoBtn.setVisibility(View.VISIBLE);
            mRankingBtn.setVisibility(View.GONE);
        }

        // With no INT extra, the screen shows the current user's own records.
        if (-1 == mUID) { // 默认设置
            mUID = CacheTask.getMyUID();
        }

        ThreadPool.execute(() -> {
            ClothesVo clothesVo = HttpManager.get().getDeskClothes(mUID);
            // The current user comes from the cache, and anyone else is fetched from the server.
            UserVo vo = CacheTask.getMyUID().equals(mUID) ? CacheTask.getMyUser() : HttpManager.get().getUser(mUID);
            MainThreadHandler.post(() -> {
                // A failed fetch of the user leaves the figure and title as they are.
                if (vo == null) {
                    return;
                }
                // A gender of "M" selects the male figure, and missing clothes data passes null
                // for the color.
                StudyImageController.get().setClothesColor(mPersonIv, "M".equals(vo.getGender()), clothesVo == null ? null : clothesVo.getClothes());

                if (CacheTask.getMyUID().equals(mUID)) {
                    CommUtil.setTypeface(mTitleTv, "我的自习记录");
                } else {
                    CommUtil.setTypeface(mTitleTv, vo.getNick() + "的自习记录");
                }
            });
        });

        RecyclerViewController.get().initLinearView(this, mRecyclerView);
        RecyclerViewController.get().initLinearViewDivider(this, mRecyclerView);
        // Covers only the first load, and both outcomes of that load dismiss it.
        LoadingDlg dlg = new LoadingDlg(this, null);
        dlg.show();

        ThreadPool.execute(() -> {
            // Offsets -9 through 0 form the newest ten-day window.
            List<SeatRecordVo> list = HttpManager.get().getSeatRecordList(mUID, DateUtil.getDateByOffset(-(DATE_INTERVAL - 1)), DateUtil.getDateByOffset(0));
            // With no records the empty view shows and mAdapter stays null. The onLoadMore branch
            // later relies on that null.
            if (list == null || list.size() == 0) {
                MainThreadHandler.post(() -> mEmptyViewTv.setVisibility(View.VISIBLE));
                dlg.dismiss();
                return;
            }

            // The flat list is turned into a list of lists, which is the shape the adapter takes.
            List<List<SeatRecordVo>> lists = StudyRecordController.get().getLogicLists(list);
            MainThreadHandler.post(() -> {
                mEmptyViewTv.setVisibility(View.GONE);
                mAdapter = new StudyRecordListAdapter(mContext, lists);
                mRecyclerView.setAdapter(mAdapter);
                dlg.dismiss();
            });
        });

        mRefreshLayout.addHeaderAndFooterView("刷新中...", "加载中...");
        mRefreshLayout.setOnPullPushListener(new SwipeRefreshLayout.AbsPullPushListener() {
            @Override
            public void onRefresh() {
                ThreadPool.execute(() -> {
                    // Same window as the first load. On success a new adapter replaces the old one
                    // instead of merging into it.
                    List<SeatRecordVo> list = HttpManager.get().getSeatRecordList(mUID, DateUtil.getDateByOffset(-(DATE_INTERVAL - 1)), DateUtil.getDateByOffset(0));
                    if (list == null || list.size() == 0) {
                        MainThreadHandler.post(() -> mRefreshLayout.setRefreshing(false));
                        // The index resets even when nothing came back, but the previous adapter
                        // stays, so the list is not cleared.
                        mPageIndex = 0;
                        return;
                    }

                    List<List<SeatRecordVo>> lists = StudyRecordController.get().getLogicLists(list);
                    MainThreadHandler.post(() -> {
                        mAdapter = new StudyRecordListAdapter(mContext, lists);
                        mRecyclerView.setAdapter(mAdapter);
                        mPageIndex = 0;
                        mRefreshLayout.setRefreshing(false);
                    });
                });
            }

            @Override
            public void onLoadMore() {
                ThreadPool.execute(() -> {
                    // Incremented before the query, so page 1 asks for offsets -19 to -10 and page
                    // 2 for -29 to -20.
                    mPageIndex++;
                    List<SeatRecordVo> list = HttpManager.get().getSeatRecordList(mUID, DateUtil.getDateByOffset(-DATE_INTERVAL * (mPageIndex + 1) + 1), DateUtil.getDateByOffset(-DATE_INTERVAL * mPageIndex));
                    MainThreadHandler.post(() -> {
                        if (list == null || list.size() == 0) { // 没有更多数据
                            ToastUtil.makeMyToast("已经没有更多记录了哦~");
                            // Undoes the increment, so the next load-more asks for the same empty
                            // window again.
                            --mPageIndex;
                        } else {
                            List<List<SeatRecordVo>> lists = StudyRecordController.get().getLogicLists(list);
                            // The newest window was empty, so this page becomes the first content
                            // of the list.
                            if (mAdapter == null) {
                                // The first ten days were empty, so these records start the list.
                                mAdapter = new StudyRecordListAdapter(mContext, lists);
                                mRecyclerView.setAdapter(mAdapter);
                            } else {
                                mAdapter.loadMoreItems(lists);
                            }
                        }
                        // Clears the load-more indicator whether or not records came back.
                        mRefreshLayout.setLoadMore(false);
                    });
                });
            }
        });
    }

    @Event({R.id.back, R.id.ranking, R.id.info})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;

            case R.id.ranking:
                startActivity(new Intent(this, RankingActivity.class));
                break;

            case R.id.info:
                Intent intent = new Intent(this, PersonInfoActivity.class);
                // Passes the displayed UID, which has already been defaulted from -1, to the
                // profile screen.
                intent.putExtra("com.studyspace.extra.INT", mUID);
                startActivity(intent);
                break;
        }
    }
}
