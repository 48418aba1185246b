/*
 * Shows a mixed list of interaction notices: a UserBriefVo entry is a like on the daily ranking,
 * and a ZoneVo entry lists all likes and comments on one zone post. Read state is kept in
 * preferences as a saved ranking date for ranking notices and a string set of zone ids for zone
 * notices. Each row shows an unread dot until its item is marked read. A tap opens the matching
 * activity, hides the dot and saves the read state. After a save, if every zone entry in this list
 * is read and the ranking condition holds, InteractReadListener is triggered with true.
 */
package com.renbevia.studyspace.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renbevia.studyspace.R;
import com.renbevia.studyspace.activity.RankingActivity;
import com.renbevia.studyspace.activity.ZonePersonActivity;
import com.renbevia.studyspace.listener.InteractReadListener;
import com.renbevia.studyspace.svo.UserBriefVo;
import com.renbevia.studyspace.svo.ZoneCommentVo;
import com.renbevia.studyspace.svo.ZoneVo;
import com.renbevia.studyspace.util.JacksonUtil;
import com.renbevia.studyspace.util.PrefUtil;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class InteractListAdapter extends RecyclerView.Adapter<InteractListAdapter.ItemViewHolder> {
    private Context mContext;
    private List<Object> mObjects;  // UserBriefVo，ZoneVo
    /**
     * Identifies the current ranking like and is compared with the saved date. saveZoneReadID
     * allows it to be null.
     */
    private String mRankStarDate;

    public InteractListAdapter(Context context, List<Object> objects, String rankStarDate) {
        mContext = context;
        mObjects = objects;
        mRankStarDate = rankStarDate;
    }

    @Override
    public InteractListAdapter.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_interact_list, parent, false);
        return new InteractListAdapter.ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(InteractListAdapter.ItemViewHolder holder, int position) {
        Object o = mObjects.get(position);
        // Entries of any other type set no text and no listener.
        if (o instanceof UserBriefVo) {
            UserBriefVo t = (UserBriefVo) o;
            holder.msgTv.setText("[" + t.getNick() + "] " + "在【今日自习排行榜】点赞了你❤");
            // Ranking read state is one date, not per user, so every UserBriefVo row shows the
            // same dot state.
            if (hasRankRead(mRankStarDate)) {
                holder.unreadIv.setVisibility(View.GONE);
            } else {
                holder.unreadIv.setVisibility(View.VISIBLE);
            }
            holder.layout.setOnClickListener(v -> {
                mContext.startActivity(new Intent(mContext, RankingActivity.class));
                holder.unreadIv.setVisibility(View.GONE);
                saveRankReadDate(mRankStarDate);
            });
        } else if (o instanceof ZoneVo) {
            ZoneVo t = (ZoneVo) o;
            String strStar = "";
            if (t.getStar() != null) {
                // star holds a JSON array of names, one line per liker, so ["a","b"] gives two
                // like lines joined by a newline.
                List<String> starUserList = JacksonUtil.json2List(t.getStar(), new TypeReference<List<String>>(){});
                for (String s : starUserList) {
                    strStar += "[" + s + "] " + "在【自习圈】点赞了你❤\n";
                }
                // Drops the trailing newline after the last like line; an empty array gives none.
                strStar = strStar.substring(0, Math.max(strStar.length() - 1, 0));
            }
            String strComment = "";
            if (t.getComment() != null) {
                // comment holds a JSON array of comment objects. Each comment gives two lines: who
                // commented, then the content after a ♯♯ prefix.
                List<ZoneCommentVo> commentList = JacksonUtil.json2List(t.getComment(), new TypeReference<List<ZoneCommentVo>>(){});
                for (ZoneCommentVo zoneCommentVo: commentList) {
                    strComment += "[" + zoneCommentVo.getNick() + "] " + "在【自习圈】评论了你☝\n";
                    strComment += "♯♯" + zoneCommentVo.getContent() + "\n";
                }
                // Drops the trailing newline after the last comment content.
                strComment = strComment.substring(0, Math.max(strComment.length() - 1, 0));
            }
            // A separator is added only when both parts are non-empty, so a post with only likes
            // or only comments has no blank line.
            String crlf = "";
            if (!strStar.isEmpty() && !strComment.isEmpty()) {
                crlf = "\n";
            }
            holder.msgTv.setText(strStar + crlf + strComment);
            if (hasZoneRead(t.getId())) {
                holder.unreadIv.setVisibility(View.GONE);
            } else {
                holder.unreadIv.setVisibility(View.VISIBLE);
            }
            holder.layout.setOnClickListener(v -> {
                mContext.startActivity(new Intent(mContext, ZonePersonActivity.class));
                holder.unreadIv.setVisibility(View.GONE);
                // Tapping again adds the same id again, which the set ignores.
                saveZoneReadID(t.getId());
            });
        }
    }

    @Override
    public int getItemCount() {
        return mObjects.size();
    }


    /**
     * Ids are stored as strings because the preference holds a set of strings.
     */
    private boolean hasZoneRead(int zoneId) {
        Set<String> stringSet = PrefUtil.getStringSetPref("com.studyspace.pref.INTERACT_ZONE_STAR_COMMENT_ID_SET");
        return stringSet.contains(String.valueOf(zoneId));
    }

    /**
     * Read only when the saved date equals this one, so a new ranking date makes the notice unread
     * again.
     */
    private boolean hasRankRead(String rankStarDate) {
        return rankStarDate.equals(PrefUtil.getPref("com.studyspace.pref.INTERACT_RANKING_STAR_DATE"));
    }

    /**
     * Reads the saved set, adds the id and writes the set back. Then it checks whether this tap
     * left no unread zone entry.
     */
    private void saveZoneReadID(int zoneId) {
        Set<String> stringSet = PrefUtil.getStringSetPref("com.studyspace.pref.INTERACT_ZONE_STAR_COMMENT_ID_SET");
        stringSet.add(String.valueOf(zoneId));
        PrefUtil.saveStringSet("com.studyspace.pref.INTERACT_ZONE_STAR_COMMENT_ID_SET", stringSet);
        if (isAllZoneRead()) {
            // 自习圈互动均已读，且榜单点赞已读或不存在时，通知全部已读
            if (mRankStarDate == null || hasRankRead(mRankStarDate)) {
                InteractReadListener.get().triggerOnInteractReadListener(true);
            }
        }
    }

    private void saveRankReadDate(String rankStarDate) {
        // savePref takes the key and the value together in one array.
        PrefUtil.savePref(new String[]{"com.studyspace.pref.INTERACT_RANKING_STAR_DATE", rankStarDate});
        // No ranking check is needed here, because the ranking was just marked read.
        if (isAllZoneRead()) {
            // 自习圈互动也均已读，通知全部已读
            InteractReadListener.get().triggerOnInteractReadListener(true);
        }
    }

    /**
     * Collects the ids of this adapter's ZoneVo entries only and checks that all are in the saved
     * set. With no zone entries the set is empty and is always contained, so this returns true.
     */
    private boolean isAllZoneRead() {
        Set<String> zoneSet = new HashSet<>();
        for (Object o: mObjects) {
            if (o instanceof ZoneVo) {
                zoneSet.add(String.valueOf(((ZoneVo) o).getId()));
            }
        }
        return PrefUtil.getStringSetPref("com.studyspace.pref.INTERACT_ZONE_STAR_COMMENT_ID_SET").containsAll(zoneSet);
    }

    /**
     * Holds the row layout, the notice text and the unread dot of item_interact_list.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder{
        public RelativeLayout layout;
        public TextView msgTv;
        public ImageView unreadIv;

        public ItemViewHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.layout);
            msgTv = itemView.findViewById(R.id.remark);
            unreadIv = itemView.findViewById(R.id.unread);
        }
    }
}
