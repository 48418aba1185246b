/*
 * Lists the users who gave the current user a star. A worker thread fetches the starring user ids,
 * then their brief profiles in one batch, and posts an adapter to the main thread. If either fetch
 * returns null or an empty list, the empty view is shown instead. A loading dialog covers the
 * screen until one of these three outcomes dismisses it.
 */
package com.renbevia.studyspace.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renbevia.studyspace.R;
import com.renbevia.studyspace.adapter.RankStarInfoListAdapter;
import com.renbevia.studyspace.async.MainThreadHandler;
import com.renbevia.studyspace.async.ThreadPool;
import com.renbevia.studyspace.controller.RecyclerViewController;
import com.renbevia.studyspace.dlg.LoadingDlg;
import com.renbevia.studyspace.manager.HttpManager;
import com.renbevia.studyspace.util.CommUtil;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_rank_star_info)
public class RankStarInfoActivity extends AbsBaseActivity {

    @ViewInject(R.id.title_bar_title)
    private TextView mTitleTv;
    @ViewInject(R.id.recycler_view)
    private RecyclerView mRecyclerView;
    @ViewInject(R.id.empty_view)
    private View mEmptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        CommUtil.setTypeface(mTitleTv, "赞我的习友");
        RecyclerViewController.get().initLinearView(this, mRecyclerView);
        RecyclerViewController.get().initLinearViewDivider(this, mRecyclerView);
        // Shown before the worker starts; each of the worker's three exit paths dismisses it.
        LoadingDlg loadingDlg = new LoadingDlg(this, null);
        loadingDlg.show();

        ThreadPool.execute(() -> {
            List<Integer> briefUids = HttpManager.get().getRankStarPeople();
            if (briefUids == null || briefUids.size() == 0) {
                MainThreadHandler.post(() -> mEmptyView.setVisibility(View.VISIBLE));
                loadingDlg.dismiss();
                return;
            }
            // Reached only with at least one id, so the batch request never receives an empty
            // list.
            List briefUserList = HttpManager.get().getMultiBriefUsers(briefUids);
            if (briefUserList == null || briefUserList.size() == 0) {
                MainThreadHandler.post(() -> mEmptyView.setVisibility(View.VISIBLE));
                loadingDlg.dismiss();
                return;
            }

            MainThreadHandler.post(() -> {
                // Built on the main thread from the list the lambda captured on the worker.
                RankStarInfoListAdapter adapter = new RankStarInfoListAdapter(mContext, briefUserList);
                mRecyclerView.setAdapter(adapter);
                loadingDlg.dismiss();
            });
        });
    }

    @Event({R.id.title_bar_back})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_back:
                finish();
                break;
            default:
                break;
        }
    }

}
