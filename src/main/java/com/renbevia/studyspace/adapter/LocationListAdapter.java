/*
 * Lists points of interest as rows with a name and an address, and reports a tapped row's position
 * to the listener set with setOnItemClickListener. The list given to the constructor is used as
 * is, and the rows hold no other state.
 */
package com.renbevia.studyspace.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renbevia.studyspace.R;
import com.renbevia.studyspace.svo.vo.PoiVo;

import java.util.List;

public class LocationListAdapter extends RecyclerView.Adapter<LocationListAdapter.ItemViewHolder> {
    private Context mContext;
    private List<PoiVo> mPoiVoList;
    /**
     * Stays null until set; taps are ignored until then.
     */
    private OnItemClickListener mOnItemClickListener;

    public LocationListAdapter(Context context, List<PoiVo> poiVoList) {
        mContext = context;
        mPoiVoList = poiVoList;
    }

    @Override
    public LocationListAdapter.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_location_list, parent, false);
        return new LocationListAdapter.ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        PoiVo t = mPoiVoList.get(position);
        holder.nameTv.setText(t.name);
        holder.addressTv.setText(t.address);
        // The position is the one captured when the row was bound. It matches the list as long as
        // every change to the list is followed by a rebind.
        holder.layout.setOnClickListener(v -> {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mPoiVoList.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    class ItemViewHolder extends RecyclerView.ViewHolder{
        public LinearLayout layout;
        public TextView nameTv;
        public TextView addressTv;

        public ItemViewHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.layout);
            nameTv = itemView.findViewById(R.id.name);
            addressTv = itemView.findViewById(R.id.address);
        }
    }

    /**
     * Receives the index of the tapped row in the adapter's list.
     */
    public interface OnItemClickListener {
        void onClick(int position);
    }
}
