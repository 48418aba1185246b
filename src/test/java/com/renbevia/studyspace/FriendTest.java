/*
 * Robolectric tests that drive the friend screens against real peer XMPP connections and the HTTP
 * API. Each test registers and logs in the app user, creates peers through TestSupport.Peer, then
 * acts both through the app's activities and directly on the peers' Smack rosters. A friend
 * request is a presence subscribe, an acceptance is subscribed, and a peer roster entry of type
 * both marks mutual friendship. Some tests disconnect the app, let a peer act, then call restart
 * so XMPP is set up again and the user logs in, and check that what came meanwhile is handed on.
 */
package com.renbevia.studyspace;

import static com.renbevia.studyspace.TestSupport.click;
import static com.renbevia.studyspace.TestSupport.row;
import static com.renbevia.studyspace.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renbevia.studyspace.activity.AllFriendActivity;
import com.renbevia.studyspace.activity.ChatActivity;
import com.renbevia.studyspace.activity.MainActivity;
import com.renbevia.studyspace.activity.PersonInfoActivity;
import com.renbevia.studyspace.activity.SearchFriendActivity;
import com.renbevia.studyspace.manager.DBManager;
import com.renbevia.studyspace.manager.HttpManager;
import com.renbevia.studyspace.task.CacheTask;
import com.renbevia.studyspace.xmpp.XmppListener;
import com.renbevia.studyspace.xmpp.XmppManager;
import com.renbevia.studyspace.xmpp.XmppUtil;
import com.renbevia.studyspace.zconst.Enums.FriendshipType;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smack.roster.packet.RosterPacket.ItemType;
import org.jxmpp.jid.BareJid;
import org.jxmpp.jid.impl.JidCreate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Finding users, friend requests, and the friend list with its delete (jobs J39-J41). */
@RunWith(RobolectricTestRunner.class)
public class FriendTest extends TestSupport {

    @Test
    public void findsUsersByIdPhoneAndNick() throws Exception {
        TestSupport.registerAndLogin("找人的", "M");
        String nick = "书友" + TestSupport.newPhone();
        TestSupport.Peer peer = new TestSupport.Peer(nick, "F");
        SearchFriendActivity a = Robolectric.buildActivity(SearchFriendActivity.class).setup().visible().get();
        RecyclerView list = a.findViewById(R.id.recycler_view);
        // The same peer must be found three ways: by "1919" followed by the uid, by the phone, and
        // by the nick without its first character, which checks a partial nick match; each search
        // yields exactly one row.
        for (String keyword : new String[]{"1919" + peer.uid, peer.phone, nick.substring(1)}) {
            search(a, keyword);
            waitFor("a row for " + keyword, () -> nick.equals(row(list, 0, R.id.nick)));
            assertEquals(1, list.getAdapter().getItemCount());
        }
        // Opening the row must pass the uid in the int extra; the default of -1 makes a missing
        // extra fail the assert.
        click(list.getChildAt(0).findViewById(R.id.layout));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(PersonInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(peer.uid, next.getIntExtra("com.studyspace.extra.INT", -1));

        // "1919" alone or with more than an int holds: no such ID either
        String[][] misses = {{"", "请输入内容"}, {"1919" + (peer.uid + 100000), "通过用户ID没有找到"},
                {"19900000000", "此手机号没有注册"}, {"1919", "通过用户ID没有找到"}, {"无此人" + peer.uid, "没搜到任何相关人"},
                {"191999999999999", "通过用户ID没有找到"}};
        // Each miss must show a toast starting with the given text and leave the list empty, so a
        // row from an earlier hit must not linger.
        for (String[] miss : misses) {
            search(a, miss[0]);
            // String.valueOf turns a null toast into "null", so the wait keeps polling instead of
            // throwing before any toast appears.
            waitFor("the toast for '" + miss[0] + "'", () -> String.valueOf(TestSupport.toast()).startsWith(miss[1]));
            assertEquals(0, list.getAdapter().getItemCount());
        }
    }

    @Test
    public void aNewNickSearchPagesFromItsStart() throws Exception {
        TestSupport.registerAndLogin("翻页的", "M");
        String tag = "同名" + TestSupport.newPhone();
        // Twenty-five users share the tag, so the waits below expect a first page of 20 rows and a
        // second pull that adds the remaining 5.
        for (int i = 0; i < 25; i++) {
            TestSupport.api("register", "phone", TestSupport.newPhone(), "pwd", "pwd123", "nick", tag + i, "gender", "F",
                    "icon", "image/app_logo.png");
        }
        SearchFriendActivity a = Robolectric.buildActivity(SearchFriendActivity.class).setup().visible().get();
        // The second round repeats the same search after 25 rows are shown; the count can only
        // drop back to 20 if a new search starts paging from the first page again.
        for (int round = 0; round < 2; round++) {
            search(a, tag);
            waitFor("the first page", () -> RankingTest.rows(a) == 20);
            RankingTest.push(a);
            waitFor("the second page", () -> RankingTest.rows(a) == 25);
        }
    }

    @Test
    public void requestMadeWhileClosedIsAcceptedOnTheProfile() throws Exception {
        String phone = TestSupport.registerAndLogin("甲", "M");
        TestSupport.Peer peer = new TestSupport.Peer("乙", "F");
        Roster roster = Roster.getInstanceFor(peer.xmpp);
        // With accept_all, the peer answers the app's subscription back without any manual step,
        // so accepting on the profile can complete the friendship.
        roster.setSubscriptionMode(Roster.SubscriptionMode.accept_all);
        BareJid me = jid(CacheTask.getMyUID());
        // Disconnecting first makes the request reach the server while the app is closed.
        XmppManager.get().disconnect();
        roster.createItemAndRequestSubscription(me, "甲", null);
        restart(phone);
        waitFor("the request", () -> XmppListener.getWhoRequestAsFriend().contains(peer.uid));
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification must name the requester: title is the fixed request text, text is the
        // peer's nick.
        waitFor("the request's notification", () -> shadowOf(nm).getAllNotifications().stream().anyMatch(n ->
                "请求添加你为好友".equals(n.extras.getString(Notification.EXTRA_TITLE)) && "乙".equals(n.extras.getString(Notification.EXTRA_TEXT))));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        click(main.findViewById(R.id.msgs));
        // The unread dot of the interaction entry is looked up once and polled below, both for
        // appearing and for hiding after the accept.
        View dot = main.findViewById(R.id.msg_notice_interact).findViewById(R.id.unread);
        waitFor("the conversation list's red dot", dot::isShown);

        PersonInfoActivity a = TestSupport.start(PersonInfoActivity.class, peer.uid);
        Button op = a.findViewById(R.id.op);
        // The button offers to agree only once the pending request is known, and the wording
        // follows the peer's gender "F".
        waitFor("the agree button", () -> "同意她的好友请求".equals(op.getText().toString()));
        click(op);
        waitFor("the red dot gone", () -> dot.getVisibility() == View.GONE);
        assertEquals(ChatActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        waitFor("the toast", () -> "你已与她成为好友，发个消息问候吧^_^".equals(TestSupport.toast()));
        // Friendship is checked from both sides: the app's derived type and the peer's own roster
        // entry.
        waitFor("friends on both sides", () -> XmppUtil.getFriendshipType(peer.uid) == FriendshipType.FRIEND
                && type(roster, me) == ItemType.both);
        assertFalse(XmppListener.getWhoRequestAsFriend().contains(peer.uid));
    }

    @Test
    public void friendListShowsFriendsAndRequestsAndDeletes() throws Exception {
        String phone = TestSupport.registerAndLogin("丙", "M");
        BareJid me = jid(CacheTask.getMyUID());
        TestSupport.Peer friend = new TestSupport.Peer("丁", "F");
        Roster roster = Roster.getInstanceFor(friend.xmpp);
        // Manual mode keeps the peer from answering on its own; agree later sends the acceptance
        // by hand.
        roster.setSubscriptionMode(Roster.SubscriptionMode.manual);
        PersonInfoActivity p = TestSupport.start(PersonInfoActivity.class, friend.uid);
        Button op = p.findViewById(R.id.op);
        waitFor("the add button", () -> "加好友".equals(op.getText().toString()));
        click(op);
        // The button text changes as soon as it is clicked, before any server reply.
        assertEquals("等待她同意", op.getText().toString());
        // She agrees while the app is closed; it completes the friendship when it starts and logs in.
        waitFor("the request at the friend", () -> XmppUtil.getFriendshipType(friend.uid) == FriendshipType.WAIT_HIS_REPLY);
        XmppManager.get().disconnect();
        agree(friend);
        restart(phone);
        waitFor("friends", () -> XmppUtil.getFriendshipType(friend.uid) == FriendshipType.FRIEND);
        // A chat message from the friend gives the friend row its last message, read back as the
        // remark "在吗".
        friend.xmpp.sendStanza(friend.xmpp.getStanzaFactory().buildMessageStanza().to(me).ofType(Message.Type.chat).setBody("在吗").build());
        waitFor("the friend's message", () -> DBManager.get().getChatRecordSum(friend.uid) == 1);
        TestSupport.Peer asker = new TestSupport.Peer("戊", "M");
        Roster.getInstanceFor(asker.xmpp).setSubscriptionMode(Roster.SubscriptionMode.accept_all);
        // A third peer asks, so the list holds one friend row and one incoming-request row.
        Roster.getInstanceFor(asker.xmpp).createItemAndRequestSubscription(me, "丙", null);
        waitFor("the request", () -> XmppListener.getWhoRequestAsFriend().contains(asker.uid));

        AllFriendActivity a = Robolectric.buildActivity(AllFriendActivity.class).setup().visible().get();
        RecyclerView list = a.findViewById(R.id.recycler_view);
        // Row 0 is the friend and row 1 the asker; waiting on row 1 waits for both rows to load.
        waitFor("two rows", () -> "戊".equals(row(list, 1, R.id.nick)));
        assertEquals("丁 在吗", row(list, 0, R.id.nick) + " " + row(list, 0, R.id.remark));
        // A friend's row hides the reply button; only request rows show it.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.reply).getVisibility());
        Button reply = list.getChildAt(1).findViewById(R.id.reply);
        assertEquals("同意好友请求", reply.getText().toString());
        click(reply);
        // Agreeing hides the button at once and drops the asker from the pending requests.
        assertEquals(View.GONE, reply.getVisibility());
        assertFalse(XmppListener.getWhoRequestAsFriend().contains(asker.uid));

        // Deleting goes long click, popup delete item, then the confirm dialog.
        list.getChildAt(0).findViewById(R.id.layout).performLongClick();
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.del));
        assertEquals("确定要删除这位好友吗？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dlg_msg)).getText().toString());
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dlg_confirm));
        // Only the former asker's row may remain.
        waitFor("the friend's row gone", () -> list.getAdapter().getItemCount() == 1 && "戊".equals(row(list, 0, R.id.nick)));
        // The peer's roster entry must read none, and the friend's chat records and friendship
        // type are cleared too.
        waitFor("no longer a friend of the friend", () -> type(roster, me) == ItemType.none);
        assertEquals(0, DBManager.get().getChatRecordSum(friend.uid));
        assertEquals(FriendshipType.NONE, XmppUtil.getFriendshipType(friend.uid));
    }

    @Test
    public void closedMainScreenLeavesTheFriendListAlone() throws Exception {
        TestSupport.registerAndLogin("戊", "M");
        TestSupport.Peer peer = new TestSupport.Peer("己", "F");
        // The controller is kept so the activity can be driven through pause, stop and destroy.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup().visible();
        RecyclerView list = main.get().findViewById(R.id.msg_notice_interact).findViewById(R.id.recycler_view);
        waitFor("the conversation list", () -> list.getAdapter() != null);
        // The adapter is captured before destruction; a friendship change afterwards must not
        // replace the destroyed screen's adapter.
        RecyclerView.Adapter<?> shown = list.getAdapter();
        main.pause().stop().destroy();
        befriend(peer);
        // settle lets pending work run before the adapter is compared.
        TestSupport.settle();
        assertSame(shown, list.getAdapter());
    }

    @Test
    public void aRowBoundToAnotherUserShowsOnlyThatUser() throws Exception {
        TestSupport.registerAndLogin("庚", "M");
        BareJid me = jid(CacheTask.getMyUID());
        TestSupport.Peer talker = new TestSupport.Peer("辛", "F"), quiet = new TestSupport.Peer("壬", "M");
        // Four peers cover each row kind: a friend with an unread message, a silent friend, an
        // incoming request and an outgoing request.
        befriend(talker);
        befriend(quiet);
        talker.xmpp.sendStanza(talker.xmpp.getStanzaFactory().buildMessageStanza().to(me).ofType(Message.Type.chat).setBody("在吗").build());
        waitFor("his message", () -> DBManager.get().getUnreadNum(talker.uid) == 1);
        TestSupport.Peer asker = new TestSupport.Peer("癸", "F"), asked = new TestSupport.Peer("子", "M");
        Roster.getInstanceFor(asker.xmpp).setSubscriptionMode(Roster.SubscriptionMode.accept_all);
        Roster.getInstanceFor(asker.xmpp).createItemAndRequestSubscription(me, "庚", null);
        waitFor("his request", () -> XmppListener.getWhoRequestAsFriend().contains(asker.uid));
        Roster.getInstanceFor(asked.xmpp).setSubscriptionMode(Roster.SubscriptionMode.manual);
        XmppUtil.addFriend(asked.uid);
        waitFor("my request", () -> XmppUtil.getFriendshipType(asked.uid) == FriendshipType.WAIT_HIS_REPLY);

        // A recycled row: the talker's, bound to the friend who never wrote, shows no time.
        AllFriendActivity a = Robolectric.buildActivity(AllFriendActivity.class).setup().visible().get();
        RecyclerView list = a.findViewById(R.id.recycler_view);
        // Row 2 existing means enough rows have loaded for the rebinding below.
        waitFor("the rows", () -> row(list, 2, R.id.nick) != null);
        // The silent friend sits at 0 or 1 depending on order; binding the talker's row to that
        // position must clear the talker's time.
        assertEquals("", ((TextView) rebind(list, "辛", "壬".equals(row(list, 0, R.id.nick)) ? 0 : 1).findViewById(R.id.time)).getText().toString());
        // The asker's row, bound to the one I asked (the last), waits for him and agrees to nobody.
        Button reply = rebind(list, "癸", 3).findViewById(R.id.reply);
        assertEquals("等待对方同意", reply.getText().toString());
        // Clicking this button must not accept the asker whose row it used to be.
        click(reply);
        assertTrue(XmppListener.getWhoRequestAsFriend().contains(asker.uid));

        // So does the conversation list, with no unread badge either.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        click(main.findViewById(R.id.msgs));
        RecyclerView msgs = main.findViewById(R.id.msg_notice_interact).findViewById(R.id.recycler_view);
        waitFor("the conversations", () -> row(msgs, 1, R.id.nick) != null);
        // The same stale-row check on the conversation list, where the unread badge must hide as
        // well.
        View recycled = rebind(msgs, "辛", "壬".equals(row(msgs, 0, R.id.nick)) ? 0 : 1);
        assertEquals("", ((TextView) recycled.findViewById(R.id.time)).getText().toString());
        assertEquals(View.GONE, recycled.findViewById(R.id.unread).getVisibility());
    }

    /** The row showing that nick bound to the user at another position, as RecyclerView binds a recycled row; its view. */
    static View rebind(RecyclerView list, String nick, int position) {
        // Only attached child views are searched; the raw Adapter cast allows bindViewHolder
        // despite the wildcard type, and a nick with no visible row fails the test.
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
            if (nick.equals(((TextView) holder.itemView.findViewById(R.id.nick)).getText().toString())) {
                ((RecyclerView.Adapter) list.getAdapter()).bindViewHolder(holder, position);
                return holder.itemView;
            }
        }
        throw new AssertionError("no row of " + nick);
    }

    /** Friends: the app asks (XmppUtil.addFriend) and the peer agrees at once. */
    static void befriend(TestSupport.Peer peer) throws Exception {
        // Manual mode makes the peer's acceptance come only from agree.
        Roster.getInstanceFor(peer.xmpp).setSubscriptionMode(Roster.SubscriptionMode.manual);
        XmppUtil.addFriend(peer.uid);
        // The request must reach the peer's side before the peer answers.
        waitFor("the request at the peer", () -> XmppUtil.getFriendshipType(peer.uid) == FriendshipType.WAIT_HIS_REPLY);
        agree(peer);
        waitFor("friends", () -> XmppUtil.getFriendshipType(peer.uid) == FriendshipType.FRIEND);
    }

    /** The peer agrees to the app's request as the app does (XmppUtil.agreeFriend: subscribe, subscribed). */
    private static void agree(TestSupport.Peer peer) throws Exception {
        BareJid me = jid(CacheTask.getMyUID());
        // The peer first subscribes to the app, then sends subscribed to grant the app's request,
        // the same two steps the app takes when it agrees.
        Roster.getInstanceFor(peer.xmpp).createItemAndRequestSubscription(me, "", null);
        peer.xmpp.sendStanza(peer.xmpp.getStanzaFactory().buildPresenceStanza().ofType(Presence.Type.subscribed).to(me).build());
    }

    /** The app starts again (App sets up XMPP) and logs in: what came while it was closed is handed on. */
    static void restart(String phone) throws Exception {
        // XMPP is set up again before logging in, mirroring what App does when the app starts.
        XmppManager.get().init();
        HttpManager.get().login(phone, null, null, "pwd123");
    }

    private static void search(SearchFriendActivity a, String keyword) {
        ((EditText) a.findViewById(R.id.content)).setText(keyword);
        click(a.findViewById(R.id.search));
    }

    static BareJid jid(int uid) throws Exception {
        // Bare JIDs are the uid at the messaging.example domain, matching how the tests address
        // the app user.
        return JidCreate.bareFrom(uid + "@messaging.example");
    }

    private static ItemType type(Roster roster, BareJid jid) {
        RosterEntry entry = roster.getEntry(jid);
        // A missing entry reads as none, so a deleted contact and one with no subscription compare
        // the same.
        return entry == null ? ItemType.none : entry.getType();
    }
}
