/*
 * Robolectric tests that drive the account screens through their views and then check the outcome
 * with TestSupport.api calls to the server. A static block copies everything printed to System.out
 * into LOG, where smsCode finds the verification code printed for a phone. Every activity started
 * through start is kept in mStarted and destroyed after each test. tearDown also clears the system
 * properties the QQ and avatar tests set. next and started consume the application's queue of
 * started intents, so the order in which tests call them decides which intent each one sees.
 */
package com.renbevia.studyspace;

import static com.renbevia.studyspace.TestSupport.api;
import static com.renbevia.studyspace.TestSupport.fromWeChat;
import static com.renbevia.studyspace.TestSupport.newPhone;
import static com.renbevia.studyspace.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.renbevia.studyspace.activity.BindPhoneActivity;
import com.renbevia.studyspace.activity.FindPwdActivity;
import com.renbevia.studyspace.activity.LoginSelectActivity;
import com.renbevia.studyspace.activity.MainActivity;
import com.renbevia.studyspace.activity.PhoneLoginActivity;
import com.renbevia.studyspace.activity.RegisterActivity;
import com.renbevia.studyspace.activity.SettingActivity;
import com.renbevia.studyspace.manager.HttpManager;
import com.renbevia.studyspace.util.PrefUtil;
import com.renbevia.studyspace.wxapi.WXEntryActivity;
import com.renbevia.studyspace.zconst.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The account jobs: register with an SMS code, log in by phone, WeChat or QQ, reset a password, bind accounts. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends TestSupport {
    /** What the app prints, where the SMS code stand-in "sends" its codes. */
    private static final ByteArrayOutputStream LOG = new ByteArrayOutputStream();

    static {
        // The original stream is kept, so output still reaches the console while every byte is
        // also copied into LOG.
        PrintStream out = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                out.write(b);
                // LOG is locked here and in smsCode, because app threads may print while the test
                // reads it.
                synchronized (LOG) {
                    LOG.write(b);
                }
            }
        }, true));
    }

    /**
     * Controllers of every activity a test started, destroyed in tearDown so screens from one test
     * do not carry into the next.
     */
    private final List<ActivityController<?>> mStarted = new ArrayList<>();

    @After
    public void tearDown() {
        mStarted.forEach(ActivityController::destroy);
        // Set by the QQ and avatar tests; clearing them keeps later tests from inheriting their
        // values.
        for (String p : new String[]{"qq.openid", "qq.nickname", "qq.gender", "images.dir"}) System.clearProperty(p);
    }

    @Test
    public void registerRefusesAWrongCodeThenLandsOnMain() throws Exception {
        Activity select = start(LoginSelectActivity.class, null);
        // The select screen opens with a dialog, which must be confirmed before its buttons are
        // used.
        click(dialogView(R.id.dlg_confirm));
        click(select.findViewById(R.id.register));
        // Registration is opened with the very intent the select screen issued.
        Activity reg = start(RegisterActivity.class, next());

        // A 300x200 red JPEG in a temporary folder; the last assert checks that the uploaded
        // avatar is this picture.
        File dir = Files.createTempDirectory("images").toFile();
        try (FileOutputStream os = new FileOutputStream(new File(dir, "me.jpg"))) {
            Bitmap red = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
            red.eraseColor(Color.RED);
            red.compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        System.setProperty("images.dir", dir.getPath());
        click(reg.findViewById(R.id.camera));
        click(dialogView(R.id.from_album));
        runForResult(reg, picker -> {
            // The picker's list is the first child of the first child of its content view; the
            // item at position 1 is clicked.
            ListView list = (ListView) ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
            list.performItemClick(list.getChildAt(1), 1, 1);
        });
        // The crop screen needs no input and is only waited on until it finishes.
        runForResult(reg, crop -> { });
        // The camera view gets a tag once the avatar is ready.
        waitFor("the avatar", () -> reg.findViewById(R.id.camera).getTag() != null);

        // Birthday: February (one step down the month wheel), then the last day the wheel offers
        click(reg.findViewById(R.id.birthday));
        // Down and up at the same point, 0.7 of the height, make a tap, not a drag.
        touch(dialogView(R.id.wheel_month), 0.7f, 0.7f);
        // The drag starts 20 view heights below the top and ends at the top, flinging the day
        // wheel to its end.
        touch(dialogView(R.id.wheel_day), 20f, 0f);
        click(dialogView(R.id.dlg_confirm));
        int year = Calendar.getInstance().get(Calendar.YEAR) - 20;
        // February's last day follows the Gregorian leap rule: 29 when the year divides by 4 and
        // not by 100, or by 400, else 28. A year divisible by 100 but not 400 gets 28.
        String birth = year + "年02月" + (year % 4 == 0 && (year % 100 != 0 || year % 400 == 0) ? 29 : 28) + "日";
        assertEquals(birth, text(reg, R.id.birthday));

        String phone = newPhone();
        type(reg, R.id.phone, phone);
        click(reg.findViewById(R.id.vercode_btn));
        String code = smsCode(phone);
        type(reg, R.id.pwd, "pwd123");
        type(reg, R.id.nick, "小明");
        click(reg.findViewById(R.id.female));
        ((CheckBox) reg.findViewById(R.id.cb)).setChecked(true);

        // Always differs from the real code: 1111 when the real one is 0000, else 0000.
        type(reg, R.id.vercode, code.equals("0000") ? "1111" : "0000");
        click(reg.findViewById(R.id.go_register));
        waitToast("验证码错误");
        // A rejected code must leave no account behind.
        assertFalse(api("accountExists", "type", "Phone", "account", phone).asBoolean());

        type(reg, R.id.vercode, code);
        click(reg.findViewById(R.id.go_register));
        waitFor("MainActivity", () -> started(MainActivity.class));
        JsonNode user = api("user", "uid", api("uid", "type", "Phone", "account", phone).asText());
        assertEquals("小明", user.get("nick").asText());
        assertEquals("F", user.get("gender").asText());
        assertEquals(birth, user.get("birth").asText());
        // Uploaded avatars are stored under upload/avatar_ on the resource server.
        assertTrue(user.get("icon").asText().startsWith("upload/avatar_"));
        // The avatar uploaded is the picture picked, cropped
        try (InputStream in = new URL(Config.getResServer() + user.get("icon").asText()).openStream()) {
            Bitmap avatar = BitmapFactory.decodeStream(in);
            // The pixel at (50, 50) must be strongly red (red above 200, green below 50), leaving
            // room for JPEG loss.
            assertTrue(Color.red(avatar.getPixel(50, 50)) > 200 && Color.green(avatar.getPixel(50, 50)) < 50);
        }
    }

    @Test
    public void phoneLoginToastsAndStaysOnAWrongPassword() throws Exception {
        String phone = newPhone();
        api("register", "phone", phone, "pwd", "right1", "nick", "P", "gender", "M", "icon", "image/app_logo.png");
        Activity login = start(PhoneLoginActivity.class, null);
        // The number with its first digit changed to 2 must fail the format check before any login
        // is tried.
        type(login, R.id.phone, "2" + phone.substring(1));
        type(login, R.id.pwd, "right1");
        click(login.findViewById(R.id.go_login));
        waitToast("手机号格式不正确~");

        type(login, R.id.phone, phone);
        type(login, R.id.pwd, "wrong1");
        click(login.findViewById(R.id.go_login));
        waitToast("登录失败，请重试！");
        assertFalse(started(MainActivity.class));
        // A wrong password keeps the user on the login screen.
        assertFalse(login.isFinishing());

        type(login, R.id.pwd, "right1");
        click(login.findViewById(R.id.go_login));
        waitFor("MainActivity", () -> started(MainActivity.class));
        // After a successful login, the phone is saved in preferences.
        assertEquals(phone, PrefUtil.getPref("com.studyspace.pref.ACC_PHONE"));
    }

    @Test
    public void resetPasswordThenLogInWithTheNewOne() throws Exception {
        String phone = newPhone();
        api("register", "phone", phone, "pwd", "old111", "nick", "R", "gender", "M", "icon", "image/app_logo.png");
        Activity find = start(FindPwdActivity.class, null);
        // Opened directly, this screen shows the reset title; reached from the bind screen,
        // bindPhoneScreen expects the bind title.
        assertEquals("找回密码", text(find, R.id.title_bar_title));
        type(find, R.id.phone, phone);
        click(find.findViewById(R.id.vercode_btn));
        type(find, R.id.vercode, smsCode(phone));
        type(find, R.id.new_pwd, "new111");
        // The repeat differs from the new password, so the screen must refuse it.
        type(find, R.id.re_pwd, "new112");
        click(find.findViewById(R.id.done));
        waitToast("两次输入密码不一致！");

        type(find, R.id.re_pwd, "new111");
        click(find.findViewById(R.id.done));
        waitToast("密码修改成功^_^");
        waitFor("the screen to close", find::isFinishing);
        api("login", "phone", phone, "pwd", "new111");
        try {
            // api throws IllegalStateException when the server refuses; reaching fail means the
            // old password still logs in.
            api("login", "phone", phone, "pwd", "old111");
            fail("the old password still works");
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void bindPhoneRefusesAnotherAccountsPhone() throws Exception {
        String qq = "qq" + newPhone();
        int uid = api("register", "qq", qq, "nick", "Q", "gender", "F", "icon", "image/app_logo.png").get("uid").asInt();
        // Logs the app in as the QQ user so the bind screen acts for that account.
        HttpManager.get().login(null, null, qq, null);
        ActivityController<BindPhoneActivity> bind = Robolectric.buildActivity(BindPhoneActivity.class).setup();
        mStarted.add(bind);

        String taken = newPhone();
        api("register", "phone", taken, "pwd", "x", "nick", "T", "gender", "M", "icon", "image/app_logo.png");
        // The first try uses a phone that has its own account: the bind is refused and the user's
        // phone stays null.
        Activity find = bindPhoneScreen(bind.get(), taken);
        waitToast("要绑定的账号已经注册成单独账号\n无法完成绑定操作！");
        waitFor("the screen to close", find::isFinishing);
        assertTrue(api("user", "uid", String.valueOf(uid)).get("phone").isNull());

        String phone = newPhone();
        find = bindPhoneScreen(bind.get(), phone);
        waitToast("手机号绑定成功^_^");
        waitFor("the screen to close", find::isFinishing);
        assertEquals(phone, api("user", "uid", String.valueOf(uid)).get("phone").asText());
        // The bound phone logs into the same uid, with the password bindPhoneScreen typed.
        assertEquals(uid, api("login", "phone", phone, "pwd", "pwd123").get("uid").asInt());
        bind.pause().resume();
        // Masked display keeps the first 3 and the last 4 digits: 12345678901 shows as
        // 123****8901.
        assertEquals(phone.substring(0, 3) + "****" + phone.substring(7), text(bind.get(), R.id.bind_phone));
        assertFalse(bind.get().findViewById(R.id.bind_phone).isEnabled());
    }

    @Test
    public void weChatSignsUpLogsInAndBinds() throws Exception {
        String openId = "wx" + newPhone();
        // Gender code 2 from WeChat must become F, as asserted below.
        Activity wx = start(WXEntryActivity.class, fromWeChat("wx_login_bit_cn", openId, "微信用户", 2));
        waitFor("MainActivity", () -> started(MainActivity.class));
        assertTrue(wx.isFinishing());
        JsonNode user = api("user", "uid", api("uid", "type", "Wechat", "account", openId).asText());
        assertEquals("微信用户", user.get("nick").asText());
        assertEquals("F", user.get("gender").asText());
        // WeChat gives its user's picture, which the settings screen shows
        Activity setting = start(SettingActivity.class, null);
        // Waits until the settings screen shows the user's sign-in state, which means it has
        // loaded.
        waitFor("the settings", () -> "今天未签到哦~".equals(text(setting, R.id.continuous)));

        // A phone user binds a new WeChat account; one that has an account of its own is refused
        String phone = TestSupport.registerAndLogin("绑定者", "M");
        String uid = api("uid", "type", "Phone", "account", phone).asText();
        Activity bind = start(BindPhoneActivity.class, null);
        // The bind screen's controller is the last one start added.
        ActivityController<?> bindScreen = mStarted.get(mStarted.size() - 1);
        click(bind.findViewById(R.id.bind_wx));
        // With no WeChat app, the button only toasts; the test then delivers WeChat's reply by
        // starting WXEntryActivity itself, with the bind state.
        waitToast("微信调起失败！请安装最新版微信！");
        // This openId already has its own account, so the bind is refused.
        wx = start(WXEntryActivity.class, fromWeChat("WX_BIND_PHONEwx_login_bit_cn", openId, "微信用户", 2));
        waitToast("要绑定的账号已经注册成单独账号\n无法完成绑定操作！");
        assertTrue(wx.isFinishing());

        String openId2 = "wx" + newPhone();
        wx = start(WXEntryActivity.class, fromWeChat("WX_BIND_PHONEwx_login_bit_cn", openId2, "另一个", 1));
        // uncheckedUser is used here because api's checked exception cannot escape the lambda.
        waitFor("the bind", () -> openId2.equals(uncheckedUser(uid).get("wx").asText()));
        waitFor("the screen to close", wx::isFinishing);
        // A bind finishes in place and must not open the main screen.
        assertFalse(started(MainActivity.class));
        bindScreen.pause().resume();
        assertEquals("√已绑定", text(bind, R.id.bind_wx));
    }

    @Test
    public void qqSignsUpAfterACancel() throws Exception {
        Activity select = start(LoginSelectActivity.class, null);
        click(select.findViewById(R.id.qq_login));
        // Runs pending main-thread work; with no QQ properties set, the login ends without an
        // account, as the test name's cancel.
        ShadowLooper.idleMainLooper();
        assertFalse(started(MainActivity.class));
        assertFalse(select.isFinishing());

        String openId = "qq" + newPhone();
        // These properties give the next QQ login its result; "女" must become F.
        System.setProperty("qq.openid", openId);
        System.setProperty("qq.nickname", "企鹅");
        System.setProperty("qq.gender", "女");
        click(select.findViewById(R.id.qq_login));
        waitFor("MainActivity", () -> started(MainActivity.class));
        assertTrue(select.isFinishing());
        JsonNode user = api("user", "uid", api("uid", "type", "QQ", "account", openId).asText());
        assertEquals("企鹅", user.get("nick").asText());
        assertEquals("F", user.get("gender").asText());
        assertEquals(openId, PrefUtil.getPref("com.studyspace.pref.ACC_QQ"));
    }

    // ---- helpers

    private <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup() runs create, start and resume, and visible() attaches the window, so views have
        // sizes, which touch relies on.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup().visible();
        mStarted.add(c);
        return c.get();
    }

    private Activity bindPhoneScreen(Activity bind, String phone) throws InterruptedException {
        click(bind.findViewById(R.id.bind_phone));
        // The bind screen's started intent opens the form.
        Activity find = start(FindPwdActivity.class, next());
        assertEquals("绑定手机号", text(find, R.id.title_bar_title));
        type(find, R.id.phone, phone);
        click(find.findViewById(R.id.vercode_btn));
        type(find, R.id.vercode, smsCode(phone));
        type(find, R.id.new_pwd, "pwd123");
        type(find, R.id.re_pwd, "pwd123");
        click(find.findViewById(R.id.done));
        return find;
    }

    /** Runs the activity that caller started for a result, as the system would: input there, its result back. */
    private void runForResult(Activity caller, Consumer<Activity> input) {
        // Takes the request the caller made and starts its target with that same intent.
        ShadowActivity.IntentForResult req = shadowOf(caller).getNextStartedActivityForResult();
        assertNotNull("an activity started for a result", req);
        Activity callee = start(activityClass(req.intent), req.intent);
        input.accept(callee);
        waitFor("the result", callee::isFinishing);
        // Hands the callee's result code and data to the caller as its activity result.
        shadowOf(caller).receiveResult(req.intent, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // The target class comes from the intent's component name; a missing class becomes an
            // unchecked error.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The next activity started (not for a result). */
    private static Intent next() {
        // Removes one intent from the queue; null once it is empty.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static boolean started(Class<?> cls) {
        // Drains the queue until a match; intents before the match, or all of them when none
        // matches, are gone for later calls.
        for (Intent i; (i = next()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) return true;
        }
        return false;
    }

    private static View dialogView(int id) {
        // Searches only the most recently shown dialog, and the assert fails if it lacks the view.
        Dialog dialog = ShadowDialog.getLatestDialog();
        View v = dialog.findViewById(id);
        assertNotNull("dialog view", v);
        return v;
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void waitToast(String text) {
        waitFor("the toast " + text, () -> text.equals(toast()));
    }

    /** A tap or drag on a view, from and to these fractions of its height. */
    private static void touch(View v, float fromY, float toY) {
        // Pending main-thread work runs first, so layout and dialogs are in place before sizes are
        // read.
        ShadowLooper.idleMainLooper();
        long t = SystemClock.uptimeMillis();
        // Both events share the down time t, with the up 50 ms later, at mid-width.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() * fromY, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() * toY, 0));
    }

    /** The code the SMS stand-in printed for the phone. */
    private static String smsCode(String phone) {
        // Matches the line printed for this phone and captures its 4 digits.
        Pattern p = Pattern.compile("SMSSDK code for " + phone + ": (\\d{4})");
        // One-element array, so the lambda can store the code it finds.
        String[] code = new String[1];
        waitFor("the SMS code", () -> {
            Matcher m;
            synchronized (LOG) {
                m = p.matcher(LOG.toString());
            }
            // After a successful find, group(1) is non-null, so the assignment also makes the
            // condition true.
            return m.find() && (code[0] = m.group(1)) != null;
        });
        return code[0];
    }

    /**
     * Rethrows api's checked exception unchecked, for use inside waitFor lambdas.
     */
    private static JsonNode uncheckedUser(String uid) {
        try {
            return api("user", "uid", uid);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
