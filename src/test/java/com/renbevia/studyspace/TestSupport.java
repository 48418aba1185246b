package com.renbevia.studyspace;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.renbevia.studyspace.async.DefaultThreadHandler;
import com.renbevia.studyspace.async.ThreadPool;
import com.renbevia.studyspace.manager.HttpManager;
import com.renbevia.studyspace.xmpp.XmppListener;
import com.renbevia.studyspace.xmpp.XmppManager;
import com.renbevia.studyspace.zconst.Config;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.smtt.sdk.QbSdk;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.junit.After;
import org.junit.Before;
import org.jxmpp.jid.parts.Localpart;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * Shared by the tests: waiting while the main looper runs, new accounts on the servers of stubs/,
 * and a second user ("peer") who talks to the servers directly, as another phone would. The test classes
 * extend it, so that each test ends the app's work before the next one starts.
 */
public class TestSupport {
    private static final Random RANDOM = new Random();

    /** The app's screens of this test that aren't destroyed, each with how far up it is: 1 created, 2 started, 3 resumed. */
    private final Map<Activity, Integer> mScreens = new LinkedHashMap<>();

    /** The X5 core can't be downloaded here: as in the launcher, the SDK's web view takes the system WebView. */
    @Before
    public void forceSysWebView() {
        QbSdk.forceSysWebView();
    }

    /** Follows the app's screens, so that those a test leaves open can be closed after it. */
    @Before
    public void followScreens() {
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity a, Bundle state) { mScreens.put(a, 1); }
            @Override public void onActivityStarted(Activity a) { mScreens.put(a, 2); }
            @Override public void onActivityResumed(Activity a) { mScreens.put(a, 3); }
            @Override public void onActivityPaused(Activity a) { mScreens.put(a, 2); }
            @Override public void onActivityStopped(Activity a) { mScreens.put(a, 1); }
            @Override public void onActivitySaveInstanceState(Activity a, Bundle state) { }
            @Override public void onActivityDestroyed(Activity a) { mScreens.remove(a); }
        });
    }

    /**
     * All tests share one JVM, and the app's singletons outlive Robolectric's reset: what a test leaves
     * running would reach the next one. Its open screens (their listeners stay registered), the app's
     * pool work and its XMPP connection (still online, it gets the server's pushes) end here, as they do
     * when the app's process ends.
     */
    @After
    public void endApp() {
        Instrumentation instrumentation = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
        List<Activity> open = new ArrayList<>(mScreens.keySet());
        Collections.reverse(open);
        for (Activity a : open) {
            int level = mScreens.get(a);
            if (level == 3) instrumentation.callActivityOnPause(a);
            if (level >= 2) ReflectionHelpers.callInstanceMethod(a, "performStop",
                    ReflectionHelpers.ClassParameter.from(boolean.class, false), ReflectionHelpers.ClassParameter.from(String.class, "test end"));
            instrumentation.callActivityOnDestroy(a);
        }
        settle();
        // What waits on the app's background thread (a started service's poll, a closed screen's delayed
        // finish) is this test's too: dropped, once what runs there now has ended.
        Handler background = ReflectionHelpers.getStaticField(DefaultThreadHandler.class, "handler");
        if (background != null) {
            background.removeCallbacksAndMessages(null);
            CountDownLatch ran = new CountDownLatch(1);
            background.post(ran::countDown);
            waitFor("the app's background thread", () -> ran.getCount() == 0);
            background.removeCallbacksAndMessages(null);
        }
        XmppManager.get().getConnection().disconnect();
        PEERS.forEach(peer -> peer.xmpp.disconnect());
        PEERS.clear();
        // the friend requests the app holds in memory (the server hands them on again at the next login)
        XmppListener.getWhoRequestAsFriend().clear();
        settle();
    }

    /** Runs the main looper, its clock keeping pace, until the condition holds (30 s at most: the whole suite shares one loaded JVM). */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** Waits until the app's pool has no work left and the main looper nothing due. */
    public static void settle() {
        ThreadPoolExecutor pool = ReflectionHelpers.getStaticField(ThreadPool.class, "EXECUTOR");
        waitFor("the app's background work", () -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty()
                && shadowOf(Looper.getMainLooper()).isIdle());
    }

    private static long sLastClick;

    /** A tap: xUtils' @Event handlers drop a click that comes within 300 ms of the one before. */
    public static void click(View v) {
        long next = sLastClick + 350;
        waitFor("the next tap", () -> System.currentTimeMillis() >= next);
        v.performClick();
        sLastClick = System.currentTimeMillis();
    }

    /**
     * Robolectric decodes no media: this gives each MediaPlayer source the length of its WAV data,
     * read from the file or the servers' URL (one that can't be read fails, as on a device), and
     * other sources (the app's raw sounds) half a second. Call it before the screens play.
     */
    public static void decodeMedia() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            try {
                Field field = DataSource.class.getDeclaredField("dataSource");
                field.setAccessible(true);
                String src = (String) field.get(source);
                boolean url = src.startsWith("http");
                if (!url && !new File(src).isFile()) return new ShadowMediaPlayer.MediaInfo(500, 0);
                try (InputStream in = url ? new URL(src).openStream() : new FileInputStream(src)) {
                    ByteBuffer head = ByteBuffer.wrap(in.readNBytes(44)).order(ByteOrder.LITTLE_ENDIAN);
                    int ms = (int) (head.getInt(40) * 1000L / head.getInt(28));
                    System.out.println("[media] " + src + ": " + ms + " ms");
                    return new ShadowMediaPlayer.MediaInfo(ms, 0);
                }
            } catch (Exception e) {
                throw new IllegalArgumentException(e);
            }
        });
    }

    public static String newPhone() {
        return "1" + (3000000000L + (RANDOM.nextLong() & 0x3fffffffL) % 6000000000L);
    }

    /** Registers a phone account (with an avatar, as sign-up requires) through the app's own HttpManager and logs it in. */
    public static String registerAndLogin(String nick, String gender) throws Exception {
        String phone = newPhone();
        HttpManager.get().register(phone, null, null, "pwd123", nick, gender, "2000年01月15日", "image/app_logo.png", null);
        HttpManager.get().login(phone, null, null, "pwd123");
        return phone;
    }

    /** The peers of this test, who go offline after it. */
    private static final List<Peer> PEERS = new ArrayList<>();

    /** Another user, on the API server and the XMPP server, outside the app under test. */
    public static class Peer {
        public final int uid;
        public final String phone = newPhone();
        public final XMPPTCPConnection xmpp;

        /** Registered, as the app's sign-up requires, with an avatar (one of the server's pictures). */
        public Peer(String nick, String gender) throws Exception {
            JsonNode ret = api("register", "phone", phone, "pwd", "pwd123", "nick", nick, "gender", gender,
                    "icon", "image/app_logo.png");
            uid = ret.get("uid").asInt();
            xmpp = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                    .setHost(Config.getXmppIPHost()).setPort(5422).setXmppDomain("messaging.example")
                    .setResource("a").setSecurityMode(ConnectionConfiguration.SecurityMode.required).build());
            xmpp.connect();
            AccountManager.getInstance(xmpp).sensitiveOperationOverInsecureConnection(false);
            AccountManager.getInstance(xmpp).createAccount(Localpart.from(String.valueOf(uid)), ret.get("xmppPwd").asText());
            xmpp.login(String.valueOf(uid), ret.get("xmppPwd").asText());
            PEERS.add(this);
            api("login", "phone", phone, "pwd", "pwd123");
        }

        /** One call to the API server as this user. */
        public JsonNode call(String name, String... args) throws Exception {
            String[] all = new String[args.length + 2];
            all[0] = "me";
            all[1] = String.valueOf(uid);
            System.arraycopy(args, 0, all, 2, args.length);
            return api(name, all);
        }
    }

    /**
     * What the WeChat app sends to WXEntryActivity once its user (that open id) agrees to the app's request
     * of that state (its picture: the setting wx.headimgurl, else WeChat's): a one-time code from WeChat
     * (stubs/server WeChat.java) in a SendAuth.Resp, the intent built by the served SDK's own classes.
     * The WeChat app can't run here; tests and the launcher play it.
     */
    public static Intent fromWeChat(String state, String openId, String nick, int sex) throws Exception {
        HttpResponse<String> r = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(
                "https://api.weixin.qq.com/stub/code?openid=" + openId + "&sex=" + sex + "&nickname="
                        + URLEncoder.encode(nick, StandardCharsets.UTF_8) + "&headimgurl="
                        + URLEncoder.encode(System.getProperty("wx.headimgurl", ""), StandardCharsets.UTF_8)))
                .build(), HttpResponse.BodyHandlers.ofString());
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = new ObjectMapper().readTree(r.body()).get("code").asText();
        resp.state = state;
        return fromWeChat(resp);
    }

    /** The intent that WeChat's answer becomes, sent through the served SDK's own channel. */
    public static Intent fromWeChat(BaseResp resp) {
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.content = "weixin://sendresp?appid=YOUR_WX_APP_ID";
        args.bundle = bundle;
        MMessageActV2.send(RuntimeEnvironment.getApplication(), args);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** A POST to the API server with form parameters, as key/value pairs. */
    public static JsonNode api(String name, String... args) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < args.length; i += 2) {
            if (form.length() > 0) form.append('&');
            form.append(args[i]).append('=').append(URLEncoder.encode(args[i + 1], StandardCharsets.UTF_8));
        }
        HttpResponse<String> resp = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(Config.getApiServer() + name))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(form.toString())).build(), HttpResponse.BodyHandlers.ofString());
        if (resp.statusCode() != 200) throw new IllegalStateException(name + ": " + resp.statusCode() + " " + resp.body());
        return new ObjectMapper().readTree(resp.body());
    }

    /** Starts an activity of the app with the id it reads from its INT extra (a uid or a room). */
    public static <T extends Activity> T start(Class<T> cls, int id) {
        return Robolectric.buildActivity(cls, new Intent().putExtra("com.studyspace.extra.INT", id)).setup().visible().get();
    }

    /** The text of a view in row n of a list, once that row is laid out; else null. */
    public static String row(RecyclerView list, int n, int id) {
        RecyclerView.ViewHolder holder = list.getAdapter() == null ? null : list.findViewHolderForAdapterPosition(n);
        return holder == null ? null : ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    /** The text of the latest of the app's toasts (ToastUtil.makeMyToast), or null. */
    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.remark)).getText().toString();
    }
}
