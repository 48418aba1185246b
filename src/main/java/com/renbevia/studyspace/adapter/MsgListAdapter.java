/*
 * Shows one row per conversation partner with an avatar, a nick, the preview and time of the last
 * stored chat record, and a badge with the unread count from DBManager. A tap opens ChatActivity
 * for that uid and hides the badge in the view at once. The stored unread count is not changed
 * here, so the next bind shows whatever DBManager reports then. refreshItem lets a caller rebind
 * the row of a single uid.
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
import com.renbevia.studyspace.activity.ChatActivity;
import com.renbevia.studyspace.entity.ChatRecord;
import com.renbevia.studyspace.manager.DBManager;
import com.renbevia.studyspace.svo.UserBriefVo;
import com.renbevia.studyspace.util.DateUtil;
import com.renbevia.studyspace.util.ImageUtil;
import com.renbevia.studyspace.zconst.Enums;

import java.util.List;

public class MsgListAdapter extends RecyclerView.Adapter<MsgListAdapter.ItemViewHolder> {
    private Context mContext;
    private List<UserBriefVo> mDatas;

    public MsgListAdapter(Context context, List<UserBriefVo> datas) {
        mContext = context;
        mDatas = datas;
    }

    @Override
    public MsgListAdapter.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_msg_list, parent, false);
        return new MsgListAdapter.ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MsgListAdapter.ItemViewHolder holder, int position) {
        UserBriefVo t = mDatas.get(position);
        ImageUtil.displayCircular(holder.avatarIv, t.getIcon());
        holder.nickTv.setText(t.getNick());
        // Null means no stored chat with this uid. In that case the unread count is not read, and
        // the badge is hidden.
        ChatRecord lastChatRecord = DBManager.get().getLastChatRecord(t.getUid());
        if (lastChatRecord == null) {
            holder.msgTv.setText("");
            holder.timeTv.setText("");
            holder.unreadTv.setVisibility(View.GONE);
        } else {
            // A text record shows its data, image and voice records show bracketed labels, and any
            // other type sets no preview text.
            if (Enums.MultimediaType.valueOf(lastChatRecord.mediaType) == Enums.MultimediaType.TXT) {
                holder.msgTv.setText(lastChatRecord.data);
            } else if (Enums.MultimediaType.valueOf(lastChatRecord.mediaType) == Enums.MultimediaType.IMAGE) {
                holder.msgTv.setText("[图片]");
            } else if (Enums.MultimediaType.valueOf(lastChatRecord.mediaType) == Enums.MultimediaType.VOICE) {
                holder.msgTv.setText("[语音]");
            }
            holder.timeTv.setText(DateUtil.getReadableTime(lastChatRecord.t));
            // Zero hides the badge. Any other count is shown as text, so 3 shows "3".
            int unreadNum = DBManager.get().getUnreadNum(t.getUid());
            if (unreadNum == 0) {
                holder.unreadTv.setVisibility(View.GONE);
            } else {
                holder.unreadTv.setVisibility(View.VISIBLE);
                holder.unreadTv.setText(unreadNum + "");
            }
        }
        holder.layout.setOnClickListener(v -> {
            Intent intent = new Intent(mContext, ChatActivity.class);
            // The uid goes into the intent under the key com.studyspace.extra.INT.
            intent.putExtra("com.studyspace.extra.INT", t.getUid());
            mContext.startActivity(intent);
            if (holder.unreadTv.getVisibility() == View.VISIBLE) {
                holder.unreadTv.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * Rebinds only the first row whose uid equals the given one, comparing with equals so boxed
     * Integers compare by value. No match does nothing. A rebind runs onBindViewHolder again,
     * which reads the last record and the unread count afresh.
     */
    public void refreshItem(Integer uid) {
        for (int i = 0; i < mDatas.size(); ++i) {
            if (mDatas.get(i).getUid().equals(uid)) {
                notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Holds the row's views from item_msg_list, looked up once per inflated row.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder{
        public RelativeLayout layout;
        public ImageView avatarIv;
        public TextView nickTv;
        public TextView msgTv;
        public TextView timeTv;
        public TextView unreadTv;

        public ItemViewHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.layout);
            avatarIv = itemView.findViewById(R.id.avatar);
            nickTv = itemView.findViewById(R.id.nick);
            msgTv = itemView.findViewById(R.id.remark);
            timeTv = itemView.findViewById(R.id.time);
            unreadTv = itemView.findViewById(R.id.unread);
        }
    }

}
