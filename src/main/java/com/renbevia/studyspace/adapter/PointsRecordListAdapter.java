/*
 * Shows the points history, one row per record with a reason label, the record's time text and a
 * signed change. A reason code that matches a PointsReasonType constant name gets a fixed Chinese
 * label, and any other reason is shown as it is. loadMoreItems appends a page to the caller's
 * list.
 */
package com.renbevia.studyspace.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renbevia.studyspace.R;
import com.renbevia.studyspace.svo.PointsVo;
import com.renbevia.studyspace.zconst.Enums;

import java.util.List;

public class PointsRecordListAdapter
        extends RecyclerView.Adapter<PointsRecordListAdapter.ItemViewHolder> {

    private Context mContext;
    /**
     * The caller's list is held by reference and grows in place through loadMoreItems.
     */
    private List<PointsVo> mDatas;

    public PointsRecordListAdapter(Context context, List<PointsVo> datas) {
        mContext = context;
        mDatas = datas;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_points_record_list, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        PointsVo vo = mDatas.get(position);

        // Calling equals on the constant's name means a null reason does not throw here; it falls
        // through to the final branch.
        if (Enums.PointsReasonType.SIGN_IN.name().equals(vo.getReason())) {
            holder.reasonTv.setText("签到");
        } else if (Enums.PointsReasonType.FILL_PROFILE.name().equals(vo.getReason())) {
            holder.reasonTv.setText("完善资料");
        } else if (Enums.PointsReasonType.FILL_PROFILE_VOICE.name().equals(vo.getReason())) {
            holder.reasonTv.setText("完善个性语音资料");
        } else if (Enums.PointsReasonType.SHARE.name().equals(vo.getReason())) {
            holder.reasonTv.setText("分享");
        } else if (Enums.PointsReasonType.EXCHANGE_DESK_CLOTHES.name().equals(vo.getReason())) {
            holder.reasonTv.setText("兑换[自习着装]");
        } else if (Enums.PointsReasonType.WATCH_REWARD_VIDEO.name().equals(vo.getReason())) {
            holder.reasonTv.setText("观看激励视频");
        } else {
            // Unknown reason codes are shown raw, so a new server code still shows something.
            holder.reasonTv.setText(vo.getReason());
        }

        // The time string is displayed unchanged, with no date formatting.
        holder.timeTv.setText(vo.getT());

        // Only positive values get an explicit plus sign. For example, 5 gives "+5", 0 gives "0"
        // and -3 gives "-3".
        String deltaText = vo.getDelta() > 0 ? "+" + vo.getDelta() : "" + vo.getDelta();
        holder.deltaTv.setText(deltaText);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {

        public TextView reasonTv;
        public TextView timeTv;
        public TextView deltaTv;

        public ItemViewHolder(View itemView) {
            super(itemView);
            reasonTv = itemView.findViewById(R.id.reason);
            timeTv = itemView.findViewById(R.id.time);
            deltaTv = itemView.findViewById(R.id.delta);
        }
    }

    public void loadMoreItems(List<PointsVo> tmpDatas) {
        mDatas.addAll(tmpDatas);
        // The start index is the size before the append. With 20 records plus 10 new ones, rows 20
        // to 29 are inserted.
        notifyItemRangeInserted(mDatas.size() - tmpDatas.size(), tmpDatas.size());
    }
}
