/*
 * Shows the notice list in a RecyclerView, one page at a time. The first page loads when the view
 * is created. Pull-to-refresh rebuilds the list from page 0, and push-to-load-more appends the
 * next page. Each request runs on ThreadPool, and its result is applied on the main thread through
 * MainThreadHandler. A notice broadcast reloads page 0, sends false to NoticeReadListener and
 * posts a notification for the newest notice.
 */
package com.renbevia.studyspace.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.renbevia.studyspace.R;
import com.renbevia.studyspace.adapter.NoticeListAdapter;
import com.renbevia.studyspace.async.MainThreadHandler;
import com.renbevia.studyspace.async.ThreadPool;
import com.renbevia.studyspace.controller.RecyclerViewController;
import com.renbevia.studyspace.listener.BroadcastListener;
import com.renbevia.studyspace.listener.NoticeReadListener;
import com.renbevia.studyspace.manager.HttpManager;
import com.renbevia.studyspace.svo.NoticeVo;
import com.renbevia.studyspace.util.NotifyUtil;
import com.renbevia.studyspace.util.ToastUtil;
import com.renbevia.studyspace.view.SwipeRefreshLayout;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 用户动态fragment
 */
public class NoticeFragment extends Fragment {
    /**
     * Number of notices asked for per request. The first load, refresh and load-more all pass it.
     */
    public static final int PAGE_SIZE = 20;


    @ViewInject(R.id.refresh_layout)
    private SwipeRefreshLayout mRefreshLayout;
    @ViewInject(R.id.recycler_view)
    private RecyclerView mRecyclerView;
    private NoticeListAdapter mAdapter;
    /**
     * Index of the last page shown. It is set to 0 whenever the list is rebuilt from page 0, and
     * raised by one for each load-more. It is lowered again when that page comes back null or
     * empty.
     */
    private int mPageIndex;

    public NoticeFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_notice, container, false);
        // Binds the @ViewInject fields to views in the inflated layout. It must run before
        // onViewCreated uses mRefreshLayout or mRecyclerView.
        x.view().inject(this, view);
        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //设置为线性layout
        RecyclerViewController.get().initLinearView(getActivity(), mRecyclerView);
        //初始化数据
        initData(false);
        //设置接收到新通告的处理
        BroadcastListener.get().setOnNoticeBroadcastListener(new BroadcastListener.AbsOnBroadcastListener() {
            @Override
            public void onBroadcast(String msg) {
                // Rebuilds the list from page 0 and, through the true argument, marks notices as
                // not all read.
                initData(true);
                ThreadPool.execute(() -> {
                    // Asks for a single item on page 0, used as the newest notice for the system
                    // notification. A null or empty result posts nothing.
                    List<NoticeVo> noticeVoList = HttpManager.get().getNoticeList(0, 1);
                    if (noticeVoList == null || noticeVoList.size() <= 0) return;
                    NoticeVo nVo = noticeVoList.get(0);
                    NotifyUtil.notifyNormalNoticeIconMsg(nVo.getImgUri(), "通知消息", nVo.getMsg(), null, null);
                });
            }
        });


        //刷新完成前显示的内容
        mRefreshLayout.addHeaderAndFooterView("刷新中...", "加载中...");
        //设置监听器
        mRefreshLayout.setOnPullPushListener(new SwipeRefreshLayout.AbsPullPushListener() {

            @Override
            public void onRefresh() {
                ThreadPool.execute(() -> {
                    List<NoticeVo> noticeVoList = HttpManager.get().getNoticeList(0, PAGE_SIZE);
                    // A failed request keeps the list as it is and ends the refresh.
                    if (noticeVoList == null) {
                        MainThreadHandler.post(() -> mRefreshLayout.setRefreshing(false));
                        return;
                    }
                    MainThreadHandler.post(() -> {
                        // A new adapter replaces the old one, so any pages added by load-more are
                        // dropped, which is why mPageIndex goes back to 0.
                        mAdapter = new NoticeListAdapter(getActivity(), noticeVoList);
                        mRecyclerView.setAdapter(mAdapter);
                        mPageIndex = 0;
                        mRefreshLayout.setRefreshing(false);
                    });
                });
            }

            @Override
            public void onLoadMore() {
                ThreadPool.execute(() -> {
                    // The index is raised on the worker thread before the request is made. For
                    // example, after a refresh it is 0, so this asks for page 1.
                    List<NoticeVo> noticeVoList = HttpManager.get().getNoticeList(++mPageIndex, PAGE_SIZE);
                    MainThreadHandler.post(() -> {
                        // Null (failed request) and empty are both treated as no more items. The
                        // decrement undoes the earlier increment, so the next load-more asks for
                        // the same page again.
                        if (noticeVoList == null || noticeVoList.size() == 0) {
                            ToastUtil.makeMyToast("已经没有更多动态了哦~");
                            mPageIndex--;
                        } else {
                            mAdapter.loadMoreItems(noticeVoList);
                        }
                        // Ends the load-more state in every case, including when nothing was
                        // added.
                        mRefreshLayout.setLoadMore(false);
                    });
                });
            }
        });

    }

    /**
     * 初始化数据
     *
     * @param notifyRead 是否要将所有动态通知标记为已读
     */
    private void initData(Boolean notifyRead) {
        // Unlike onRefresh, a null result leaves the list as it is and posts nothing to the main
        // thread.
        ThreadPool.execute(() -> {
            List<NoticeVo> noticeVoList = HttpManager.get().getNoticeList(0, PAGE_SIZE);
            if (noticeVoList == null) return;
            MainThreadHandler.post(() -> {
                // Same rebuild as a refresh: a new adapter over page 0, with the page index reset.
                mAdapter = new NoticeListAdapter(getActivity(), noticeVoList);
                mRecyclerView.setAdapter(mAdapter);
                mPageIndex = 0;
            });
        });

        //标记通知为已读
        if (notifyRead != null && notifyRead) {
            // Passing false tells the listener not all notices are read. A null or false
            // notifyRead skips this. It runs right after the reload is scheduled, not after it
            // finishes.
            NoticeReadListener.get().triggerOnNoticeReadListener(false);
        }
    }

}
