/*
 * Lists users with a circular avatar and a nickname. Tapping a row opens StudyRecordActivity for
 * that user's uid, with a flag marking that it was opened from the ranking screen. The adapter
 * only reads the list it is given and never changes it.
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
import com.renbevia.studyspace.activity.StudyRecordActivity;
import com.renbevia.studyspace.svo.UserBriefVo;
import com.renbevia.studyspace.util.ImageUtil;

import java.util.List;

public class RankStarInfoListAdapter
        extends RecyclerView.Adapter<RankStarInfoListAdapter.ItemViewHolder> {

    private Context mContext;
    /**
     * The row order is the order of the caller's list.
     */
    private List<UserBriefVo> mDatas;

    public RankStarInfoListAdapter(Context context, List<UserBriefVo> datas) {
        mContext = context;
        mDatas = datas;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_rank_star_info_list, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        UserBriefVo vo = mDatas.get(position);

        ImageUtil.displayCircular(holder.avatarIv, vo.getIcon());
        holder.nickTv.setText(vo.getNick());

        // The listener captures this row's vo and is replaced on every bind, so a recycled holder
        // opens the user it now shows.
        holder.layout.setOnClickListener(v -> {
            Intent intent = new Intent(mContext, StudyRecordActivity.class);
            // The uid travels under the generic INT extra key, which the ranking list also uses
            // for the same activity.
            intent.putExtra("com.studyspace.extra.INT", vo.getUid());
            intent.putExtra("com.studyspace.extra.IS_FROM_ACT_RANKING", true);
            mContext.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout layout;
        public ImageView avatarIv;
        public TextView nickTv;

        public ItemViewHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.layout);
            avatarIv = itemView.findViewById(R.id.avatar);
            nickTv = itemView.findViewById(R.id.nick);
        }
    }
}
