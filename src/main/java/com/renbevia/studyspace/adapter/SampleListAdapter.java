/*
 * Adapter with one row per string, each row an inflated message-list item. Binding sets nothing,
 * so every row shows the layout as inflated and the strings themselves are never displayed.
 */
package com.renbevia.studyspace.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renbevia.studyspace.R;

import java.util.List;

public class SampleListAdapter extends RecyclerView.Adapter<SampleListAdapter.ItemViewHolder> {

    private Context mContext;
    private List<String> mDatas;

    public SampleListAdapter(Context context, List<String> datas) {
        this.mContext = context;
        this.mDatas = datas;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_msg_list, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // Count follows the list passed in; a null list throws here.
        return mDatas.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {

    }

    /**
     * Keeps a reference to the root layout, which nothing in this adapter reads.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout layout;
        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.layout);
        }
    }

}
