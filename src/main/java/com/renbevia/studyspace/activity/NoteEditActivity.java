/*
 * Edits one note, or creates one when no id arrives, and reports through its result whether the
 * caller should reload. The INT extra selects the mode: -1 means new; any other value is fetched
 * on a worker, and its subject and content are filled in on the main thread. Save and delete run
 * their HttpManager call on a ThreadPool worker, set mRetRefresh and leave through onBackPressed.
 * onBackPressed returns RESULT_OK with the REFRESH flag.
 */
package com.renbevia.studyspace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renbevia.studyspace.R;
import com.renbevia.studyspace.async.MainThreadHandler;
import com.renbevia.studyspace.async.ThreadPool;
import com.renbevia.studyspace.dlg.LoadingDlg;
import com.renbevia.studyspace.dlg.MsgDlg;
import com.renbevia.studyspace.manager.HttpManager;
import com.renbevia.studyspace.svo.NoteVo;
import com.renbevia.studyspace.util.CommUtil;
import com.renbevia.studyspace.util.ToastUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_note_edit)
public class NoteEditActivity extends AbsBaseActivity {
    @ViewInject(R.id.title)
    private TextView mTitleTv;
    @ViewInject(R.id.subject)
    private EditText mSubjectEt;
    @ViewInject(R.id.content)
    private EditText mContentEt;
    @ViewInject(R.id.del)
    private Button mDelBtn;

    /**
     * Stays false until a save or delete runs, so leaving without changes returns REFRESH false
     * and the list is not reloaded.
     */
    private boolean mRetRefresh;
    /**
     * -1 marks a new note and matches the default read in onCreate.
     */
    private int mToEditId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);

        CommUtil.setTypeface(mTitleTv);

        mToEditId = getIntent().getIntExtra("com.studyspace.extra.INT", -1);
        if (mToEditId == -1) {
            // new
            return;
        }

        // The delete button is made visible only on this edit path, so the del case below runs
        // with a real id.
        mDelBtn.setVisibility(View.VISIBLE);
        final LoadingDlg dlg = new LoadingDlg(this, null);
        dlg.show();
        ThreadPool.execute(() -> {
            final NoteVo noteVo = HttpManager.get().getNote(mToEditId);
            MainThreadHandler.post(() -> {
                mSubjectEt.setText(noteVo.getSubject());
                mContentEt.setText(noteVo.getContent());
                dlg.dismiss();
            });
        });
    }

    @Event({R.id.back, R.id.save, R.id.del})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.save:
                final String subject = mSubjectEt.getText().toString();
                final String content = mContentEt.getText().toString();
                // Content is checked before subject, so when both are empty only the content
                // message shows.
                if (TextUtils.isEmpty(content)) {
                    ToastUtil.makeMyToast("还没有记录任何内容哦~");
                    return;
                }
                if (TextUtils.isEmpty(subject)) {
                    ToastUtil.makeMyToast("忘写主题了哦~");
                    return;
                }
                final LoadingDlg dlg = new LoadingDlg(this, "保存中...");
                dlg.show();
                ThreadPool.execute(() -> {
                    // Reuses the -1 marker: a new note is saved, and an existing one is updated by
                    // its id.
                    if (mToEditId == -1) {
                        // new
                        HttpManager.get().saveNote(subject, content);
                    } else {
                        // edit
                        HttpManager.get().updateNote(mToEditId, subject, content);
                    }

                    ToastUtil.makeMyToast("保存成功√");
                    dlg.dismiss();
                    mRetRefresh = true;
                    onBackPressed();
                });
                break;
            case R.id.del:
                final MsgDlg delDlg = new MsgDlg(this, "提示", "删除该条日记？");
                // The delete runs only after the user confirms in the message dialog.
                delDlg.setConfirmBtnListener(dialogInterface -> {
                    final LoadingDlg dlg1 = new LoadingDlg(this, null);
                    dlg1.show();
                    ThreadPool.execute(() -> {
                        HttpManager.get().deleteNote(mToEditId);
                        dlg1.dismiss();
                        mRetRefresh = true;
                        onBackPressed();
                    });
                });
                delDlg.show();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Every exit through here gives the caller RESULT_OK, and the caller reads only the
        // REFRESH extra.
        final Intent intent = new Intent();
        intent.putExtra("com.studyspace.extra.REFRESH", mRetRefresh);
        setResult(RESULT_OK, intent);
        finish();
    }
}
