/*
 * Shows one user's latest zone posts in pages of PAGE_SIZE: the viewer's own when no user ID
 * arrives in the intent, or another user's otherwise, with the publish button hidden and the title
 * built from that user's fetched nickname. Page 0 loads on create behind a loading dialog,
 * pull-to-refresh reloads page 0 into a new adapter, and load-more fetches the next page and
 * appends it to the current adapter. Publishing opens ZonePubActivity through a result launcher,
 * and a true refresh flag in its result reloads page 0. Every request runs on ThreadPool and every
 * view change is posted through MainThreadHandler, with mPageIndex tracking the last page shown.
 */
package com.renbevia.studyspace.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.recyclerview.widget.RecyclerView;

import com.renbevia.studyspace.R;
import com.renbevia.studyspace.adapter.ZoneListAdapter;
import com.renbevia.studyspace.async.MainThreadHandler;
import com.renbevia.studyspace.async.ThreadPool;
import com.renbevia.studyspace.controller.RecyclerViewController;
import com.renbevia.studyspace.dlg.LoadingDlg;
import com.renbevia.studyspace.manager.HttpManager;
import com.renbevia.studyspace.svo.UserBriefVo;
import com.renbevia.studyspace.task.CacheTask;
import com.renbevia.studyspace.util.CommUtil;
import com.renbevia.studyspace.util.ToastUtil;
import com.renbevia.studyspace.view.SwipeRefreshLayout;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_zone_person)
public class ZonePersonActivity extends AbsBaseActivity {

    /**
     * Passed as the page size to every getPersonLatestZoneList call; the second argument is the
     * page index.
     */
    private static final int PAGE_SIZE = 20;

    @ViewInject(R.id.title) private TextView mTitleTv;
    @ViewInject(R.id.pub) private Button mPubBtn;
    @ViewInject(R.id.empty_view) private View mEmptyView;
    @ViewInject(R.id.recycler_view) private RecyclerView mRecyclerView;
    @ViewInject(R.id.refresh_layout) private SwipeRefreshLayout mRefreshLayout;

    /**
     * User whose posts are listed; the intent default of -1 means no ID was passed, and it is then
     * replaced by the viewer's own ID.
     */
    private int mUID;
    /**
     * Index of the last page appended. Refresh and the publish reload set it back to 0, and
     * load-more pre-increments it before requesting.
     */
    private int mPageIndex;
    /**
     * Replaced wholesale on each reload of page 0; load-more appends to whichever adapter is
     * current.
     */
    private ZoneListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any @ViewInject field is read, since those fields stay null until
        // injection.
        x.view().inject(this);

        mUID = getIntent().getIntExtra("com.studyspace.extra.INT", -1);
        if (mUID == -1) {
            mUID = CacheTask.getMyUID();
        }

        // Only on the viewer's own page do the publish button and the fixed title remain.
        if (CacheTask.getMyUID().equals(mUID)) {
            CommUtil.setTypeface(mTitleTv, "我的自习圈");
        } else {
            mPubBtn.setVisibility(View.GONE);

            // The nickname is fetched off the main thread, and the title is then set by posting
            // back to it.
            ThreadPool.execute(() -> {
                UserBriefVo user = HttpManager.get().getBriefUser(mUID);
                MainThreadHandler.post(() -> CommUtil.setTypeface(mTitleTv, user.getNick() + "的自习圈"));
            });
        }

        RecyclerViewController.get().initLinearView(this, mRecyclerView);
        RecyclerViewController.get().initLinearViewDivider(this, mRecyclerView);

        LoadingDlg loadingDlg = new LoadingDlg(this, "加载中...");
        loadingDlg.show();
        // First page request; an empty or null reply shows the empty view and leaves the list
        // without an adapter.
        ThreadPool.execute(() -> {
            List list = HttpManager.get().getPersonLatestZoneList(mUID, 0, PAGE_SIZE);
            if (list == null || list.size() == 0) {
                loadingDlg.dismiss();
                MainThreadHandler.post(() -> mEmptyView.setVisibility(View.VISIBLE));
                return;
            }
            MainThreadHandler.post(() -> {
                // The last argument tells the adapter whether the viewer owns the listed posts.
                mAdapter = new ZoneListAdapter(mContext, list, true, CacheTask.getMyUID().equals(mUID));
                mRecyclerView.setAdapter(mAdapter);
                loadingDlg.dismiss();
            });
        });

        mRefreshLayout.addHeaderAndFooterView("刷新中...", "加载中...");
        mRefreshLayout.setOnPullPushListener(new SwipeRefreshLayout.AbsPullPushListener() {
            @Override
            public void onRefresh() {
                ThreadPool.execute(() -> {
                    List list = HttpManager.get().getPersonLatestZoneList(mUID, 0, PAGE_SIZE);
                    if (list == null || list.size() == 0) {
                        // An empty refresh resets the index but keeps the adapter already shown.
                        mPageIndex = 0;
                        MainThreadHandler.post(() -> {
                            mRefreshLayout.setRefreshing(false);
                        });
                        return;
                    }
                    MainThreadHandler.post(() -> {
                        mAdapter = new ZoneListAdapter(mContext, list, true, CacheTask.getMyUID().equals(mUID));
                        mRecyclerView.setAdapter(mAdapter);
                        mPageIndex = 0;
                        mRefreshLayout.setRefreshing(false);
                    });
                });
            }

            @Override
            public void onLoadMore() {
                ThreadPool.execute(() -> {
                    // Pre-increment example: with mPageIndex at 2 this requests page 3, and if
                    // page 3 is empty the decrement below returns it to 2, so the next pull asks
                    // for page 3 again.
                    List list = HttpManager.get()
                            .getPersonLatestZoneList(mUID, ++mPageIndex, PAGE_SIZE);
                    MainThreadHandler.post(() -> {
                        if (list == null || list.size() == 0) {
                            ToastUtil.makeMyToast("已经没有更多动态了哦~");
                            --mPageIndex;
                        } else {
                            mAdapter.loadMoreItems(list);
                        }
                        // Ends the footer's loading state whether or not anything was appended.
                        mRefreshLayout.setLoadMore(false);
                    });
                });
            }
        });
    }

    /**
     * The Boolean input is ignored by createIntent; the result is the REFRESH extra, or false when
     * the publisher returned no intent.
     */
    private ActivityResultLauncher mActResLauncher = registerForActivityResult(new ActivityResultContract<Boolean, Boolean>() {
        @Override
        public Intent createIntent(Context context, Boolean bool) {
            return new Intent(mContext, ZonePubActivity.class);
        }

        @Override
        public Boolean parseResult(int resultCode, Intent intent) {
            if (intent == null) {
                return false;
            } else {
                return intent.getBooleanExtra("com.studyspace.extra.REFRESH", false);
            }
        }
    }, refresh -> {
        // Only a true flag reloads page 0, behind a dialog, replacing the adapter and resetting
        // the page index.
        if (refresh) {
            LoadingDlg loadingDlg = new LoadingDlg(ZonePersonActivity.this, "刷新中...");
            loadingDlg.show();
            ThreadPool.execute(() -> {
                List list = HttpManager.get().getPersonLatestZoneList(mUID, 0, PAGE_SIZE);
                MainThreadHandler.post(() -> {
                    mAdapter = new ZoneListAdapter(mContext, list, true, CacheTask.getMyUID().equals(mUID));
                    mRecyclerView.setAdapter(mAdapter);
                    mPageIndex = 0;
                    loadingDlg.dismiss();
                });
            });
        }
    });

    @Event(value = {R.id.back, R.id.pub})
    private void onClick(View v){
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.pub:
                // The true argument only satisfies the contract's input type.
                mActResLauncher.launch(true);
                break;
            default:
                break;
        }
    }

}
