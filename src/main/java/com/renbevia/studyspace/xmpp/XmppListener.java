/*
 * Routes incoming XMPP traffic. The singleton's constructor subscribes to ChatWithListener so that
 * it tracks which friend or room is currently open. addMessageListener and addStanzaListener
 * register handlers with XmppManager. One-to-one messages are saved through ChatController, pushed
 * to ChatMessageRcvListener, and raise a notification unless that friend's chat is open. Prefixed
 * headline bodies become BroadcastListener events, and subscription presences update the roster
 * and the pending friend-request set. AbsMucMessageListener feeds room messages into the same save
 * path, skipping the user's own.
 */
package com.renbevia.studyspace.xmpp;

import android.os.Bundle;

import com.renbevia.studyspace.controller.ChatController;
import com.renbevia.studyspace.entity.ChatRecord;
import com.renbevia.studyspace.entity.MucRecord;
import com.renbevia.studyspace.listener.BroadcastListener;
import com.renbevia.studyspace.listener.ChatMessageRcvListener;
import com.renbevia.studyspace.listener.ChatWithListener;
import com.renbevia.studyspace.task.CacheTask;
import com.renbevia.studyspace.util.CommUtil;
import com.renbevia.studyspace.util.NotifyUtil;

import java.util.HashSet;
import java.util.Set;

import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jxmpp.jid.parts.Domainpart;
import org.jxmpp.jid.parts.Localpart;
import org.jxmpp.jid.parts.Resourcepart;

public class XmppListener {

    private static XmppListener sInstance;
    /**
     * The chatting fields are tracked only after get() has first been called, because the listener
     * is registered here.
     */
    private XmppListener() {
        ChatWithListener.get().setOnChatWithListener(new ChatWithListener.OnChatWithListener() {
            @Override public void onWithFriend(Integer fUID) {
                mChattingFUid = fUID;
            }

            @Override public void onWithRoom(Integer uidRoom) {
                mChattingRoom = uidRoom;
            }
        });
    }

    public static XmppListener get() {
        if (null == sInstance) {
            sInstance = new XmppListener();
        }
        return sInstance;
    }

    //正在聊天的Uid/Room
    private static Integer mChattingFUid;
    private static Integer mChattingRoom;

    /**
     * Holds uids whose subscribe request arrived while they were not roster entries.
     * getWhoRequestAsFriend returns this live set, not a copy.
     */
    private static Set<Integer> mRequestMeAsFriendUids = new HashSet<>();
    public static Set<Integer> getWhoRequestAsFriend() {
        return mRequestMeAsFriendUids;
    }
    public static void removeRequest(Integer uid) {
        mRequestMeAsFriendUids.remove(uid);
    }

    public void addMessageListener() {
        XmppManager.get().addMessageIncomingOutgoingListener(
                (from, message, chat) -> {
                    // Error and offline-replayed messages are dropped. Group chat is skipped
                    // because room messages arrive through AbsMucMessageListener.
                    if (isErrorOrOfflineMsg(message)) return;
                    if (message.getType() == Message.Type.groupchat) return;
                    processCommingMsg(ChatRecord.class, message);
                }, null);
    }

    public void addStanzaListener() {
        XmppManager.get().addStanzaListener(new StanzaListener() {
            @Override public void processStanza(Stanza packet) throws SmackException.NotLoggedInException,
                    SmackException.NotConnectedException, InterruptedException {
                if (packet instanceof Message) {
                    Message message = (Message) packet;
                    if (isErrorOrOfflineMsg(message)) return;
                    // Headline bodies take the form "prefix_payload". For example, "seatleave_42"
                    // triggers the seat-leave broadcast with "42". The "notice_" and "cheerup_"
                    // prefixes ignore the rest of the body.
                    if (message.getType() == Message.Type.headline) {
                        String body = message.getBody();
                        if (body == null) return;
                        if (body.startsWith("bullet_")) {
                            String newBullet = body.substring("bullet_".length());
                            BroadcastListener.get().triggerOnBulletBroadcastListener(newBullet);
                        } else if (body.startsWith("seatcreate_")) {
                            String suid = body.substring("seatcreate_".length());
                            BroadcastListener.get().triggerOnSeatCreateBroadcastListener(suid);
                        } else if (body.startsWith("seatleave_")) {
                            String suid = body.substring("seatleave_".length());
                            BroadcastListener.get().triggerOnSeatLeaveBroadcastListener(suid);
                        } else if (body.startsWith("notice_")) {
                            BroadcastListener.get().triggerOnNoticeBroadcastListener();
                        } else if (body.startsWith("tongzhi_")) {
                            String contentAll = body.substring("tongzhi_".length());
                            // separatorSplit must yield at least two parts, the title and the
                            // content. Otherwise index 1 throws.
                            String[] title_content = CommUtil.separatorSplit(contentAll);
                            Bundle bundle = new Bundle();
                            bundle.putString("com.studyspace.extra.TITLE", title_content[0]);
                            bundle.putString("com.studyspace.extra.CONTENT", title_content[1]);
                            BroadcastListener.get().triggerOnTongzhiListener(bundle);
                        } else if (body.startsWith("cheerup_")) {
                            BroadcastListener.get().triggerOnCheerUpListener();
                        }
                    } else if (message.getType() == Message.Type.groupchat) {
                        // 群聊消息不在此处理
                    } else {
                        // Messages that are neither headline nor group chat are processed here
                        // only when they carry a MultimediaExt.
                        if (message.getExtension(MultimediaExt.NAMESPACE) == null) return;
                        processCommingMsg(ChatRecord.class, message);
                    }
                } else if (packet instanceof Presence) {
                    Presence presence = (Presence) packet;
                    Localpart userName = presence.getFrom().getLocalpartOrNull();
                    Domainpart domainpart = presence.getFrom().getDomain();
                    //来自服务器的不处理，来自房间的不处理
                    if (userName == null || domainpart.toString().contains("conference")) return;
                    // The local part is expected to be a numeric uid. Anything else throws
                    // NumberFormatException.
                    int uid = Integer.valueOf(userName.toString());
                    Presence.Type type = presence.getType();
                    if (type == Presence.Type.subscribe) {
                        // Right after login a request may come before the roster has loaded.
                        if (!XmppManager.get().getRoster().isLoaded()) XmppManager.get().getRoster().reloadAndWait();
                        XmppManager.get().reloadRosterEntries();
                        // 已是好友时不处理
                        if (XmppManager.get().getRosterEntry(uid) == null) {
                            // Only for a sender not yet in the roster. The request is notified and
                            // remembered until removeRequest clears it.
                            NotifyUtil.notifyFriendRequestMsg(uid);
                            mRequestMeAsFriendUids.add(uid);
                            //如果之前被删过，这里要去掉tag=deleted
                            XmppUtil.removeDeletedTag(uid);
                        } else {
                            // I asked him: his request is his agreement (XmppUtil.agreeFriend). The
                            // server hands it on again at each login, while his "subscribed" is not
                            // kept for a user who was offline.
                            XmppManager.get().acceptFriendRequest(uid);
                        }
                    } else if (type == Presence.Type.subscribed) {
                        // The other side accepted this user's request, so the friendship is
                        // completed through acceptFriendRequest.
                        XmppManager.get().acceptFriendRequest(uid);
                    } else if (type == Presence.Type.unsubscribe || type == Presence.Type.unsubscribed) {
                        // Either direction of unsubscription removes the entry from the roster.
                        XmppManager.get().removeRosterEntry(uid);
                    }
                }
            }
        }, null);
    }

    /**
     * Dispatches on the class token. Any class other than ChatRecord or MucRecord does nothing.
     */
    private static <T> void processCommingMsg(Class<T> clz, Message message) {
        if (clz == ChatRecord.class) {
            int uid = Integer.valueOf(message.getFrom().getLocalpartOrNull().toString());
            // For example, with mChattingFUid 17 and a message from "17@…", read is true. The
            // record is then saved as read and no notification is shown.
            boolean read = mChattingFUid != null && mChattingFUid.equals(uid);
            ChatRecord record = ChatController.get().saveCommingChat(ChatRecord.class, message, read);
            ChatMessageRcvListener.get().triggerOnChatMsgRcvListener(record, null);
            // 在聊天界面不弹出通知消息
            if (!read) NotifyUtil.notifyComingChatMsg(record);
        } else if (clz == MucRecord.class) {
            int fromUid = Integer.valueOf(message.getFrom().getLocalpartOrNull().toString());
            // For a room message the JID's local part is the room id, so read is true when that
            // room is open. Room records never raise a notification.
            boolean read = mChattingRoom != null && mChattingRoom.equals(fromUid);
            MucRecord record = ChatController.get().saveCommingChat(MucRecord.class, message, read);
            ChatMessageRcvListener.get().triggerOnChatMsgRcvListener(null, record);
        }
    }

    /**
     * Treats type error, or XML that has an "<offline" element without a "></offline>" close, as
     * skippable. For example, a self-closing offline element counts as offline.
     */
    private static boolean isErrorOrOfflineMsg(Message message) {
        if (message.getType() == Message.Type.error) return true;
        String messageXml = message.toXML().toString();
        return messageXml.contains("<offline") && !messageXml.contains("></offline>");
    }

    //用在多人房间（聊天室）
    public static class AbsMucMessageListener implements MessageListener {
        @Override public void processMessage(Message message) {
            if (isErrorOrOfflineMsg(message)) return;
            Resourcepart resource = message.getFrom().getResourceOrNull();
            if (resource == null) return;
            String resourceName = resource.toString();
            // 资源名前8个字符之后是发送者的uid
            String s_uid = resourceName.substring(8);
            int uid = Integer.valueOf(s_uid);
            // Drops the room's echo of this user's own messages.
            if (CacheTask.getMyUID().equals(uid)) return;
            XmppListener.processCommingMsg(MucRecord.class, message);
        }
    }
}
