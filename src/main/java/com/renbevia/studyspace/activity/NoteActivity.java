/*
 * Shows a list of note briefs and opens the shared edit screen to add or edit a note. The list is
 * reloaded when that screen reports a change. initData fetches the briefs on a ThreadPool worker
 * behind a loading dialog, then builds a NoteListAdapter on the main thread. Both launchers read
 * the same REFRESH extra from the result and call initData again when it is true.
 */
package com.renbevia.studyspace.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.recyclerview.widget.RecyclerView;

import com.renbevia.studyspace.R;
import com.renbevia.studyspace.adapter.NoteListAdapter;
import com.renbevia.studyspace.async.MainThreadHandler;
import com.renbevia.studyspace.async.ThreadPool;
import com.renbevia.studyspace.controller.RecyclerViewController;
import com.renbevia.studyspace.dlg.LoadingDlg;
import com.renbevia.studyspace.manager.HttpManager;
import com.renbevia.studyspace.svo.NoteVo;
import com.renbevia.studyspace.util.CommUtil;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_note)
public class NoteActivity extends AbsBaseActivity {
    @ViewInject(R.id.title)
    private TextView mTitleTv;
    @ViewInject(R.id.recycler_view)
    private RecyclerView mRecyclerView;
    private NoteListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);

        CommUtil.setTypeface(mTitleTv);
        RecyclerViewController.get().initLinearView(this, mRecyclerView);
        RecyclerViewController.get().initLinearViewDivider(this, mRecyclerView);

        initData();
    }

    /**
     * Each call builds a new adapter, so a reload replaces the list rather than merging into it.
     * If the fetch returns null, the dialog is dismissed and whatever adapter is already set
     * stays.
     */
    private void initData() {
        final LoadingDlg dlg = new LoadingDlg(this, null);
        dlg.show();
        ThreadPool.execute(() -> {
            final List<NoteVo> noteVos = HttpManager.get().getAllNoteBriefs();
            if (noteVos == null) {
                dlg.dismiss();
                return;
            }
            MainThreadHandler.post(() -> {
                mAdapter = new NoteListAdapter(this, noteVos);
                mRecyclerView.setAdapter(mAdapter);
                // The clicked position indexes the same list the adapter was built from, and that
                // note's id becomes the INT extra that the edit screen reads.
                mAdapter.setOnItemClickListener(position -> mToEditLauncher.launch(noteVos.get(position).getId()));
                dlg.dismiss();
            });
        });
    }

    @Event({R.id.back, R.id.add})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.add:
                // createIntent ignores the Boolean input, so the edit screen gets no INT extra,
                // reads its -1 default and treats the visit as a new note.
                mToAddLauncher.launch(true);
                break;
        }
    }

    /**
     * Registered in a field initializer, so registration happens before the activity starts, as
     * registerForActivityResult requires. The result code is ignored; only the REFRESH extra
     * decides whether to reload.
     */
    private ActivityResultLauncher mToAddLauncher = registerForActivityResult(new ActivityResultContract<Boolean, Boolean>() {
        @Override
        public Intent createIntent(Context context, Boolean input) {
            return new Intent(NoteActivity.this, NoteEditActivity.class);
        }

        @Override
        public Boolean parseResult(int resultCode, Intent data) {
            if (data == null) {
                return false;
            }
            return data.getBooleanExtra("com.studyspace.extra.REFRESH", false);
        }
    }, refresh -> {
        if (refresh) {
            initData();
        }
    });

    /**
     * Handles results the same way as the add launcher; here the Integer input is the note id,
     * placed under the INT extra.
     */
    private ActivityResultLauncher mToEditLauncher = registerForActivityResult(new ActivityResultContract<Integer, Boolean>() {
        @Override
        public Intent createIntent(Context context, Integer input) {
            Intent intent = new Intent(NoteActivity.this, NoteEditActivity.class);
            intent.putExtra("com.studyspace.extra.INT", input);
            return intent;
        }

        @Override
        public Boolean parseResult(int resultCode, Intent data) {
            if (data == null) {
                return false;
            }
            return data.getBooleanExtra("com.studyspace.extra.REFRESH", false);
        }
    }, refresh -> {
        if (refresh) {
            initData();
        }
    });
}
