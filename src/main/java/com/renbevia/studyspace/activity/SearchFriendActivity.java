/*
 * Searches for other users by a typed keyword and lists the matches in a RecyclerView. A search
 * click picks the kind of lookup from the keyword: digits starting with "1919" look up one user by
 * the ID that follows, eleven digits starting with "1" look up one user by phone, and anything
 * else runs a paged nickname search. Requests run on ThreadPool and list updates are posted back
 * through MainThreadHandler. The first nickname page and each pull-up load-more share mNick and
 * mPageIndex, and reset clears the page index and the list before every search.
 */
package com.renbevia.studyspace.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renbevia.studyspace.R;
import com.renbevia.studyspace.adapter.SearchFriendListAdapter;
import com.renbevia.studyspace.async.MainThreadHandler;
import com.renbevia.studyspace.async.ThreadPool;
import com.renbevia.studyspace.controller.RecyclerViewController;
import com.renbevia.studyspace.dlg.LoadingDlg;
import com.renbevia.studyspace.manager.HttpManager;
import com.renbevia.studyspace.svo.UserBriefVo;
import com.renbevia.studyspace.util.CommUtil;
import com.renbevia.studyspace.util.ToastUtil;
import com.renbevia.studyspace.view.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_search_friend)
public class SearchFriendActivity extends AbsBaseActivity {

    /**
     * Number of users asked for per nickname page, used by the first search and by every
     * load-more.
     */
    private static final int PAGE_SIZE = 20;

    @ViewInject(R.id.title_bar_title)
    private TextView mTitleTv;
    @ViewInject(R.id.content)
    private EditText mContentEt;
    @ViewInject(R.id.recycler_view)
    private RecyclerView mRecyclerView;
    @ViewInject(R.id.refresh_layout)
    private SwipeRefreshLayout mRefreshLayout;

    private SearchFriendListAdapter mAdapter;

    /**
     * Zero-based index of the last nickname page loaded. The first search uses page 0, each
     * load-more pre-increments it, and an empty page rolls it back. For example, after the first
     * search it is 0, a pull requests page 1, and if page 1 is empty it drops back to 0 so the
     * next pull asks for page 1 again.
     */
    private int mPageIndex;
    /**
     * Keyword of the latest nickname search. Load-more reuses it, so paging continues the same
     * query even if the edit text has since changed.
     */
    private String mNick;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        CommUtil.setTypeface(mTitleTv, "添加好友");

        RecyclerViewController.get().initLinearView(this, mRecyclerView);
        RecyclerViewController.get().initLinearViewDivider(this, mRecyclerView);
        mRefreshLayout.addHeaderAndFooterView(null, "加载中...");
        mRefreshLayout.setOnPullPushListener(new SwipeRefreshLayout.AbsPullPushListener() {
            @Override
            public void onRefresh() {
                // Pull-down only ends the spinner; new rows come only from load-more.
                mRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onLoadMore() {
                ThreadPool.execute(() -> {
                    // The index is bumped on the worker thread before the request, so the page
                    // asked for is one past the last one loaded.
                    List<UserBriefVo> briefVos = HttpManager.get().getBriefUsersByNick(mNick, ++mPageIndex, PAGE_SIZE);
                    MainThreadHandler.post(() -> {
                        // A null and an empty list are both read as "no more results".
                        if (briefVos == null || briefVos.size() == 0) {
                            ToastUtil.makeMyToast("已经没有更多了哦~");
                            --mPageIndex;
                        } else {
                            // Appends to the adapter installed by the latest search.
                            mAdapter.loadMoreItems(briefVos);
                        }
                        // Ends the load-more indicator on both branches.
                        mRefreshLayout.setLoadMore(false);
                    });
                });
            }
        });
    }

    /**
     * Loads page 0 for mNick. A non-empty result replaces the adapter with a new one. With no
     * result, the empty adapter from reset stays in place and only the dialog and toast are
     * handled.
     */
    private void initSearchNickData() {
        LoadingDlg loadingDlg = new LoadingDlg(this, "搜索中...");
        loadingDlg.show();

        ThreadPool.execute(() -> {
            List<UserBriefVo> briefVos = HttpManager.get().getBriefUsersByNick(mNick, 0, PAGE_SIZE);
            if (briefVos == null || briefVos.size() == 0) {
                loadingDlg.dismiss();
                ToastUtil.makeMyToast("没搜到任何相关人哦~_~\n可以改变搜索条件重试");
            } else {
                MainThreadHandler.post(() -> {
                    mAdapter = new SearchFriendListAdapter(this, briefVos);
                    mRecyclerView.setAdapter(mAdapter);
                    loadingDlg.dismiss();
                });
            }
        });
    }

    /**
     * Wraps the single user in a one-element list so ID and phone hits use the same adapter as
     * nickname results. The adapter swap is posted because this is called from worker threads.
     */
    private void initSearchUserIdOrPhone(UserBriefVo briefVo) {
        final List<UserBriefVo> list = new ArrayList<>();
        list.add(briefVo);

        MainThreadHandler.post(() -> {
            mAdapter = new SearchFriendListAdapter(this, list);
            mRecyclerView.setAdapter(mAdapter);
        });
    }

    /**
     * Puts the page index back to 0 and installs an empty adapter so earlier results disappear
     * before the new search runs.
     */
    private void reset() {
        mPageIndex = 0;
        mAdapter = new SearchFriendListAdapter(this, new ArrayList<>());
        mRecyclerView.setAdapter(mAdapter);
    }

    @Event({R.id.title_bar_back, R.id.search})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_bar_back:
                finish();
                break;
            case R.id.search:
                // Runs before the empty-keyword check, so an empty search still clears the list.
                reset();
                String keyword = mContentEt.getText().toString();
                if (TextUtils.isEmpty(keyword)) {
                    ToastUtil.makeMyToast("请输入内容哦~_~");
                    return;
                }

                LoadingDlg loadingDlg = new LoadingDlg(this, "搜索中...");
                loadingDlg.show();
                // Any keyword with a non-digit character goes straight to the nickname search.
                if (TextUtils.isDigitsOnly(keyword)) {
                    // "1919" prefix marks a user ID search
                    if (keyword.startsWith("1919")) {
                        // For example "191942" gives "42" and looks up user 42. "1919" alone gives
                        // "", which makes Integer.valueOf throw.
                        final String userIdStr = keyword.substring(4);
                        ThreadPool.execute(() -> {
                            UserBriefVo briefVo = null;
                            try {
                                briefVo = HttpManager.get().getBriefUser(Integer.valueOf(userIdStr));
                            } catch (NumberFormatException e) {
                                // No digits after "1919", or more than an int holds: no such user.
                            }
                            // Null covers both "no such user" and a failed parse.
                            if (briefVo == null) {
                                ToastUtil.makeMyToast("通过用户ID没有找到哦~\n请确保用户ID的正确性。");
                                loadingDlg.dismiss();
                                return;
                            }
                            loadingDlg.dismiss();
                            initSearchUserIdOrPhone(briefVo);
                        });
                    } else if (keyword.startsWith("1") && keyword.length() == 11) {
                        ThreadPool.execute(() -> {
                            UserBriefVo briefVo = HttpManager.get().getBriefUserByPhone(keyword);
                            if (briefVo == null) {
                                ToastUtil.makeMyToast("此手机号没有注册本APP哦~\n请确保手机号的正确性。");
                                loadingDlg.dismiss();
                                return;
                            }
                            loadingDlg.dismiss();
                            initSearchUserIdOrPhone(briefVo);
                        });
                    } else {
                        // Other digit strings, such as "12345", are searched as nicknames. This
                        // dialog is dismissed because initSearchNickData shows its own.
                        loadingDlg.dismiss();
                        mNick = keyword;
                        initSearchNickData();
                    }
                } else {
                    loadingDlg.dismiss();
                    mNick = keyword;
                    initSearchNickData();
                }
                break;
        }
    }

}
