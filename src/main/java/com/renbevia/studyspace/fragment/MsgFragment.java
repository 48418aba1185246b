/*
 * Lists the friends from the XMPP roster as message rows, and shows a dot while anyone has asked
 * to be a friend. initData reads the friend uids on ThreadPool, fetches their brief profiles, and
 * posts a new MsgListAdapter to the main thread. Roster changes rebuild the whole list. Read
 * events and incoming one-to-one chats refresh just the row for that uid. On creation the
 * MsgNoticeInteract header is stepped through notice, interact and msg. onDestroy removes the chat
 * and roster listeners.
 */
package com.renbevia.studyspace.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.renbevia.studyspace.R;
import com.renbevia.studyspace.activity.AllFriendActivity;
import com.renbevia.studyspace.activity.SearchFriendActivity;
import com.renbevia.studyspace.adapter.MsgListAdapter;
import com.renbevia.studyspace.async.MainThreadHandler;
import com.renbevia.studyspace.async.ThreadPool;
import com.renbevia.studyspace.controller.RecyclerViewController;
import com.renbevia.studyspace.entity.ChatRecord;
import com.renbevia.studyspace.entity.MucRecord;
import com.renbevia.studyspace.listener.ChatMessageRcvListener;
import com.renbevia.studyspace.listener.IAgreeFriendListener;
import com.renbevia.studyspace.listener.MsgNoticeInteractFragListener;
import com.renbevia.studyspace.listener.MsgReadListener;
import com.renbevia.studyspace.manager.HttpManager;
import com.renbevia.studyspace.svo.UserBriefVo;
import com.renbevia.studyspace.xmpp.XmppListener;
import com.renbevia.studyspace.xmpp.XmppManager;
import com.renbevia.studyspace.xmpp.XmppUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jivesoftware.smack.roster.AbstractRosterListener;
import org.jivesoftware.smack.roster.Roster;
import org.jxmpp.jid.Jid;
import org.jxmpp.jid.parts.Localpart;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 消息碎片
 */
public class MsgFragment extends Fragment {

    @ViewInject(R.id.recycler_view)
    private RecyclerView mRecyclerView;
    @ViewInject(R.id.unread)
    private ImageView mUnreadIv;

    /**
     * Null until the first initData post arrives. Every use checks for null first.
     */
    private MsgListAdapter mAdapter;
    /**
     * Kept so that onDestroy can remove this exact listener from the roster.
     */
    private AbstractRosterListener mRosterListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_msgs, container, false);
        x.view().inject(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RecyclerViewController.get().initLinearView(getActivity(), mRecyclerView);
        RecyclerViewController.get().initLinearViewDivider(getActivity(), mRecyclerView);
        initData();

        // The unread dot is first checked 3 seconds after creation. After that it is rechecked
        // whenever IAgreeFriendListener fires.
        MainThreadHandler.postDelayed(() -> refreshRequestUnread(), 3000);

        IAgreeFriendListener.get().setOnIAgreeFriendListener(() -> refreshRequestUnread());
        // Until the first load sets mAdapter there is no row to refresh; the load binds each row from
        // the stored chats.
        MsgReadListener.get().setOnMsgReadChatItemUpdateListener(uid -> {
            if (mAdapter != null) mAdapter.refreshItem(uid);
        });
        ChatMessageRcvListener.get().addOnChatMsgRcvListener(mMsgRcvListener);

        //好友列表变动时重新加载
        XmppManager.get().addRosterListener(mRosterListener = new AbstractRosterListener() {
            // Only the first changed address is checked. Any address with a localpart triggers a
            // full reload.
            @Override
            public void entriesUpdated(Collection<Jid> addresses) {
                Localpart uid = addresses.iterator().next().getLocalpartOrNull();
                if (uid != null) {
                    initData();
                }
            }

            // Integer.valueOf expects the localpart to be a decimal uid. The list reloads even
            // when there is no localpart.
            @Override
            public void entriesDeleted(Collection<Jid> addresses) {//好友被删除
                Localpart uid = addresses.iterator().next().getLocalpartOrNull();
                if (uid != null) {
                    XmppUtil.opDelete(Integer.valueOf(uid.toString()));
                }
                initData();
            }
        });

        //提示消息
        MsgNoticeInteractFragListener.get().triggerOnFragChangedListener(MsgNoticeInteractFragment.SHOW_NOTICE);
        // Header sequence: SHOW_NOTICE right away, SHOW_INTERACT after 2 seconds, and SHOW_MSG
        // after 4 seconds in total.
        MainThreadHandler.postDelayed(() -> {
            MsgNoticeInteractFragListener.get().triggerOnFragChangedListener(MsgNoticeInteractFragment.SHOW_INTERACT);
            MainThreadHandler.postDelayed(() -> {
                MsgNoticeInteractFragListener.get().triggerOnFragChangedListener(MsgNoticeInteractFragment.SHOW_MSG);
            }, 2000);
        }, 2000);
    }

    /**
     * Roster callbacks may call this too. The work always runs on ThreadPool, and the views are
     * only touched in posted main-thread tasks.
     */
    private void initData() {
        ThreadPool.execute(() -> {
            List<Integer> uids = XmppUtil.getFriendUids();
            if (uids.size() == 0) {
                // With no friends, an empty adapter is still set after 1 second, so mAdapter stops
                // being null.
                MainThreadHandler.postDelayed(() -> {
                    mAdapter = new MsgListAdapter(getActivity(), new ArrayList<>());
                    mRecyclerView.setAdapter(mAdapter);
                }, 1000);
            } else {
                List<UserBriefVo> userList = HttpManager.get().getMultiBriefUsers(uids);
                MainThreadHandler.post(() -> {
                    mAdapter = new MsgListAdapter(getActivity(), userList);
                    mRecyclerView.setAdapter(mAdapter);
                });
            }
        });
    }

    /**
     * Both buttons open a separate activity and leave this list unchanged.
     */
    @Event({R.id.add, R.id.all_friends})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.add:
                Intent intent = new Intent(getActivity(), SearchFriendActivity.class);
                startActivity(intent);
                break;
            case R.id.all_friends:
                Intent intent2 = new Intent(getActivity(), AllFriendActivity.class);
                startActivity(intent2);
                break;
        }
    }

    /**
     * Rebinds every row when the fragment comes back to the front, so read and chat changes made
     * elsewhere show up.
     */
    @Override
    public void onResume() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        super.onResume();
    }

    /**
     * Posts to the main thread so that callers on any thread can update the view. The dot shows
     * while getWhoRequestAsFriend() is not empty.
     */
    private void refreshRequestUnread() {
        MainThreadHandler.post(() -> {
            if (XmppListener.getWhoRequestAsFriend().size() > 0) {
                mUnreadIv.setVisibility(View.VISIBLE);
            } else {
                mUnreadIv.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Only one-to-one records refresh a row, keyed by chatRecord.fuid. A group-only callback,
     * where chatRecord is null, is ignored here.
     */
    private ChatMessageRcvListener.OnChatMsgRcvListener mMsgRcvListener = new ChatMessageRcvListener.OnChatMsgRcvListener() {
        @Override
        public void onRcv(ChatRecord chatRecord, MucRecord mucRecord) {
            if (chatRecord != null) {
                MainThreadHandler.post(() -> {
                    if (mAdapter != null) mAdapter.refreshItem(chatRecord.fuid);
                });
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the listeners added in onViewCreated.
        ChatMessageRcvListener.get().removeOnChatMsgRcvListener(mMsgRcvListener);
        // Removes the listener through the Roster of the current connection, using the reference
        // saved when it was added.
        Roster.getInstanceFor(XmppManager.get().getConnection()).removeRosterListener(mRosterListener);
    }


}
