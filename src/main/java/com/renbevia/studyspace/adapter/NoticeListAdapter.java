/*
 * Shows a list of notices, each with an optional image, its message text passed through
 * CommUtil.turnUnicode, a readable time and an unread marker. Read state is a preference string
 * set of notice ids. Binding checks that set, and a click adds to it. After a click or after a
 * page loads, the adapter checks whether every loaded notice id is in the set and reports the
 * result to NoticeReadListener. A notice with a web URL also opens QQBrowserActivity with its
 * title and URL.
 */
package com.renbevia.studyspace.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renbevia.studyspace.R;
import com.renbevia.studyspace.activity.QQBrowserActivity;
import com.renbevia.studyspace.listener.NoticeReadListener;
import com.renbevia.studyspace.svo.NoticeVo;
import com.renbevia.studyspace.util.CommUtil;
import com.renbevia.studyspace.util.DateUtil;
import com.renbevia.studyspace.util.ImageUtil;
import com.renbevia.studyspace.util.PrefUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NoticeListAdapter
        extends RecyclerView.Adapter<NoticeListAdapter.ItemViewHolder> {

    private Context mContext;
    /**
     * The caller's list is held by reference, so addItem and loadMoreItems change the caller's
     * list too.
     */
    private List<NoticeVo> mDatas;

    public NoticeListAdapter(Context context, List<NoticeVo> datas) {
        mContext = context;
        mDatas = datas;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_notice_list, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        NoticeVo vo = mDatas.get(position);

        // Both branches set visibility because holders are recycled, and a reused row must not
        // keep the previous notice's image state.
        if (TextUtils.isEmpty(vo.getImgUri())) {
            holder.imageIv.setVisibility(View.GONE);
        } else {
            holder.imageIv.setVisibility(View.VISIBLE);
            ImageUtil.displayRoundRect(holder.imageIv, vo.getImgUri(), 8);
        }

        holder.msgTv.setText(CommUtil.turnUnicode(vo.getMsg()));
        holder.timeTv.setText(DateUtil.getReadableTime(vo.getT()));

        // Read state comes from the persisted id set, so it survives restarts. Both branches are
        // needed for recycled holders.
        if (hasRead(vo.getId())) {
            holder.unreadIv.setVisibility(View.GONE);
        } else {
            holder.unreadIv.setVisibility(View.VISIBLE);
        }

        // A listener is set on every bind, so a recycled holder never keeps the previous notice's
        // click action.
        if (!TextUtils.isEmpty(vo.getWebUrl())) {
            holder.layout.setOnClickListener(v -> {
                Intent intent = new Intent(mContext, QQBrowserActivity.class);
                intent.putExtra("com.studyspace.extra.TITLE", CommUtil.turnUnicode(vo.getWebTitle()));
                intent.putExtra("com.studyspace.extra.URL", vo.getWebUrl());
                mContext.startActivity(intent);
                // The marker is hidden at once rather than waiting for a rebind; saveReadID then
                // persists the id.
                holder.unreadIv.setVisibility(View.GONE);
                saveReadID(vo.getId());
            });
        } else {
            holder.layout.setOnClickListener(v -> {
                holder.unreadIv.setVisibility(View.GONE);
                saveReadID(vo.getId());
            });
        }
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout layout;
        public ImageView imageIv;
        public TextView msgTv;
        public TextView timeTv;
        public ImageView unreadIv;

        public ItemViewHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.layout);
            imageIv = itemView.findViewById(R.id.image);
            msgTv = itemView.findViewById(R.id.msg);
            timeTv = itemView.findViewById(R.id.time);
            unreadIv = itemView.findViewById(R.id.unread);
        }
    }

    /**
     * New notices go at index 0 and only position 0 is notified, so the existing rows shift down
     * one place.
     */
    public void addItem(NoticeVo vo) {
        mDatas.add(0, vo);
        notifyItemInserted(0);
    }

    public void loadMoreItems(List<NoticeVo> tmpDatas) {
        mDatas.addAll(tmpDatas);
        // The inserted range starts at the old size. For example, with 10 items plus a page of 5
        // the size is 15, and 5 rows are inserted from index 10. The listener is then told whether
        // the enlarged list is entirely read.
        notifyItemRangeInserted(mDatas.size() - tmpDatas.size(), tmpDatas.size());
        NoticeReadListener.get().triggerOnNoticeReadListener(isAllRead());
    }

    private boolean hasRead(int id) {
        // Ids are compared as decimal strings because the preference stores a string set.
        return PrefUtil.getStringSetPref("com.studyspace.pref.NOTICE_READ_ID_SET").contains(String.valueOf(id));
    }

    private void saveReadID(int id) {
        // This is a read-add-write of the whole set. Adding an id already present leaves the set
        // unchanged.
        Set<String> set = PrefUtil.getStringSetPref("com.studyspace.pref.NOTICE_READ_ID_SET");
        set.add(String.valueOf(id));
        PrefUtil.saveStringSet("com.studyspace.pref.NOTICE_READ_ID_SET", set);

        // Only the all-read outcome is reported here. Saving one id cannot make a fully read list
        // unread.
        if (isAllRead()) {
            NoticeReadListener.get().triggerOnNoticeReadListener(true);
        }
    }

    /**
     * 当前获取的消息是否全部被读过
     *
     * @return 是否全部被读过
     */
    private boolean isAllRead() {
        // Only ids of the notices loaded now are gathered, so extra stored ids do not matter. With
        // no notices loaded, the empty set makes containsAll return true.
        Set<String> curIDSet = new HashSet<>();

        for (NoticeVo vo : mDatas) {
            curIDSet.add(String.valueOf(vo.getId()));
        }

        Set<String> readedIdSet = PrefUtil.getStringSetPref("com.studyspace.pref.NOTICE_READ_ID_SET");
        return readedIdSet.containsAll(curIDSet);
    }
}
