/*
 * Checks the points earned by sharing and by the reward video, the paged points history, and when
 * ads appear. It swaps the HttpManager singleton by reflection: failing installs a proxy that
 * answers chosen calls once with null, showAd one that forces the show_ad setting to "T", and the
 * @After puts back a plain HttpManagerImpl. Tests register a user, open a screen with
 * RankingTest's helpers and poll with waitFor for the dialog, toast or balance. dialog here
 * reports the latest dialog only while it is showing; failing and showAd are package-private and
 * are also used by PersonalCentreTest.
 */
package com.renbevia.studyspace;

import static com.renbevia.studyspace.RankingTest.open;
import static com.renbevia.studyspace.RankingTest.push;
import static com.renbevia.studyspace.RankingTest.rows;
import static com.renbevia.studyspace.RankingTest.text;
import static com.renbevia.studyspace.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renbevia.studyspace.activity.EnterADActivity;
import com.renbevia.studyspace.activity.PointsCenterActivity;
import com.renbevia.studyspace.activity.SettingActivity;
import com.renbevia.studyspace.activity.ShareActivity;
import com.renbevia.studyspace.activity.SplashActivity;
import com.renbevia.studyspace.dlg.PointsGotDlg;
import com.renbevia.studyspace.manager.HttpManager;
import com.renbevia.studyspace.manager.impl.HttpManagerImpl;
import com.renbevia.studyspace.svo.PointsVo;
import com.renbevia.studyspace.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Share points once a day, the points centre with its pages, the reward video and the ads. */
@RunWith(RobolectricTestRunner.class)
public class PointsTest extends TestSupport {

    /** The server's show_ad setting as the app reads it: "T" here, the server's own otherwise. */
    static void showAd(boolean show) throws Exception {
        // A fresh HttpManagerImpl answers every call the proxy does not answer itself.
        HttpManager.IHttpManager real = new HttpManagerImpl();
        // The sInstance field is replaced by reflection, so HttpManager.get() returns the new
        // object for the rest of the test.
        Field f = HttpManager.class.getDeclaredField("sInstance");
        f.setAccessible(true);
        // With show false the plain implementation goes in; with true a proxy answers
        // getConstValue("show_ad") with "T" and passes every other call on to it.
        f.set(null, !show ? real : Proxy.newProxyInstance(PointsTest.class.getClassLoader(), new Class<?>[]{HttpManager.IHttpManager.class},
                (p, m, args) -> "getConstValue".equals(m.getName()) && "show_ad".equals(args[0]) ? "T" : m.invoke(real, args)));
    }

    /**
     * The app's HttpManager with each of these calls ("name" or "name:first argument") answered
     * once as a failed request is (null); the rest are the server's.
     */
    static void failing(String... calls) throws Exception {
        HttpManager.IHttpManager real = new HttpManagerImpl();
        // Each entry is removed on its first match, so it fails one call; a name listed twice
        // fails two. The synchronized list keeps two concurrent calls from taking the same entry.
        List<String> left = Collections.synchronizedList(new ArrayList<>(Arrays.asList(calls)));
        Field f = HttpManager.class.getDeclaredField("sInstance");
        f.setAccessible(true);
        f.set(null, Proxy.newProxyInstance(PointsTest.class.getClassLoader(), new Class<?>[]{HttpManager.IHttpManager.class},
                (p, m, args) -> left.remove(m.getName()) || args != null && left.remove(m.getName() + ":" + args[0])
                        ? null : m.invoke(real, args)));
    }

    /** The coin sound of PointsGotDlg, as a device has it. */
    @Before
    public void coinSound() {
        TestSupport.decodeMedia();
    }

    @After
    public void serverSetting() throws Exception {
        // Puts back a plain HttpManagerImpl after each test, undoing both showAd(true) and
        // failing.
        showAd(false);
    }

    static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Null unless the latest dialog is showing, so the instanceof checks in the waits stay
        // false until a dialog is actually open.
        return d != null && d.isShowing() ? d : null;
    }

    static List<PointsVo> history() {
        // Offset 0 and count 30: the newest 30 records, the same number the points centre shows on
        // its first page.
        return HttpManager.get().getPointsList(0, 30);
    }

    /** WeChat's answer to a share, sent to WXEntryActivity as the WeChat app sends it (through the SDK's own channel). */
    static WXEntryActivity wechatAnswers(int errCode) {
        // In the WeChat SDK's codes, 0 is a successful share and -2 a cancelled one.
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = errCode;
        Intent intent = TestSupport.fromWeChat(resp);
        return Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
    }

    @Test
    public void sharePointsOnceADay() throws Exception {
        TestSupport.registerAndLogin("Sharer", "F");
        // The share card takes its study time and rank from these extras, as the two assertions
        // below read back.
        Intent card = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class)
                .putExtra("com.studyspace.extra.STRING", "2小时").putExtra("com.studyspace.extra.INT", 3);
        ShareActivity share = open(ShareActivity.class, card);
        assertEquals("3", ((TextView) share.findViewById(R.id.rank)).getText().toString());
        assertEquals("2小时", ((TextView) share.findViewById(R.id.study_time)).getText().toString());
        // Tapping WeChat closes the share screen; the answer arrives later at WXEntryActivity.
        click(share.findViewById(R.id.share_wx));
        assertTrue(share.isFinishing());

        // A cancelled share closes its answer screen at once and pays nothing.
        WXEntryActivity cancelled = wechatAnswers(-2);
        assertTrue(cancelled.isFinishing());
        WXEntryActivity wx = wechatAnswers(0);
        // A successful share shows the points dialog and a toast, and pays 5 points recorded with
        // the reason SHARE.
        waitFor("the points dialog", () -> dialog() instanceof PointsGotDlg);
        assertEquals("微信分享成功", toast());
        waitFor("the share points", () -> HttpManager.get().getPointsNum() == 5);
        assertEquals("SHARE", history().get(0).getReason());
        dialog().dismiss();
        waitFor("the answer screen to close", wx::isFinishing);

        // Shared again today, now to QQ from the settings: no more points.
        SettingActivity setting = open(SettingActivity.class, null);
        click(setting.findViewById(R.id.share));
        click(dialog().findViewById(R.id.share_qq));
        waitFor("QQ's answer", () -> "QQ分享成功！".equals(toast()));
        // Lets pending work finish before checking that neither the balance nor the history has
        // grown.
        settle();
        assertEquals(5, HttpManager.get().getPointsNum());
        assertEquals(1, history().size());
        assertTrue(setting.isFinishing());
    }

    @Test
    public void pointsHistoryPages() throws Exception {
        TestSupport.registerAndLogin("Saver", "M");
        // 34 sign-ins of 5 and one spend of 50 leave 170 − 50 = 120 across 35 records.
        for (int i = 0; i < 34; i++) {
            HttpManager.get().increasePoints(5, "SIGN_IN");
        }
        HttpManager.get().usePoints(50, "EXCHANGE_DESK_CLOTHES");
        PointsCenterActivity a = open(PointsCenterActivity.class, null);
        // The first page holds 30 rows with the newest first, so the spend leads and sign-ins
        // follow.
        waitFor("the first page", () -> rows(a) == 30);
        assertEquals("120", ((TextView) a.findViewById(R.id.points)).getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.reward_video_ad).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.empty_view).getVisibility());
        RecyclerView list = a.findViewById(R.id.recycler_view);
        // Reason codes are shown as labels, EXCHANGE_DESK_CLOTHES as 兑换[自习着装] and SIGN_IN as 签到,
        // with signed deltas.
        assertEquals("兑换[自习着装]", text(list.getChildAt(0), R.id.reason));
        assertEquals("-50", text(list.getChildAt(0), R.id.delta));
        assertEquals("签到", text(list.getChildAt(1), R.id.reason));
        assertEquals("+5", text(list.getChildAt(1), R.id.delta));
        // Each push asks for the next page: records 31 to 35 make 35 rows, and a third push finds
        // nothing, shows a toast and adds no rows.
        push(a);
        waitFor("the second page", () -> rows(a) == 35);
        push(a);
        waitFor("no more", () -> "已经没有更多记录了哦~".equals(toast()));
        assertEquals(35, rows(a));
    }

    @Test
    public void recordsAfterAFailedFirstPageStartTheList() throws Exception {
        TestSupport.registerAndLogin("Patient", "M");
        for (int i = 0; i < 35; i++) {
            HttpManager.get().increasePoints(5, "SIGN_IN");
        }
        // Only the first getPointsList fails, so the screen opens on the empty view.
        failing("getPointsList");
        PointsCenterActivity a = open(PointsCenterActivity.class, null);
        waitFor("the empty history", () -> a.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        push(a);
        // The next push still asks for the second page, so the list starts with its 5 records
        // rather than the first 30.
        waitFor("the second page", () -> rows(a) == 5);
    }

    @Test
    public void rewardVideoPaysPoints() throws Exception {
        TestSupport.registerAndLogin("Watcher", "F");
        // With show_ad forced to T the reward video entry appears; a new user has no history, so
        // the empty view shows as well.
        showAd(true);
        PointsCenterActivity a = open(PointsCenterActivity.class, null);
        waitFor("the reward video entry over the empty history", () -> a.findViewById(R.id.reward_video_ad).getVisibility() == View.VISIBLE
                && a.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        click(a.findViewById(R.id.reward_video_ad));
        waitFor("the reward", () -> dialog() instanceof PointsGotDlg);
        waitFor("the reward points", () -> HttpManager.get().getPointsNum() == 5);
        assertEquals("WATCH_REWARD_VIDEO", history().get(0).getReason());
    }

    @Test
    public void adsShowWhenTheServerSaysSo() throws Exception {
        showAd(true);
        // The entry screen shows an interstitial, then starts SplashActivity and finishes.
        EnterADActivity enter = open(EnterADActivity.class, null);
        Intent[] next = new Intent[1];
        // A one-element array lets the lambda keep the started intent, since a lambda can capture
        // only effectively final locals.
        waitFor("the interstitial, then the splash", () -> (next[0] = shadowOf(enter).getNextStartedActivity()) != null);
        assertEquals(SplashActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(enter.isFinishing());
        // The interstitial field being set shows that the ad object was created before the screen
        // moved on.
        Field ad = EnterADActivity.class.getDeclaredField("mUnifiedInterstitialAD");
        ad.setAccessible(true);
        assertNotNull(ad.get(enter));

        TestSupport.registerAndLogin("Viewer", "M");
        SettingActivity setting = open(SettingActivity.class, null);
        FrameLayout banner = setting.findViewById(R.id.banner_ad);
        // The banner frame is expected to hold a single TextView reading AD.
        waitFor("the banner", () -> banner.getChildCount() == 1 && "AD".equals(((TextView) banner.getChildAt(0)).getText().toString()));
    }
}
