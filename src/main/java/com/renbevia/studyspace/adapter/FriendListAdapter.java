/*
 * Binds a list of users to rows that show an avatar, a nick, a preview of the last stored chat
 * record with that uid and, for users who are not yet friends, a button for the pending friend
 * request. The button's state comes from the three uid lists given to the constructor, which are
 * kept as the same list objects, so later changes to them show up on the next bind. Chat previews
 * are read from DBManager on every bind. A tap opens PersonInfoActivity for the row's uid, and a
 * long press passes the row's view and uid to the listener set with setOnItemLongPressListener.
 */
package com.renbevia.studyspace.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renbevia.studyspace.R;
import com.renbevia.studyspace.activity.PersonInfoActivity;
import com.renbevia.studyspace.entity.ChatRecord;
import com.renbevia.studyspace.manager.DBManager;
import com.renbevia.studyspace.svo.UserBriefVo;
import com.renbevia.studyspace.util.DateUtil;
import com.renbevia.studyspace.util.ImageUtil;
import com.renbevia.studyspace.xmpp.XmppUtil;
import com.renbevia.studyspace.zconst.Enums;

import java.util.List;

public class FriendListAdapter extends RecyclerView.Adapter<FriendListAdapter.ItemViewHolder> {
    private Context mContext;
    private List<UserBriefVo> mDatas;
    /**
     * Uids that are already friends. This list is checked first, so its entries never get a
     * button.
     */
    private List<Integer> mFriendUids;
    /**
     * Uids whose rows get a visible button with the waiting label and no click action.
     */
    private List<Integer> mWaitHisReplyUids;
    /**
     * Uids whose rows get the only clickable button, which accepts the request.
     */
    private List<Integer> mWaitMyReplyUids;
    /**
     * Stays null until setOnItemLongPressListener is called; long presses are ignored until then.
     */
    private OnItemLongPressListener mOnItemLongPressListener;

    public FriendListAdapter(Context context, List<UserBriefVo> datas, List<Integer> friendUids, List<Integer> waitHisReplyUids, List<Integer> waitMyReplyUids) {
        mContext = context;
        mDatas = datas;
        mFriendUids = friendUids;
        mWaitHisReplyUids = waitHisReplyUids;
        mWaitMyReplyUids = waitMyReplyUids;
    }

    @Override
    public FriendListAdapter.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_friend_list, parent, false);
        return new FriendListAdapter.ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FriendListAdapter.ItemViewHolder holder, int position) {
        UserBriefVo t = mDatas.get(position);
        ImageUtil.displayCircular(holder.avatarIv, t.getIcon());
        holder.nickTv.setText(t.getNick());
        // Looked up on every bind. When it is null, both texts are cleared, because holders are
        // reused and would otherwise keep another row's preview.
        ChatRecord lastChatRecord = DBManager.get().getLastChatRecord(t.getUid());
        if (lastChatRecord == null) {
            holder.msgTv.setText("");
            holder.timeTv.setText("");
        } else {
            // The preview depends on mediaType: a text record shows its data, image and voice
            // records show fixed labels, and any other type sets no preview text.
            if (Enums.MultimediaType.valueOf(lastChatRecord.mediaType) == Enums.MultimediaType.TXT) {
                holder.msgTv.setText(lastChatRecord.data);
            } else if (Enums.MultimediaType.valueOf(lastChatRecord.mediaType) == Enums.MultimediaType.IMAGE) {
                holder.msgTv.setText("[图片]");
            } else if (Enums.MultimediaType.valueOf(lastChatRecord.mediaType) == Enums.MultimediaType.VOICE) {
                holder.msgTv.setText("语音");
            }
            holder.timeTv.setText(DateUtil.getReadableTime(lastChatRecord.t));
        }
        // The checks run in order. A uid in the friend list hides the button even if it is also in
        // a pending list, and "waiting for his reply" wins over "waiting for my reply". A uid in
        // none of them hides it too.
        holder.replyBtn.setOnClickListener(null);
        if (mFriendUids.contains(t.getUid())) {
            holder.replyBtn.setVisibility(View.GONE);
        } else if (mWaitHisReplyUids.contains(t.getUid())) {
            holder.replyBtn.setVisibility(View.VISIBLE);
            holder.replyBtn.setText("等待对方同意");
        } else if (mWaitMyReplyUids.contains(t.getUid())) {
            holder.replyBtn.setVisibility(View.VISIBLE);
            holder.replyBtn.setText("同意好友请求");
            // The uid lists are not updated here, so after a rebind the row's button depends on
            // the caller having changed mWaitMyReplyUids.
            holder.replyBtn.setOnClickListener(v -> {
                XmppUtil.agreeFriend(t.getUid());
                holder.replyBtn.setVisibility(View.GONE);
            });
        } else {
            holder.replyBtn.setVisibility(View.GONE);
        }
        holder.layout.setOnClickListener(v -> {
            Intent intent = new Intent(mContext, PersonInfoActivity.class);
            // The uid goes into the intent under the key com.studyspace.extra.INT.
            intent.putExtra("com.studyspace.extra.INT", t.getUid());
            mContext.startActivity(intent);
        });
        // The listener is read when the press happens, so a listener set after binding still
        // receives it.
        holder.layout.setOnLongClickListener(v -> {
            if (mOnItemLongPressListener != null) {
                mOnItemLongPressListener.onClick(holder.layout, t.getUid());
            }
            // Returns false, so the long click is reported as not consumed.
            return false;
        });
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public void setOnItemLongPressListener(OnItemLongPressListener listener) {
        mOnItemLongPressListener = listener;
    }

    /**
     * Holds the row's child views, looked up once when the row is inflated from item_friend_list.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder{
        public RelativeLayout layout;
        public ImageView avatarIv;
        public TextView nickTv;
        public TextView msgTv;
        public TextView timeTv;
        public Button replyBtn; // 例如：等待对方同意，同意好友请求

        public ItemViewHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.layout);
            avatarIv = itemView.findViewById(R.id.avatar);
            nickTv = itemView.findViewById(R.id.nick);
            msgTv = itemView.findViewById(R.id.remark);
            timeTv = itemView.findViewById(R.id.time);
            replyBtn = itemView.findViewById(R.id.reply);
        }
    }

    /**
     * Called with the pressed row's layout and that row's uid.
     */
    public interface OnItemLongPressListener {
        void onClick(View anchorView, Integer targetUid);
    }

}
