/*
 * Lists users found by a search: each row shows a circular avatar and nickname, and tapping
 * anywhere on the row opens that user's info page. Further result pages are appended through
 * loadMoreItems, which notifies only the new range, so rows already shown keep their positions.
 */
package com.renbevia.studyspace.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renbevia.studyspace.R;
import com.renbevia.studyspace.controller.UserInfoController;
import com.renbevia.studyspace.svo.UserBriefVo;
import com.renbevia.studyspace.util.ImageUtil;

import java.util.List;

public class SearchFriendListAdapter extends RecyclerView.Adapter<SearchFriendListAdapter.ItemViewHolder> {

    private Context mContext;
    private List<UserBriefVo> mDatas;

    public SearchFriendListAdapter(Context context, List<UserBriefVo> datas) {
        this.mContext = context;
        this.mDatas = datas;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_search_friend_list, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        UserBriefVo item = mDatas.get(position);
        ImageUtil.displayCircular(holder.avatarIv, item.getIcon());
        holder.nickTv.setText(item.getNick());
        // The listener sits on the whole row layout, not only the avatar.
        holder.layout.setOnClickListener((v) -> { UserInfoController.get().jumpToInfoPage(mContext, item.getUid());});
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * start is the size before the append, so new rows take indices start to start + n - 1: 20
     * rows plus a page of 10 fill 20 to 29. An empty page notifies a range of size zero.
     */
    public void loadMoreItems(List<UserBriefVo> newItems) {
        int start = mDatas.size();
        mDatas.addAll(newItems);
        notifyItemRangeInserted(start, newItems.size());
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout layout;
        public ImageView avatarIv;
        public TextView nickTv;
        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.layout);
            avatarIv = itemView.findViewById(R.id.avatar);
            nickTv = itemView.findViewById(R.id.nick);
        }
    }

}
