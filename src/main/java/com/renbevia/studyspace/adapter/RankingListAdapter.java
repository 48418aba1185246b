/*
 * Shows a ranking of users from uid-to-value entries, where the rank is the position plus one and
 * the top three show medals. Star counts and the current user's star state come from a
 * uid-to-starrer-list map, with the current uid taken from CacheTask. Tapping a star opens
 * RankStarInfoActivity on the user's own row and does nothing if already starred. Otherwise it
 * sends rankStar on ThreadPool, updates the map and the row on the main thread, and sends an XMPP
 * interaction. Tapping a row opens StudyRecordActivity.
 */
package com.renbevia.studyspace.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renbevia.studyspace.R;
import com.renbevia.studyspace.activity.RankStarInfoActivity;
import com.renbevia.studyspace.activity.StudyRecordActivity;
import com.renbevia.studyspace.async.MainThreadHandler;
import com.renbevia.studyspace.async.ThreadPool;
import com.renbevia.studyspace.dlg.LoadingDlg;
import com.renbevia.studyspace.manager.HttpManager;
import com.renbevia.studyspace.svo.UserBriefVo;
import com.renbevia.studyspace.task.CacheTask;
import com.renbevia.studyspace.util.DateUtil;
import com.renbevia.studyspace.util.ImageUtil;
import com.renbevia.studyspace.xmpp.XmppUtil;
import com.renbevia.studyspace.zconst.Enums;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RankingListAdapter
        extends RecyclerView.Adapter<RankingListAdapter.ItemViewHolder> {

    private Context mContext;
    /**
     * The rank is taken from list order alone; the adapter never sorts these entries.
     */
    private List<Map.Entry<Integer, Long>> mRankingList;
    /**
     * Maps a ranked uid to the uids who starred it; a missing key means no stars. starredReloadMap
     * changes this map in place.
     */
    private Map<Integer, List<Integer>> mStarMap;

    public RankingListAdapter(Context context,
                              List<Map.Entry<Integer, Long>> rankingList,
                              Map<Integer, List<Integer>> starMap) {
        mContext = context;
        mRankingList = rankingList;
        mStarMap = starMap;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_ranking_list, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        Map.Entry<Integer, Long> item = mRankingList.get(position);
        Integer uid = item.getKey();
        String timeLen = DateUtil.getStudyReadableTime(item.getValue());

        holder.timeLenTv.setText(timeLen);

        // Positions are zero-based, so position 0 is rank 1.
        int ranking = position + 1;
        // Ranks 1 to 3 swap the number for a medal image. Both views get their visibility set in
        // each branch because holders are recycled.
        if (ranking >= 1 && ranking <= 3) {
            holder.rankingTv.setVisibility(View.GONE);
            holder.rankingMedalIv.setVisibility(View.VISIBLE);

            if (ranking == 1) {
                holder.rankingMedalIv.setImageResource(R.mipmap.medal_gold);
            } else if (ranking == 2) {
                holder.rankingMedalIv.setImageResource(R.mipmap.medal_silver);
            } else if (ranking == 3) {
                holder.rankingMedalIv.setImageResource(R.mipmap.medal_bronze);
            }
        } else {
            holder.rankingTv.setVisibility(View.VISIBLE);
            holder.rankingMedalIv.setVisibility(View.GONE);

            holder.rankingTv.setText(String.valueOf(ranking));
        }

        // The nickname and avatar are fetched on a background thread on every bind, and applied on
        // the main thread if the holder still shows this row. A user the server no longer has
        // (null) changes nothing.
        ThreadPool.execute(() -> {
            UserBriefVo userBriefVo = HttpManager.get().getBriefUser(uid);

            MainThreadHandler.post(() -> {
                if (userBriefVo == null || holder.getBindingAdapterPosition() != position) return;
                ImageUtil.displayCircular(holder.avatarIv, userBriefVo.getIcon());
                holder.nickTv.setText(userBriefVo.getNick());
            });
        });

        // The count is read from the map at bind time, so after starredReloadMap a rebind shows
        // the raised count.
        holder.starNumTv.setText("" + getStarNum(uid));
        if (isStarredByMe(uid)) {
            holder.starIv.setImageResource(R.mipmap.star_yes);
        } else {
            holder.starIv.setImageResource(R.mipmap.star_no);
        }

        holder.starLayout.setOnClickListener(v -> {
            // equals compares uid values, not Integer references. On your own row the tap opens
            // the list of your stars instead of starring.
            if (CacheTask.getMyUID().equals(uid)) {
                mContext.startActivity(new Intent(mContext, RankStarInfoActivity.class));
                return;
            }

            // A uid the current user already starred in the map ignores further taps, so each user
            // can add at most one star per ranked uid.
            if (isStarredByMe(uid)) {
                return;
            }

            // The dialog is shown on the main thread before the background request starts.
            LoadingDlg dlg = new LoadingDlg(mContext, null);
            dlg.show();

            ThreadPool.execute(() -> {
                HttpManager.get().rankStar(uid);

                MainThreadHandler.post(() -> {
                    // The map is updated before the position check, so even if this holder now
                    // shows another row, a later bind of this uid shows it as starred.
                    starredReloadMap(uid);
                    // A holder rebound to another row meanwhile shows that row's star.
                    if (holder.getBindingAdapterPosition() != position) return;

                    // The new count is the displayed text plus one, so "4" becomes "5". This
                    // depends on the text being the plain number set at bind.
                    int curNum = Integer.valueOf(holder.starNumTv.getText().toString());
                    curNum++;

                    holder.starIv.setImageResource(R.mipmap.star_yes);
                    holder.starNumTv.setText("" + curNum);
                });

                // The interaction notice is sent from the worker thread right after the UI update
                // is posted.
                XmppUtil.notifyInteract(uid, Enums.InteractType.RANKING_STAR);

                dlg.dismiss();
            });
        });

        // A listener is set on every bind so the uid captured always matches the current row.
        holder.layout.setOnClickListener(v -> {
            Intent intent = new Intent(mContext, StudyRecordActivity.class);
            intent.putExtra("com.studyspace.extra.IS_FROM_ACT_RANKING", true);
            intent.putExtra("com.studyspace.extra.INT", uid);
            mContext.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return mRankingList.size();
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout layout;
        public LinearLayout starLayout;
        public TextView rankingTv;
        public ImageView rankingMedalIv;
        public ImageView avatarIv;
        public TextView nickTv;
        public TextView timeLenTv;
        public TextView starNumTv;
        public ImageView starIv;

        public ItemViewHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.layout);
            starLayout = itemView.findViewById(R.id.tag_layout);
            rankingTv = itemView.findViewById(R.id.ranking);
            rankingMedalIv = itemView.findViewById(R.id.ranking_medal);
            avatarIv = itemView.findViewById(R.id.avatar);
            nickTv = itemView.findViewById(R.id.nick);
            timeLenTv = itemView.findViewById(R.id.time_len);
            starNumTv = itemView.findViewById(R.id.star_num);
            starIv = itemView.findViewById(R.id.star);
        }
    }

    /**
     * A uid with no map entry counts as zero stars.
     */
    private int getStarNum(Integer uid) {
        if (mStarMap.get(uid) == null) {
            return 0;
        }

        return mStarMap.get(uid).size();
    }

    /**
     * A uid with no map entry is treated as not starred by the current user.
     */
    private boolean isStarredByMe(Integer uid) {
        if (mStarMap.get(uid) == null) {
            return false;
        }

        return mStarMap.get(uid).contains(CacheTask.getMyUID());
    }

    /**
     * The first star for a uid creates its list. For example, uid 7 with no entry becomes [myUid]
     * and then shows a count of 1, while later stars append to the existing list.
     */
    private void starredReloadMap(Integer uid) {
        if (mStarMap.get(uid) == null) {
            List<Integer> list = new ArrayList<>();
            list.add(CacheTask.getMyUID());
            mStarMap.put(uid, list);
        } else {
            mStarMap.get(uid).add(CacheTask.getMyUID());
        }
    }
}
