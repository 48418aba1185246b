/*
 * Robolectric tests of the app's chats, run against a second account whose own XMPP connection
 * sends to and listens for the logged-in user. Each test registers and logs in, builds a peer,
 * drives ChatActivity, RoomChatActivity, MainActivity's message list or ComplaintsActivity, and
 * then checks three things: what the peer's listener received, what the rows show, and what
 * DBManager stored. Started activities are not launched automatically, so the tests build each
 * next screen from the intent the previous one started. The slow helper swaps HttpManager's static
 * instance for a proxy that holds back one named call until its latch opens. This lets data arrive
 * while a screen is still loading.
 */
package com.renbevia.studyspace;

import static com.renbevia.studyspace.TestSupport.click;
import static com.renbevia.studyspace.TestSupport.row;
import static com.renbevia.studyspace.TestSupport.start;
import static com.renbevia.studyspace.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.renbevia.studyspace.activity.ChatActivity;
import com.renbevia.studyspace.activity.ComplaintsActivity;
import com.renbevia.studyspace.activity.MainActivity;
import com.renbevia.studyspace.activity.PhotoViewerActivity;
import com.renbevia.studyspace.activity.RoomChatActivity;
import com.renbevia.studyspace.activity.RoomInfoActivity;
import com.renbevia.studyspace.controller.RoomController;
import com.renbevia.studyspace.entity.ChatRecord;
import com.renbevia.studyspace.entity.MucRecord;
import com.renbevia.studyspace.manager.DBManager;
import com.renbevia.studyspace.manager.HttpManager;
import com.renbevia.studyspace.manager.impl.HttpManagerImpl;
import com.renbevia.studyspace.task.CacheTask;
import com.renbevia.studyspace.xmpp.MultimediaExt;
import com.renbevia.studyspace.xmpp.XmppManager;
import com.renbevia.studyspace.zconst.Enums.MultimediaType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.stringencoder.Base64;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jxmpp.jid.BareJid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/** One-to-one chat (J42-J44), pictures (J51), a report (J45), a room's chat and members (J30, J31). */
@RunWith(RobolectricTestRunner.class)
public class ChatTest extends TestSupport {

    @Test
    public void sendsAndShowsTextEmoticonImageAndVoice() throws Exception {
        TestSupport.registerAndLogin("小明", "M");
        TestSupport.Peer peer = new TestSupport.Peer("小红", "F");
        BareJid me = FriendTest.jid(CacheTask.getMyUID());
        // The listener adds from Smack's thread while waitFor reads on the test thread, hence a
        // copy-on-write list.
        List<Message> got = new CopyOnWriteArrayList<>();
        peer.xmpp.addAsyncStanzaListener(s -> got.add((Message) s), StanzaTypeFilter.MESSAGE);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // Every media source reports a 500 ms duration with no preparation delay. Played voices
        // therefore end after 500 ms of looper time, which the wait at 636 relies on.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        ChatActivity a = start(ChatActivity.class, peer.uid);
        RecyclerView list = a.findViewById(R.id.recycler_view);
        EditText et = a.findViewById(R.id.chat_et);
        // The title is set only once the peer's profile has loaded, so the later steps act on a
        // loaded chat.
        waitFor("the title", () -> "小红".equals(((TextView) a.findViewById(R.id.title)).getText().toString()));

        et.setText("你好");
        // With text in the field, chat_more sends it. The next assertion checks that the field is
        // cleared afterwards.
        click(a.findViewById(R.id.chat_more));
        waitFor("the text at the peer", () -> got.size() == 1 && "你好".equals(got.get(0).getBody()));
        assertEquals("", et.getText().toString());
        click(a.findViewById(R.id.chat_face));
        RecyclerView emos = a.findViewById(R.id.emotion_recycler_view);
        waitFor("the emoticons", () -> emos.getChildCount() > 0);
        // The first emoticon puts its code text into the field rather than sending anything.
        click(emos.getChildAt(0).findViewById(R.id.emo));
        assertEquals("[微笑]", et.getText().toString());
        click(a.findViewById(R.id.chat_more));
        waitFor("the emoticon at the peer", () -> got.size() == 2 && "[微笑]".equals(got.get(1).getBody()));
        waitFor("the emoticon shown", () -> row(list, 1, R.id.text_content) != null);
        TextView emo = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.text_content);
        // One ImageSpan over the code's four characters means the row draws the emoticon as a
        // picture, not as text.
        assertEquals(1, ((Spanned) emo.getText()).getSpans(0, 4, ImageSpan.class).length);

        // a photo picked (over the 20 KB that Luban leaves as it is)
        click(a.findViewById(R.id.chat_image));
        // chat_image starts a picker for a result; the test answers it directly with a
        // "select_result" list of paths.
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        File photo = File.createTempFile("photo", ".png");
        // A 400×400 image of random pixels is about 480 KB raw and compresses poorly, so it stays
        // far above 20 KB.
        Files.write(photo.toPath(), png(400));
        ArrayList<String> picked = new ArrayList<>();
        picked.add(photo.getPath());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", picked));
        waitFor("the image at the peer", () -> got.size() == 3);
        MultimediaExt image = (MultimediaExt) got.get(2).getExtension(MultimediaExt.NAMESPACE);
        // A first byte of -1 is 0xFF, the start of a JPEG stream, whereas the PNG handed in begins
        // with 0x89 (-119). The large picture was therefore re-encoded before it was sent.
        assertEquals(MultimediaType.IMAGE + " -1", image.type + " " + Base64.decode(image.data)[0]);

        click(a.findViewById(R.id.chat_voice));
        View talk = a.findViewById(R.id.chat_voice_touch);
        talk.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The finger stays down until uptime has passed 3200 ms. That counts as 3 whole seconds,
        // the len asserted below, and "RIFF" is the WAV container header.
        long t0 = SystemClock.uptimeMillis();
        waitFor("3 s of speech", () -> SystemClock.uptimeMillis() - t0 > 3200);
        talk.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        waitFor("the voice at the peer", () -> got.size() == 4);
        MultimediaExt voice = (MultimediaExt) got.get(3).getExtension(MultimediaExt.NAMESPACE);
        assertEquals(MultimediaType.VOICE + " 3 RIFF", voice.type + " " + voice.len + " " + new String(Base64.decode(voice.data), 0, 4));

        // his answers while the chat is open: shown, stored as read, no notification
        peer.xmpp.sendStanza(peer.xmpp.getStanzaFactory().buildMessageStanza().to(me).ofType(Message.Type.chat).setBody("收到").build());
        // Rows 0–3 are my four messages, so his text lands at row 4, his image at row 5 (count 6)
        // and his voice at row 6.
        waitFor("his text shown", () -> "收到".equals(row(list, 4, R.id.text_content)));
        peer.xmpp.sendStanza(media(peer, me, MultimediaType.IMAGE, png(40), null));
        waitFor("his image shown", () -> list.getAdapter().getItemCount() == 6);
        peer.xmpp.sendStanza(media(peer, me, MultimediaType.VOICE, Base64.decode(voice.data), 2));
        waitFor("his voice shown", () -> "2''".equals(row(list, 6, R.id.voice_content_audio_len)));
        // The records come back oldest first, matching the kinds string. Each has read set because
        // the chat was open when they came.
        List<ChatRecord> stored = DBManager.get().getRangeChatRecords(peer.uid, 0, 20);
        String kinds = "";
        for (ChatRecord r : stored) kinds += (r.mineSender ? "me:" : "he:") + r.mediaType + (r.hasRead ? " " : "(unread) ");
        assertEquals("me:TXT me:TXT me:IMAGE me:VOICE he:TXT he:IMAGE he:VOICE ", kinds);
        // A received image's data is a path relative to the files directory, where the decoded
        // bytes were written.
        assertTrue(new File(a.getFilesDir(), stored.get(5).data).length() > 0);
        // No notification is posted because the messages came while this chat was open.
        assertTrue(shadowOf((NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());

        // his voice plays, its icon animating to the end; his picture opens in the viewer
        View voiceRow = list.findViewHolderForAdapterPosition(6).itemView;
        click(voiceRow.findViewById(R.id.voice_content));
        // The icon's AnimationDrawable runs while the voice plays and stops when playback ends.
        AnimationDrawable anim = (AnimationDrawable) ((ImageView) voiceRow.findViewById(R.id.voice_icon)).getDrawable();
        assertTrue(anim.isRunning());
        waitFor("the end of the voice", () -> !anim.isRunning());
        click(list.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.image_content));
        Intent view = shadowOf(a).getNextStartedActivity();
        // The viewer is handed the same relative path that the record stores.
        assertEquals(stored.get(5).data, view.getStringExtra("com.studyspace.extra.REL_PATH"));
        PhotoViewerActivity viewer = Robolectric.buildActivity(PhotoViewerActivity.class, view).setup().visible().get();
        waitFor("the picture", () -> ((ImageView) viewer.findViewById(R.id.photo_view)).getDrawable() != null);
    }

    /**
     * A picture under 20 KB must reach the peer and the store byte for byte, with no re-encoding.
     */
    @Test
    public void smallPictureIsSentAsALargeOneIs() throws Exception {
        TestSupport.registerAndLogin("小图", "M");
        TestSupport.Peer peer = new TestSupport.Peer("收图", "F");
        List<Message> got = new CopyOnWriteArrayList<>();
        peer.xmpp.addAsyncStanzaListener(s -> got.add((Message) s), StanzaTypeFilter.MESSAGE);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ChatActivity a = start(ChatActivity.class, peer.uid);
        click(a.findViewById(R.id.chat_image));
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        // under the 20 KB that Luban leaves as it is
        File photo = File.createTempFile("small", ".png");
        // 40×40 random pixels are about 4.8 KB raw, well under the 20 KB limit.
        byte[] small = png(40);
        Files.write(photo.toPath(), small);
        ArrayList<String> picked = new ArrayList<>();
        picked.add(photo.getPath());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", picked));
        waitFor("the picture at the peer", () -> got.size() == 1);
        assertArrayEquals(small, Base64.decode(((MultimediaExt) got.get(0).getExtension(MultimediaExt.NAMESPACE)).data));
        String kept = DBManager.get().getRangeChatRecords(peer.uid, 0, 20).get(0).data;
        assertArrayEquals(small, Files.readAllBytes(new File(a.getFilesDir(), kept).toPath()));
    }

    @Test
    public void closedChatNotifiesAndTheListFollows() throws Exception {
        String phone = TestSupport.registerAndLogin("阿强", "M");
        TestSupport.Peer peer = new TestSupport.Peer("阿珍", "F");
        BareJid me = FriendTest.jid(CacheTask.getMyUID());
        FriendTest.befriend(peer);
        // what she sends while the app is closed comes when it starts and logs in
        XmppManager.get().disconnect();
        peer.xmpp.sendStanza(media(peer, me, MultimediaType.IMAGE, png(40), null));
        FriendTest.restart(phone);
        // The unread count reaching 1 shows that the offline picture was stored without being
        // read.
        waitFor("her picture", () -> DBManager.get().getUnreadNum(peer.uid) == 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        click(main.findViewById(R.id.msgs));
        // An image's row shows the placeholder text in the remark field rather than any content.
        waitFor("the friend in the list", () -> "[图片]".equals(row(msgList(main), 0, R.id.remark)));
        RecyclerView list = msgList(main);
        assertEquals("阿珍 1", row(list, 0, R.id.nick) + " " + row(list, 0, R.id.unread));

        // the chat opened (her picture read) and closed: her next line is a notification
        Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("com.studyspace.extra.INT", peer.uid))
                .setup().visible().pause().stop().destroy();
        peer.xmpp.sendStanza(peer.xmpp.getStanzaFactory().buildMessageStanza().to(me).ofType(Message.Type.chat).setBody("晚安").build());
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification's text is the body of her message and its title is her name.
        waitFor("the notification", () -> shadowOf(nm).getAllNotifications().size() == 1
                && "晚安".equals(shadowOf(nm).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT)));
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("阿珍", n.extras.getString(Notification.EXTRA_TITLE));
        // Tapping the notification would open ChatActivity for her uid.
        assertEquals(peer.uid, shadowOf(n.contentIntent).getSavedIntent().getIntExtra("com.studyspace.extra.INT", -1));
        assertEquals(ChatActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        // The unread count is 1, not 2, because her picture was read when the chat opened.
        waitFor("the row updated", () -> "晚安".equals(row(list, 0, R.id.remark)) && "1".equals(row(list, 0, R.id.unread)));

        click(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.layout));
        // The row's click only records a started intent, so the test builds the chat from it.
        Robolectric.buildActivity(ChatActivity.class, shadowOf(main).getNextStartedActivity()).setup().visible();
        waitFor("read", () -> DBManager.get().getUnreadNum(peer.uid) == 0);
        // msgList is looked up again on each poll. The badge must be present in row 0 and set to
        // GONE once nothing is unread.
        waitFor("the badge gone", () -> row(msgList(main), 0, R.id.unread) != null
                && msgList(main).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.unread).getVisibility() == View.GONE);
    }

    @Test
    public void textAndItsReadingBeforeTheMessageListLoads() throws Exception {
        TestSupport.registerAndLogin("新人", "F");
        TestSupport.Peer peer = new TestSupport.Peer("路人", "M");
        BareJid me = FriendTest.jid(CacheTask.getMyUID());
        // With no friends the list is set a second after the screen: his text, and its reading, come before.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        peer.xmpp.sendStanza(peer.xmpp.getStanzaFactory().buildMessageStanza().to(me).ofType(Message.Type.chat).setBody("在吗").build());
        waitFor("his text", () -> DBManager.get().getUnreadNum(peer.uid) == 1);
        start(ChatActivity.class, peer.uid);
        waitFor("the list", () -> msgList(main).getAdapter() != null);
    }

    @Test
    public void reportNeedsThePrefixedIdAndReachesTheServer() throws Exception {
        TestSupport.registerAndLogin("阿飞", "M");
        TestSupport.Peer peer = new TestSupport.Peer("刷屏的", "M");
        ChatActivity chat = start(ChatActivity.class, peer.uid);
        // The complaint button first shows a dialog; its confirm button starts ComplaintsActivity.
        click(chat.findViewById(R.id.im_complaints));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dlg_confirm));
        ComplaintsActivity c = Robolectric.buildActivity(ComplaintsActivity.class, shadowOf(chat).getNextStartedActivity()).setup().visible().get();
        ((EditText) c.findViewById(R.id.detail)).setText("发广告");
        // the id as the profile shows it: "1919" and the uid
        String[][] tries = {{"", "请填写你要投诉/举报的‘用户ID’"}, {"" + peer.uid, "你填写的‘用户ID’有误"}, {"1919" + peer.uid, "你的投诉/举报提交成功"}};
        // Three tries are made: empty, the bare uid, then the prefixed uid. Each must raise a
        // toast beginning with the expected text, and only the last one is accepted.
        for (String[] t : tries) {
            ((EditText) c.findViewById(R.id.user_id)).setText(t[0]);
            click(c.findViewById(R.id.submit));
            waitFor("the answer to '" + t[0] + "'", () -> String.valueOf(TestSupport.toast()).startsWith(t[1]));
        }
        List<String> reports = new ArrayList<>();
        // The stub server's state file keeps every report. Filtering by my uid and finding exactly
        // one shows that the rejected tries sent nothing.
        for (JsonNode r : new ObjectMapper().readTree(new File("stubs/server/run/state.json")).get("reports")) {
            if (r.get("uid").asInt() == CacheTask.getMyUID()) reports.add(r.get("type").asText() + " " + r.get("target").asText() + " " + r.get("content").asText());
        }
        assertEquals("[complaints 1919" + peer.uid + " 发广告]", reports.toString());
        // A successful report closes the screen.
        waitFor("closed", c::isFinishing);
    }

    @Test
    public void roomChatAndItsMembers() throws Exception {
        TestSupport.registerAndLogin("室友甲", "M");
        String me = String.valueOf(CacheTask.getMyUID());
        TestSupport.Peer peer = new TestSupport.Peer("室友乙", "F");
        // The room number is random, in the range 900000 to 989999.
        int room = 900000 + new Random().nextInt(90000);
        // The library's room exists, named; both are its members (they took seats there).
        MultiUserChat muc = MultiUserChatManager.getInstanceFor(peer.xmpp).getMultiUserChat(JidCreate.entityBareFrom(room + "@conference.messaging.example"));
        // The peer creates the room as its owner with a nickname ending in its uid; makeInstant
        // accepts the default room settings.
        muc.create(Resourcepart.from("a1b2c3d4" + peer.uid)).makeInstant();
        muc.changeSubject("一号自习室");
        List<Message> got = new CopyOnWriteArrayList<>();
        muc.addMessageListener(got::add);
        // the app joins the room when its seat is taken, and again when the room's chat opens
        RoomController.get().beMemberAndJoin(room);
        // Joining is checked on the app's own connection by the room's address in its joined
        // rooms.
        waitFor("the room joined", () -> MultiUserChatManager.getInstanceFor(XmppManager.get().getConnection()).getJoinedRooms().toString().contains(room + "@"));
        peer.call("roomJoin", "room", String.valueOf(room));

        RoomChatActivity a = start(RoomChatActivity.class, room);
        RecyclerView list = a.findViewById(R.id.recycler_view);
        waitFor("the room's name", () -> "一号自习室".equals(((TextView) a.findViewById(R.id.title)).getText().toString()));
        ((EditText) a.findViewById(R.id.chat_et)).setText("大家好");
        click(a.findViewById(R.id.chat_more));
        // The app's text counts only if its nickname ends with my uid, since the room's sender is
        // the resource part.
        waitFor("the text in the room", () -> got.stream().anyMatch(m -> "大家好".equals(m.getBody())
                && m.getFrom().getResourceOrThrow().toString().endsWith(me)));
        muc.sendMessage("欢迎");
        waitFor("the member's text shown", () -> "欢迎".equals(row(list, 1, R.id.text_content)));
        assertEquals("大家好", row(list, 0, R.id.text_content));
        // the room's echo of my own text is neither shown nor stored again
        assertEquals(2, list.getAdapter().getItemCount());
        List<MucRecord> stored = DBManager.get().getMucRangeRecords(room, 0, 20);
        assertEquals(2, stored.size());
        // Record 1 is hers: its sender is the peer's uid and it is marked read because the room's
        // chat was open.
        assertEquals(peer.uid + " true", stored.get(1).muid + " " + stored.get(1).hasRead);

        click(a.findViewById(R.id.info));
        // The info button starts the members screen; its title carries the member count, 2 here.
        RoomInfoActivity members = Robolectric.buildActivity(RoomInfoActivity.class, shadowOf(a).getNextStartedActivity()).setup().visible().get();
        RecyclerView grid = members.findViewById(R.id.recycler_view);
        waitFor("the members", () -> "室友乙".equals(row(grid, 1, R.id.nick)));
        assertEquals("聊天信息(2) 室友甲", ((TextView) members.findViewById(R.id.title_bar_title)).getText() + " " + row(grid, 0, R.id.nick));
    }

    @Test
    public void chatShowsATextSentWhileLoadingAndSendsALongVoiceOnce() throws Exception {
        TestSupport.registerAndLogin("长语音", "M");
        TestSupport.Peer peer = new TestSupport.Peer("听众", "F");
        List<Integer> lens = new CopyOnWriteArrayList<>();
        peer.xmpp.addAsyncStanzaListener(s -> {
            MultimediaExt voice = (MultimediaExt) s.getExtension(MultimediaExt.NAMESPACE);
            if (voice != null) lens.add(voice.len);
        }, StanzaTypeFilter.MESSAGE);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // a text sent while the chat still loads (its partner's profile slow to come) shows once
        CountDownLatch loaded = slow("getUser");
        ChatActivity a = start(ChatActivity.class, peer.uid);
        RecyclerView list = a.findViewById(R.id.recycler_view);
        ((EditText) a.findViewById(R.id.chat_et)).setText("在吗");
        click(a.findViewById(R.id.chat_more));
        // One stored record before loading finishes. After the latch opens, the same text must
        // appear in a single row, not twice.
        waitFor("the text stored", () -> DBManager.get().getChatRecordSum(peer.uid) == 1);
        loaded.countDown();
        waitFor("the text shown", () -> "在吗".equals(row(list, 0, R.id.text_content)));
        // Four rows: the text plus the three voices.
        assertEquals("[60, 1, 3]", longVoiceThenTwo(a, lens));
        assertEquals(4, list.getAdapter().getItemCount());
        // After the last release the voice button shows its idle label again.
        assertEquals("按住 说话", ((TextView) a.findViewById(R.id.chat_voice_touch)).getText().toString());
    }

    @Test
    public void roomShowsATextComingWhileLoadingAndSendsALongVoiceOnce() throws Exception {
        TestSupport.registerAndLogin("早到的", "M");
        TestSupport.Peer peer = new TestSupport.Peer("先说的", "F");
        int room = 900000 + new Random().nextInt(90000);
        MultiUserChat muc = MultiUserChatManager.getInstanceFor(peer.xmpp).getMultiUserChat(JidCreate.entityBareFrom(room + "@conference.messaging.example"));
        muc.create(Resourcepart.from("a1b2c3d4" + peer.uid)).makeInstant();
        muc.changeSubject("二号自习室");
        List<Integer> lens = new CopyOnWriteArrayList<>();
        muc.addMessageListener(m -> {
            MultimediaExt voice = (MultimediaExt) m.getExtension(MultimediaExt.NAMESPACE);
            if (voice != null) lens.add(voice.len);
        });
        HttpManager.get().beMucRoomMember(room);
        peer.call("roomJoin", "room", String.valueOf(room));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);

        // her text comes once I have joined, while the members are still loading: it shows once
        CountDownLatch loaded = slow("getMucRoomOccupantUids");
        RoomChatActivity a = start(RoomChatActivity.class, room);
        RecyclerView list = a.findViewById(R.id.recycler_view);
        // Two occupants means the app has joined the room, so her message will reach it.
        waitFor("me in the room", () -> muc.getOccupantsCount() == 2);
        muc.sendMessage("早");
        // Her text is stored while the screen is still blocked; after the latch opens it must show
        // exactly once.
        waitFor("her text stored", () -> DBManager.get().getMucRecordNum(room) == 1);
        loaded.countDown();
        waitFor("her text shown", () -> "早".equals(row(list, 0, R.id.text_content)));

        assertEquals("[60, 1, 3]", longVoiceThenTwo(a, lens));
        assertEquals(4, list.getAdapter().getItemCount());
    }

    /** The app's HttpManager with that call slow: it answers once the returned latch is opened. */
    private static CountDownLatch slow(String call) throws Exception {
        // Every method is forwarded to a fresh HttpManagerImpl. Only calls named call first wait
        // on the latch, blocking whichever thread made them.
        CountDownLatch latch = new CountDownLatch(1);
        HttpManager.IHttpManager real = new HttpManagerImpl();
        // The proxy goes into the static sInstance field by reflection, so all app code using
        // HttpManager goes through it until that field is set again.
        Field f = HttpManager.class.getDeclaredField("sInstance");
        f.setAccessible(true);
        f.set(null, Proxy.newProxyInstance(ChatTest.class.getClassLoader(), new Class<?>[]{HttpManager.IHttpManager.class}, (p, m, args) -> {
            if (call.equals(m.getName())) latch.await();
            return m.invoke(real, args);
        }));
        return latch;
    }

    @After
    public void realHttpManager() throws Exception {
        // PointsTest.showAd(false) runs after each test in this class.
        PointsTest.showAd(false);
    }

    /**
     * The voice button held for 61 s (sent at 60 s, the release sends nothing more), then released
     * and pressed again at once, twice (each voice counts its own seconds): the lengths that came.
     */
    private static String longVoiceThenTwo(Activity a, List<Integer> lens) {
        // Worked through: holding for 61 s sends a 60 s voice at the cap, and that release adds
        // nothing. A 1500 ms hold follows at once and gives 1. After 200 ms idle, a 3200 ms hold
        // gives 3, hence "[60, 1, 3]".
        click(a.findViewById(R.id.chat_voice));
        View talk = a.findViewById(R.id.chat_voice_touch);
        hold(talk, 61000);
        hold(talk, 1500);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        hold(talk, 3200);
        waitFor("three voices", () -> lens.size() == 3);
        // Settling after the third voice gives any extra voice time to arrive and show up in the
        // returned string.
        TestSupport.settle();
        return lens.toString();
    }

    /** A finger on the view for that long, the main looper's clock running on meanwhile. */
    private static void hold(View v, long ms) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Idling the paused main looper moves its clock forward by ms and runs every task falling
        // due. The app's recording timers fire in that span with no real waiting.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
        v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
    }

    private static RecyclerView msgList(MainActivity main) {
        // The message list is the RecyclerView inside the msg_notice_interact view of
        // MainActivity.
        return main.findViewById(R.id.msg_notice_interact).findViewById(R.id.recycler_view);
    }

    private static byte[] png(int side) {
        Random random = new Random();
        int[] pixels = new int[side * side];
        // Alpha is forced to 0xFF and each pixel gets a random colour. The noise keeps PNG
        // compression poor, so file size grows with side squared.
        for (int i = 0; i < pixels.length; i++) pixels[i] = 0xFF000000 | random.nextInt(0xFFFFFF);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(pixels, side, side, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * A chat message from the peer carrying a MultimediaExt with Base64 data. len is null for
     * images and the seconds of a voice.
     */
    private static Message media(TestSupport.Peer peer, BareJid to, MultimediaType type, byte[] data, Integer len) {
        MultimediaExt ext = new MultimediaExt();
        ext.type = type;
        ext.data = Base64.encodeToString(data);
        ext.len = len;
        return peer.xmpp.getStanzaFactory().buildMessageStanza().to(to).ofType(Message.Type.chat).addExtension(ext).build();
    }
}
