/*
 * Shows the user's interactions in a list: users who starred the user's ranking come first, then
 * zone items from the server. Loading runs on ThreadPool because HttpManager calls block, and the
 * results are posted to the main thread, where a new adapter replaces the old one. The list
 * reloads on pull-to-refresh and whenever IQExtRcvListener reports an interaction from someone
 * else. In that case a system notification is also built from the newest matching item. Load-more
 * is turned off straight away, because only one page is ever fetched.
 */
package com.renbevia.studyspace.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.renbevia.studyspace.R;
import com.renbevia.studyspace.activity.RankingActivity;
import com.renbevia.studyspace.activity.ZonePersonActivity;
import com.renbevia.studyspace.adapter.InteractListAdapter;
import com.renbevia.studyspace.async.MainThreadHandler;
import com.renbevia.studyspace.async.ThreadPool;
import com.renbevia.studyspace.controller.RecyclerViewController;
import com.renbevia.studyspace.listener.IQExtRcvListener;
import com.renbevia.studyspace.listener.InteractReadListener;
import com.renbevia.studyspace.manager.HttpManager;
import com.renbevia.studyspace.svo.RankStarVo;
import com.renbevia.studyspace.svo.UserBriefVo;
import com.renbevia.studyspace.svo.ZoneCommentVo;
import com.renbevia.studyspace.svo.ZoneVo;
import com.renbevia.studyspace.task.CacheTask;
import com.renbevia.studyspace.util.JacksonUtil;
import com.renbevia.studyspace.util.NotifyUtil;
import com.renbevia.studyspace.view.SwipeRefreshLayout;
import com.renbevia.studyspace.zconst.Enums;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 消息碎片(互动)
 */
public class InteractFragment extends Fragment {

    /**
     * Size of the single page of zone interactions requested from offset 0.
     */
    public static final int PAGE_SIZE = 20;

    @ViewInject(R.id.recycler_view)
    private RecyclerView mRecyclerView;
    @ViewInject(R.id.refresh_layout)
    private SwipeRefreshLayout mRefreshLayout;
    @ViewInject(R.id.empty_view)
    private View mEmptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_interact, container, false);
        x.view().inject(this, rootView);
        return rootView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RecyclerViewController.get().initLinearView(getActivity(), mRecyclerView);
        RecyclerViewController.get().initLinearViewDivider(getActivity(), mRecyclerView);
        // initData makes network calls, so it must not run on the main thread.
        ThreadPool.execute(this::initData);

        // ext.sender is compared with the current uid using equals. Updates sent by the current
        // user are dropped before any reload or notification.
        IQExtRcvListener.get().setOnInteractUpdateListener(ext -> {
            if (ext.sender.equals(CacheTask.getMyUID())) {//自己的互动信息
                return;
            }
            ThreadPool.execute(this::initData);
            InteractReadListener.get().triggerOnInteractReadListener(false);
            //通知互动消息
            ThreadPool.execute(() -> {
                // Fetches only the newest zone interaction (offset 0, size 1) to write the
                // notification text.
                if (ext.interactType == Enums.InteractType.ZONE_STAR_COMMENT) {
                    List<ZoneVo> list = HttpManager.get().getZoneInteractList(0, 1);
                    if (list != null && list.size() > 0) {
                        ZoneVo vo = list.get(0);
                        String text = "";
                        // The star JSON becomes a list of names, and List.toString formats it. For
                        // example, ["A","B"] gives "[A, B]点赞了你的【自习圈】\n".
                        if (vo.getStar() != null) {
                            List<String> starNames = JacksonUtil.json2List(vo.getStar(), new TypeReference<List<String>>() {
                            });
                            text += starNames.toString() + "点赞了你的【自习圈】\n";
                        }
                        if (vo.getComment() != null) {
                            List<ZoneCommentVo> commentList = JacksonUtil.json2List(vo.getComment(), new TypeReference<List<ZoneCommentVo>>() {
                            });
                            for (ZoneCommentVo v : commentList) {
                                text += v.getNick() + ",";
                            }
                            // Drops the trailing comma. Example: comments by C and D give "C,D,"
                            // then "C,D", then "[C,D]评论了你的【自习圈】".
                            text = text.substring(0, text.length() - 1);
                            text = "[" + text + "]评论了你的【自习圈】";
                        } else {
                            // With no comments, this drops the "\n" that ends the star line.
                            text = text.substring(0, text.length() - 1);
                        }
                        NotifyUtil.notifyNormalNoticeIconMsg(null, "互动消息", text, ZonePersonActivity.class, null);
                    }
                } else if (ext.interactType == Enums.InteractType.RANKING_STAR) {
                    // For ranking stars, the stars JSON holds user ids. They are resolved to brief
                    // users so their nicks can be shown.
                    RankStarVo vo = HttpManager.get().getRankStarInteract();
                    if (vo != null) {
                        String text = "";
                        List<Integer> uids = JacksonUtil.json2List(vo.getStars(), new TypeReference<List<Integer>>() {
                        });
                        List<UserBriefVo> userList = HttpManager.get().getMultiBriefUsers(uids);
                        if (userList == null) {
                            // Exits only this worker task; no notification is raised.
                            return;
                        }
                        for (UserBriefVo v : userList) {
                            text += v.getNick() + ",";
                        }
                        // Example: nicks X and Y give "X,Y," then "[X,Y]点赞了你的【今日自习排行榜】".
                        text = text.substring(0, text.length() - 1);
                        text = "[" + text + "]点赞了你的【今日自习排行榜】";
                        NotifyUtil.notifyNormalNoticeIconMsg(null, "互动消息", text, RankingActivity.class, null);
                    }

                }
            });
        });

        mRefreshLayout.addHeaderAndFooterView("刷新中...", null);
        mRefreshLayout.setOnPullPushListener(new SwipeRefreshLayout.AbsPullPushListener() {
            @Override
            public void onRefresh() {
                // Reloads off the main thread, then stops the refresh spinner on the main thread
                // once initData has returned.
                ThreadPool.execute(() -> {
                    initData();
                    MainThreadHandler.post(() -> mRefreshLayout.setRefreshing(false));
                });
            }

            @Override
            public void onLoadMore() {
                // Ends every load-more request immediately.
                mRefreshLayout.setLoadMore(false);
            }
        });
    }

    /**
     * Runs on a worker thread. Rank-star users are added before zone items in one Object list, and
     * the adapter is expected to handle both types. A null from either request simply leaves that
     * part out.
     */
    private void initData() {
        List<ZoneVo> zoneList = HttpManager.get().getZoneInteractList(0, PAGE_SIZE);
        RankStarVo rankStar = HttpManager.get().getRankStarInteract();
        List<UserBriefVo> rankUser = null;
        if (rankStar != null) {
            List<Integer> uids = JacksonUtil.json2List(rankStar.getStars(), new TypeReference<List<Integer>>() {
            });
            rankUser = HttpManager.get().getMultiBriefUsers(uids);
        }
        List<Object> dataList = new ArrayList<>();
        if (rankUser != null) {
            dataList.addAll(rankUser);
        }
        if (zoneList != null) {
            dataList.addAll(zoneList);
        }
        MainThreadHandler.post(() -> {
            // When both sources give nothing, the empty view is shown and the adapter is not
            // replaced.
            if (dataList.size() == 0) {
                mEmptyView.setVisibility(View.VISIBLE);
                return;
            } else {
                mEmptyView.setVisibility(View.GONE);
            }
            // The adapter also gets rankStar.getT(), or null when there is no rank-star data.
            InteractListAdapter adapter = new InteractListAdapter(getActivity(), dataList,
                    rankStar == null ? null : rankStar.getT());
            mRecyclerView.setAdapter(adapter);
        });
    }
}
