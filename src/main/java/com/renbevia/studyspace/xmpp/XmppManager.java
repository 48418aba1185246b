/*
 * Holds the process-wide IXmppManager, created as XmppManagerImpl on the first get() call. The
 * outer class has a private constructor and only serves as the holder. IXmppManager declares
 * connection and login, account changes, sending to uids or rooms, listener registration,
 * uid-keyed roster operations and multi-user room management.
 */
package com.renbevia.studyspace.xmpp;

import com.renbevia.studyspace.zconst.Enums;

import java.util.List;
import java.util.Set;

import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.chat2.ChatManager;
import org.jivesoftware.smack.chat2.IncomingChatMessageListener;
import org.jivesoftware.smack.chat2.OutgoingChatMessageListener;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.roster.AbstractRosterListener;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smack.roster.packet.RosterPacket;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jxmpp.jid.parts.Resourcepart;

public class XmppManager {

    /**
     * Typed as the interface, so callers depend only on IXmppManager and never on the
     * implementation class.
     */
    private static IXmppManager sInstance;
    private XmppManager() {}
    public static IXmppManager get() {
        if (null == sInstance) {
            sInstance = new XmppManagerImpl();
        }
        return sInstance;
    }

    public interface IXmppManager {
        void connect() throws Exception;
        void disconnect();
        XMPPTCPConnection getConnection();
        void login(int uid, String password) throws Exception;

        void checkIfReconnect() throws Exception;

        void destroyAccount() throws Exception;
        void register(int uid, String password) throws Exception;
        void changePwd(String password) throws Exception;

        void sendStanza(int toUid, Stanza stanza);
        void sendStanzas(List<Integer> toUids, Stanza stanza);
        void sendTextMessage(int toUid, String contentText) throws Exception;
        /**
         * len is an Integer so that it can be null, as MultimediaExt.len allows.
         */
        void sendMultimediaMessage(int toUid, Enums.MultimediaType type, String data, Integer len) throws Exception;
        void sendMucRoomTextMsg(int roomId, String contentText);
        void sendMucRoomMultimediaMsg(int roomId, Enums.MultimediaType type, String data, Integer len);

        /**
         * XmppListener.addMessageListener passes null as the outgoing listener.
         */
        void addMessageIncomingOutgoingListener(IncomingChatMessageListener incomingListener,
                                                OutgoingChatMessageListener outgoingListener);
        /**
         * XmppListener.addStanzaListener passes a null filter.
         */
        void addStanzaListener(StanzaListener stanzaListener, StanzaFilter stanzaFilter);

        //单聊时获取
        ChatManager getChatManager();

        Roster getRoster();
        RosterEntry getRosterEntry(int uid);
        Set<RosterEntry> getRosterEntries();

        Resourcepart getRosterResource(int uid);
        void addRosterEntry(int uid);
        /**
         * XmppListener calls this both on a "subscribed" presence and on a "subscribe" from
         * someone already in the roster.
         */
        void acceptFriendRequest(int uid);
        RosterPacket.ItemType getEntrySubscriptionType(int uid);
        void removeRosterEntry(int uid);
        //强制将 Roster 重新加载！
        void reloadRosterEntries();
        void addRosterListener(AbstractRosterListener rosterListener);

        void joinMucRoom(int roomId);
        void leaveMucRoom(int roomId);
        List<Integer> getMucRoomOccupantUids(int roomId);
        void createMucRoom(int roomId, int adminUid);
        void destroyMucRoom(int roomId);
        String getMucRoomSubject(int roomid);
        /**
         * Its required order relative to connect and login is not fixed by this interface.
         */
        void init();
    }
}
