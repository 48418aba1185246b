/*
 * Lists cheer-up items in a RecyclerView. Each row has an optional rounded image, text passed
 * through CommUtil.turnUnicode, a readable time and an unread marker. Read state is a string-set
 * preference of item ids. A tap opens the item's URL in QQBrowserActivity, hides the marker and
 * records the id. After recording a read, or after loading more items, the adapter checks whether
 * every listed id is in the saved set and reports the result through CheerupReadListener.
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renbevia.studyspace.R;
import com.renbevia.studyspace.activity.QQBrowserActivity;
import com.renbevia.studyspace.listener.CheerupReadListener;
import com.renbevia.studyspace.svo.CheerupVo;
import com.renbevia.studyspace.util.CommUtil;
import com.renbevia.studyspace.util.DateUtil;
import com.renbevia.studyspace.util.ImageUtil;
import com.renbevia.studyspace.util.PrefUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 加油包列表适配器
 */

public class CheerUpListAdapter extends RecyclerView.Adapter<CheerUpListAdapter.ItemViewHolder> {

    private Context mContext;
    /**
     * The caller's list; addItem and loadMoreItems change it in place.
     */
    private List<CheerupVo> mDatas;

    public CheerUpListAdapter(Context context, List<CheerupVo> datas) {
        this.mContext = context;
        this.mDatas = datas;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_cheer_up_list, parent, false);
        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        final CheerupVo vo = mDatas.get(position);
        // Both branches set visibility, because a recycled holder may come from a row with the
        // opposite case.
        if (TextUtils.isEmpty(vo.getImg())) {
            holder.imageIv.setVisibility(View.GONE);
        } else {
            holder.imageIv.setVisibility(View.VISIBLE);
            // Image with rounded corners of radius 4.
            ImageUtil.displayRoundRect(holder.imageIv, vo.getImg(), 4);
        }
        holder.imageMsgTv.setText(CommUtil.turnUnicode(vo.getImgmsg()));
        holder.msgTv.setText(CommUtil.turnUnicode(vo.getMsg()));
        holder.timeTv.setText(DateUtil.getReadableTime(vo.getT()));
        // The preference set is read again for every bind.
        if (hasRead(vo.getId())) {
            holder.unreadIv.setVisibility(View.GONE);
        } else {
            holder.unreadIv.setVisibility(View.VISIBLE);
        }
        // The browser gets the decoded web title and the raw URL.
        holder.layout.setOnClickListener(v -> {
            Intent intent = new Intent(mContext, QQBrowserActivity.class);
            intent.putExtra("com.studyspace.extra.TITLE", CommUtil.turnUnicode(vo.getWebtitle()));
            intent.putExtra("com.studyspace.extra.URL", vo.getUrl());
            mContext.startActivity(intent);
            // The marker is hidden directly, because the row is not rebound after the id is saved.
            holder.unreadIv.setVisibility(View.GONE);
            saveReadID(vo.getId());
        });
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * 新增一条记录
     *
     * @param vo
     */
    public void addItem(CheerupVo vo) {
        // Newest item goes to the top; read state is not re-checked here.
        mDatas.add(0, vo);
        notifyItemInserted(0);
    }

    /**
     * 加载更多
     *
     * @param list
     */
    public void loadMoreItems(List<CheerupVo> list) {
        mDatas.addAll(list);
        // The start index is the new size minus the added count, e.g. 10 existing plus 5 loaded
        // notifies 5 rows starting at 10.
        notifyItemRangeInserted(mDatas.size() - list.size(), list.size());
        // Reports true or false, since loaded items may change whether everything is read.
        CheerupReadListener.get().triggerOnCheerupReadListener(isAllRead());
    }

    /**
     * 判断是否已读
     *
     * @param id
     * @return
     */
    private boolean hasRead(int id) {
        Set<String> set = PrefUtil.getStringSetPref("com.studyspace.pref.CHEERUP_READ_ID_SET");
        return set.contains(String.valueOf(id));
    }

    /**
     * 保存已读
     *
     * @param id
     */
    private void saveReadID(int id) {
        // Reads the saved id set, adds this id and writes the set back under the same key.
        Set<String> set = PrefUtil.getStringSetPref("com.studyspace.pref.CHEERUP_READ_ID_SET");
        set.add(String.valueOf(id));
        PrefUtil.saveStringSet("com.studyspace.pref.CHEERUP_READ_ID_SET", set);
        // Only a true result is reported here; a read can never make the list less read.
        if (isAllRead()) {
            CheerupReadListener.get().triggerOnCheerupReadListener(true);
        }
    }

    /**
     * 判断是否全部已读
     *
     * @return
     */
    private boolean isAllRead() {
        // Collects the ids of every listed item as strings, matching how ids are saved.
        Set<String> set = new HashSet<>();
        for (CheerupVo vo : mDatas) {
            set.add(String.valueOf(vo.getId()));
        }
        Set<String> savedSet = PrefUtil.getStringSetPref("com.studyspace.pref.CHEERUP_READ_ID_SET");
        // For example, listed {1,2,3} with saved {1,2,3,9} gives true, and saved {1,2} gives
        // false; an empty list gives true.
        return savedSet.containsAll(set);
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout layout;
        public ImageView imageIv;
        public TextView imageMsgTv;
        public TextView msgTv;
        public TextView timeTv;
        public ImageView unreadIv;

        public ItemViewHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.layout);
            imageIv = itemView.findViewById(R.id.image);
            imageMsgTv = itemView.findViewById(R.id.img_msg);
            msgTv = itemView.findViewById(R.id.remark);
            timeTv = itemView.findViewById(R.id.time);
            unreadIv = itemView.findViewById(R.id.unread);
        }
    }

}
