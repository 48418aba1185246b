/*
 * Shows a paged list of cheer-up entries that is pulled from the server in pages of PAGE_SIZE.
 * Every fetch runs on ThreadPool, and adapter and view changes are posted back through
 * MainThreadHandler. The first load and pull-to-refresh both request index 0 and install a fresh
 * CheerUpListAdapter. Load-more asks for the next index and appends to the current adapter.
 * mAdapter and mPageIndex are shared by all three paths: refresh resets the index, and load-more
 * moves it forward or rolls it back.
 */
package com.renbevia.studyspace.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renbevia.studyspace.R;
import com.renbevia.studyspace.adapter.CheerUpListAdapter;
import com.renbevia.studyspace.async.MainThreadHandler;
import com.renbevia.studyspace.async.ThreadPool;
import com.renbevia.studyspace.controller.RecyclerViewController;
import com.renbevia.studyspace.listener.CheerupReadListener;
import com.renbevia.studyspace.manager.HttpManager;
import com.renbevia.studyspace.task.CacheTask;
import com.renbevia.studyspace.util.CommUtil;
import com.renbevia.studyspace.util.ToastUtil;
import com.renbevia.studyspace.view.SwipeRefreshLayout;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_cheer_up)
public class CheerUpActivity extends AbsBaseActivity {

	/**
	 * Item count sent with every request: the first load, refresh and each load-more.
	 */
	public static final int PAGE_SIZE = 20;

	@ViewInject(R.id.title_bar_title)
	private TextView mTitleTv;

	@ViewInject(R.id.recycler_view)
	private RecyclerView mRecyclerView;

	@ViewInject(R.id.refresh_layout)
	private SwipeRefreshLayout mRefreshLayout;

	/**
	 * Stays null until a non-null first page arrives, and each successful refresh replaces it, so
	 * load-more must handle null.
	 */
	private CheerUpListAdapter mAdapter;

	/**
	 * Index of the last page appended; 0 after the first load or a refresh.
	 */
	private int mPageIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		x.view().inject(this);

		boolean isMale = "M".equals(CacheTask.getMyUser().getGender());
		CommUtil.setTypeface(mTitleTv, CommUtil.turnUnicode("励志U+1F3CB学习方法U+1F44A"));
		RecyclerViewController.get().initLinearView(this, mRecyclerView);
		initData(false);

		mRefreshLayout.addHeaderAndFooterView("刷新中...", "加载中...");
		mRefreshLayout.setOnPullPushListener(new SwipeRefreshLayout.AbsPullPushListener() {
			@Override
			public void onRefresh() {
				// Refresh builds a new adapter from page 0 instead of clearing the old one. A null
				// result leaves the current list and paging as they are, and only ends the refresh.
				ThreadPool.execute(()-> {
					List voList = HttpManager.get().getCheerupList(0, PAGE_SIZE);
					if (voList == null) {
						MainThreadHandler.post(() -> mRefreshLayout.setRefreshing(false));
						return;
					}
					MainThreadHandler.post(() -> {
						mAdapter = new CheerUpListAdapter(CheerUpActivity.this.mContext, voList);
						mRecyclerView.setAdapter(mAdapter);
						mPageIndex = 0;
						mRefreshLayout.setRefreshing(false);
					});
				});
			}

			@Override
			public void onLoadMore() {
				ThreadPool.execute(()-> {
					// The index is raised before the request so the call asks for the next page.
					// From 0 it asks for index 1 with size 20.
					mPageIndex ++;
					List voList = HttpManager.get().getCheerupList(mPageIndex, PAGE_SIZE);
					MainThreadHandler.post(() -> {
						if (voList == null || voList.size() == 0) {
							ToastUtil.makeMyToast("已经没有更多动态了哦~");
							// An empty or null page undoes the increment, so index 1 goes back to
							// 0 and the next pull asks for index 1 again.
							mPageIndex --;
						} else if (mAdapter == null) {
							// The first load got nothing, so these items start the list.
							mAdapter = new CheerUpListAdapter(CheerUpActivity.this.mContext, voList);
							mRecyclerView.setAdapter(mAdapter);
						} else {
							mAdapter.loadMoreItems(voList);
						}
						// Runs in every branch, so the load-more indicator always closes.
						mRefreshLayout.setLoadMore(false);
					});
				});
			}
		});
	}

	@Event(value = R.id.title_bar_back)
	private void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_bar_back:
				finish();
				break;
		}
	}

	/**
	 * Loads page 0 and installs it as a new adapter. The Boolean flag may be null, which counts as
	 * false.
	 */
	private void initData(Boolean triggerCheerupReadListener) {
		ThreadPool.execute(()-> {
			List voList = HttpManager.get().getCheerupList(0, PAGE_SIZE);
			// A null result leaves mAdapter null and shows no message; a later load-more can then
			// start the list.
			if (voList == null) {
				return;
			}
			MainThreadHandler.post(() -> {
				mAdapter = new CheerUpListAdapter(CheerUpActivity.this.mContext, voList);
				mRecyclerView.setAdapter(mAdapter);
				mPageIndex = 0;
			});
		});

		// The trigger runs on the calling thread right after the fetch is queued, without waiting
		// for it.
		if (triggerCheerupReadListener != null && triggerCheerupReadListener) {
			CheerupReadListener.get().triggerOnCheerupReadListener(false);
		}
	}

}
