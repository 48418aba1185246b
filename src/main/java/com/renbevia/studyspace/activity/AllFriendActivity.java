/*
 * Lists friends, incoming requests and outgoing requests in one recycler. A pool thread works out
 * the three uid groups from XMPP state and fetches brief profiles for all of them in one server
 * call. The adapter is then built on the main thread. Deleting from the long-press popup removes
 * the roster entry and runs the same load again.
 */
package com.renbevia.studyspace.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renbevia.studyspace.R;
import com.renbevia.studyspace.adapter.FriendListAdapter;
import com.renbevia.studyspace.async.MainThreadHandler;
import com.renbevia.studyspace.async.ThreadPool;
import com.renbevia.studyspace.controller.RecyclerViewController;
import com.renbevia.studyspace.manager.HttpManager;
import com.renbevia.studyspace.svo.UserBriefVo;
import com.renbevia.studyspace.util.CommUtil;
import com.renbevia.studyspace.view.DelFriendPopWindow;
import com.renbevia.studyspace.xmpp.XmppListener;
import com.renbevia.studyspace.xmpp.XmppManager;
import com.renbevia.studyspace.xmpp.XmppUtil;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.roster.RosterEntry;
import org.jxmpp.jid.parts.Localpart;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Friends, and the requests either way; a long press on a row deletes that friend.
 */
@ContentView(R.layout.activity_all_friend)
public class AllFriendActivity extends AbsBaseActivity {
    @ViewInject(R.id.title_bar_title)
    private TextView mTitleTv;
    @ViewInject(R.id.recycler_view)
    private RecyclerView mRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        CommUtil.setTypeface(mTitleTv, "好友");
        RecyclerViewController.get().initLinearView(this, mRecyclerView);
        initData();
    }

    private void initData() {
        ThreadPool.execute(() -> {
            List<Integer> friendUids = XmppUtil.getFriendUids();
            // This is a copy, so the contains checks below work on a fixed snapshot even if new
            // requests arrive.
            List<Integer> waitMyReplyUids = new ArrayList<>(XmppListener.getWhoRequestAsFriend());
            List<Integer> waitHisReplyUids = new ArrayList<>();
            for (RosterEntry entry : XmppManager.get().getRosterEntries()) {
                Localpart localpart = entry.getJid().getLocalpartOrNull();
                // Roster entries whose JID has no local part are skipped, since no uid can be read
                // from them.
                if (localpart == null) continue;
                // The local part is read as a decimal uid; a non-numeric one throws
                // NumberFormatException and ends this task.
                Integer uid = Integer.valueOf(localpart.toString());
                if (!friendUids.contains(uid) && !waitMyReplyUids.contains(uid)) {
                    waitHisReplyUids.add(uid);
                }
            }
            // The combined order is friends, then incoming, then outgoing. The three lists also go
            // to the adapter separately.
            List<Integer> uids = new ArrayList<>(friendUids);
            uids.addAll(waitMyReplyUids);
            uids.addAll(waitHisReplyUids);
            List<UserBriefVo> users = HttpManager.get().getMultiBriefUsers(uids);
            MainThreadHandler.post(() -> {
                FriendListAdapter adapter = new FriendListAdapter(this, users, friendUids,
                        waitHisReplyUids, waitMyReplyUids);
                adapter.setOnItemLongPressListener((anchor, uid) ->
                        new DelFriendPopWindow(this, anchor, data -> ThreadPool.execute(() -> {
                            XmppUtil.opDelete(uid);
                            // Reloading rebuilds all three groups and a new adapter, so the
                            // deleted uid is gone.
                            initData();
                        })).show());
                mRecyclerView.setAdapter(adapter);
            });
        });
    }

    @Event(R.id.title_bar_back)
    private void onClick(View v) {
        finish();
    }
}
