/*
 * Shows notes as rows with a subject, a readable time and a brief. A tap is reported to the
 * listener by the row's current adapter position. deleteItem removes a note by id and animates the
 * removal. Deleting changes the list given to the constructor, because the adapter keeps that same
 * list object.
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
import com.renbevia.studyspace.svo.NoteVo;
import com.renbevia.studyspace.util.DateUtil;

import java.util.List;

public class NoteListAdapter extends RecyclerView.Adapter<NoteListAdapter.ItemViewHolder> {
    private Context mContext;
    private List<NoteVo> mNoteList;
    /**
     * Stays null until set; taps are ignored until then.
     */
    private OnItemClickListener mOnItemClickListener;

    public NoteListAdapter(Context context, List<NoteVo> noteList) {
        mContext = context;
        mNoteList = noteList;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_note_list, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        NoteVo t = mNoteList.get(position);
        holder.subjectTv.setText(t.getSubject());
        // The time field is formatted by DateUtil.getReadableTime on every bind.
        holder.timeTv.setText(DateUtil.getReadableTime(t.getT()));
        holder.briefTv.setText(t.getBrief());
        // Passes the row's position at the time of the tap: after deleteItem, later rows are moved
        // up through notifyItemRemoved without a new bind. A row on its way out has none.
        holder.wholeLayout.setOnClickListener(v -> {
            if (mOnItemClickListener != null && holder.getBindingAdapterPosition() != RecyclerView.NO_POSITION) {
                mOnItemClickListener.onClick(holder.getBindingAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mNoteList.size();
    }

    /**
     * Finds the first note whose id equals noteId. position is an Integer so that null can mean no
     * match, in which case nothing changes.
     */
    public void deleteItem(int noteId) {
        Integer position = null;
        for (int i = 0; i < mNoteList.size(); ++i) {
            if (mNoteList.get(i).getId().equals(noteId)) {
                position = i;
                break;
            }
        }
        if (position != null) {
            // intValue() selects remove(int), which removes by index; a boxed Integer would select
            // remove(Object) and look for an equal element instead.
            mNoteList.remove(position.intValue());
            // Runs after the removal, so the adapter's count and the list agree when RecyclerView
            // asks for them.
            notifyItemRemoved(position);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * Holds the row's views from item_note_list, looked up once per inflated row.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder{
        public LinearLayout wholeLayout;
        public TextView subjectTv;
        public TextView timeTv;
        public TextView briefTv;

        public ItemViewHolder(View itemView) {
            super(itemView);
            wholeLayout = itemView.findViewById(R.id.whole_layout);
            subjectTv = itemView.findViewById(R.id.subject);
            timeTv = itemView.findViewById(R.id.time);
            briefTv = itemView.findViewById(R.id.brief);
        }
    }

    /**
     * Receives the tapped row's adapter position at the time of the tap.
     */
    public interface OnItemClickListener {
        void onClick(int position);
    }
}
