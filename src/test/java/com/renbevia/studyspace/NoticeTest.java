/*
 * Robolectric tests for messages reaching a logged-in user: published notices, a like on the
 * user's post sent over XMPP by a second user, and cheer-ups, each with its unread marks. main
 * builds MainActivity, waits until all three message tabs have views, and opens the messages
 * drawer. row polls until a list row carries the given text, and the tests then check red dots,
 * the system notification, the unread mark cleared by a click, and the screen started. The browser
 * tests load a served page into the system WebView that X5WebView holds, and track the day/night
 * state through the HostX5Core shadow.
 */
package com.renbevia.studyspace;

import static com.renbevia.studyspace.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.renbevia.studyspace.activity.CheerUpActivity;
import com.renbevia.studyspace.activity.LoginSelectActivity;
import com.renbevia.studyspace.activity.MainActivity;
import com.renbevia.studyspace.activity.QQBrowserActivity;
import com.renbevia.studyspace.activity.ZonePersonActivity;
import com.renbevia.studyspace.fragment.InteractFragment;
import com.renbevia.studyspace.fragment.MsgFragment;
import com.renbevia.studyspace.fragment.NoticeFragment;
import com.renbevia.studyspace.manager.HttpManager;
import com.renbevia.studyspace.task.CacheTask;
import com.renbevia.studyspace.util.PrefUtil;
import com.renbevia.studyspace.view.X5WebView;
import com.renbevia.studyspace.xmpp.IQExt;
import com.renbevia.studyspace.zconst.Config;
import com.renbevia.studyspace.zconst.Enums;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;

/** Notices, interactions and cheer-ups reaching the main screen, and the browser they open. */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest extends TestSupport {
    /**
     * A page served by the resource server; one test also fetches it directly to confirm that it
     * is served.
     */
    static final String PAGE = Config.getResServer() + "user_protocol.html";

    static MainActivity main() throws InterruptedException {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        // The messages tab shows each tab in turn as it starts, and itself at the end.
        waitFor("the tabs", () -> tab(a, InteractFragment.class) != null && tab(a, NoticeFragment.class) != null
                && tab(a, MsgFragment.class) != null && tab(a, MsgFragment.class).getVisibility() == View.VISIBLE);
        // Opens the messages drawer only after all three tabs exist, so tab clicks find their
        // fragments.
        click(a.findViewById(R.id.msgs));
        return a;
    }

    static View tab(MainActivity a, Class<? extends Fragment> cls) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // Returns the view of the first fragment of that class that has one; null when none
            // does yet.
            if (cls.isInstance(f) && f.getView() != null) return f.getView();
        }
        return null;
    }

    /** The row of a shown list under root whose text view of that id reads so. */
    static View row(View root, int textId, String text) {
        // A one-element array lets the polling lambda hand back the row it found.
        View[] found = new View[1];
        waitFor("the row " + text, () -> {
            RecyclerView list = root.findViewById(R.id.recycler_view);
            // Only the RecyclerView's current children are scanned, so the row must be laid out on
            // screen; when several match, the last one wins.
            for (int i = 0; i < list.getChildCount(); i++) {
                View v = list.getChildAt(i);
                if (text.equals(((TextView) v.findViewById(textId)).getText().toString())) found[0] = v;
            }
            return found[0] != null;
        });
        return found[0];
    }

    static boolean shown(Activity a, int id) {
        // Only VISIBLE counts; both INVISIBLE and GONE read as not shown.
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void aPublishedNoticeIsNotifiedAndReadWhenOpened() throws Exception {
        TestSupport.registerAndLogin("Reader", "F");
        MainActivity a = main();
        // The red dot must be off before publishing, so its later appearance comes from this
        // notice.
        waitFor("no red dot", () -> !shown(a, R.id.msg_unread));
        // a code of four hex digits at the end is shown as it is
        String msg = "Library closes early " + TestSupport.newPhone() + " U+2615";
        // The returned id is later looked up in the read-id set kept in preferences.
        int id = TestSupport.api("admin/publish", "type", "notice", "msg", msg, "url", PAGE, "title", "Hours").get("id").asInt();

        waitFor("the red dot", () -> shown(a, R.id.msg_unread));
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The system notification's title is "通知消息" and its text is the notice message unchanged.
        waitFor("the notification", () -> shadowOf(nm).getAllNotifications().stream().anyMatch(n ->
                "通知消息".equals(n.extras.getString(Notification.EXTRA_TITLE)) && msg.equals(n.extras.getString(Notification.EXTRA_TEXT))));
        click(a.findViewById(R.id.tab_notice));
        View notice = row(tab(a, NoticeFragment.class), R.id.msg, msg);
        assertEquals(View.VISIBLE, notice.findViewById(R.id.unread).getVisibility());

        // The click opens the notice's url in QQBrowserActivity, hides the row's unread mark, and
        // adds the notice id to the read-id set.
        click(notice.findViewById(R.id.layout));
        Intent page = shadowOf(a).getNextStartedActivity();
        assertEquals(QQBrowserActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(PAGE, page.getStringExtra("com.studyspace.extra.URL"));
        assertEquals(View.GONE, notice.findViewById(R.id.unread).getVisibility());
        assertTrue(PrefUtil.getStringSetPref("com.studyspace.pref.NOTICE_READ_ID_SET").contains(String.valueOf(id)));
    }

    @Test
    public void aLikeOnMyPostShowsAsAnInteractionAndIsReadWhenOpened() throws Exception {
        // The tag, nanoTime modulo 100000, gives this run's names a suffix so the like's row text
        // is unlikely to match an older one.
        String tag = String.valueOf(System.nanoTime() % 100000);
        TestSupport.Peer fan = new TestSupport.Peer("Fan" + tag, "M");
        TestSupport.registerAndLogin("Poster" + tag, "F");
        HttpManager.get().pubToZone("my plan", null, null, null, null);
        // The latest post, page 0 with size 1, is the one just published; its id is what the fan
        // stars.
        int post = HttpManager.get().getPersonLatestZoneList(CacheTask.getMyUID(), 0, 1).get(0).getId();
        MainActivity a = main();
        waitFor("no red dot", () -> !shown(a, R.id.msg_unread));

        // The fan likes the post and tells its owner, as the zone screens do.
        fan.call("updateZone", "id", String.valueOf(post), "star", "Fan" + tag);
        // A set IQ from the fan's uid with updateInteract and ZONE_STAR_COMMENT, addressed to this
        // user's full JID on the messaging.example domain with resource a.
        IQExt iq = new IQExt();
        iq.setType(org.jivesoftware.smack.packet.IQ.Type.set);
        iq.sender = fan.uid;
        iq.updateInteract = true;
        iq.interactType = Enums.InteractType.ZONE_STAR_COMMENT;
        iq.setTo(JidCreate.fullFrom(CacheTask.getMyUID() + "@messaging.example/a"));
        fan.xmpp.sendStanza(iq);

        waitFor("the red dot", () -> shown(a, R.id.msg_unread));
        click(a.findViewById(R.id.tab_interact));
        View like = row(tab(a, InteractFragment.class), R.id.remark, "[Fan" + tag + "] 在【自习圈】点赞了你❤");
        assertEquals(View.VISIBLE, like.findViewById(R.id.unread).getVisibility());
        click(like.findViewById(R.id.layout));
        assertEquals(ZonePersonActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.GONE, like.findViewById(R.id.unread).getVisibility());
        // Reading the only unread interaction must also clear the drawer button's red dot.
        waitFor("the red dot gone", () -> !shown(a, R.id.msg_unread));
    }

    @Test
    public void cheerUpsComeAfterAFailedLoadAndRefresh() throws Exception {
        TestSupport.registerAndLogin("Retry", "F");
        // Publishing PAGE_SIZE plus one cheer-ups guarantees that a second page exists for the
        // load-more at the end.
        for (int i = 0; i <= CheerUpActivity.PAGE_SIZE; i++) {
            TestSupport.api("admin/publish", "type", "cheerup", "msg", "Go " + i, "url", PAGE);
        }
        // PointsTest.failing is given getCheerupList twice; the screen's load and the pull below
        // are expected to fail, while the later load-more still returns rows.
        PointsTest.failing("getCheerupList", "getCheerupList");
        CheerUpActivity a = Robolectric.buildActivity(CheerUpActivity.class).setup().visible().get();
        TestSupport.settle();
        // a finger drawn down: the failed refresh ends, its header gone
        ViewGroup refresh = a.findViewById(R.id.refresh_layout);
        long t = SystemClock.uptimeMillis();
        // A 300-pixel downward pull from y 100 to y 400, with no up event; the refresh header, the
        // layout's first child, must show at once.
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, 400, 0));
        assertEquals(View.VISIBLE, refresh.getChildAt(0).getVisibility());
        // Even the failed refresh must end with its header hidden.
        waitFor("the refresh ended", () -> refresh.getChildAt(0).getVisibility() == View.GONE);
        RankingTest.push(a);
        waitFor("the second page", () -> RankingTest.rows(a) > 0);
    }

    @After
    public void realHttpManager() throws Exception {
        // Runs after every test in this class, not only after the one that used
        // PointsTest.failing.
        PointsTest.showAd(false);
    }

    @Test
    public void aCheerUpOpensItsServedPageInTheBrowser() throws Exception {
        TestSupport.registerAndLogin("Cheered", "M");
        MainActivity main = main();
        // Both messages end in fresh phone numbers, so their rows are unique; the bare cheer-up
        // has no title and no imgmsg.
        String bare = "No caption " + TestSupport.newPhone(), msg = "Keep going " + TestSupport.newPhone();
        TestSupport.api("admin/publish", "type", "cheerup", "msg", bare, "url", PAGE);
        // The "?1" query makes this cheer-up's URL distinct from the bare one's, so the loaded URL
        // identifies which row was opened.
        TestSupport.api("admin/publish", "type", "cheerup", "msg", msg, "url", PAGE + "?1", "title", "Method", "imgmsg", "Plan");
        waitFor("the cheer-up's red dot", () -> shown(main, R.id.cheerup_unread));
        click(main.findViewById(R.id.cheer_up));
        // The cheer-up screen is built from the intent that the main screen's click started.
        CheerUpActivity a = Robolectric.buildActivity(CheerUpActivity.class, shadowOf(main).getNextStartedActivity()).setup().visible().get();
        View cheer = row(a.getWindow().getDecorView(), R.id.remark, msg);
        assertEquals("Plan", ((TextView) cheer.findViewById(R.id.img_msg)).getText().toString());
        // A cheer-up without imgmsg shows an empty image caption, not leftover text.
        assertEquals("", ((TextView) row(a.getWindow().getDecorView(), R.id.remark, bare).findViewById(R.id.img_msg)).getText().toString());
        assertEquals(View.VISIBLE, cheer.findViewById(R.id.unread).getVisibility());
        click(cheer.findViewById(R.id.layout));
        assertEquals(View.GONE, cheer.findViewById(R.id.unread).getVisibility());

        // The X5 core can't load here: the SDK's view holds the system WebView, which loads the page.
        QQBrowserActivity b = Robolectric.buildActivity(QQBrowserActivity.class, shadowOf(a).getNextStartedActivity()).setup().visible().get();
        assertEquals("Method", ((TextView) b.findViewById(R.id.title)).getText().toString());
        // The browser places its X5WebView as the first child of the container.
        X5WebView x5 = (X5WebView) ((ViewGroup) b.findViewById(R.id.webview_container)).getChildAt(0);
        assertFalse(x5.getIsX5Core());
        assertEquals(PAGE + "?1", shadowOf((android.webkit.WebView) x5.getView()).getLastLoadedUrl());
        // Fetches the page over the network to confirm that the resource server actually serves
        // HTML.
        assertTrue(new String(new java.net.URL(PAGE).openStream().readAllBytes()).contains("<html"));
        // Robolectric renders no pages: the finished load is told to the app's client, as the SDK would.
        x5.getWebViewClient().onPageFinished(x5, PAGE + "?1");
        // The loading overlay is still shown right after the page finishes; the wait below expects
        // it to go only later.
        assertTrue(shown(b, R.id.loading_layout));
        waitFor("the loading overlay to go after a second", () -> !shown(b, R.id.loading_layout));
    }

    @Test
    public void theBrowsersDayNightButtonTellsTheCoreNightThenDay() throws Exception {
        Activity select = Robolectric.buildActivity(LoginSelectActivity.class).setup().visible().get();
        // The privacy link in the dialog shown by LoginSelectActivity starts the browser used
        // below.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.privacy_policy));
        QQBrowserActivity b = Robolectric.buildActivity(QQBrowserActivity.class, shadowOf(select).getNextStartedActivity()).setup().visible().get();
        // HostX5Core is the shadow on the browser's X5 view that records the day setting passed to
        // the core.
        HostX5Core core = Shadow.extract(((ViewGroup) b.findViewById(R.id.webview_container)).getChildAt(0));
        View dayNight = b.findViewById(R.id.day_night);
        click(dayNight);
        // The first click switches to night: the core gets false and the button shows the day
        // icon, offering the way back; the second click reverses both.
        assertEquals(Boolean.FALSE, core.day);
        assertEquals(R.mipmap.browser_day, shadowOf(dayNight.getBackground()).getCreatedFromResId());
        click(dayNight);
        assertEquals(Boolean.TRUE, core.day);
        assertEquals(R.mipmap.browser_night, shadowOf(dayNight.getBackground()).getCreatedFromResId());
    }
}
