/*
 * Lists a chat room's members in a five-column grid. A worker thread fetches the member uids and
 * their brief profiles over HTTP. The main thread then sets a title with the member count,
 * installs the adapter and dismisses the loading dialog.
 */
package com.renbevia.studyspace.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renbevia.studyspace.R;
import com.renbevia.studyspace.adapter.RoomInfoGvAdapter;
import com.renbevia.studyspace.async.MainThreadHandler;
import com.renbevia.studyspace.async.ThreadPool;
import com.renbevia.studyspace.controller.RecyclerViewController;
import com.renbevia.studyspace.dlg.LoadingDlg;
import com.renbevia.studyspace.manager.HttpManager;
import com.renbevia.studyspace.util.CommUtil;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_room_info)
public class RoomInfoActivity extends AbsBaseActivity {

    @ViewInject(R.id.title_bar_title)
    private TextView mTitleTv;
    @ViewInject(R.id.recycler_view)
    private RecyclerView mRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);

        // Room id from the same extra key that RoomChatActivity sets, or -1 when the extra is
        // absent.
        final int room = getIntent().getIntExtra("com.studyspace.extra.INT", -1);

        RecyclerViewController.get().initGridView(this, mRecyclerView, 5);

        final LoadingDlg dlg = new LoadingDlg(this, null);
        dlg.show();
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // Member uids here, while the chat screen fetches occupant uids.
                final List uids = HttpManager.get().getMucRoomMemberUids(room);
                final List userInfos = HttpManager.get().getMultiBriefUsers(uids);
                MainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The count is the uid list size; for example, 12 uids give the title
                        // "聊天信息(12)".
                        CommUtil.setTypeface(mTitleTv, "聊天信息(" + uids.size() + ")");
                        RoomInfoGvAdapter adapter = new RoomInfoGvAdapter(RoomInfoActivity.this, userInfos);
                        mRecyclerView.setAdapter(adapter);
                        dlg.dismiss();
                    }
                });
            }
        });
    }

    /**
     * The only handled click is the title-bar back button, which closes the screen.
     */
    @Event(value = {R.id.title_bar_back})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_bar_back:
                finish();
                break;
        }

    }

}
