/*
 * Robolectric tests that run the app's XMPP code for one logged-in user against a second account
 * whose own Smack connection plays the other phone. Each test logs in through
 * TestSupport.registerAndLogin before it creates the Peer, so CacheTask already holds my uid when
 * the test reads it. The friendship tests wait until both rosters and the app's friendship state
 * reach mutual subscription. The chat test sends through ChatController and reads back through
 * DBManager, and the cmd test sends custom IQs both ways into IQExtRcvListener callbacks. Results
 * arrive on listener threads into CopyOnWriteArrayLists, which the waitFor predicates poll.
 */
package com.renbevia.studyspace;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renbevia.studyspace.controller.ChatController;
import com.renbevia.studyspace.entity.ChatRecord;
import com.renbevia.studyspace.listener.BroadcastListener;
import com.renbevia.studyspace.listener.IQExtRcvListener;
import com.renbevia.studyspace.manager.DBManager;
import com.renbevia.studyspace.task.CacheTask;
import com.renbevia.studyspace.util.CommUtil;
import com.renbevia.studyspace.util.FileUtil;
import com.renbevia.studyspace.xmpp.IQExt;
import com.renbevia.studyspace.xmpp.MultimediaExt;
import com.renbevia.studyspace.xmpp.XmppListener;
import com.renbevia.studyspace.xmpp.XmppManager;
import com.renbevia.studyspace.xmpp.XmppUtil;
import com.renbevia.studyspace.zconst.Enums;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.chat2.ChatManager;
import org.jivesoftware.smack.filter.PresenceTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.StanzaBuilder;
import org.jivesoftware.smack.packet.StanzaError;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smack.roster.packet.RosterPacket;
import org.jivesoftware.smack.util.stringencoder.Base64;
import org.jivesoftware.smackx.ping.PingManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.BareJid;
import org.jxmpp.jid.EntityBareJid;
import org.jxmpp.jid.Jid;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.RobolectricTestRunner;

/**
 * The XMPP jobs, between the app's user (XmppManager, XmppUtil, XmppListener) and a peer that talks
 * to Prosody with its own connection, doing what the app does on the other phone.
 */
@RunWith(RobolectricTestRunner.class)
public class XmppTest extends TestSupport {

    private static EntityBareJid jid(int uid) {
        return JidCreate.entityBareFromOrThrowUnchecked(uid + "@messaging.example");
    }

    /**
     * A presence of the given type, built through the peer connection's stanza factory; the peer
     * sends subscription answers by hand with it, as the other phone's app would.
     */
    private static Presence presence(TestSupport.Peer peer, Presence.Type type, Jid to) {
        return peer.xmpp.getStanzaFactory().buildPresenceStanza().ofType(type).to(to).build();
    }

    /**
     * The subscription type of the roster item for jid, or null while the roster has no entry yet,
     * so waitFor predicates can poll it before the item exists.
     */
    private static RosterPacket.ItemType type(Roster roster, BareJid jid) {
        RosterEntry entry = roster.getEntry(jid);
        return entry == null ? null : entry.getType();
    }

    /** He asks, I agree with agreeFriend; his app answers my approval; both rosters end with 'both'. */
    @Test
    public void agreedRequestMakesFriendsOnBothSides() throws Exception {
        TestSupport.registerAndLogin("me", "M");
        int me = CacheTask.getMyUID();
        TestSupport.Peer peer = new TestSupport.Peer("he", "M");
        Roster hisRoster = Roster.getInstanceFor(peer.xmpp);
        // Manual mode stops his roster from accepting my subscribe on its own, so only the
        // listener below reacts, and only to approvals.
        hisRoster.setSubscriptionMode(Roster.SubscriptionMode.manual);
        // his XmppListener: an approval of his request is answered with his own
        peer.xmpp.addAsyncStanzaListener(p -> peer.xmpp.sendStanza(presence(peer, Presence.Type.subscribed, p.getFrom().asBareJid())),
                PresenceTypeFilter.SUBSCRIBED);
        // Before any request his uid maps to NONE on my side.
        assertEquals(Enums.FriendshipType.NONE, XmppUtil.getFriendshipType(peer.uid));

        // He adds me and sends subscribe; my side must record this as a request that waits for my
        // reply.
        hisRoster.createItemAndRequestSubscription(jid(me), String.valueOf(me), null);
        TestSupport.waitFor("his request", () -> XmppUtil.getFriendshipType(peer.uid) == Enums.FriendshipType.WAIT_MY_REPLY);

        // agreeFriend approves his request, his listener then approves me back, and both items
        // reach 'both' only after both approvals.
        XmppUtil.agreeFriend(peer.uid);
        TestSupport.waitFor("'both' in both rosters", () -> type(hisRoster, jid(me)) == RosterPacket.ItemType.both
                && type(XmppManager.get().getRoster(), jid(peer.uid)) == RosterPacket.ItemType.both);
        assertEquals(Enums.FriendshipType.FRIEND, XmppUtil.getFriendshipType(peer.uid));
        // A singleton list also proves no other uid is counted as a friend.
        assertEquals(Collections.singletonList(peer.uid), XmppUtil.getFriendUids());
        // Accepting must also drop him from the pending requests that XmppListener keeps.
        assertFalse(XmppListener.getWhoRequestAsFriend().contains(peer.uid));
    }

    /**
     * I had deleted him (opDelete) and ask again with addFriend; he agrees as agreeFriend does, my
     * XmppListener answers, both end with 'both' and he is my friend again.
     */
    @Test
    public void myRequestAgreedByHimMakesFriends() throws Exception {
        TestSupport.registerAndLogin("me", "F");
        int me = CacheTask.getMyUID();
        TestSupport.Peer peer = new TestSupport.Peer("he", "M");
        Roster hisRoster = Roster.getInstanceFor(peer.xmpp);
        hisRoster.setSubscriptionMode(Roster.SubscriptionMode.manual);
        // Collects who sent him subscribe; it is filled on a listener thread and read from the
        // waitFor predicate, hence the copy-on-write list.
        List<Jid> asked = new CopyOnWriteArrayList<>();
        peer.xmpp.addAsyncStanzaListener(p -> asked.add(p.getFrom().asBareJid()), PresenceTypeFilter.SUBSCRIBE);

        // Deleting first makes addFriend run as a request after a deleted friendship, the case
        // this test names.
        XmppUtil.opDelete(peer.uid);
        XmppUtil.addFriend(peer.uid);
        TestSupport.waitFor("my request", () -> asked.contains(jid(me)));
        // While only my subscribe is out, the state is WAIT_HIS_REPLY and he is not yet listed as
        // a friend.
        assertEquals(Enums.FriendshipType.WAIT_HIS_REPLY, XmppUtil.getFriendshipType(peer.uid));
        assertTrue(XmppUtil.getFriendUids().isEmpty());

        // He does what agreeFriend does: he subscribes to me and approves my request; my
        // XmppListener must answer his subscribe for his item to reach 'both'.
        hisRoster.createItemAndRequestSubscription(jid(me), String.valueOf(me), null);
        peer.xmpp.sendStanza(presence(peer, Presence.Type.subscribed, jid(me)));
        TestSupport.waitFor("'both' in both rosters", () -> type(hisRoster, jid(me)) == RosterPacket.ItemType.both
                && XmppUtil.getFriendshipType(peer.uid) == Enums.FriendshipType.FRIEND);
        assertEquals(Collections.singletonList(peer.uid), XmppUtil.getFriendUids());
        assertFalse(XmppListener.getWhoRequestAsFriend().contains(peer.uid));
    }

    /** Text and image both ways: the app sends through ChatController, and stores what he sends. */
    @Test
    public void textAndImageAreExchangedAndStored() throws Exception {
        TestSupport.registerAndLogin("me", "M");
        int me = CacheTask.getMyUID();
        TestSupport.Peer peer = new TestSupport.Peer("he", "F");
        // Collects what he receives: text bodies through ChatManager, and stanzas carrying
        // MultimediaExt through a stanza listener with no filter, which sees every stanza and
        // keeps only those with the extension.
        List<Message> got = new CopyOnWriteArrayList<>();
        ChatManager.getInstanceFor(peer.xmpp).addIncomingListener((from, message, chat) -> got.add(message));
        peer.xmpp.addAsyncStanzaListener(p -> {
            if (p.hasExtension(MultimediaExt.NAMESPACE)) got.add((Message) p);
        }, null);

        // mine
        ChatController.get().sendAndSaveMessage(ChatRecord.class, null, peer.uid, Enums.MultimediaType.TXT, "hi", null, null);
        // The image sits under the app's own directory at the chat image path, because the record
        // keeps the path relative to that directory, checked below as chathist/image/out.jpg.
        File img = new File(App.get().getMyDir(), FileStorage.buildChatImgPath("out.jpg"));
        // Seven arbitrary bytes; the same array must come back when the extension's Base64 data is
        // decoded.
        byte[] bytes = {(byte) 0xff, (byte) 0xd8, 1, 2, 3, 4, 5};
        FileUtil.bytes2File(bytes, img);
        ChatRecord sent = ChatController.get().sendAndSaveMessage(ChatRecord.class, null, peer.uid, Enums.MultimediaType.IMAGE, null, img, null);
        // One arrival on each listener; got.get(0) is then taken to be the text, which was sent
        // first.
        TestSupport.waitFor("my text and image", () -> got.size() == 2);
        assertEquals("hi", got.get(0).getBody());
        MultimediaExt ext = got.get(1).getExtension(MultimediaExt.ELEMENT, MultimediaExt.NAMESPACE);
        assertEquals(Enums.MultimediaType.IMAGE, ext.type);
        assertArrayEquals(bytes, Base64.decode(ext.data));
        assertEquals("chathist/image/out.jpg", sent.data);
        // Both sent messages are saved locally, so the count for him is 2 before he sends
        // anything.
        assertEquals(2, DBManager.get().getChatRecordSum(peer.uid));

        // his
        ChatManager.getInstanceFor(peer.xmpp).chatWith(jid(me)).send("hello");
        // Each of his messages must raise the stored count by one; 3 means his text was saved.
        TestSupport.waitFor("his text", () -> DBManager.get().getChatRecordSum(peer.uid) == 3);
        ChatRecord text = DBManager.get().getLastChatRecord(peer.uid);
        assertEquals("hello", text.data);
        assertEquals("TXT", text.mediaType);
        // The media type is stored as the enum's name, and mineSender false marks the record as
        // received.
        assertFalse(text.mineSender);

        // His image is a message with only the MultimediaExt and no body; the app must decode the
        // Base64 and write it to a file.
        MultimediaExt his = new MultimediaExt();
        his.type = Enums.MultimediaType.IMAGE;
        his.data = Base64.encodeToString(new byte[]{9, 8, 7});
        ChatManager.getInstanceFor(peer.xmpp).chatWith(jid(me)).send(StanzaBuilder.buildMessage().addExtension(his).build());
        TestSupport.waitFor("his image", () -> DBManager.get().getChatRecordSum(peer.uid) == 4);
        ChatRecord image = DBManager.get().getLastChatRecord(peer.uid);
        assertEquals("IMAGE", image.mediaType);
        // image.data is a path relative to the app's directory, and that file must hold the
        // decoded bytes 9, 8, 7.
        assertArrayEquals(new byte[]{9, 8, 7}, FileUtil.file2bytes(new File(App.get().getMyDir(), image.data)));
    }

    /** cmd IQs both ways reach IQExtRcvListener; the one the app receives leaves its stream up. */
    @Test
    public void cmdIqsReachListenersAndKeepTheStream() throws Exception {
        TestSupport.registerAndLogin("me", "M");
        int me = CacheTask.getMyUID();
        TestSupport.Peer peer = new TestSupport.Peer("he", "F");
        List<IQExt> clothes = new CopyOnWriteArrayList<>();
        List<IQExt> interact = new CopyOnWriteArrayList<>();
        // the app's earlier connections in this process may receive cmds too: keep ours
        IQExtRcvListener.get().setOnRoomClothesUpdateListener(iq -> {
            if (iq.sender == me || iq.sender == peer.uid) clothes.add(iq);
        });
        IQExtRcvListener.get().setOnInteractUpdateListener(iq -> {
            if (iq.sender == me || iq.sender == peer.uid) interact.add(iq);
        });

        // mine, parsed on his connection (the providers are the app's, for the whole process)
        XmppUtil.notifyInteract(peer.uid, Enums.InteractType.RANKING_STAR);
        XmppUtil.notifyDeskClothes(Collections.singletonList(peer.uid), "desk3");
        TestSupport.waitFor("my cmds", () -> interact.size() == 1 && clothes.size() == 1);
        assertEquals(me, (int) interact.get(0).sender);
        assertEquals(Enums.InteractType.RANKING_STAR, interact.get(0).interactType);
        assertEquals(me, (int) clothes.get(0).sender);
        // uid_clothes joins the sender's uid and the clothes name; separatorSplit must give
        // exactly these two parts.
        assertArrayEquals(new String[]{String.valueOf(me), "desk3"}, CommUtil.separatorSplit(clothes.get(0).uid_clothes));

        // his, to my connection: it parses it, answers feature-not-implemented and stays up
        List<Exception> drops = new CopyOnWriteArrayList<>();
        // Records any close on error, so the end of the test can show that the error reply did not
        // drop my stream.
        XmppManager.get().getConnection().addConnectionListener(new ConnectionListener() {
            @Override
            public void connectionClosedOnError(Exception e) {
                drops.add(e);
            }
        });
        // A set IQ to a full JID of mine, so the server passes it to a client session instead of
        // answering it itself.
        IQExt iq = new IQExt();
        iq.setType(IQ.Type.set);
        iq.setTo(JidCreate.entityFullFrom(me + "@messaging.example/a"));
        iq.sender = peer.uid;
        iq.updateInteract = true;
        iq.interactType = Enums.InteractType.ZONE_STAR_COMMENT;
        // The app must dispatch the IQ and still answer with an error; a result reply would fall
        // through to the AssertionError.
        try {
            peer.xmpp.sendIqRequestAndWaitForResponse(iq);
            throw new AssertionError("no error reply");
        } catch (XMPPException.XMPPErrorException e) {
            assertEquals(StanzaError.Condition.feature_not_implemented, e.getStanzaError().getCondition());
        }
        // No waitFor here: the check counts on the listener having run before the error reply came
        // back, so interact holds my earlier cmd and then his.
        assertEquals(2, interact.size());
        assertEquals(peer.uid, (int) interact.get(1).sender);
        assertEquals(Enums.InteractType.ZONE_STAR_COMMENT, interact.get(1).interactType);
        // A working ping and no recorded close on error show that the connection is still up after
        // the error reply.
        assertTrue(PingManager.getInstanceFor(XmppManager.get().getConnection()).pingMyServer());
        assertTrue(drops.isEmpty());
    }

    /** A seat he takes through the server reaches my BroadcastListener as seatcreate_. */
    @Test
    public void seatTakenByHimReachesMeAsHeadline() throws Exception {
        TestSupport.registerAndLogin("me", "M");
        TestSupport.Peer peer = new TestSupport.Peer("he", "F");
        List<String> created = new CopyOnWriteArrayList<>();
        BroadcastListener.get().setOnGlobalSeatCreateAndLeaveListener(new BroadcastListener.AbsOnBroadcastListener() {
            @Override
            public void onBroadcast(String msg) {
                created.add(msg);
            }
        }, null);

        // He takes a seat through a server call, with his uid as the position value.
        peer.call("seat", "city", "Wuhan", "position", String.valueOf(peer.uid));
        try {
            // Looks for "uid":<his uid>, in the broadcast JSON; the comma keeps a longer uid from
            // matching, e.g. uid 12 against 123.
            TestSupport.waitFor("his seatcreate", () -> created.stream().anyMatch(m -> m.contains("\"uid\":" + peer.uid + ",")));
        } finally {
            // The finally block frees the seat even when the wait fails, so later tests don't find
            // him still seated.
            peer.call("leaveSeat");
        }
    }
}
