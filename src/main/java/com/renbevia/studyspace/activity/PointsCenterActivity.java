/*
 * Shows the user's points total, a paged list of point records and an optional reward-video
 * button. On create, one background task fetches the total and page 0 together and posts both to
 * the main thread. A second task reads the "show_ad" setting to decide whether the button is
 * visible. Pulling up loads further pages into the same adapter, and mPageIndex tracks the last
 * page requested.
 */
package com.renbevia.studyspace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renbevia.studyspace.R;
import com.renbevia.studyspace.adapter.PointsRecordListAdapter;
import com.renbevia.studyspace.async.MainThreadHandler;
import com.renbevia.studyspace.async.ThreadPool;
import com.renbevia.studyspace.controller.RecyclerViewController;
import com.renbevia.studyspace.dlg.LoadingDlg;
import com.renbevia.studyspace.manager.ADManager;
import com.renbevia.studyspace.manager.HttpManager;
import com.renbevia.studyspace.util.CommUtil;
import com.renbevia.studyspace.util.ToastUtil;
import com.renbevia.studyspace.view.SwipeRefreshLayout;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_points_center)
public class PointsCenterActivity extends AbsBaseActivity {

    /**
     * Number of records requested per page, both for the first load and for each later load-more.
     */
    private static final int PAGE_SIZE = 30;

    @ViewInject(R.id.title)
    private TextView mTitleTv;
    @ViewInject(R.id.recycler_view)
    private RecyclerView mRecyclerView;
    @ViewInject(R.id.refresh_layout)
    private SwipeRefreshLayout mRefreshLayout;
    @ViewInject(R.id.empty_view)
    private View mEmptyView;
    @ViewInject(R.id.reward_video_ad)
    private View mRewardVideoADView;
    @ViewInject(R.id.points)
    private TextView mPointsTv;

    private PointsRecordListAdapter mAdapter;
    /**
     * Index of the last page fetched. It starts at 0 for the first page, so the first load-more
     * asks for page 1.
     */
    private int mPageIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);

        CommUtil.setTypeface(mTitleTv);

        RecyclerViewController.get().initLinearView(this, mRecyclerView);

        // The dialog stays up until the first-page result is handled, and both branches below
        // dismiss it.
        final LoadingDlg dlg = new LoadingDlg(this, "加载中...");
        dlg.show();
        ThreadPool.execute(() -> {
            final int pointsNum = HttpManager.get().getPointsNum();
            final List items = HttpManager.get().getPointsList(0, PAGE_SIZE);
            MainThreadHandler.post(() -> {
                // The total is shown even when the record list turns out empty.
                mPointsTv.setText("" + pointsNum);
                if (items == null || items.size() == 0) {
                    MainThreadHandler.post(() -> mEmptyView.setVisibility(View.VISIBLE));
                    dlg.dismiss();
                    return;
                }
                // mAdapter is created only here, or in onLoadMore when the first page was empty.
                // It stays null until some records arrive.
                mAdapter = new PointsRecordListAdapter(mContext, items);
                mRecyclerView.setAdapter(mAdapter);
                dlg.dismiss();
            });
        });

        mRefreshLayout.addHeaderAndFooterView(null, "加载中...");
        mRefreshLayout.setOnPullPushListener(new SwipeRefreshLayout.AbsPullPushListener() {
            @Override
            public void onRefresh() {
                // Pulling down only clears the refresh indicator and does not reload anything.
                mRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onLoadMore() {
                ThreadPool.execute(() -> {
                    // The index is incremented before the request, so each pull asks for the next
                    // page.
                    final List list = HttpManager.get().getPointsList(++mPageIndex, PAGE_SIZE);
                    MainThreadHandler.post(() -> {
                        if (list == null || list.size() == 0) {
                            ToastUtil.makeMyToast("已经没有更多记录了哦~");
                            // Rolling the index back after an empty result makes the next pull
                            // retry the same page. For example, an empty page 2 leaves mPageIndex
                            // at 1, so the next pull asks for page 2 again.
                            mPageIndex--;
                        } else if (mAdapter == null) {
                            // The first page was empty, so these records start the list.
                            mAdapter = new PointsRecordListAdapter(mContext, list);
                            mRecyclerView.setAdapter(mAdapter);
                        } else {
                            mAdapter.loadMoreItems(list);
                        }
                        // The loading footer is cleared on every outcome, including the empty
                        // case.
                        mRefreshLayout.setLoadMore(false);
                    });
                });
            }
        });

        ThreadPool.execute(() -> {
            final String showAd = HttpManager.get().getConstValue("show_ad");
            MainThreadHandler.post(() -> {
                // Calling equals on the literal means a null value does not throw. Any value other
                // than exactly "T", null included, hides the button.
                if ("T".equals(showAd)) {
                    mRewardVideoADView.setVisibility(View.VISIBLE);
                } else {
                    mRewardVideoADView.setVisibility(View.GONE);
                }
            });
        });
    }

    @Event({R.id.back, R.id.logic, R.id.reward_video_ad})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.logic:
                startActivity(new Intent(this, PointsLogicActivity.class));
                break;
            case R.id.reward_video_ad:
                ADManager.get().showRewardAD(this);
                break;
        }
    }
}
