/*
 * Builds today's study ranking and the current user's own row. On a worker thread it loads today's
 * seat records and stops with a toast if there are none. Otherwise it loads every user's star list
 * and turns it into a map from uid to the uids that starred them. The controller turns the records
 * into an ordered list of uid-to-duration entries, and the list and map go to the adapter. The
 * user's position in that list sets the rank, medal and duration views and is kept in mRanking,
 * which the share button needs before it will open the share screen.
 */
package com.renbevia.studyspace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renbevia.studyspace.R;
import com.renbevia.studyspace.adapter.RankingListAdapter;
import com.renbevia.studyspace.async.MainThreadHandler;
import com.renbevia.studyspace.async.ThreadPool;
import com.renbevia.studyspace.controller.RecyclerViewController;
import com.renbevia.studyspace.controller.StudyRecordController;
import com.renbevia.studyspace.dlg.LoadingDlg;
import com.renbevia.studyspace.manager.HttpManager;
import com.renbevia.studyspace.svo.RankStarVo;
import com.renbevia.studyspace.svo.SeatRecordVo;
import com.renbevia.studyspace.task.CacheTask;
import com.renbevia.studyspace.util.CommUtil;
import com.renbevia.studyspace.util.DateUtil;
import com.renbevia.studyspace.util.ImageUtil;
import com.renbevia.studyspace.util.JacksonUtil;
import com.renbevia.studyspace.util.ToastUtil;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_ranking)
public class RankingActivity extends AbsBaseActivity {

    @ViewInject(R.id.title_bar_title)
    private TextView mTitleTv;
    @ViewInject(R.id.title_bar_more)
    private Button mShareBtn;
    @ViewInject(R.id.recycler_view)
    private RecyclerView mRecyclerView;

    @ViewInject(R.id.avatar)
    private ImageView mAvatarIv;
    @ViewInject(R.id.nick)
    private TextView mNickTv;
    @ViewInject(R.id.ranking)
    private TextView mRankingTv;
    @ViewInject(R.id.ranking_medal)
    private ImageView mRankingMedalIv;
    @ViewInject(R.id.time_len)
    private TextView mTimeLenTv;
    @ViewInject(R.id.star_num)
    private TextView mStarNumTv;
    @ViewInject(R.id.star)
    private ImageView mStarIv;

    private RankingListAdapter mAdapter;
    /**
     * Null until the worker finds the current user in the ranking; it stays null if they are
     * absent, which blocks sharing.
     */
    private Integer mRanking;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        CommUtil.setTypeface(mTitleTv, "今日自习排行榜");
        mShareBtn.setVisibility(View.VISIBLE);
        mShareBtn.setBackgroundResource(R.drawable.selector_share);
        RecyclerViewController.get().initLinearView(this, mRecyclerView);
        RecyclerViewController.get().initLinearViewDivider(this, mRecyclerView);

        // The header shows the cached user's avatar and nick at once, before any network result
        // arrives.
        ImageUtil.displayCircular(mAvatarIv, CacheTask.getMyUser().getIcon());
        mNickTv.setText(CacheTask.getMyUser().getNick());

        LoadingDlg loadingDlg = new LoadingDlg(this, null);
        loadingDlg.show();

        ThreadPool.execute(() -> {
            // 今日必须有自习记录才能生成排行榜
            List<SeatRecordVo> recordVoList = HttpManager.get().getTodayAllRecords();
            if (recordVoList == null || recordVoList.size() == 0) {
                ToastUtil.makeMyToast("今日排行榜暂未生成哦~_~");
                loadingDlg.dismiss();
                return;
            }

            List<RankStarVo> starAll = HttpManager.get().getAllRankStars();
            // Filled completely on the worker before being posted, so the adapter and the star
            // count see the finished map.
            final Map<Integer, List<Integer>> rankStarsMap = new HashMap<>();
            if (starAll != null) {
                for (RankStarVo vo : starAll) {
                    // Each stars value is a JSON array of uids; for example "[4,9]" becomes a list
                    // of two, giving that uid a star count of 2. A repeated uid in starAll
                    // overwrites the earlier list.
                    List<Integer> tempList = JacksonUtil.json2List(vo.getStars(), new TypeReference<List<Integer>>() {
                    });
                    rankStarsMap.put(vo.getUid(), tempList);
                }
            }

            List rankingList = StudyRecordController.get().getRankingList(recordVoList);
            MainThreadHandler.post(() -> {
                mAdapter = new RankingListAdapter(mContext, rankingList, rankStarsMap);
                mRecyclerView.setAdapter(mAdapter);
                loadingDlg.dismiss();

                // The star count is the size of the current user's list; a user missing from the
                // map shows 0 and keeps the default star image.
                if (rankStarsMap.containsKey(CacheTask.getMyUID())) {
                    int myStars = rankStarsMap.get(CacheTask.getMyUID()).size();
                    mStarNumTv.setText(myStars + "");
                    mStarIv.setImageResource(R.mipmap.star_yes);
                } else {
                    mStarNumTv.setText("0");
                }
            });

            boolean hasRanked = false;
            // The list holds Map.Entry items keyed by Integer uid with Long duration values, and
            // the casts below depend on that.
            for (Map.Entry entry : (List<Map.Entry>) rankingList) {
                if (!((Integer) entry.getKey()).equals(CacheTask.getMyUID())) {
                    continue;
                }
                hasRanked = true;
                // Position plus one is the rank, so the entry at index 0 is rank 1 and the one at
                // index 4 is rank 5.
                mRanking = rankingList.indexOf(entry) + 1;
                long timeLen = (Long) entry.getValue();
                MainThreadHandler.post(() -> {
                    // Ranks 1 to 3 replace the number with a gold, silver or bronze medal; any
                    // other rank is shown as text.
                    if (mRanking >= 1 && mRanking <= 3) {
                        mRankingTv.setVisibility(View.GONE);
                        mRankingMedalIv.setVisibility(View.VISIBLE);
                        if (mRanking == 1) {
                            mRankingMedalIv.setImageResource(R.mipmap.medal_gold);
                        } else if (mRanking == 2) {
                            mRankingMedalIv.setImageResource(R.mipmap.medal_silver);
                        } else if (mRanking == 3) {
                            mRankingMedalIv.setImageResource(R.mipmap.medal_bronze);
                        }
                    } else {
                        mRankingTv.setVisibility(View.VISIBLE);
                        mRankingTv.setText(mRanking + "");
                        mRankingMedalIv.setVisibility(View.GONE);
                    }
                    mTimeLenTv.setText(DateUtil.getStudyReadableTime(timeLen));
                });
                break;
            }
            // A user with no entry gets a smaller "not ranked" label, and mRanking stays null.
            if (!hasRanked) {
                MainThreadHandler.post(() -> {
                    mRankingTv.setVisibility(View.VISIBLE);
                    mRankingTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                    mRankingTv.setText("未入榜");
                });
            }
        });
    }

    @Event({R.id.title_bar_back, R.id.title_bar_more, R.id.tag_layout, R.id.mine_layout})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_back:
                finish();
                break;
            case R.id.mine_layout:
                startActivity(new Intent(this, StudyRecordActivity.class));
                break;
            case R.id.tag_layout:
                startActivity(new Intent(mContext, RankStarInfoActivity.class));
                break;
            case R.id.title_bar_more:
                // Sharing needs a rank; without one the click only shows a toast.
                if (mRanking == null) {
                    ToastUtil.makeMyToast("你还没入榜哦~，无法分享！自律学习哦~");
                    return;
                }
                Intent intent = new Intent(this, ShareActivity.class);
                // The share screen receives the duration text exactly as displayed and the rank as
                // an int.
                intent.putExtra("com.studyspace.extra.STRING", mTimeLenTv.getText().toString());
                intent.putExtra("com.studyspace.extra.INT", mRanking.intValue());
                startActivity(intent);
                break;
            default:
                break;
        }
    }

}
