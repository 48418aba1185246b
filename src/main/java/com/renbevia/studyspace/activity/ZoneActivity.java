/*
 * Shows the latest zone posts in a paged list with pull-to-refresh and load-more. initUI loads
 * page 0 of PAGE_SIZE items on a pool thread and installs a new ZoneListAdapter on the main
 * thread. A refresh builds a fresh adapter from page 0 and resets mPageIndex. Load-more fetches
 * the next page and appends it to the current adapter. Coming back from ZonePubActivity with the
 * REFRESH extra set to true reloads page 0 in the same way as a refresh.
 */
package com.renbevia.studyspace.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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
import com.renbevia.studyspace.util.CommUtil;
import com.renbevia.studyspace.util.ToastUtil;
import com.renbevia.studyspace.view.SwipeRefreshLayout;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_zone)
public class ZoneActivity extends AbsBaseActivity {

    /**
     * Number of items requested per page. Every request pairs it with a page index that starts at
     * 0.
     */
    private static final int PAGE_SIZE = 20;

    // UI
    @ViewInject(R.id.title)
    private TextView mTitleTv;
    @ViewInject(R.id.refresh_layout)
    private SwipeRefreshLayout mRefreshLayout;
    @ViewInject(R.id.recycler_view)
    private RecyclerView mRecyclerView;

    // ui
    private ZoneListAdapter mAdapter;

    // data
    private int mPageIndex;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);

        initUI();
    }

    @Event(value = {
            R.id.back,
            R.id.pub,
            R.id.mine
    })
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.pub:
                // createIntent ignores the launch argument; only the result decides whether the
                // list reloads.
                mActResLauncher.launch(true);
                break;
            case R.id.mine:
                Intent intent = new Intent(this, ZonePersonActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Registered in a field initializer, so registration happens while the activity is
     * constructed, before it starts, as the Activity Result API requires.
     */
    private ActivityResultLauncher mActResLauncher = registerForActivityResult(new ActivityResultContract<Boolean, Boolean>() {
        @Override
        public Intent createIntent(Context context, Boolean input) {
            return new Intent(ZoneActivity.this, ZonePubActivity.class);
        }

        @Override
        public Boolean parseResult(final int resultCode, final Intent intent) {
            // A missing Intent or a missing REFRESH extra both give false, so the list is not
            // reloaded.
            if (intent == null)
                return false;
            return intent.getBooleanExtra("com.studyspace.extra.REFRESH", false);
        }
    }, refresh -> {
        // Only a true result reloads. Null or false returns at once, without showing the dialog.
        if (refresh == null || !refresh) return;

        LoadingDlg dlg = new LoadingDlg(this, "刷新中...");
        dlg.show();
        ThreadPool.execute(() -> {
            // refresh data from server
            List list = HttpManager.get().getLatestZoneList(0, PAGE_SIZE);

            MainThreadHandler.post(() -> {
                // A new adapter drops any pages appended earlier, so the page index goes back to 0
                // together with it.
                mAdapter = new ZoneListAdapter(this, list, false, false);
                mRecyclerView.setAdapter(mAdapter);
                mPageIndex = 0;
                dlg.dismiss();
            });

        });
    });// end result launcher


    private void initUI() {
        CommUtil.setTypeface(mTitleTv);
        RecyclerViewController.get().initLinearView(this,mRecyclerView);
        RecyclerViewController.get().initLinearViewDivider(this,mRecyclerView);

        // load
        LoadingDlg dlg = new LoadingDlg(this, "加载中...");
        dlg.show();
        ThreadPool.execute(() -> {
            List list = HttpManager.get().getLatestZoneList(0, PAGE_SIZE);
            // An empty or null first page leaves the recycler view without an adapter and just
            // closes the dialog.
            if(list==null||list.size()==0){
                dlg.dismiss();
                return;
            }

            MainThreadHandler.post(() -> {
                mAdapter = new ZoneListAdapter(this, list, false, false);
                mRecyclerView.setAdapter(mAdapter);

                dlg.dismiss();
            });// end uithread
        }); // end thread load

        // refresh and load
        mRefreshLayout.addHeaderAndFooterView("刷新中...", "加载中...");
        SwipeRefreshLayout.AbsPullPushListener pullPushListener = new SwipeRefreshLayout.AbsPullPushListener(){
            @Override
            public void onRefresh() {
                ThreadPool.execute(() -> {
                    // refresh data from server
                    List list = HttpManager.get().getLatestZoneList(0, PAGE_SIZE);

                    // An empty refresh keeps the items already shown but still resets the page
                    // index to 0.
                    if(list==null||list.size()==0){
                        mPageIndex = 0;

                        MainThreadHandler.post(() -> {
                            mRefreshLayout.setRefreshing(false);
                        });
                        return;
                    }

                    MainThreadHandler.post(() -> {
                        mAdapter = new ZoneListAdapter(ZoneActivity.this, list, false, false);
                        mRecyclerView.setAdapter(mAdapter);
                        mPageIndex = 0;
                        mRefreshLayout.setRefreshing(false);
                    });
                });
            }//end onrefresh

            @Override
            public void onLoadMore() {
                // The index is advanced before the request and rolled back when the page comes
                // back empty. For example, at index 2 it asks for page 3, gets nothing and returns
                // to 2.
                ThreadPool.execute(() -> {
                    // get next page data
                    mPageIndex++;
                    List list = HttpManager.get().getLatestZoneList(mPageIndex, PAGE_SIZE);

                    MainThreadHandler.post(() -> {
                        if (list == null || list.size() == 0) {
                            ToastUtil.makeMyToast("已经没有更多动态了哦~");
                            mPageIndex--;
                        } else {
                            // append items to the current adapter
                            mAdapter.loadMoreItems(list);
                        }

                        // Ends the load-more state whether or not new items arrived.
                        mRefreshLayout.setLoadMore(false);
                    }); // end sub ui thread

                });//end thread
            }//end onloadmore
        };//end pullpushlistener

        // Attached last, after the header and footer views exist.
        mRefreshLayout.setOnPullPushListener(pullPushListener);

    }
}
