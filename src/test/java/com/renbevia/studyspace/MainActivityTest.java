/*
 * Robolectric tests that register and log in a fresh user, start MainActivity, and check it
 * against the server that TestSupport.api calls. They cover the map's per-city count markers
 * matching and following seats, the online count from the started ForegroundService, the
 * navigation dialog's three moves and the guide-marker tap, announcements, drawer entries, and the
 * notices tab's pull-to-refresh and load-more. Every test begins with startMain, which returns
 * only once each library from cityAddrs has a count marker. The helpers read markers by title,
 * send synthetic touches and poll with waitFor. Seats taken on the server are left again inside
 * the test, and the XMPP connection is closed after each test.
 */
package com.renbevia.studyspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.fasterxml.jackson.databind.JsonNode;
import com.renbevia.studyspace.activity.CheerUpActivity;
import com.renbevia.studyspace.async.DefaultThreadHandler;
import com.renbevia.studyspace.activity.LibraryRoomActivity;
import com.renbevia.studyspace.activity.MainActivity;
import com.renbevia.studyspace.activity.NoteActivity;
import com.renbevia.studyspace.activity.RoomChatActivity;
import com.renbevia.studyspace.activity.SettingActivity;
import com.renbevia.studyspace.activity.StudyRecordActivity;
import com.renbevia.studyspace.activity.TongzhiActivity;
import com.renbevia.studyspace.activity.ZoneActivity;
import com.renbevia.studyspace.dlg.NavLibraryDlg;
import com.renbevia.studyspace.dlg.TongzhiDlg;
import com.renbevia.studyspace.fragment.NoticeFragment;
import com.renbevia.studyspace.manager.HttpManager;
import com.renbevia.studyspace.service.ForegroundService;
import com.renbevia.studyspace.task.CacheTask;
import com.renbevia.studyspace.util.CommUtil;
import com.renbevia.studyspace.util.GeoUtil;
import com.renbevia.studyspace.view.MyDrawerLayout;
import com.renbevia.studyspace.view.MyRightDrawerLayout;
import com.renbevia.studyspace.xmpp.XmppManager;

import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The main screen: the library map with its counts, navigation, announcements, drawers and notices. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends TestSupport {
    /**
     * Supplies seat positions below 1000000 and announcement title suffixes, so values from one
     * run are unlikely to clash with those from earlier runs.
     */
    private static final Random RANDOM = new Random();

    @Test
    public void librariesShowServerCountsAndFollowSeats() throws Exception {
        // The Wuhan seat is taken before the screen starts, so Wuhan's count is at least one and
        // can later be seen to drop.
        int wuhanUser = seatedUser("Wuhan");
        MainActivity a = startMain();
        // The screen's setup must have asked the application to start ForegroundService; only the
        // next pending started service is checked.
        assertEquals(ForegroundService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        for (JsonNode seat : TestSupport.api("citySeats")) {
            // count returns null for a city without a marker, and unboxing that null to int
            // throws, so a missing marker also fails here.
            assertEquals(seat.get("city").asText(), seat.get("cnt").asInt(), (int) count(a, seat.get("city").asText()));
        }

        // Baselines are read after startup so that the waits below detect a change pushed to the
        // running screen, not the initial draw.
        int chengdu = count(a, "Chengdu"), wuhan = count(a, "Wuhan");
        int chengduUser = seatedUser("Chengdu");
        // Connections of earlier tests may still get the headline too (a device has one): at least one step.
        TestSupport.waitFor("Chengdu's count raised", () -> count(a, "Chengdu") > chengdu);
        // Leaving the seat taken at the start must lower Wuhan's marker strictly below its
        // baseline.
        TestSupport.api("leaveSeat", "me", String.valueOf(wuhanUser));
        TestSupport.waitFor("Wuhan's count lowered", () -> count(a, "Wuhan") < wuhan);
        // Cleanup, so later tests see the server's counts without this user.
        TestSupport.api("leaveSeat", "me", String.valueOf(chengduUser));
    }

    @Test
    public void onlineCountComesFromTheStartedService() throws Exception {
        MainActivity a = startMain();
        // The host creates the service that the screen starts, as a device does.
        ServiceController<ForegroundService> service = Robolectric.buildService(ForegroundService.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create();
        // The view stays empty until the service reports, so the wait below is for any text at
        // all.
        TextView online = a.findViewById(R.id.online);
        TestSupport.waitFor("the online count", () -> online.getText().length() > 0);
        // The expected text is "在线 " followed by the number of entries that the sessions call
        // returns.
        assertEquals("在线 " + TestSupport.api("sessions").size(), online.getText().toString());
        // Stopped (as on exit), it polls no more.
        Handler background = ReflectionHelpers.getStaticField(DefaultThreadHandler.class, "handler");
        // A queued poll is awaited first; otherwise the empty-handler check after destroy could
        // pass before polling ever began.
        TestSupport.waitFor("the next poll", background::hasMessagesOrCallbacks);
        service.destroy();
        TestSupport.waitFor("the poll ended", () -> !background.hasMessagesOrCallbacks());
    }

    @Test
    public void navigationMovesToLibrariesAndGuideMarkerOpensRoom() throws Exception {
        // Location permissions are granted so the screen can read the last known fix set below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // The nearest-library button is later expected to pick Chengdu, so this fix must lie
        // nearer Chengdu's library than any other.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.0);
        fix.setLongitude(103.5);
        fix.setTime(System.currentTimeMillis());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // Five fresh users are seated in Guangzhou, which raises that city's count toward the 5 to
        // 24 range used for the one-key choice below.
        int[] fiveInGuangzhou = new int[5];
        for (int i = 0; i < 5; i++) fiveInGuangzhou[i] = seatedUser("Guangzhou");
        MainActivity a = startMain();
        MapView map = a.findViewById(R.id.map_view);
        // Count markers carry titles and the user's own pin does not, so a marker with a null
        // title means the pin is drawn.
        TestSupport.waitFor("my pin", () -> map.getMap().getMarkers().stream().anyMatch(m -> m.getTitle() == null));

        // My pin is in the middle, where the first fix put the map: a tap opens the navigation.
        tap(map, map.getWidth() / 2f, map.getHeight() / 2f);
        Dialog dlg = ShadowDialog.getLatestDialog();
        assertTrue(dlg instanceof NavLibraryDlg && dlg.isShowing());

        // The expected one-key library is the first city, in citySeats order, with at least 5 and
        // fewer than 25 seats; if none qualifies, first stays null and guideLocation throws
        // NoSuchElementException.
        String first = null;
        for (JsonNode seat : TestSupport.api("citySeats")) {
            if (first == null && seat.get("cnt").asInt() >= 5 && seat.get("cnt").asInt() < 25) first = seat.get("city").asText();
        }
        click(dlg.findViewById(R.id.onekey));
        // The map is expected to centre on the library's guide location, not on its raw
        // coordinates.
        LatLng oneKey = guideLocation(first);
        TestSupport.waitFor("the one-key library", () -> near(map.getMap().getMapStatus().target, oneKey));
        // These seats are left only after the one-key check, because they helped select its city.
        for (int uid : fiveInGuangzhou) TestSupport.api("leaveSeat", "me", String.valueOf(uid));

        click(dlg.findViewById(R.id.random));
        // The target is read without waiting, so the random move must have reached the map status
        // by the time the click returns; any library's guide location passes.
        LatLng target = map.getMap().getMapStatus().target;
        assertTrue(CacheTask.getCityAddrList().stream().anyMatch(c -> near(target, guideLocation(c.getCapital()))));

        click(dlg.findViewById(R.id.nearest));
        MapStatus status = map.getMap().getMapStatus();
        assertTrue(near(status.target, guideLocation("Chengdu")));
        // The nearest move also sets the zoom to exactly 13.
        assertEquals(13f, status.zoom, 0);

        // Chengdu's guide marker is now in the middle: a tap opens its room.
        tap(map, map.getWidth() / 2f, map.getHeight() / 2f);
        // The tap on the centred guide marker starts LibraryRoomActivity with the city name as a
        // string extra and 4 as its int extra.
        Intent room = shadowOf(a).getNextStartedActivity();
        assertEquals(LibraryRoomActivity.class.getName(), room.getComponent().getClassName());
        assertEquals("Chengdu", room.getStringExtra("com.studyspace.extra.STRING"));
        assertEquals(4, room.getIntExtra("com.studyspace.extra.INT", -1));
    }

    @Test
    public void tongzhiHeadlineOpensAnnouncementAndLatestShowsAtStart() throws Exception {
        MainActivity a = startMain();
        // The random suffix keeps this title apart from announcements published in earlier runs.
        String title = "通知" + RANDOM.nextInt(100000);
        TestSupport.api("admin/publish", "type", "tongzhi", "title", title, "msg", "明天闭馆");
        Intent[] next = new Intent[1];
        // Started activities are taken one at a time until a TongzhiActivity appears, so any other
        // activity started earlier is consumed and skipped.
        TestSupport.waitFor("the announcement", () -> (next[0] = shadowOf(a).getNextStartedActivity()) != null
                && next[0].getComponent().getClassName().equals(TongzhiActivity.class.getName()));
        // Title and content travel inside a bundle extra, not as top-level extras.
        assertEquals(title, next[0].getBundleExtra("com.studyspace.extra.BUNDLE").getString("com.studyspace.extra.TITLE"));
        assertEquals("明天闭馆", next[0].getBundleExtra("com.studyspace.extra.BUNDLE").getString("com.studyspace.extra.CONTENT"));

        // A second main screen, for another new user, must open TongzhiDlg with the latest
        // announcement when it starts.
        startMain();
        TestSupport.waitFor("the latest announcement", () -> ShadowDialog.getLatestDialog() instanceof TongzhiDlg
                && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(title, ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void drawerEntriesOpenTheirScreens() throws Exception {
        MainActivity a = startMain();
        click(a.findViewById(R.id.menu));
        MyDrawerLayout left = a.findViewById(R.id.left_drawer);
        TestSupport.waitFor("the left drawer", () -> left.isDrawerOpen(GravityCompat.START));
        // The ids and screens arrays are paired by index, so they must keep the same length and
        // order.
        int[] ids = {R.id.setting, R.id.note, R.id.zone, R.id.study_record, R.id.cheer_up};
        Class<?>[] screens = {SettingActivity.class, NoteActivity.class, ZoneActivity.class, StudyRecordActivity.class, CheerUpActivity.class};
        for (int i = 0; i < ids.length; i++) {
            click(a.findViewById(ids[i]));
            assertEquals(screens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }

        // The room chat is the one of the library where I sit.
        click(a.findViewById(R.id.room_chat));
        // Without a seat, room chat shows only a toast, read through the toast's remark view.
        TestSupport.waitFor("no seat", () -> "先去自习室占个座吧~".equals(toastText()));
        // The seat is taken under this user's own uid, so the screen can find the library where
        // the user sits.
        TestSupport.api("seat", "me", String.valueOf(CacheTask.getMyUID()), "city", "Shanghai",
                "position", String.valueOf(RANDOM.nextInt(1000000)));
        // Joining chat room 2 is expected to make room chat pass 2 as the int extra.
        HttpManager.get().beMucRoomMember(2);
        click(a.findViewById(R.id.room_chat));
        Intent[] next = new Intent[1];
        TestSupport.waitFor("the room chat", () -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(RoomChatActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(2, next[0].getIntExtra("com.studyspace.extra.INT", -1));
        // The chat screen is built from the captured intent to check that it titles itself with
        // the seated library's name.
        RoomChatActivity room = Robolectric.buildActivity(RoomChatActivity.class, next[0]).setup().visible().get();
        TestSupport.waitFor("the library's name", () -> "Shanghai".equals(((TextView) room.findViewById(R.id.title)).getText().toString()));
        TestSupport.api("leaveSeat", "me", String.valueOf(CacheTask.getMyUID()));

        // The messages button opens the right-hand drawer, at the END gravity.
        click(a.findViewById(R.id.msgs));
        MyRightDrawerLayout right = a.findViewById(R.id.right_drawer);
        TestSupport.waitFor("the right drawer", () -> right.isDrawerOpen(GravityCompat.END));
    }

    @Test
    public void pullOnNoticesTabRefreshesAndPushLoadsMore() throws Exception {
        // Publishing a notice before startup guarantees the notices list has at least one entry.
        TestSupport.api("admin/publish", "type", "notice", "msg", "新座位上线");
        MainActivity a = startMain();
        click(a.findViewById(R.id.msgs));
        // Runs up to five seconds of posted main-looper work, so the drawer and its tabs are
        // settled before the notice tab is clicked.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        click(a.findViewById(R.id.tab_notice));
        Fragment notice = a.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof NoticeFragment).findFirst().get();
        View refresh = notice.getView().findViewById(R.id.refresh_layout);
        RecyclerView list = notice.getView().findViewById(R.id.recycler_view);
        TestSupport.waitFor("the notices", () -> refresh.isShown() && list.getAdapter() != null);
        // A refresh is detected because it installs a new adapter instance, which is why the old
        // adapter is kept for comparison.
        RecyclerView.Adapter<?> before = list.getAdapter();
        // The server's full notice count caps the expected item counts; with 30 notices and a
        // PAGE_SIZE of 20, the results would be 20 after refresh and 30 after loading more.
        int total = TestSupport.api("notices", "page", "0", "size", "1000").size();

        // A 200-pixel downward drag in the middle triggers the refresh, and its header text must
        // appear at once.
        drag(refresh, 200);
        assertTrue(textShown(refresh, "刷新中..."));
        TestSupport.waitFor("the refreshed notices", () -> list.getAdapter() != before && !textShown(refresh, "刷新中..."));
        assertEquals(Math.min(total, NoticeFragment.PAGE_SIZE), list.getAdapter().getItemCount());

        // The last item is scrolled into view first, so that the upward drag counts as a load-more
        // at the list's end.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        ShadowLooper.idleMainLooper();
        drag(refresh, -200);
        assertTrue(textShown(refresh, "加载中..."));
        TestSupport.waitFor("the next page", () -> !textShown(refresh, "加载中..."));
        assertEquals(Math.min(total, 2 * NoticeFragment.PAGE_SIZE), list.getAdapter().getItemCount());
    }

    @After
    public void disconnect() {
        // Runs after each test to end the XMPP session opened during login.
        XmppManager.get().getConnection().disconnect();
    }

    /** A new user logged in through the app's HttpManager, on the main screen with its libraries drawn. */
    private static MainActivity startMain() throws Exception {
        // Each call registers a new account, so every started screen belongs to a fresh user.
        TestSupport.registerAndLogin("main", "M");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        for (JsonNode lib : TestSupport.api("cityAddrs")) {
            // The wait covers each capital in turn, so the method returns only once all libraries
            // have a count marker.
            TestSupport.waitFor("the libraries", () -> count(a, lib.get("capital").asText()) != null);
        }
        return a;
    }

    /** The number on the library's count marker (title count_xYz_nameN), null without one. */
    private static Integer count(MainActivity a, String city) {
        for (Marker m : ((MapView) a.findViewById(R.id.map_view)).getMap().getMarkers()) {
            // A marker without a title, such as the user's own pin, yields no parts and is
            // skipped.
            String[] parts = m.getTitle() == null ? new String[0] : CommUtil.separatorSplit(m.getTitle());
            // A title split into "12" and "WuhanN" gives 12 for Wuhan; a non-numeric first part
            // makes Integer.valueOf throw NumberFormatException.
            if (parts.length == 2 && parts[1].equals(city + "N")) return Integer.valueOf(parts[0]);
        }
        return null;
    }

    private static int seatedUser(String city) throws Exception {
        // Registers an account under a fresh phone number, seats it in the given city at a random
        // position, and returns its uid for the later leaveSeat call.
        int uid = TestSupport.api("register", "phone", TestSupport.newPhone(), "pwd", "pwd123", "icon", "image/app_logo.png")
                .get("uid").asInt();
        TestSupport.api("seat", "me", String.valueOf(uid), "city", city, "position", String.valueOf(RANDOM.nextInt(1000000)));
        return uid;
    }

    private static LatLng guideLocation(String city) {
        // Converts the cached city's coordinates through GeoUtil.getGuideLocation; an unknown city
        // leaves the stream empty, so get throws NoSuchElementException.
        return CacheTask.getCityAddrList().stream().filter(c -> c.getCapital().equals(city))
                .map(c -> GeoUtil.getGuideLocation(new LatLng(c.getLat(), c.getLon()))).findFirst().get();
    }

    private static boolean near(LatLng p, LatLng q) {
        // A tolerance of 1e-9 degrees is effectively an equality check that still allows for
        // floating-point rounding.
        return Math.abs(p.latitude - q.latitude) < 1e-9 && Math.abs(p.longitude - q.longitude) < 1e-9;
    }

    private static void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down and up share the same time and position, so the map treats them as a tap rather
        // than a drag.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        // Idling the main looper lets the handlers posted by the tap run before the caller
        // asserts.
        ShadowLooper.idleMainLooper();
    }

    /** A finger put down in the middle and moved by dy (down when positive). */
    private static void drag(View v, float dy) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The move comes 50 ms after the down and the up at 100 ms; the looper is not idled, so
        // the caller can see the header while the load is still running.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    private static boolean textShown(View root, String text) {
        // A hidden view hides its whole subtree, so the search stops here.
        if (!root.isShown()) return false;
        if (root instanceof TextView) return text.contentEquals(((TextView) root).getText());
        // A depth-first search that returns true as soon as any shown TextView has exactly this
        // text.
        for (int i = 0; root instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) root).getChildCount(); i++) {
            if (textShown(((android.view.ViewGroup) root).getChildAt(i), text)) return true;
        }
        return false;
    }

    private static String toastText() {
        // Only the latest toast is read; its text comes from the remark view, not the toast's own
        // text, and the result is null when no toast has been shown.
        if (ShadowToast.getLatestToast() == null) return null;
        TextView tv = ShadowToast.getLatestToast().getView().findViewById(R.id.remark);
        return tv.getText().toString();
    }
}
