/*
 * Lists study records grouped by day: each item is one group of SeatRecordVo, with a header
 * showing the date of the first record's start and a total time text, and a body LinearLayout
 * filled with one inflated row per record. mTotalTimeLens is kept index-aligned with mDatas: the
 * constructor fills it from the initial groups and loadMoreItems appends to both lists before
 * announcing the inserted range.
 */
package com.renbevia.studyspace.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renbevia.studyspace.R;
import com.renbevia.studyspace.controller.StudyRecordController;
import com.renbevia.studyspace.svo.SeatRecordVo;
import com.renbevia.studyspace.util.CommUtil;
import com.renbevia.studyspace.util.DateUtil;

import java.util.List;

public class StudyRecordListAdapter extends RecyclerView.Adapter<StudyRecordListAdapter.ItemViewHolder> {

    private Context mContext;
    private List<List<SeatRecordVo>> mDatas;
    private List<String> mTotalTimeLens;

    public StudyRecordListAdapter(Context context, List<List<SeatRecordVo>> datas) {
        mContext = context;
        mDatas = datas;
        // One readable total per group, computed once here instead of on every bind.
        mTotalTimeLens = StudyRecordController.get().getReadableTotalTimes(datas);
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.item_study_record_list, parent, false);
        return new ItemViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        List<SeatRecordVo> recordVoList = mDatas.get(position);

        // Each group must hold at least one record, since its date comes from the first record's
        // start.
        holder.dateTv.setText(DateUtil.getStudyReadableDate(recordVoList.get(0).getStart()));
        holder.totalTimeTv.setText(mTotalTimeLens.get(position));
        // A recycled holder still contains the rows of the group it showed before; without
        // clearing, the new rows would be added after them.
        holder.container.removeAllViews();    //【！！必须有，否则位置对不上】
        for (SeatRecordVo vo : recordVoList) {
            addToContainer(holder.container, vo);
        }
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public void loadMoreItems(List<List<SeatRecordVo>> moreData) {
        // Inserted rows start after the current last item, e.g. 10 groups plus 5 more notifies
        // positions 10 to 14.
        int positionStart = mDatas.size();
        mDatas.addAll(moreData);
        mTotalTimeLens.addAll(StudyRecordController.get().getReadableTotalTimes(moreData));
        notifyItemRangeInserted(positionStart, moreData.size());
    }

    private void addToContainer(LinearLayout container, SeatRecordVo vo) {
        // Each record gets a newly inflated row on every bind, since the container is emptied
        // first.
        View rootView = CommUtil.inflate(R.layout.view_study_record_item);

        TextView libNameTv = rootView.findViewById(R.id.lib_name);
        TextView libGoalTv = rootView.findViewById(R.id.lib_goal);
        TextView libGoalTimeTv = rootView.findViewById(R.id.lib_goal_time);
        TextView actualTimeTv = rootView.findViewById(R.id.actual_time);
        TextView actualTimeLenTv = rootView.findViewById(R.id.actual_time_len);

        libNameTv.setText(vo.getCity() + "の图书馆");
        libGoalTv.setText(vo.getGoal());
        libGoalTimeTv.setText(vo.getTargettime());
        actualTimeTv.setText(DateUtil.getStudyReadableTime(vo.getStart()) + " ~ " + DateUtil.getStudyReadableTime(vo.getStop()));
        String actualTimeLen = DateUtil.getStudyTimeLen(vo.getStart(), vo.getStop());
        // A null duration is shown as unfinished; any other duration is shown in brackets.
        if (actualTimeLen == null) actualTimeLenTv.setText("未结束");
        else actualTimeLenTv.setText("[" + actualTimeLen + "]");

        container.addView(rootView);
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {

        public TextView dateTv, totalTimeTv;
        public LinearLayout container;

        public ItemViewHolder(View itemView) {
            super(itemView);

            dateTv = itemView.findViewById(R.id.date);
            totalTimeTv = itemView.findViewById(R.id.total_time);
            container = itemView.findViewById(R.id.container);
        }
    }

}
