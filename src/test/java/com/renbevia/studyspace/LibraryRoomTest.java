/*
 * Drives LibraryRoomActivity under Robolectric against the live server and XMPP service. Each test
 * logs in a fresh user, while TestSupport.Peer objects act as other users through their own XMPP
 * connections and direct server calls. open builds the room for one city and keeps its controller
 * in mRoom, so that close can tear it down after each test. Views are driven by clicks, and
 * results are checked on screen, in the server's JSON replies, in the local DBManager store or at
 * a peer; async effects are awaited with TestSupport.waitFor, and the main looper is idled
 * explicitly for timers and toasts.
 */
package com.renbevia.studyspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.renbevia.studyspace.activity.LibraryRoomActivity;
import com.renbevia.studyspace.activity.StudyFocusActivity;
import com.renbevia.studyspace.activity.StudyShapeSetActivity;
import com.renbevia.studyspace.manager.DBManager;
import com.renbevia.studyspace.task.CacheTask;
import com.renbevia.studyspace.util.CommUtil;
import com.renbevia.studyspace.view.EditTextLimit;
import com.renbevia.studyspace.xmpp.IQExt;
import com.renbevia.studyspace.xmpp.MultimediaExt;
import com.renbevia.studyspace.xmpp.XmppManager;

import java.time.LocalDate;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jivesoftware.smack.iqrequest.AbstractIqRequestHandler;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The library room: seats, the study record with focus and rests, clothes, bullets and the group chat. */
@RunWith(RobolectricTestRunner.class)
public class LibraryRoomTest extends TestSupport {
    /**
     * The city and its id together name the room; the id is also the local part of the group
     * chat's address at conference.messaging.example.
     */
    private static final String CITY = "Wuhan";
    private static final int CITY_ID = 5;

    /**
     * The controller of the room open now; open replaces it, and tests that close a room
     * themselves use it.
     */
    private ActivityController<LibraryRoomActivity> mRoom;

    /** Closes the room, as leaving the screen does, so that its listeners go with it. */
    @After
    public void close() {
        // Pause, stop and destroy in lifecycle order, then the app's XMPP connection is dropped,
        // so no connection outlives the test.
        if (mRoom != null) mRoom.pause().stop().destroy();
        XmppManager.get().disconnect();
    }

    @Test
    public void roomShowsSeatedUsersAndTheirComingAndGoing() throws Exception {
        // Seated before the user logs in, so the seat is in the room's first load.
        TestSupport.Peer sitting = new TestSupport.Peer("坐着", "F");
        int pos = freeSeat();
        sitting.call("seat", "city", CITY, "cityid", "" + CITY_ID, "position", "" + pos, "goal", "g");
        TestSupport.registerAndLogin("看座位", "M");
        LibraryRoomActivity room = open();
        // The server's seat count is what the screen's count must reach.
        int n = api("libSeats").size();
        TestSupport.waitFor("the count", () -> count(room) == n);
        assertEquals(View.VISIBLE, desk(room, pos).findViewById(R.id.person).getVisibility());

        // A peer seated while the room is open; its arrival and departure must reach the screen by
        // push.
        TestSupport.Peer coming = new TestSupport.Peer("来了", "M");
        int pos2 = freeSeat();
        coming.call("seat", "city", CITY, "position", "" + pos2, "goal", "g");
        TestSupport.waitFor("the new seat", () -> count(room) == n + 1
                && desk(room, pos2).findViewById(R.id.person).getVisibility() == View.VISIBLE);
        coming.call("leaveSeat");
        TestSupport.waitFor("the seat freed", () -> count(room) == n
                && desk(room, pos2).findViewById(R.id.person).getVisibility() == View.GONE);
    }

    @Test
    public void takingASeatNeedsAGoalAndStartsARecord() throws Exception {
        TestSupport.registerAndLogin("占座", "F");
        LibraryRoomActivity room = open();
        // The count before taking a seat, to show the own seat is counted once.
        int n = count(room);
        int pos = freeSeat();
        click(desk(room, pos).findViewById(R.id.desktop));
        Dialog dlg = ShadowDialog.getLatestDialog();
        // Confirming with an empty goal toasts and keeps the dialog open.
        click(dlg.findViewById(R.id.dlg_confirm));
        ShadowLooper.idleMainLooper();
        assertEquals("目标还没设定哦~", toast());
        assertTrue(dlg.isShowing());

        ((EditTextLimit) dlg.findViewById(R.id.content)).getEditText().setText("背单词");
        click(dlg.findViewById(R.id.dlg_confirm));
        // Polls the server until the seat is held; -1 stands for no seat while mySeat is still
        // null.
        TestSupport.waitFor("my seat", () -> pos == me("mySeat").path("position").asInt(-1));
        // No target time was chosen, so the record carries "30分"; stop stays null while the record
        // runs.
        JsonNode rec = me("records", "from", LocalDate.now().toString(), "to", LocalDate.now().toString()).get(0);
        assertEquals("背单词", rec.get("goal").asText());
        assertEquals("30分", rec.get("targettime").asText());
        assertTrue(rec.get("stop").isNull());
        // The server tells the acting user too: counted once.
        TestSupport.waitFor("my seat counted", () -> count(room) == n + 1);
        // Idles a second, sleeps half a second and idles again, giving a second broadcast time to
        // arrive; the count must still be n + 1.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertEquals(n + 1, count(room));

        // A second desk click while seated only toasts.
        click(desk(room, freeSeat()).findViewById(R.id.desktop));
        ShadowLooper.idleMainLooper();
        assertEquals("安下心自习吧，加油↖(^ω^)↗", toast());
    }

    @Test
    public void goalPastedOverItsLimitKeepsTheLimit() throws Exception {
        TestSupport.registerAndLogin("粘贴", "F");
        LibraryRoomActivity room = open();
        click(desk(room, freeSeat()).findViewById(R.id.desktop));
        Dialog dlg = ShadowDialog.getLatestDialog();
        EditText goal = ((EditTextLimit) dlg.findViewById(R.id.content)).getEditText();
        RuntimeEnvironment.getApplication().getSystemService(ClipboardManager.class)
                .setPrimaryClip(ClipData.newPlainText(null, "背单词做真题复习错题再背单词做真题复习错多两"));
        goal.onTextContextMenuItem(android.R.id.paste);
        assertEquals("背单词做真题复习错题再背单词做真题复习错", goal.getText().toString());
        assertEquals("20/20", ((TextView) dlg.findViewById(R.id.limit)).getText().toString());
    }

    @Test
    public void focusModeReportsTheRestUsed() throws Exception {
        TestSupport.registerAndLogin("专注", "M");
        LibraryRoomActivity room = open();
        // Focus without a seat only toasts.
        click(room.findViewById(R.id.focus));
        ShadowLooper.idleMainLooper();
        assertEquals("先选个座位吧~", toast());
        takeSeat(room);

        Intent focus = focus(room);
        // The focus intent carries the rest as text and as 2 minutes in ms; LONG2 is 30 minutes,
        // the same as the default target time.
        assertEquals("2分", focus.getStringExtra("com.studyspace.extra.STRING"));
        assertEquals(2 * 60000L, focus.getLongExtra("com.studyspace.extra.LONG", -1));
        assertEquals(30 * 60000L, focus.getLongExtra("com.studyspace.extra.LONG2", -1));
        StudyFocusActivity screen = Robolectric.buildActivity(StudyFocusActivity.class, focus).setup().get();
        click(screen.findViewById(R.id.to_pause));
        Dialog rest = ShadowDialog.getLatestDialog();
        // Pausing opens the rest dialog; 30 s pass before going on, so 120 s - 30 s = 90 s should
        // remain, allowing a second either way.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        click(rest.findViewById(R.id.dlg_continue));
        click(screen.findViewById(R.id.to_switch));
        assertTrue(screen.isFinishing());
        long left = focus(room).getLongExtra("com.studyspace.extra.LONG", -1);
        assertTrue("rest left " + left, left >= 89000 && left <= 91000);

        // A rest that runs out leaves none.
        screen = Robolectric.buildActivity(StudyFocusActivity.class, focus(room)).setup().get();
        click(screen.findViewById(R.id.to_pause));
        // 100 s is more than the 90 s left, so the rest runs out, its dialog closes itself and the
        // next focus intent carries 0.
        ShadowLooper.idleMainLooper(100, TimeUnit.SECONDS);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        click(screen.findViewById(R.id.to_switch));
        assertEquals(0, focus(room).getLongExtra("com.studyspace.extra.LONG", -1));

        // Leaving keeps the rest used (all 2 minutes) as the record's.
        click(room.findViewById(R.id.leave));
        TestSupport.waitFor("the room closed", room::isFinishing);
        JsonNode rec = me("records", "from", LocalDate.now().toString(), "to", LocalDate.now().toString()).get(0);
        // The whole 2-minute rest was used: 30 s in the first pause and 90 s in the second.
        assertEquals(2 * 60000L, rec.get("restindeed").asLong());
    }

    @Test
    public void reenteredRoomKnowsMySeat() throws Exception {
        TestSupport.registerAndLogin("回座", "F");
        takeSeat(open());
        // Closes the first room through its controller; the new room must learn the seat from the
        // server.
        mRoom.pause().stop().destroy();
        LibraryRoomActivity room = open();
        // With a seat known, focus starts StudyFocusActivity at once.
        assertEquals(StudyFocusActivity.class.getName(), focus(room).getComponent().getClassName());
        click(desk(room, freeSeat()).findViewById(R.id.desktop));
        ShadowLooper.idleMainLooper();
        assertEquals("安下心自习吧，加油↖(^ω^)↗", toast());
    }

    @Test
    public void leavingFreesTheSeatAndEndsTheRecord() throws Exception {
        TestSupport.registerAndLogin("离座", "F");
        LibraryRoomActivity room = open();
        int pos = takeSeat(room);
        // Membership must be seen first, so that its end after leaving means something.
        TestSupport.waitFor("room membership", () -> api("roomMembers").toString().contains("" + CacheTask.getMyUID()));

        click(room.findViewById(R.id.leave));
        TestSupport.waitFor("the room closed", room::isFinishing);
        assertTrue(me("mySeat").isNull());
        // The trailing comma keeps, for example, position 1 from matching "position":12,.
        assertFalse(api("libSeats").toString().contains("\"position\":" + pos + ","));
        JsonNode rec = me("records", "from", LocalDate.now().toString(), "to", LocalDate.now().toString()).get(0);
        // Stop and start are compared as text.
        assertTrue(rec.get("stop").asText().compareTo(rec.get("start").asText()) >= 0);
        TestSupport.waitFor("membership ended", () -> !api("roomMembers").toString().contains("" + CacheTask.getMyUID()));
    }

    @Test
    public void clothesReachTheOtherSeatedUserBothWays() throws Exception {
        TestSupport.Peer peer = new TestSupport.Peer("邻座", "M");
        List<String> got = new CopyOnWriteArrayList<>();
        // The peer records the uid_clothes of every IQExt set stanza sent to it.
        peer.xmpp.registerIQRequestHandler(new AbstractIqRequestHandler(IQExt.ELEMENT, IQExt.NAMESPACE, IQ.Type.set,
                AbstractIqRequestHandler.Mode.async) {
            @Override
            public IQ handleIQRequest(IQ iq) {
                got.add(((IQExt) iq).uid_clothes);
                return null;
            }
        });
        int peerPos = freeSeat();
        // The peer sits before the user logs in, so its seat is in the room's first load.
        peer.call("seat", "city", CITY, "position", "" + peerPos, "goal", "g");
        TestSupport.registerAndLogin("换装", "F");
        LibraryRoomActivity room = open();
        int pos = takeSeat(room);

        click(room.findViewById(R.id.clothes));
        // The clothes screen is started for a result; it is built from that same intent and its
        // result fed back to the room by hand.
        Intent next = shadowOf(room).getNextStartedActivityForResult().intent;
        StudyShapeSetActivity shape = Robolectric.buildActivity(StudyShapeSetActivity.class, next).setup().get();
        // The loading dialog closes once the clothes arrive from the server.
        TestSupport.waitFor("the clothes loaded", () -> !ShadowDialog.getLatestDialog().isShowing());
        click(shape.findViewById(R.id.color_c2));
        click(shape.findViewById(R.id.save));
        TestSupport.waitFor("the result", () -> shadowOf(shape).getResultIntent() != null);
        shadowOf(room).receiveResult(next, Activity.RESULT_OK, shadowOf(shape).getResultIntent());
        // The user registered as "F", so the girl drawable in colour c2.
        assertEquals(R.mipmap.seat_girl_c2, shadowOf(((ImageView) desk(room, pos).findViewById(R.id.person))
                .getDrawable()).getCreatedFromResId());
        // The peer gets the user's uid and the colour joined by CommUtil.separatorConcat.
        TestSupport.waitFor("the peer told", () -> got.contains(CommUtil.separatorConcat(CacheTask.getMyUID(), "c2")));

        IQExt iq = new IQExt();
        iq.setType(IQ.Type.set);
        iq.sender = peer.uid;
        iq.updateRoomClothes = true;
        iq.uid_clothes = CommUtil.separatorConcat(peer.uid, "c3");
        // Sent to the user's full JID with resource "a".
        iq.setTo(JidCreate.entityFullFrom(CacheTask.getMyUID() + "@messaging.example/a"));
        peer.xmpp.sendStanza(iq);
        // The peer registered as "M", so the boy drawable in colour c3.
        TestSupport.waitFor("the peer's clothes", () -> shadowOf(((ImageView) desk(room, peerPos)
                .findViewById(R.id.person)).getDrawable()).getCreatedFromResId() == R.mipmap.seat_boy_c3);
    }

    @Test
    public void bulletIsSentAndShown() throws Exception {
        TestSupport.Peer peer = new TestSupport.Peer("看弹幕", "F");
        List<String> got = new CopyOnWriteArrayList<>();
        // Collects the body of every message stanza reaching the peer.
        peer.xmpp.addAsyncStanzaListener(s -> got.add(((Message) s).getBody()), s -> s instanceof Message);
        TestSupport.registerAndLogin("发弹幕", "M");
        LibraryRoomActivity room = open();
        click(room.findViewById(R.id.bullet));
        Dialog dlg = ShadowDialog.getLatestDialog();
        // Sending with no text only toasts.
        click(dlg.findViewById(R.id.send));
        ShadowLooper.idleMainLooper();
        assertEquals("弹幕内容为空哦~", toast());

        // nanoTime makes the text unique to this run.
        String text = "加油" + System.nanoTime();
        ((EditTextLimit) dlg.findViewById(R.id.content)).getEditText().setText(text);
        click(dlg.findViewById(R.id.send));
        TestSupport.waitFor("the bullet on screen", () -> shows(room.findViewById(R.id.dm_view), text));
        // The peer gets the text with a "bullet_" prefix.
        TestSupport.waitFor("the peer's bullet", () -> got.contains("bullet_" + text));
    }

    @Test
    public void groupChatCarriesMessagesBothWays() throws Exception {
        TestSupport.Peer peer = new TestSupport.Peer("群友", "F");
        MultiUserChat muc = MultiUserChatManager.getInstanceFor(peer.xmpp)
                .getMultiUserChat(JidCreate.entityBareFrom(CITY_ID + "@conference.messaging.example"));
        List<String> got = new CopyOnWriteArrayList<>();
        muc.addMessageListener(m -> got.add(m.getBody()));
        // The peer joins the city's room with its own uid in the nickname, before the user enters.
        muc.join(Resourcepart.from("0a1b2c3d" + peer.uid));
        TestSupport.registerAndLogin("群聊", "M");
        LibraryRoomActivity room = open();
        click(room.findViewById(R.id.group_chat));
        View drawer = room.findViewById(R.id.muc_container);
        // The drawer shows the city name in the chat title.
        TestSupport.waitFor("the chat title", () -> shows(drawer, CITY + "の自习群"));
        TestSupport.waitFor("me in the room", () -> muc.getOccupants().toString().contains("" + CacheTask.getMyUID()));

        ((EditText) drawer.findViewById(R.id.chat_et)).setText("大家好");
        // The chat_more button sends the typed text.
        click(drawer.findViewById(R.id.chat_more));
        TestSupport.waitFor("the peer's copy", () -> got.contains("大家好"));
        muc.sendMessage("欢迎");
        TestSupport.waitFor("the peer's message", () -> shows(drawer, "欢迎"));

        // Leaving and entering the room again: each text is kept once, and none sent while I was away comes to me.
        mRoom.pause().stop().destroy();
        // The user must be out of the room before the peer sends the ten messages.
        TestSupport.waitFor("me out of the room", () -> !muc.getOccupants().toString().contains("" + CacheTask.getMyUID()));
        for (int i = 0; i < 10; i++) muc.sendMessage("走后" + i);
        // open replaces mRoom with a new room; the list comes from its chat drawer.
        RecyclerView chat = open().findViewById(R.id.muc_container).findViewById(R.id.recycler_view);
        TestSupport.waitFor("me in the room again", () -> muc.getOccupants().toString().contains("" + CacheTask.getMyUID())
                && chat.getAdapter() != null);
        muc.sendMessage("再见");
        // The message after re-entry is stored exactly once.
        TestSupport.waitFor("the peer's new message", () -> stored("再见") == 1);
        // stored counts by prefix, so "走后" covers all ten "走后0".."走后9" together.
        assertEquals("1 0", stored("欢迎") + " " + stored("走后"));
    }

    @Test
    public void groupChatTakesTextsBeforeItsListLoads() throws Exception {
        TestSupport.Peer peer = new TestSupport.Peer("抢先", "F");
        MultiUserChat muc = MultiUserChatManager.getInstanceFor(peer.xmpp)
                .getMultiUserChat(JidCreate.entityBareFrom(CITY_ID + "@conference.messaging.example"));
        muc.join(Resourcepart.from("0a1b2c3d" + peer.uid));
        TestSupport.registerAndLogin("慢网", "M");
        // A busy room: a member's texts come while the screen opens and its chat loads the list.
        AtomicBoolean loaded = new AtomicBoolean();
        // Sends every 50 ms, at most 600 times (about 30 s), until the list has loaded; a send
        // failure ends the thread with IllegalStateException.
        Thread member = new Thread(() -> {
            try {
                for (int i = 0; i < 600 && !loaded.get(); i++) {
                    muc.sendMessage("抢先" + i);
                    Thread.sleep(50);
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        member.start();
        RecyclerView chat = open().findViewById(R.id.muc_container).findViewById(R.id.recycler_view);
        TestSupport.waitFor("the chat list", () -> chat.getAdapter() != null);
        // Stops the sender once the list has an adapter, and waits for the thread to end before
        // the check.
        loaded.set(true);
        member.join();
        click(mRoom.get().findViewById(R.id.group_chat));
        muc.sendMessage("随后");
        // A text sent after the burst still shows, so texts arriving while the list loaded didn't
        // stop it.
        TestSupport.waitFor("the text after them", () -> shows(mRoom.get().findViewById(R.id.muc_container), "随后"));
    }

    @Test
    public void groupVoiceHeldPastAMinuteIsSentOnce() throws Exception {
        TestSupport.Peer peer = new TestSupport.Peer("听语音", "F");
        MultiUserChat muc = MultiUserChatManager.getInstanceFor(peer.xmpp)
                .getMultiUserChat(JidCreate.entityBareFrom(CITY_ID + "@conference.messaging.example"));
        List<Message> voices = new CopyOnWriteArrayList<>();
        muc.addMessageListener(m -> {
            if (m.getExtension(MultimediaExt.NAMESPACE) != null) voices.add(m);
        });
        muc.join(Resourcepart.from("0a1b2c3d" + peer.uid));
        TestSupport.registerAndLogin("长语音", "M");
        // Recording needs RECORD_AUDIO, granted before the room opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        LibraryRoomActivity room = open();
        click(room.findViewById(R.id.group_chat));
        View drawer = room.findViewById(R.id.muc_container);
        RecyclerView chat = drawer.findViewById(R.id.recycler_view);
        TestSupport.waitFor("the chat list", () -> chat.getAdapter() != null);
        // Switches the input to voice; the press then goes to the talk button.
        click(drawer.findViewById(R.id.chat_voice));
        TextView talk = drawer.findViewById(R.id.chat_voice_touch);
        talk.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 10, 0));
        // At 60 s the clip is sent; the finger is lifted after that.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        talk.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        TestSupport.waitFor("the voice at the peer", () -> voices.size() == 1);
        // After settling, still one voice: lifting the finger sent nothing more.
        TestSupport.settle();
        assertEquals(1, voices.size());
        assertEquals(60, (int) ((MultimediaExt) voices.get(0).getExtension(MultimediaExt.NAMESPACE)).len);
        // The local store holds one voice sent by this user.
        assertEquals(1, DBManager.get().getMucRangeRecords(CITY_ID, 0, 1000).stream().filter(r -> r.mineSender
                && "VOICE".equals(r.mediaType)).count());
        // The button is back to its idle label.
        assertEquals("按住 说话", talk.getText().toString());
    }

    /** How many of the room's stored texts begin with the given one. */
    private static long stored(String text) {
        // Reads records 0 to 100 of the room from the local store.
        return DBManager.get().getMucRangeRecords(CITY_ID, 0, 100).stream().filter(r -> r.data.startsWith(text)).count();
    }

    private LibraryRoomActivity open() {
        // The city and its id go in the extras the room reads.
        Intent intent = new Intent().putExtra("com.studyspace.extra.STRING", CITY).putExtra("com.studyspace.extra.INT", CITY_ID);
        mRoom = Robolectric.buildActivity(LibraryRoomActivity.class, intent).setup().visible();
        LibraryRoomActivity room = mRoom.get();
        // The count text is filled once the first seats are loaded; until then it is empty.
        TestSupport.waitFor("the seats", () -> ((TextView) room.findViewById(R.id.person_num)).length() > 0);
        return room;
    }

    /** Takes a free seat through the goal dialog and waits for the server to hold it. */
    private static int takeSeat(LibraryRoomActivity room) throws Exception {
        // The lowest free position at the moment of the call.
        int pos = freeSeat();
        click(desk(room, pos).findViewById(R.id.desktop));
        Dialog dlg = ShadowDialog.getLatestDialog();
        ((EditTextLimit) dlg.findViewById(R.id.content)).getEditText().setText("做题");
        click(dlg.findViewById(R.id.dlg_confirm));
        // Waits for the server to hold the seat, then for the desk to show the person.
        TestSupport.waitFor("my seat", () -> pos == me("mySeat").path("position").asInt(-1));
        TestSupport.waitFor("seated", () -> desk(room, pos).findViewById(R.id.person).getVisibility() == View.VISIBLE);
        return pos;
    }

    private static Intent focus(LibraryRoomActivity room) throws InterruptedException {
        click(room.findViewById(R.id.focus));
        // The intent of whatever the focus click started; Robolectric gives null if nothing was
        // started.
        return shadowOf(room).getNextStartedActivity();
    }

    private static int freeSeat() throws Exception {
        // Scans the server's seat JSON from 0 up, so the first position not held is returned.
        String seats = api("libSeats").toString();
        int pos = 0;
        while (seats.contains("\"position\":" + pos + ",")) pos++;
        return pos;
    }

    private static View desk(LibraryRoomActivity room, int pos) {
        // Scrolls so the holder at pos is bound, then idles so layout happens; the adapter
        // position is the seat position.
        RecyclerView rv = room.findViewById(R.id.recycler_view);
        rv.scrollToPosition(pos);
        ShadowLooper.idleMainLooper();
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    private static int count(LibraryRoomActivity room) {
        String text = ((TextView) room.findViewById(R.id.person_num)).getText().toString();
        // The text reads as "N人在自习"; -1 means it is still empty.
        return text.isEmpty() ? -1 : Integer.parseInt(text.replace("人在自习", ""));
    }

    private static boolean shows(View v, String text) {
        // Searches the view tree depth first, matching any TextView whose text contains the given
        // text.
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    private static JsonNode api(String name) {
        try {
            // Every room call gets the city and its id.
            return TestSupport.api(name, "city", CITY, "room", "" + CITY_ID);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonNode me(String name, String... args) {
        try {
            // Prepends "me" and the current uid, so the server acts as the logged-in user.
            String[] all = new String[args.length + 2];
            all[0] = "me";
            all[1] = "" + CacheTask.getMyUID();
            System.arraycopy(args, 0, all, 2, args.length);
            return TestSupport.api(name, all);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
