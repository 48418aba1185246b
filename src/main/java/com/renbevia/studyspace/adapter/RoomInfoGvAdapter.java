/*
 * Fills a grid with room members: each cell shows a rounded-rectangle avatar and the nickname from
 * one UserBriefVo, and tapping the avatar opens that user's info page. The list is kept as passed,
 * so the item count follows its current size.
 */
package com.renbevia.studyspace.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renbevia.studyspace.R;
import com.renbevia.studyspace.controller.UserInfoController;
import com.renbevia.studyspace.svo.UserBriefVo;
import com.renbevia.studyspace.util.ImageUtil;

import java.util.List;

public class RoomInfoGvAdapter extends RecyclerView.Adapter<RoomInfoGvAdapter.ItemViewHolder> {

    private Context mContext;
    /**
     * Must be non-null: the count and each bind read it directly.
     */
    private List<UserBriefVo> mUserBriefs;

    public RoomInfoGvAdapter(Context context, List<UserBriefVo> userBriefs) {
        this.mContext = context;
        this.mUserBriefs = userBriefs;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_room_info_grid, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        UserBriefVo item = mUserBriefs.get(position);
        ImageUtil.displayRoundRect(holder.avatarIv, item.getIcon());
        holder.nickTv.setText(item.getNick());
        // The item is captured per bind, so a tap opens the uid of the brief this holder was last
        // bound to.
        holder.avatarIv.setOnClickListener((v) -> { UserInfoController.get().jumpToInfoPage(mContext, item.getUid()); });
    }

    @Override
    public int getItemCount() {
        return (mUserBriefs.size());
    }


    class ItemViewHolder extends RecyclerView.ViewHolder {
        public ImageView avatarIv;
        public TextView nickTv;
        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            avatarIv = itemView.findViewById(R.id.avatar);
            nickTv = itemView.findViewById(R.id.nick);
        }
    }
}
