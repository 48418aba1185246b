/*
 * Wraps one Smack XMPP TCP connection and the per-connection managers built on it (account,
 * one-to-one chat, roster, multi-user chat) behind the IXmppManager interface. init must run
 * first: it builds the connection and managers and registers extension providers and app
 * listeners, and every later method acts on that connection. Most send and room methods first call
 * checkIfReconnect, build a JID from a numeric uid and a fixed domain, and log failures through
 * LogUtil, some also rethrowing them wrapped in Exception. One current room is kept in mMuc and a
 * static roster snapshot in ROSTER_ENTRIES, both shared by the methods below.
 */
package com.renbevia.studyspace.xmpp;

import com.renbevia.studyspace.task.CacheTask;
import com.renbevia.studyspace.util.LogUtil;
import com.renbevia.studyspace.zconst.Config;
import com.renbevia.studyspace.zconst.Enums;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.UUID;


import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.android.AndroidSmackInitializer;
import org.jivesoftware.smack.chat2.Chat;
import org.jivesoftware.smack.chat2.ChatManager;
import org.jivesoftware.smack.chat2.IncomingChatMessageListener;
import org.jivesoftware.smack.chat2.OutgoingChatMessageListener;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.MessageBuilder;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.packet.StanzaBuilder;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.roster.AbstractRosterListener;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smack.roster.packet.RosterPacket;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.debugger.android.AndroidDebugger;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatException;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jivesoftware.smackx.ping.PingManager;
import org.jxmpp.jid.BareJid;
import org.jxmpp.jid.EntityBareJid;
import org.jxmpp.jid.EntityFullJid;
import org.jxmpp.jid.Jid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Domainpart;
import org.jxmpp.jid.parts.Localpart;
import org.jxmpp.jid.parts.Resourcepart;
import org.jxmpp.stringprep.XmppStringprepException;

public class XmppManagerImpl implements XmppManager.IXmppManager {
    private XMPPTCPConnection mConnection;

    private AccountManager mAccMgr;

    private ChatManager mChatMgr;    //one to one
    private Roster mRoster;          //one to one

    private MultiUserChatManager mMucMgr; //multi user chat
    /**
     * The room the room methods act on. create and join always replace it; the other room methods
     * reuse it only when its room localpart, parsed as an int, equals the requested uid, so room
     * 42 reuses a stored room whose localpart is "42" and fetches a fresh one otherwise.
     */
    private MultiUserChat mMuc;
    /**
     * Created lazily on the first join that gets past the join step, then shared by every room
     * joined afterwards.
     */
    private MessageListener mMucMessageListener;

    /**
     * This is a static snapshot of the roster, refreshed by login and by the roster listener on
     * entriesAdded, entriesUpdated and entriesDeleted. It stays null until reloadRosterEntries has run once.
     */
    private static Set<RosterEntry> ROSTER_ENTRIES;

    @Override
    public void init() {
        // Debug output is switched off before the initializer runs, so Smack's own startup
        // produces no debugger traffic.
        AndroidDebugger.printInterpreted = false;
        SmackConfiguration.DEBUG = false;
        // The initializer returns the exceptions it hit instead of throwing; they are only logged,
        // so init carries on with whatever did initialize.
        List<Exception> exceptions = new AndroidSmackInitializer().initialize();
        if (exceptions != null) {
            for (Exception exception : exceptions) {
                LogUtil.E(exception);
            }
        }
        // The 5000 ms reply timeout bounds every blocking request-reply call made later, such as
        // account creation, roster item changes and room creation; a slower server surfaces as
        // NoResponseException in those methods.
        SmackConfiguration.setDefaultReplyTimeout(5000);

        XMPPTCPConnectionConfiguration config = null;
        try {
            // TLS is required and compression is off, with a 35 s connect timeout; the resource
            // "a" set here is the same one sendStanza and sendStanzas put on the peer address.
            config = XMPPTCPConnectionConfiguration.builder()
                    .setHost(Config.getXmppIPHost())
                    .setPort(5422)
                    .setSecurityMode(ConnectionConfiguration.SecurityMode.required)
                    .setCompressionEnabled(false)
                    .setConnectTimeout(35000)
                    .setXmppDomain("messaging.example")
                    .setResource("a")
                    .build();
        } catch (XmppStringprepException e) {
            LogUtil.E(e);
        }
        mConnection = new XMPPTCPConnection(config);

        mAccMgr = AccountManager.getInstance(mConnection);
        // With false, AccountManager refuses account operations such as createAccount and
        // changePassword unless the connection is secured.
        mAccMgr.sensitiveOperationOverInsecureConnection(false);

        mChatMgr = ChatManager.getInstanceFor(mConnection);

        mRoster = Roster.getInstanceFor(mConnection);
        // Manual mode leaves incoming subscription requests unanswered by the library;
        // acceptFriendRequest sends the subscribed reply explicitly.
        mRoster.setSubscriptionMode(Roster.SubscriptionMode.manual);

        mMucMgr = MultiUserChatManager.getInstanceFor(mConnection);
        // Rooms joined through this manager are rejoined automatically after a reconnect.
        mMucMgr.setAutoJoinOnReconnect(true);

        // Providers and listeners are in place before any login: right after it the server hands
        // on what came while this user was offline (chats, friend requests), already parsed.
        ProviderManager.addExtensionProvider("multi", MultimediaExt.NAMESPACE, new MultimediaExtProvider());
        // Registers the IQ provider for child element "cmd" in the IQExt namespace, so such IQs
        // arrive parsed as IQExt objects.
        ProviderManager.addIQProvider("cmd", IQExt.NAMESPACE, new IQExtProvider());

        XmppListener.get().addMessageListener();
        XmppListener.get().addStanzaListener();
    }

    @Override
    public void login(int uid, String pwd) throws Exception {
        // login needs an open socket; connect only logs its own failures, so a failed connect
        // shows up here as the login exception.
        connect();
        try {
            mConnection.login(String.valueOf(uid), pwd);
        } catch (XMPPException | SmackException | IOException | InterruptedException e) {
            // AlreadyLoggedInException counts as success, so a repeated login still reaches the
            // reconnection, ping and roster setup below.
            if (!(e instanceof SmackException.AlreadyLoggedInException)) {
                LogUtil.E(e);
                throw new Exception(e);
            }
        }

        ReconnectionManager reconnectionManager = ReconnectionManager.getInstanceFor(mConnection);
        reconnectionManager.enableAutomaticReconnection();
        // A fixed delay of 0 makes reconnection attempts start without waiting after a drop.
        reconnectionManager.setFixedDelay(0);
        PingManager pingManager = PingManager.getInstanceFor(mConnection);
        // A ping every 15 s lets a dead connection be noticed, which in turn drives the automatic
        // reconnection enabled above.
        pingManager.setPingInterval(15);

        // The snapshot is taken before the listener is added, so getRosterEntry has entries right
        // after login; the listener then refreshes it on each add, update or delete.
        reloadRosterEntries();
        mRoster.addRosterListener(new AbstractRosterListener(){
            @Override
            public void entriesUpdated(Collection<Jid> addresses) {
                super.entriesUpdated(addresses);
                reloadRosterEntries();
            }

            @Override
            public void entriesAdded(Collection<Jid> addresses) {
                reloadRosterEntries();
            }

            @Override
            public void entriesDeleted(Collection<Jid> addresses) {
                reloadRosterEntries();
            }
        });
    }

    @Override
    public void register(int uid, String pwd) throws Exception {
        // Only connects, without logging in: in-band account creation runs on an unauthenticated
        // connection.
        connect();
        try {
            // The uid's decimal string becomes the account localpart, e.g. 1234 gives the account
            // "1234".
            mAccMgr.createAccount(Localpart.from(String.valueOf(uid)), pwd);
        } catch (XmppStringprepException | SmackException.NoResponseException | XMPPException.XMPPErrorException | SmackException.NotConnectedException | InterruptedException e) {
            LogUtil.E(e);
            throw new Exception(e);
        }
    }

    @Override
    public void connect() {
        // The early return avoids AlreadyConnectedException; the catch still ignores that
        // exception if the connection opens between the check and the call.
        if (mConnection.isConnected()) {
            return;
        }
        try {
            mConnection.connect();
        } catch (SmackException | IOException | XMPPException | InterruptedException e) {
            if (!(e instanceof SmackException.AlreadyConnectedException)) {
                // Other failures are only logged, so callers get no error and must check the
                // connection state themselves.
                LogUtil.E(e);
            }
        }
    }

    @Override
    public void disconnect() {
        mConnection.disconnect();
    }

    @Override
    public void checkIfReconnect() {
        // Calls connect when the socket is closed or the session is not authenticated; connect
        // only opens the transport, does not log in, and returns at once when the socket is
        // already open.
        if (!(mConnection.isConnected() && mConnection.isAuthenticated())) {
            connect();
        }
    }

    @Override
    public XMPPTCPConnection getConnection() {
        return mConnection;
    }

    @Override
    public ChatManager getChatManager() {
        return mChatMgr;
    }

    @Override
    public Roster getRoster() {
        return mRoster;
    }

    @Override
    public Resourcepart getRosterResource(int id) {
        checkIfReconnect();
        Presence presence = null;
        try {
            // Looks up presence by bare JID, with the uid as localpart.
            presence = mRoster.getPresence(JidCreate.bareFrom(Localpart.from(String.valueOf(id)), Domainpart.from("messaging.example")));
        } catch (XmppStringprepException e) {
            LogUtil.E(e);
        }
        // A null presence, including after a JID creation failure, yields null; otherwise the
        // result is the sender's resource, which can itself be null.
        if (presence == null) return null;

        return presence.getFrom().getResourceOrNull();
    }

    @Override
    public void sendStanza(int uid, Stanza stanza) {
        checkIfReconnect();
        try {
            // Addresses the peer's resource "a", the same resource this client uses for itself.
            // Every failure is logged and swallowed, so callers are not told whether the stanza
            // left.
            stanza.setTo(JidCreate.fullFrom(Localpart.from(String.valueOf(uid)),
                    Domainpart.from("messaging.example"),
                    Resourcepart.from("a")));
            mConnection.sendStanza(stanza);
        } catch (SmackException.NotConnectedException | InterruptedException | XmppStringprepException e) {
            LogUtil.E(e);
        }
    }

    @Override
    public void sendStanzas(List<Integer> uids, Stanza stanza) {
        checkIfReconnect();
        // The same stanza object is readdressed for each uid, but the connection writes it later,
        // so copies may go out with a later address. A failing uid is logged and the loop goes on.
        for (Integer uid : uids) {
            try {
                stanza.setTo(JidCreate.fullFrom(Localpart.from(String.valueOf(uid)),
                        Domainpart.from("messaging.example"),
                        Resourcepart.from("a")));
                mConnection.sendStanza(stanza);
            } catch (XmppStringprepException | SmackException.NotConnectedException | InterruptedException e) {
                LogUtil.E(e);
            }
        }
    }

    @Override
    public void sendTextMessage(int uid, String text) throws Exception {
        checkIfReconnect();
        Message msg = StanzaBuilder.buildMessage().setBody(text).build();
        // This line is outside the try, so an XmppStringprepException from JID creation leaves the
        // method unwrapped; send failures below are wrapped in Exception.
        EntityBareJid jid = JidCreate.entityBareFrom(Localpart.from(String.valueOf(uid)), Domainpart.from("messaging.example"));
        // chatWith returns the Chat for that bare JID, so listeners added through
        // addMessageIncomingOutgoingListener see the message as outgoing.
        Chat chat = mChatMgr.chatWith(jid);
        try {
            chat.send(msg);
        } catch (SmackException.NotConnectedException | InterruptedException e) {
            LogUtil.E(e);
            throw new Exception(e);
        }
    }

    @Override
    public void sendMultimediaMessage(int uid, Enums.MultimediaType multimediaType, String data, Integer size) throws Exception {
        checkIfReconnect();
        // The message has no body, only the MultimediaExt extension carrying type, data and len;
        // receivers parse it with the MultimediaExtProvider registered in init.
        MultimediaExt ext = new MultimediaExt();
        ext.type = multimediaType;
        ext.data = data;
        ext.len = size;
        Message msg = StanzaBuilder.buildMessage().addExtension(ext).build();
        try {
            EntityBareJid jid = JidCreate.entityBareFrom(Localpart.from(String.valueOf(uid)), Domainpart.from("messaging.example"));
            Chat chat = mChatMgr.chatWith(jid);
            chat.send(msg);
        } catch (XmppStringprepException | SmackException.NotConnectedException | InterruptedException e) {
            LogUtil.E(e);
            throw new Exception(e);
        }
    }

    @Override
    public void destroyAccount() throws Exception {
        checkIfReconnect();
        try {
            // Deletes the account that is logged in on this connection; on failure the exception
            // is logged and rethrown wrapped.
            mAccMgr.deleteAccount();
        } catch (SmackException.NoResponseException | XMPPException.XMPPErrorException | SmackException.NotConnectedException | InterruptedException e) {
            LogUtil.E(e);
            throw new Exception(e);
        }
    }

    @Override
    public void changePwd(String pwd) throws Exception {
        checkIfReconnect();
        try {
            // Changes the password of the logged-in account; it needs a secured connection because
            // of the setting made in init.
            mAccMgr.changePassword(pwd);
        } catch (SmackException.NoResponseException | XMPPException.XMPPErrorException | SmackException.NotConnectedException | InterruptedException e) {
            LogUtil.E(e);
            throw new Exception(e);
        }
    }

    @Override
    public void addStanzaListener(StanzaListener listener, StanzaFilter filter) {
        mConnection.addStanzaListener(listener, filter);
    }

    @Override
    public void addRosterListener(AbstractRosterListener listener) {
        mRoster.addRosterListener(listener);
    }

    @Override
    public void addMessageIncomingOutgoingListener(IncomingChatMessageListener incomingListener, OutgoingChatMessageListener outgoingListener) {
        if (incomingListener != null) {
            mChatMgr.addIncomingListener(incomingListener);
        }
        if (outgoingListener != null) {
            mChatMgr.addOutgoingListener(outgoingListener);
        }
    }

    @Override
    public void reloadRosterEntries() {
        ROSTER_ENTRIES = mRoster.getEntries();
    }

    @Override
    public Set<RosterEntry> getRosterEntries() {
        // Before the first reloadRosterEntries the snapshot is null, and the live roster entries
        // are returned instead.
        return ROSTER_ENTRIES == null ? mRoster.getEntries() : ROSTER_ENTRIES;
    }

    @Override
    public RosterEntry getRosterEntry(int uid) {
        // Linear scan of the snapshot: each entry's localpart is parsed as an int and compared
        // with uid; entries without a localpart are skipped, and no match gives null.
        for (RosterEntry rosterEntry : ROSTER_ENTRIES) {
            Localpart localpart = rosterEntry.getJid().getLocalpartOrNull();
            if (localpart == null) continue;
            int entryUid = Integer.valueOf(localpart.toString());
            if (uid == entryUid) {
                return rosterEntry;
            }
        }
        return null;
    }

    @Override
    public RosterPacket.ItemType getEntrySubscriptionType(int uid) {
        RosterEntry entry = getRosterEntry(uid);
        // No roster entry maps to ItemType.none, the same result as an entry with no subscription
        // in either direction.
        if (entry == null) {
            return RosterPacket.ItemType.none;
        }
        return entry.getType();
    }

    //it can't be a really accepting... just to tell to who has subscribed me
    @Override
    public void acceptFriendRequest(int uid) {
        try {
            // Sends a presence of type subscribed, approving the other user's subscription to this
            // user's presence; it neither adds them to the roster nor subscribes back, and it
            // skips checkIfReconnect, so it fails when the connection is down.
            Presence subscribe = mConnection.getStanzaFactory().buildPresenceStanza().ofType(Presence.Type.subscribed).to(JidCreate.from(String.valueOf(uid), "messaging.example", null)).build();
            mConnection.sendStanza(subscribe);
        } catch (XmppStringprepException | SmackException.NotConnectedException | InterruptedException e) {
            LogUtil.E(e);
        }
    }

    @Override
    public void addRosterEntry(int uid) {
        checkIfReconnect();
        try {
            BareJid bareJid = JidCreate.bareFrom(Localpart.from(String.valueOf(uid)), Domainpart.from("messaging.example"));
            // Creates the roster item named by the uid string with no groups and sends a subscribe
            // request; the roster listener from login then refreshes the snapshot.
            mRoster.createItemAndRequestSubscription(bareJid, String.valueOf(uid), null);
        } catch (XmppStringprepException | SmackException.NotLoggedInException | SmackException.NoResponseException |
                XMPPException.XMPPErrorException | SmackException.NotConnectedException | InterruptedException e) {
            LogUtil.E(e);
        }
    }

    @Override
    public void removeRosterEntry(int uid) {
        checkIfReconnect();
        // The lookup uses the snapshot, so a uid not in it returns without contacting the server.
        RosterEntry rosterEntry = getRosterEntry(uid);
        if (rosterEntry == null) {
            return;
        }
        try {
            mRoster.removeEntry(rosterEntry);
        } catch (SmackException.NotLoggedInException | SmackException.NoResponseException |
                XMPPException.XMPPErrorException | SmackException.NotConnectedException | InterruptedException e) {
            LogUtil.E(e);
        }
    }

    @Override
    public void createMucRoom(int roomUid, int adminUid) {
        checkIfReconnect();
        try {
            // The room JID uses the room uid as localpart on the conference subdomain; the creator
            // takes the admin uid as nickname.
            mMuc = mMucMgr.getMultiUserChat(JidCreate.entityBareFrom(Localpart.from("" + roomUid), Domainpart.from("conference.messaging.example")));
            // makeInstant accepts the default room configuration, so the new room is unlocked
            // without submitting a form.
            mMuc.create(Resourcepart.from("" + adminUid)).makeInstant();
        } catch (XmppStringprepException | MultiUserChatException.MucAlreadyJoinedException | MultiUserChatException.MissingMucCreationAcknowledgeException | SmackException.NotConnectedException | MultiUserChatException.NotAMucServiceException | XMPPException.XMPPErrorException | SmackException.NoResponseException | InterruptedException e) {
            LogUtil.E(e);
        }
    }

    @Override
    public void destroyMucRoom(int roomUid) {
        checkIfReconnect();
        try {
            EntityBareJid jid = JidCreate.entityBareFrom(Localpart.from(""+roomUid), Domainpart.from("conference.messaging.example"));
            if (mMuc == null || roomUid != Integer.valueOf(mMuc.getRoom().getLocalpartOrNull().toString())) {
                mMuc = mMucMgr.getMultiUserChat(jid);
            }
            // Destroys the room with a reason and gives the same room JID as the alternate venue.
            mMuc.destroy("free space", jid);
        } catch (XmppStringprepException | InterruptedException | XMPPException.XMPPErrorException | SmackException.NotConnectedException | SmackException.NoResponseException e) {
            LogUtil.E(e);
        }
    }

    @Override
    public void joinMucRoom(int roomUid) {
        checkIfReconnect();
        try {
            mMuc = mMucMgr.getMultiUserChat(JidCreate.entityBareFrom(Localpart.from(""+roomUid), Domainpart.from("conference.messaging.example")));
            if (!mMuc.isJoined()) {
                try {
                    // The text before the first hyphen of a random UUID is 8 hex characters, e.g.
                    // "3f2a9c1b-..." gives "3f2a9c1b", so uid 42 joins as "3f2a9c1b42";
                    // getMucRoomOccupantUids strips those 8 characters again.
                    String xmppResourceRandomPrefix = UUID.randomUUID().toString();
                    int subIdx = xmppResourceRandomPrefix.indexOf("-");
                    xmppResourceRandomPrefix = xmppResourceRandomPrefix.substring(0, subIdx);
                    //nickname is the 8-char random prefix followed by the uid
                    mMuc.join(Resourcepart.from(xmppResourceRandomPrefix + CacheTask.getMyUID()));
                } catch (Exception e) {
                    LogUtil.E(e);
                    // A failed join returns before the listener is attached, so the room gets no
                    // message listener.
                    return;
                }
            }
            // One listener serves every joined room: a room holds a listener once, however often it
            // is joined, and leaveMucRoom removes it from the room left.
            if (mMucMessageListener == null) mMucMessageListener = new XmppListener.AbsMucMessageListener();
            mMuc.addMessageListener(mMucMessageListener);
        } catch (XmppStringprepException e) {
            LogUtil.E(e);
        }
    }

    @Override
    public void leaveMucRoom(int roomUid) {
        checkIfReconnect();
        try {
            if (mMuc == null || roomUid != Integer.valueOf(mMuc.getRoom().getLocalpartOrNull().toString())) {
                mMuc = mMucMgr.getMultiUserChat(JidCreate.entityBareFrom(Localpart.from(""+roomUid), Domainpart.from("conference.messaging.example")));
            }
            if (!mMuc.isJoined()) {
                // Joins under a fixed nickname when not yet joined, so that leave runs on a joined
                // room.
                mMuc.join(Resourcepart.from("anyNickname"));
            }
            mMuc.leave();
            // Removes the shared listener from this room only; other joined rooms keep it.
            mMuc.removeMessageListener(mMucMessageListener);
        } catch (XmppStringprepException | MultiUserChatException.MucNotJoinedException | InterruptedException | XMPPException.XMPPErrorException | SmackException.NotConnectedException | SmackException.NoResponseException | MultiUserChatException.NotAMucServiceException e) {
            LogUtil.E(e);
        }
    }

    @Override
    public void sendMucRoomTextMsg(int roomUid, String text) {
        checkIfReconnect();
        try {
            if (mMuc == null || roomUid != Integer.valueOf(mMuc.getRoom().getLocalpartOrNull().toString())) {
                mMuc = mMucMgr.getMultiUserChat(JidCreate.entityBareFrom(Localpart.from(""+roomUid), Domainpart.from("conference.messaging.example")));
            }
            // Sends a plain body message to the room; failures are logged and not reported to the
            // caller.
            mMuc.sendMessage(text);
        } catch (XmppStringprepException | InterruptedException | SmackException.NotConnectedException e) {
            LogUtil.E(e);
        }
    }

    @Override
    public void sendMucRoomMultimediaMsg(int roomUid, Enums.MultimediaType multimediaType, String data, Integer size) {
        checkIfReconnect();
        MultimediaExt ext = new MultimediaExt();
        ext.type = multimediaType;
        ext.data = data;
        ext.len = size;
        try {
            if (mMuc == null || roomUid != Integer.valueOf(mMuc.getRoom().getLocalpartOrNull().toString())) {
                mMuc = mMucMgr.getMultiUserChat(JidCreate.entityBareFrom(Localpart.from(""+roomUid), Domainpart.from("conference.messaging.example")));
            }
            // Sends a bodiless room message carrying only the MultimediaExt, as
            // sendMultimediaMessage does for one-to-one chats.
            mMuc.sendMessage(MessageBuilder.buildMessage().addExtension(ext));
        } catch (XmppStringprepException | SmackException.NotConnectedException | InterruptedException e) {
            LogUtil.E(e);
        }
    }

    @Override
    public String getMucRoomSubject(int roomUid) {
        try {
            if (mMuc == null || roomUid != Integer.valueOf(mMuc.getRoom().getLocalpartOrNull().toString())) {
                mMuc = mMucMgr.getMultiUserChat(JidCreate.entityBareFrom(Localpart.from(""+roomUid), Domainpart.from("conference.messaging.example")));
            }
            // Returns the subject as last seen by this client, with no server request and no
            // checkIfReconnect.
            return mMuc.getSubject();
        } catch (XmppStringprepException e) {
            LogUtil.E(e);
        }
        return null;
    }

    @Override
    public List<Integer> getMucRoomOccupantUids(int roomUid) {
        List<Integer> occupantsUids = new ArrayList<>();
        try {
            if (mMuc == null || roomUid != Integer.valueOf(mMuc.getRoom().getLocalpartOrNull().toString())) {
                mMuc = mMucMgr.getMultiUserChat(JidCreate.entityBareFrom(Localpart.from(""+roomUid), Domainpart.from("conference.messaging.example")));
            }
            // Occupants come from the presences this client has received for the room, so the list
            // is filled only while it is joined.
            List<EntityFullJid> occupants = mMuc.getOccupants();
            for (EntityFullJid occupant : occupants) {
                // Drops the first 8 characters of each nickname, the random prefix joinMucRoom
                // adds: "3f2a9c1b42" gives 42.
                occupantsUids.add(Integer.valueOf(occupant.getResourceOrNull().toString().substring(8)));
            }
        } catch (XmppStringprepException e) {
            LogUtil.E(e);
        }
        return occupantsUids;
    }
}
