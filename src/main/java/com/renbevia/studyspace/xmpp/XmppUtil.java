/*
 * Friendship is derived from the roster: a mutual ("both") entry counts as a friend, and uids in a
 * locally saved deleted set are filtered out of the friend list. opDelete adds to that set and
 * addFriend removes from it, so the two must stay paired for a re-added friend to reappear. The
 * read-then-save of the set happens inside each method on a fresh copy. Notifications are "set"
 * IQs built by newCmd with my uid as sender and sent to one uid at a time.
 */
package com.renbevia.studyspace.xmpp;

import com.renbevia.studyspace.listener.IAgreeFriendListener;
import com.renbevia.studyspace.manager.DBManager;
import com.renbevia.studyspace.task.CacheTask;
import com.renbevia.studyspace.util.CommUtil;
import com.renbevia.studyspace.util.PrefUtil;
import com.renbevia.studyspace.zconst.Enums;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smack.roster.packet.RosterPacket;
import org.jxmpp.jid.parts.Localpart;

/**
 * Friendship over the roster, and the "cmd" IQs that tell other users of a change.
 */
public class XmppUtil {
    /**
     * Preference key of the saved set of uids, stored as strings, that removed me.
     */
    private static final String DELETED_UID_SET = "com.studyspace.pref.DELETED_UID_SET";

    public static void addFriend(int uid) {
        // Cleared before the roster entry is added, so he is listed again once the subscription
        // becomes mutual.
        removeDeletedTag(uid);
        XmppManager.get().addRosterEntry(uid);
    }

    /**
     * Subscribes back, then approves his request; his client approves ours when it sees that.
     */
    public static void agreeFriend(int uid) {
        XmppManager.get().addRosterEntry(uid);
        XmppManager.get().acceptFriendRequest(uid);
        // Dropping the pending request makes getFriendshipType stop answering WAIT_MY_REPLY for
        // him.
        XmppListener.removeRequest(uid);
        IAgreeFriendListener.get().triggerOnIAgreeFriendListener();
    }

    public static List<Integer> getFriendUids() {
        // Reloaded before every read, so the returned list reflects the roster on the server
        // rather than a stale copy.
        XmppManager.get().reloadRosterEntries();
        Set<String> deleted = getDeletedUids();
        List<Integer> uids = new ArrayList<>();
        for (RosterEntry entry : XmppManager.get().getRosterEntries()) {
            Localpart localpart = entry.getJid().getLocalpartOrNull();
            // Entries with no localpart, and uids in the deleted set, are skipped even when the
            // subscription is mutual.
            if (localpart == null || deleted.contains(localpart.toString())) continue;
            if (entry.getType() == RosterPacket.ItemType.both) {
                // Localparts are read as numeric uids; Integer.valueOf throws on any other text.
                uids.add(Integer.valueOf(localpart.toString()));
            }
        }
        return uids;
    }

    /**
     * The checks run in a fixed order, and the first match wins. A mutual entry returns FRIEND,
     * then a pending request from him returns WAIT_MY_REPLY, then any other entry returns
     * WAIT_HIS_REPLY. For example, a one-way entry with no request from him gives WAIT_HIS_REPLY,
     * and no entry and no request gives NONE.
     */
    public static Enums.FriendshipType getFriendshipType(int uid) {
        XmppManager.get().reloadRosterEntries();
        RosterEntry entry = XmppManager.get().getRosterEntry(uid);
        if (entry != null && entry.getType() == RosterPacket.ItemType.both) {
            return Enums.FriendshipType.FRIEND;
        }
        if (XmppListener.getWhoRequestAsFriend().contains(uid)) {
            return Enums.FriendshipType.WAIT_MY_REPLY;
        }
        if (entry != null) {
            return Enums.FriendshipType.WAIT_HIS_REPLY;
        }
        return Enums.FriendshipType.NONE;
    }

    /**
     * He removed me: drop him from my roster and our chat, and mark him deleted.
     */
    public static void opDelete(Integer uid) {
        XmppManager.get().removeRosterEntry(uid);
        DBManager.get().deleteChatRecord(uid);
        Set<String> deleted = getDeletedUids();
        deleted.add(String.valueOf(uid));
        // Saving the copy is what persists the change; without it the edited set is lost.
        PrefUtil.saveStringSet(DELETED_UID_SET, deleted);
    }

    public static void removeDeletedTag(int uid) {
        Set<String> deleted = getDeletedUids();
        // Saves only when the uid was actually present, so clearing an unmarked uid writes
        // nothing.
        if (deleted.remove(String.valueOf(uid))) {
            PrefUtil.saveStringSet(DELETED_UID_SET, deleted);
        }
    }

    public static void notifyInteract(Integer uid, Enums.InteractType type) {
        IQExt iq = newCmd();
        iq.updateInteract = true;
        iq.interactType = type;
        XmppManager.get().sendStanza(uid, iq);
    }

    public static void notifyDeskClothes(List<Integer> uids, String clothes) {
        // One IQ a user: the connection writes a stanza after sendStanza returns, so one IQ
        // readdressed in a loop (sendStanzas) would go out with whatever address it has by then.
        for (Integer uid : uids) {
            IQExt iq = newCmd();
            iq.updateRoomClothes = true;
            // The payload carries my uid and the clothes joined by CommUtil.separatorConcat, so
            // the receiver can tell whose desk changed.
            iq.uid_clothes = CommUtil.separatorConcat(CacheTask.getMyUID(), clothes);
            XmppManager.get().sendStanza(uid, iq);
        }
    }

    private static IQExt newCmd() {
        IQExt iq = new IQExt();
        // Every command is a "set" IQ stamped with my uid, so receivers know who sent it.
        iq.setType(IQ.Type.set);
        iq.sender = CacheTask.getMyUID();
        return iq;
    }

    private static Set<String> getDeletedUids() {
        // A new HashSet copy, so edits by callers touch the preference only when they save it.
        return new HashSet<>(PrefUtil.getStringSetPref(DELETED_UID_SET));
    }
}
