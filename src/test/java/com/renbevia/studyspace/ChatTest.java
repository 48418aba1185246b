package com.renbevia.studyspace;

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
import com.renbevia.studyspace.entity.ChatRecord;
import com.renbevia.studyspace.manager.DBManager;
import com.renbevia.studyspace.manager.HttpManager;
import com.renbevia.studyspace.task.CacheTask;
import com.renbevia.studyspace.xmpp.MultimediaExt;
import com.renbevia.studyspace.xmpp.XmppManager;
import com.renbevia.studyspace.zconst.Enums;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.stringencoder.Base64;
import org.jxmpp.jid.BareJid;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** One-to-one chat (J42-J44), pictures (J51) and the report reached from the chat (J45). */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    @Test
    public void sendsAndShowsTextEmoticonImageAndVoice() throws Exception {
        TestSupport.registerAndLogin("小明", "M");
        TestSupport.Peer peer = new TestSupport.Peer("小红", "F");
        BareJid me = FriendTest.jid(CacheTask.getMyUID());
        List<Message> got = new CopyOnWriteArrayList<>();
        peer.xmpp.addAsyncStanzaListener(s -> got.add((Message) s), StanzaTypeFilter.MESSAGE);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));

        ChatActivity a = Robolectric.buildActivity(ChatActivity.class,
                new Intent().putExtra("com.studyspace.extra.INT", peer.uid)).setup().visible().get();
        RecyclerView list = a.findViewById(R.id.recycler_view);
        EditText et = a.findViewById(R.id.chat_et);
        TestSupport.waitFor("the title", () -> "小红".equals(((TextView) a.findViewById(R.id.title)).getText().toString()));

        et.setText("你好");
        TestSupport.click(a.findViewById(R.id.chat_more));
        TestSupport.waitFor("the text at the peer", () -> got.size() == 1 && "你好".equals(got.get(0).getBody()));
        assertEquals("", et.getText().toString());

        TestSupport.click(a.findViewById(R.id.chat_face));
        RecyclerView emos = a.findViewById(R.id.emotion_recycler_view);
        TestSupport.waitFor("the emoticons", () -> emos.getChildCount() > 0);
        TestSupport.click(emos.getChildAt(0).findViewById(R.id.emo));
        assertEquals("[微笑]", et.getText().toString());
        TestSupport.click(a.findViewById(R.id.chat_more));
        TestSupport.waitFor("the emoticon at the peer", () -> got.size() == 2 && "[微笑]".equals(got.get(1).getBody()));
        TestSupport.waitFor("the emoticon shown", () -> FriendTest.rowText(list, 1, R.id.text_content) != null);
        TextView emo = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.text_content);
        assertEquals(1, ((Spanned) emo.getText()).getSpans(0, 4, ImageSpan.class).length);

        TestSupport.click(a.findViewById(R.id.chat_image));
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        ArrayList<String> picked = new ArrayList<>();
        picked.add(picture(400).getAbsolutePath());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", picked));
        TestSupport.waitFor("the image at the peer", () -> got.size() == 3);
        MultimediaExt image = (MultimediaExt) got.get(2).getExtension(MultimediaExt.NAMESPACE);
        assertEquals(Enums.MultimediaType.IMAGE, image.type);
        assertEquals((byte) 0xFF, Base64.decode(image.data)[0]);

        TestSupport.click(a.findViewById(R.id.chat_voice));
        View talk = a.findViewById(R.id.chat_voice_touch);
        assertEquals(View.VISIBLE, talk.getVisibility());
        talk.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 10, 0));
        long start = SystemClock.uptimeMillis();
        TestSupport.waitFor("3 s of speech", () -> SystemClock.uptimeMillis() - start > 3200);
        talk.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        TestSupport.waitFor("the voice at the peer", () -> got.size() == 4);
        MultimediaExt voice = (MultimediaExt) got.get(3).getExtension(MultimediaExt.NAMESPACE);
        assertEquals(Enums.MultimediaType.VOICE, voice.type);
        assertEquals(Integer.valueOf(3), voice.len);
        assertEquals("RIFF", new String(Base64.decode(voice.data), 0, 4));

        // the peer answers while the chat is open: shown, stored as read, no notification
        peer.xmpp.sendStanza(peer.xmpp.getStanzaFactory().buildMessageStanza().to(me).ofType(Message.Type.chat).setBody("收到").build());
        TestSupport.waitFor("his text shown", () -> "收到".equals(FriendTest.rowText(list, 4, R.id.text_content)));
        peer.xmpp.sendStanza(media(peer, me, Enums.MultimediaType.IMAGE, png(40), null));
        TestSupport.waitFor("his image shown", () -> list.getAdapter().getItemCount() == 6);
        peer.xmpp.sendStanza(media(peer, me, Enums.MultimediaType.VOICE, Base64.decode(voice.data), 2));
        TestSupport.waitFor("his voice shown", () -> "2''".equals(FriendTest.rowText(list, 6, R.id.voice_content_audio_len)));
        List<ChatRecord> stored = DBManager.get().getRangeChatRecords(peer.uid, 0, 20);
        String kinds = "";
        for (ChatRecord r : stored) kinds += (r.mineSender ? "me:" : "he:") + r.mediaType + " ";
        assertEquals("me:TXT me:TXT me:IMAGE me:VOICE he:TXT he:IMAGE he:VOICE ", kinds);
        assertTrue(new File(a.getFilesDir(), stored.get(5).data).length() > 0);
        assertEquals(0, DBManager.get().getUnreadNum(peer.uid));
        NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());

        // his voice plays, its icon animating until the end
        View voiceRow = list.findViewHolderForAdapterPosition(6).itemView;
        TestSupport.click(voiceRow.findViewById(R.id.voice_content));
        AnimationDrawable anim = (AnimationDrawable) ((ImageView) voiceRow.findViewById(R.id.voice_icon)).getDrawable();
        assertTrue(anim.isRunning());
        TestSupport.waitFor("the end of the voice", () -> !anim.isRunning());

        // his picture opens in the viewer
        TestSupport.click(list.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.image_content));
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(stored.get(5).data, view.getStringExtra("com.studyspace.extra.REL_PATH"));
        PhotoViewerActivity viewer = Robolectric.buildActivity(PhotoViewerActivity.class, view).setup().visible().get();
        TestSupport.waitFor("the picture", () -> ((ImageView) viewer.findViewById(R.id.photo_view)).getDrawable() != null);
    }

    @Test
    public void closedChatNotifiesAndTheListFollows() throws Exception {
        String phone = TestSupport.registerAndLogin("阿强", "M");
        TestSupport.Peer peer = new TestSupport.Peer("阿珍", "F");
        BareJid me = FriendTest.jid(CacheTask.getMyUID());
        FriendTest.befriend(peer);
        // what she sends while the app is closed comes when it starts (App) and logs in
        XmppManager.get().disconnect();
        peer.xmpp.sendStanza(media(peer, me, Enums.MultimediaType.IMAGE, png(40), null));
        XmppManager.get().init();
        HttpManager.get().login(phone, null, null, "pwd123");
        TestSupport.waitFor("her picture", () -> DBManager.get().getUnreadNum(peer.uid) == 1);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        TestSupport.click(main.findViewById(R.id.msgs));
        TestSupport.waitFor("the friend in the list", () -> "[图片]".equals(FriendTest.rowText(msgList(main), 0, R.id.remark)));
        RecyclerView list = msgList(main);
        assertEquals("阿珍", FriendTest.rowText(list, 0, R.id.nick));
        assertEquals("1", FriendTest.rowText(list, 0, R.id.unread));

        // the chat opened (her picture now read) and closed again
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class,
                new Intent().putExtra("com.studyspace.extra.INT", peer.uid)).setup().visible();
        chat.pause().stop().destroy();
        peer.xmpp.sendStanza(peer.xmpp.getStanzaFactory().buildMessageStanza().to(me).ofType(Message.Type.chat).setBody("晚安").build());
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        TestSupport.waitFor("the notification", () -> shadowOf(nm).getAllNotifications().size() == 1
                && "晚安".equals(shadowOf(nm).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT)));
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("阿珍", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(ChatActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(peer.uid, shadowOf(n.contentIntent).getSavedIntent().getIntExtra("com.studyspace.extra.INT", -1));
        TestSupport.waitFor("the row updated", () -> "晚安".equals(FriendTest.rowText(list, 0, R.id.remark))
                && "1".equals(FriendTest.rowText(list, 0, R.id.unread)));
        assertEquals(1, DBManager.get().getUnreadNum(peer.uid));

        TestSupport.click(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.layout));
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(peer.uid, open.getIntExtra("com.studyspace.extra.INT", -1));
        ChatActivity again = Robolectric.buildActivity(ChatActivity.class, open).setup().visible().get();
        TestSupport.waitFor("read", () -> DBManager.get().getUnreadNum(peer.uid) == 0);
        TestSupport.waitFor("the badge gone", () -> FriendTest.rowText(msgList(main), 0, R.id.unread) != null
                && msgList(main).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.unread).getVisibility() == View.GONE);
    }

    @Test
    public void reportNeedsThePrefixedIdAndReachesTheServer() throws Exception {
        TestSupport.registerAndLogin("阿飞", "M");
        TestSupport.Peer peer = new TestSupport.Peer("刷屏的", "M");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                new Intent().putExtra("com.studyspace.extra.INT", peer.uid)).setup().visible().get();
        TestSupport.click(chat.findViewById(R.id.im_complaints));
        TestSupport.click(ShadowDialog.getLatestDialog().findViewById(R.id.dlg_confirm));
        ComplaintsActivity c = Robolectric.buildActivity(ComplaintsActivity.class, shadowOf(chat).getNextStartedActivity()).setup().visible().get();
        ((EditText) c.findViewById(R.id.detail)).setText("发广告");
        // the id as the profile shows it: "1919" and the uid
        String[][] refused = {{"", "请填写你要投诉/举报的‘用户ID’"}, {String.valueOf(peer.uid), "你填写的‘用户ID’有误"}};
        for (String[] r : refused) {
            ((EditText) c.findViewById(R.id.user_id)).setText(r[0]);
            TestSupport.click(c.findViewById(R.id.submit));
            TestSupport.waitFor("the refusal of '" + r[0] + "'", () -> String.valueOf(TestSupport.toast()).startsWith(r[1]));
        }
        ((EditText) c.findViewById(R.id.user_id)).setText("1919" + peer.uid);
        TestSupport.click(c.findViewById(R.id.submit));
        TestSupport.waitFor("the confirmation", () -> "你的投诉/举报提交成功，我们会尽快审核！".equals(TestSupport.toast()));
        List<String> reports = new ArrayList<>();
        for (JsonNode r : new ObjectMapper().readTree(new File("stubs/server/run/state.json")).get("reports")) {
            if (r.get("uid").asInt() == CacheTask.getMyUID()) reports.add(r.get("type").asText() + " " + r.get("target").asText() + " " + r.get("content").asText());
        }
        assertEquals("[complaints 1919" + peer.uid + " 发广告]", reports.toString());
        TestSupport.waitFor("closed", c::isFinishing);
    }

    private static RecyclerView msgList(MainActivity main) {
        return main.findViewById(R.id.msg_notice_interact).findViewById(R.id.recycler_view);
    }

    /** A PNG of random pixels, as large as a photo after compression (over the 20 KB Luban leaves alone). */
    static File picture(int side) throws Exception {
        File f = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(png(side));
        }
        return f;
    }

    private static byte[] png(int side) {
        Random random = new Random();
        int[] pixels = new int[side * side];
        for (int i = 0; i < pixels.length; i++) pixels[i] = 0xFF000000 | random.nextInt(0xFFFFFF);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(pixels, side, side, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static Message media(TestSupport.Peer peer, BareJid to, Enums.MultimediaType type, byte[] data, Integer len) {
        MultimediaExt ext = new MultimediaExt();
        ext.type = type;
        ext.data = Base64.encodeToString(data);
        ext.len = len;
        return peer.xmpp.getStanzaFactory().buildMessageStanza().to(to).ofType(Message.Type.chat).addExtension(ext).build();
    }
}
