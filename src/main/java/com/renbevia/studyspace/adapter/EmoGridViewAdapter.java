/*
 * Shows emoticon drawables in a RecyclerView grid and forwards each tap as the adapter position to
 * one optional listener. The caller maps that position back to its own list of emoticons. While no
 * listener is set, taps do nothing.
 */
package com.renbevia.studyspace.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renbevia.studyspace.R;

import java.util.List;

/**
 * emoticon grid view适配器
 */

public class EmoGridViewAdapter extends RecyclerView.Adapter<EmoGridViewAdapter.ItemViewHolder> {

    private Context mContext;
    /**
     * Drawable resource ids, one per grid cell.
     */
    private List<Integer> mEmoIds;
    private OnItemClickListener mOnItemClickListener;

    public EmoGridViewAdapter(Context context, List<Integer> list) {
        this.mContext = context;
        this.mEmoIds = list;
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        public ImageView itemIv;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            itemIv = itemView.findViewById(R.id.emo);
        }
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_emo_grid, parent, false);
        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        // The id is applied as the view's background, not its image source.
        holder.itemIv.setBackgroundResource(mEmoIds.get(position));
        holder.itemIv.setTag(position);
        // A new listener is attached on every bind, and it passes on the position captured at bind
        // time.
        holder.itemIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mEmoIds.size();
    }

    /**
     * Replaces any earlier listener; passing null makes taps do nothing again.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onClick(int position);
    }

}
