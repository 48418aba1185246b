/*
 * Checks the settings, profile and desk-clothes screens under Robolectric, asserting both what
 * each screen shows and what the server then holds. Each test registers and logs in a new phone
 * user through login, builds an activity, drives it with click and touch, and polls with waitFor
 * until a dialog, toast or server value appears. Server state is read through call, which passes
 * the user's uid to TestSupport.api; points reads the balance the same way. dialog and shown
 * always look at the dialog Robolectric recorded last, so each check refers to whatever opened
 * most recently. After each test HttpManager is reset to a real implementation, which removes any
 * failing answers a test installed.
 */
package com.renbevia.studyspace;

import static com.renbevia.studyspace.TestSupport.api;
import static com.renbevia.studyspace.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.renbevia.studyspace.activity.LoginSelectActivity;
import com.renbevia.studyspace.activity.ProfileSetActivity;
import com.renbevia.studyspace.activity.SettingActivity;
import com.renbevia.studyspace.activity.StudyShapeSetActivity;
import com.renbevia.studyspace.controller.LoginController;
import com.renbevia.studyspace.manager.HttpManager;
import com.renbevia.studyspace.util.PrefUtil;
import com.renbevia.studyspace.view.ClickItemProfileView;
import com.renbevia.studyspace.view.EditTextLimit;
import com.renbevia.studyspace.view.PointsColorView;
import com.renbevia.studyspace.xmpp.XmppManager;
import com.renbevia.studyspace.zconst.Enums;

import java.io.File;
import java.time.LocalDate;
import java.time.Period;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** The personal centre: summary, sign-in, profile fields, voice intro, desk clothes, log out and exit. */
@RunWith(RobolectricTestRunner.class)
public class PersonalCentreTest extends TestSupport {

    @Before
    public void setUp() {
        // Runs before every test, so the media the screens decode, such as the recorded voice and
        // the coin sound, can be handled under Robolectric.
        TestSupport.decodeMedia();
    }

    @Test
    public void summaryAndSigninOnceADay() throws Exception {
        // The expected zodiac and constellation below follow from this date: 属龙 for 2000 and 摩羯座
        // for 15 January.
        int uid = login("小红", "F", "2000年01月15日");
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The continuous label stays empty until the sign-in state has arrived, so any text there
        // means the summary is ready.
        waitFor("the summary", () -> text(a, R.id.continuous).length() > 0);
        assertEquals("小红", text(a, R.id.nick));
        // Age is counted in whole years: in year Y it is Y−2001 before 15 January and Y−2000 from
        // that day on, so the expected value moves with today's date.
        assertEquals(String.valueOf(Period.between(LocalDate.of(2000, 1, 15), LocalDate.now()).getYears()), text(a, R.id.age));
        assertEquals("属龙", text(a, R.id.zodiac));
        assertEquals("摩羯座", text(a, R.id.constellation));
        assertEquals("今天未签到哦~", text(a, R.id.continuous));
        assertEquals("1.0", text(a.findViewById(R.id.check_update), R.id.txt));

        click(a, R.id.signin);
        waitFor("the points dialog", () -> shown(R.id.dlg_points));
        assertEquals("5", text(dialog(), R.id.dlg_points));
        assertEquals("今日已签到", text(a, R.id.continuous));
        assertFalse(a.findViewById(R.id.signin).isEnabled());
        // The server's balance matches the 5 shown in the dialog.
        assertEquals(5, points(uid));

        // the same day again: the screen says so, and the server pays nothing more
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // A second screen opened on the same day reads the signed-in state back and shows the
        // button as already used.
        waitFor("the state", () -> text(again, R.id.continuous).length() > 0);
        assertEquals("已签到", text(again, R.id.signin));
        assertFalse(again.findViewById(R.id.signin).isEnabled());
        // Calling signin on HttpManager goes round the disabled button, so the unchanged 5 comes
        // from the server alone.
        HttpManager.get().signin();
        assertEquals(5, points(uid));
    }

    @Test
    public void settingsBearAFailedVersionAskAndSignin() throws Exception {
        int uid = login("小刚", "M", "2000年01月15日");
        // Both the latest-version query and the first sign-in are answered once with null, as a
        // failed request is; every later call goes to the server.
        PointsTest.failing("getConstValue:apk_latest_version", "signin");
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        waitFor("the summary", () -> text(a, R.id.continuous).length() > 0);
        // With the version query failed, the version row still shows 1.0.
        assertEquals("1.0", text(a.findViewById(R.id.check_update), R.id.txt));
        click(a, R.id.signin);
        // A failed sign-in is reported by toast and leaves the button enabled; the retry reaches
        // the server because failing answers each named call with null only once.
        waitFor("the failure told", () -> "网络不畅，请重试~_~".equals(TestSupport.toast()));
        assertTrue(a.findViewById(R.id.signin).isEnabled());
        click(a, R.id.signin);
        waitFor("the points dialog", () -> shown(R.id.dlg_points));
        assertEquals(5, points(uid));
    }

    @After
    public void realHttpManager() throws Exception {
        // Installs a fresh HttpManagerImpl, which also replaces any proxy set by
        // PointsTest.failing, so answers arranged in one test do not carry into the next.
        PointsTest.showAd(false);
    }

    @Test
    public void profileFieldsSavedWithPointsOnFirstFill() throws Exception {
        // Registering with no birth date leaves the birthday empty, so setting it below is a first
        // fill and pays points.
        int uid = login("小明", "F", null);
        ProfileSetActivity a = profile();
        // isShown needs the window to be visible, which profile() arranges with visible().
        assertTrue(a.findViewById(R.id.top_loudspeaker).isShown());

        click(a, R.id.nick);
        // An empty entry is refused with a toast and the input dialog stays open, so the next
        // input goes into the same dialog.
        input("");
        assertTrue(ShadowToast.showedCustomToast("你还没有填写哦~", R.id.remark));
        assertTrue(dialog().isShowing());
        input("新昵称");
        click(a, R.id.gender);
        // Picking boy is saved as gender M, as the server check below expects.
        click(dialog().findViewById(R.id.boy));
        click(a, R.id.birthday);
        for (int id : new int[]{R.id.wheel_month, R.id.wheel_day}) { // each turned to its end: 12月31日
            touch(dialog().findViewById(id), MotionEvent.ACTION_DOWN, 10000);
            touch(dialog().findViewById(id), MotionEvent.ACTION_UP, 0);
        }
        click(dialog().findViewById(R.id.dlg_confirm));
        waitFor("the points dialog", () -> shown(R.id.dlg_points));
        // The birthday, filled for the first time, pays 6 points.
        assertEquals("6", text(dialog(), R.id.dlg_points));
        click(a, R.id.signature);
        input("好好学习");
        click(a, R.id.hometown);
        // The hometown picker opens three lists in turn; taking the first item of each gives the
        // three parts joined by dashes, 北京市-北京市-东城区.
        for (int i = 0; i < 3; i++) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        click(a, R.id.education);
        ViewGroup options = dialog().findViewById(R.id.dlg_container);
        // The option at index 2 is saved as 本科.
        click(options.getChildAt(2));

        // The year wheel opens 20 years back and only month and day were turned, so in year Y the
        // date is (Y−20)年12月31日.
        String birth = (Calendar.getInstance().get(Calendar.YEAR) - 20) + "年12月31日";
        // Saving happens in the background; the wait ends once the profile holds its three fields
        // and the user record holds the new birth date.
        waitFor("the fields on the server", () -> call("profile", "uid", uid).size() == 3
                && birth.equals(call("user", "uid", uid).path("birth").asText()));
        JsonNode user = call("user", "uid", uid);
        assertEquals("新昵称", user.get("nick").asText());
        assertEquals("M", user.get("gender").asText());
        JsonNode profile = call("profile", "uid", uid);
        assertEquals("好好学习", profile.get("signature").asText());
        assertEquals("北京市-北京市-东城区", profile.get("hometown").asText());
        assertEquals("本科", profile.get("education").asText());
        // Four first fills at 6 points each make 4 × 6 = 24, the birthday's 6 being the one shown
        // above.
        waitFor("4 first fills paid", () -> points(uid) == 24);

        // a second fill is saved but pays nothing
        click(a, R.id.signature);
        input("天天向上");
        waitFor("the new signature", () -> "天天向上".equals(call("profile", "uid", uid).path("signature").asText()));
        // A second save of a field that is already filled brings no points dialog.
        assertFalse(shown(R.id.dlg_points));

        // A new screen reads every field back, so these checks cover the stored values, not just
        // the edited views.
        ProfileSetActivity b = profile();
        assertEquals("天天向上", text(b.findViewById(R.id.signature), R.id.txt));
        assertEquals("北京市-北京市-东城区", text(b.findViewById(R.id.hometown), R.id.txt));
        assertEquals("男", text(b.findViewById(R.id.gender), R.id.txt));
        assertEquals(birth, text(b.findViewById(R.id.birthday), R.id.txt));
        // A field's points badge is hidden once it has been filled; career, never filled, still
        // shows its badge.
        assertFalse(((ClickItemProfileView) b.findViewById(R.id.education)).isPointsViewVisible());
        assertTrue(((ClickItemProfileView) b.findViewById(R.id.career)).isPointsViewVisible());
        assertEquals(24, points(uid));
    }

    @Test
    public void voiceIntroRecordedPlayedAndDeleted() throws Exception {
        int uid = login("小明", "M", "2001年05月05日");
        // Recording needs RECORD_AUDIO granted before the screen opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ProfileSetActivity a = profile();
        // An empty voice intro offers 10 points for its first recording.
        assertEquals("+10", text(a, R.id.voice_points_num));
        View record = a.findViewById(R.id.record_audio);

        // A press released at once lasts under a second and is refused with a toast, without an
        // upload.
        touch(record, MotionEvent.ACTION_DOWN, 10);
        touch(record, MotionEvent.ACTION_UP, 10);
        waitFor("the refusal", () -> ShadowToast.showedCustomToast("时间太短，小于1秒哦~_~", R.id.remark));

        touch(record, MotionEvent.ACTION_DOWN, 10);
        long start = SystemClock.uptimeMillis();
        // Holding the button for 2.2 s gives a 2 s recording: the length is shown and put in the
        // file name in whole seconds, as 2'' and _2.amr.
        waitFor("2 s of recording", () -> SystemClock.uptimeMillis() > start + 2200);
        touch(record, MotionEvent.ACTION_UP, 10);
        waitFor("the voice", () -> a.findViewById(R.id.audio_layout).isShown() && shown(R.id.dlg_points));
        assertEquals("2''", text(a, R.id.during));
        assertEquals("10", text(dialog(), R.id.dlg_points));
        String uri = call("profile", "uid", uid).get("voice").asText();
        assertTrue(uri, uri.endsWith("_2.amr"));
        assertEquals(10, points(uid));

        // the player gets the server's file (TestSupport.decodeMedia reads its length from there)
        click(a, R.id.audio_layout);
        // The voice icon's drawable is an AnimationDrawable that runs during playback and stops
        // when it ends, which is how the test follows playback.
        AnimationDrawable anim = (AnimationDrawable) ((ImageView) a.findViewById(R.id.voice_icon)).getDrawable();
        assertTrue(anim.isRunning());
        waitFor("the end of the playback", () -> !anim.isRunning());

        click(a, R.id.delete_audio);
        // Deleting removes the voice key from the server profile altogether and hides the audio
        // row.
        waitFor("the voice deleted", () -> !call("profile", "uid", uid).has("voice"));
        assertFalse(a.findViewById(R.id.audio_layout).isShown());
    }

    @Test
    public void voiceIntroHeldPastAMinuteIsUploadedOnce() throws Exception {
        int uid = login("小明", "M", "2001年05月05日");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ProfileSetActivity a = profile();
        View record = a.findViewById(R.id.record_audio);
        touch(record, MotionEvent.ACTION_DOWN, 10);
        // Idling the main looper for 61 s while the button is still held passes the 60 s limit, at
        // which the recording stops and is uploaded without a release.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        waitFor("the voice", () -> a.findViewById(R.id.audio_layout).isShown() && shown(R.id.dlg_points));
        // The release that follows the automatic stop must not start or upload a second recording:
        // the dialog stays, the length stays 60'' and the button text is back to its idle label.
        touch(record, MotionEvent.ACTION_UP, 10);
        TestSupport.settle();
        assertTrue(shown(R.id.dlg_points));
        // The length is capped at 60 s: 61 s of holding gives 60'' and a file ending _60.amr.
        assertEquals("60''", text(a, R.id.during));
        assertTrue(call("profile", "uid", uid).get("voice").asText().endsWith("_60.amr"));
        assertEquals("按住 录制", text(a, R.id.record_audio));
    }

    @Test
    public void deskClothesFreeSavedPaidBoughtOrRefused() throws Exception {
        int uid = login("小明", "M", "2001年05月05日");
        StudyShapeSetActivity a = shapes();
        // Colour c2 is free, so saving stores it at once, closes the screen and returns c2 in the
        // result extra.
        click(a, R.id.color_c2);
        click(a, R.id.save);
        waitFor("the saved colour", () -> "c2".equals(call("clothes", "uid", uid).path("clothes").asText()));
        waitFor("the screen to close", a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("c2", shadowOf(a).getResultIntent().getStringExtra("com.studyspace.extra.STRING"));

        StudyShapeSetActivity b = shapes();
        // v3 costs more than the balance holds, so confirming the exchange is refused, the stored
        // colour stays c2 and the screen stays open.
        click(b, R.id.color_v3);
        click(b, R.id.save);
        waitFor("the exchange dialog", () -> shown(R.id.dlg_confirm));
        click(dialog().findViewById(R.id.dlg_confirm));
        waitFor("the refusal", () -> ShadowToast.showedCustomToast("你的自习币不够哦~", R.id.remark));
        assertEquals("c2", call("clothes", "uid", uid).get("clothes").asText());
        assertFalse(b.isFinishing());

        // Adding 60 points lets the same screen retry the exchange without being reopened; the
        // dialog now quotes the price 【60】.
        api("increasePoints", "me", String.valueOf(uid), "delta", "60", "reason", "TEST");
        click(b, R.id.save);
        waitFor("the exchange dialog", () -> shown(R.id.dlg_confirm) && text(dialog(), R.id.dlg_msg).contains("【60】"));
        click(dialog().findViewById(R.id.dlg_confirm));
        waitFor("the bought colour", () -> "v3".equals(call("clothes", "uid", uid).path("clothes").asText()));
        // The 60 top-up is spent whole on v3, so the balance returns to the 10 held before it.
        waitFor("the points spent", () -> points(uid) == 10);
        waitFor("the exchange toast", () -> ShadowToast.showedCustomToast("兑换成功√", R.id.remark));

        StudyShapeSetActivity c = shapes();
        // A reopened screen marks v3 as bought, while v4 is still not.
        assertTrue(((PointsColorView) c.findViewById(R.id.color_v3)).isExchanged());
        assertFalse(((PointsColorView) c.findViewById(R.id.color_v4)).isExchanged());
    }

    @Test
    public void logoutLeavesSeatClosesXmppForgetsPassword() throws Exception {
        int uid = login("小明", "M", "2001年05月05日");
        // Takes a seat in Wuhan, with the uid as its position, so that logout has a seat to leave.
        api("seat", "me", String.valueOf(uid), "city", "Wuhan", "position", String.valueOf(uid));
        // Logout is checked to close XMPP, so the connection must be authenticated first.
        waitFor("the XMPP login", () -> XmppManager.get().getConnection().isAuthenticated());
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(a, R.id.exit);
        // The exit button opens a choice dialog: logout here ends the session, while the dialog's
        // exit button ends the app, as the last test shows.
        click(dialog().findViewById(R.id.logout));
        waitFor("the login choice", () -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(LoginSelectActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
        // The saved account password is cleared, and the server no longer holds a seat for the
        // user.
        assertNull(PrefUtil.getPref("com.studyspace.pref.ACC_PWD"));
        assertTrue(call("mySeat", "me", uid).isNull());
        assertFalse(XmppManager.get().getConnection().isConnected());
        // what a fresh start decides after the signature check
        assertEquals(Enums.LoginState.NoSavedAccount, LoginController.get().login());
    }

    @Test
    public void birthdayWheelGivesTheDayAndMonthItShows() throws Exception {
        login("小明", "M", "2000年01月15日");
        ProfileSetActivity a = profile();
        // The year wheel opens 20 years back, as in the profile test.
        int year = Calendar.getInstance().get(Calendar.YEAR) - 20;
        // 12月31日, then one month up: November has no 31st, and the day wheel is back at 01
        click(a, R.id.birthday);
        for (int id : new int[]{R.id.wheel_month, R.id.wheel_day}) {
            touch(dialog().findViewById(id), MotionEvent.ACTION_DOWN, 10000);
            touch(dialog().findViewById(id), MotionEvent.ACTION_UP, 0);
        }
        View month = dialog().findViewById(R.id.wheel_month);
        waitFor("the wheels laid out", () -> month.getHeight() > 0);
        // A tap at 3/10 of the height lies above the wheel's centre and moves it one item up, from
        // 12 to 11.
        touch(month, MotionEvent.ACTION_DOWN, month.getHeight() * 3 / 10);
        touch(month, MotionEvent.ACTION_UP, month.getHeight() * 3 / 10);
        click(dialog().findViewById(R.id.dlg_confirm));
        // November has 30 days, and the day wheel goes back to 01 rather than stopping at 30.
        assertEquals(year + "年11月01日", text(a.findViewById(R.id.birthday), R.id.txt));

        // February, then one year back: the month wheel is back at 01
        click(a, R.id.birthday);
        View[] wheels = {dialog().findViewById(R.id.wheel_month), dialog().findViewById(R.id.wheel_year)};
        waitFor("the wheels laid out", () -> wheels[0].getHeight() > 0);
        for (View wheel : wheels) {
            // Taps at 7/10 of the height, below each wheel's centre, step each wheel by one item.
            touch(wheel, MotionEvent.ACTION_DOWN, wheel.getHeight() * 7 / 10);
            touch(wheel, MotionEvent.ACTION_UP, wheel.getHeight() * 7 / 10);
        }
        click(dialog().findViewById(R.id.dlg_confirm));
        // Changing the year sets month and day back to 01: with y = Y−20 the date reads
        // (Y−21)年01月01日.
        assertEquals((year - 1) + "年01月01日", text(a.findViewById(R.id.birthday), R.id.txt));
    }

    @Test
    public void exitClosesXmppAndEndsTheProcess() throws Exception {
        login("小明", "M", "2001年05月05日");
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(a, R.id.exit);
        click(dialog().findViewById(R.id.exit));
        // The exit choice kills the app's own process; the wait ends once Robolectric has recorded
        // that kill.
        waitFor("the app to end", () -> ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertTrue(a.isFinishing());
        assertFalse(XmppManager.get().getConnection().isConnected());
    }

    /** Registers a phone user with an avatar, as the register screen requires, and logs in. */
    private static int login(String nick, String gender, String birth) throws Exception {
        // A new phone number on each call keeps every test's user separate.
        String phone = TestSupport.newPhone();
        HttpManager.get().register(phone, null, null, "pwd123", nick, gender, birth, null,
                new File("src/main/res/mipmap/def_avatar.png"));
        HttpManager.get().login(phone, null, null, "pwd123");
        // The uid is looked up on the server by account type and phone number.
        return api("uid", "type", "Phone", "account", phone).asInt();
    }

    private static ProfileSetActivity profile() {
        // visible() attaches the window, so the isShown checks in the tests can pass.
        ProfileSetActivity a = Robolectric.buildActivity(ProfileSetActivity.class).setup().visible().get();
        // The wait needs some dialog to have appeared and closed again, and no points dialog to be
        // showing.
        waitFor("the profile", () -> !shown(R.id.dlg_points) && ShadowDialog.getLatestDialog() != null
                && !ShadowDialog.getLatestDialog().isShowing());
        return a;
    }

    private static StudyShapeSetActivity shapes() {
        StudyShapeSetActivity a = Robolectric.buildActivity(StudyShapeSetActivity.class).setup().get();
        // The price 50 on v0 shows that the colours have loaded; the latest dialog must be closed
        // too.
        waitFor("the colours", () -> text(a.findViewById(R.id.color_v0), R.id.points_num).equals("50")
                && !ShadowDialog.getLatestDialog().isShowing());
        return a;
    }

    /** Types into the showing InputDlg and confirms. */
    private static void input(String text) {
        ((EditTextLimit) dialog().findViewById(R.id.dlg_content)).setText(text);
        click(dialog().findViewById(R.id.dlg_confirm));
        waitFor("the input", () -> true);
    }

    /** xUtils drops a click that comes within 300 ms of the one before, as a quick double tap. */
    private static void click(Activity a, int id) {
        click(a.findViewById(id));
    }

    private static void touch(View v, int action, int y) {
        // Down time 0 and x 10 are fixed; only the action, the y position and the current event
        // time vary.
        v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 10, y, 0));
    }

    private static Dialog dialog() {
        // The latest dialog Robolectric recorded, showing or not; PointsTest.dialog returns one
        // only while it is showing.
        return ShadowDialog.getLatestDialog();
    }

    private static boolean shown(int id) {
        // True only when the latest dialog is showing and contains the given id, which is how the
        // points or confirm dialog is recognised.
        return dialog() != null && dialog().isShowing() && dialog().findViewById(id) != null;
    }

    private static String text(Object in, int id) {
        // Anything other than an Activity or a Dialog is taken to be a View, and the view found
        // must be a TextView.
        View v = in instanceof Activity ? ((Activity) in).findViewById(id)
                : in instanceof Dialog ? ((Dialog) in).findViewById(id) : ((View) in).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    private static int points(int uid) {
        return call("points", "me", uid).asInt();
    }

    private static JsonNode call(String name, String key, int uid) {
        try {
            // API failures are rethrown unchecked, so call can sit inside waitFor conditions with
            // no throws clause.
            return api(name, key, String.valueOf(uid));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
