package com.renbevia.studyspace;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.smtt.sdk.QbSdk;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app under Robolectric, its host here (not a unit test: Surefire's default includes
 * skip this name). `mvn -q test -Dtest=AppLauncher` starts the manifest's launcher activity;
 * `-Dscreen=FirstEnterPagesActivity` starts that activity of activity/ instead, and
 * `-Dsteps="type:phone=13800000000;click:go_login"` types into and clicks the views of that id on
 * the top screen or its dialog, in order (`click:tag_layout#2`: the second shown view of that id;
 * `click:<text>`: the view or list item showing that text; `pull:<id>`/`push:<id>`: a finger drawn
 * down/up over it; `tap:<id>` touches the view's centre; `hold:<id>=<ms>` presses it that long;
 * `grant:RECORD_AUDIO` allows what the app asks for; `screen:<Activity>`: the top screen opens that
 * activity); `-Dlocation=lat,lon` gives the location service a fix. It follows each activity that a screen starts, prints
 * what the top activity and any dialog show, and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = AppLauncher.HostGeocoder.class)
public class AppLauncher {
    private static final long SETTLE_MS = Long.getLong("settle.ms", 3000);
    /** The screens below the top one, which it goes back to when the top one finishes. */
    private static final Deque<Activity> BELOW = new ArrayDeque<>();
    /** Each screen's controller, which plays its lifecycle, and each running service's, by class. */
    private static final Map<Activity, ActivityController<? extends Activity>> SCREENS = new HashMap<>();
    private static final Map<String, ServiceController<? extends Service>> SERVICES = new HashMap<>();

    @Test
    public void launch() throws Exception {
        signPackage();
        TestSupport.decodeMedia();
        // The X5 core can't be downloaded here: the SDK's web view takes the system WebView (HostX5Core).
        QbSdk.forceSysWebView();
        // -Dgrant=CAMERA,RECORD_AUDIO: permissions the user has already allowed.
        for (String p : System.getProperty("grant", "").split(",")) {
            if (!p.isEmpty()) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission." + p);
        }
        // -Dlocation=31.2,121.4: a fix from the location service (permissions granted).
        String[] loc = System.getProperty("location", "").split(",");
        if (loc.length == 2) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION);
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(Double.parseDouble(loc[0]));
            fix.setLongitude(Double.parseDouble(loc[1]));
            fix.setTime(System.currentTimeMillis());
            shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
                    .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        }
        String screen = System.getProperty("screen", "");
        Class<?> first = screen.isEmpty() ? com.renbevia.studyspace.activity.EnterADActivity.class
                : Class.forName("com.renbevia.studyspace.activity." + screen);
        Activity top = follow(start(new Intent(RuntimeEnvironment.getApplication(), first)));
        int awaits = 0;
        // -Dsteps="type:phone=13800000000;click:go_login": input on the top screen or its dialog.
        for (String step : System.getProperty("steps", "").split(";")) {
            if (step.isEmpty()) continue;
            String[] kv = step.substring(step.indexOf(':') + 1).split("=", 2);
            System.out.println("[app] " + step);
            if (step.equals("show")) {
                show(top, "screen-" + (++awaits));
                continue;
            }
            if (step.startsWith("grant:")) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission." + kv[0]);
                continue;
            }
            if (step.startsWith("wx")) {
                // wx:<state>=<open id>: the host plays the WeChat app, whose user agrees to the request;
                // wxshare:ok / wxshare:cancel: its answer to a share
                SendMessageToWX.Resp share = new SendMessageToWX.Resp();
                share.errCode = kv[0].equals("ok") ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL;
                top = follow(open(top, step.startsWith("wx:") ? TestSupport.fromWeChat(kv[0], kv[1], kv[1], 1) : TestSupport.fromWeChat(share)));
                continue;
            }
            if (step.startsWith("screen:")) {
                top = follow(open(top, new Intent(top, Class.forName("com.renbevia.studyspace.activity." + kv[0]))));
                continue;
            }
            if (step.startsWith("item:")) {
                // item:<n>: row n of the showing list (e.g. the image picker's)
                AdapterView<?> list = (AdapterView<?>) find(shownDialog(top) != null
                        ? shownDialog(top).getWindow().getDecorView() : top.getWindow().getDecorView(), 0);
                int n = Integer.parseInt(kv[0]);
                list.performItemClick(list.getChildAt(n), n, list.getItemIdAtPosition(n));
                top = follow(top);
                continue;
            }
            String[] idn = kv[0].split("#");
            View v = find(top, idn[0], idn.length > 1 ? Integer.parseInt(idn[1]) : 1);
            if (step.startsWith("await:")) {
                // await:<id>=<text>: settles until that view shows the text (3 minutes at most), then prints the screen.
                long end = System.currentTimeMillis() + 180000;
                while (!shows(v, kv[1]) && System.currentTimeMillis() < end) settle();
                System.out.println("[app] " + (shows(v, kv[1]) ? "seen" : "not seen in 3 minutes") + ", screenshot " + show(top, "screen-" + (++awaits)));
                continue;
            }
            if (step.startsWith("type:")) {
                editText(v).setText(kv[1]);
            } else if (step.startsWith("longclick:")) {
                v.performLongClick();
            } else if (step.startsWith("pull:") || step.startsWith("push:")) {
                drag(v, step.startsWith("pull:") ? 1 : -1);
            } else if (step.startsWith("tap:")) {
                long t = SystemClock.uptimeMillis();
                for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                    v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, v.getWidth() / 2f, v.getHeight() / 2f, 0));
                }
            } else if (step.startsWith("hold:")) {
                touch(v, MotionEvent.ACTION_DOWN);
                for (long end = System.currentTimeMillis() + Long.parseLong(kv[1]); System.currentTimeMillis() < end; ) settle();
                touch(v, MotionEvent.ACTION_UP);
            } else if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
            } else {
                v.performClick();
            }
            top = follow(top);
        }
        System.out.println("[app] screenshot: " + show(top, "screen"));
    }

    /** Prints what the top activity and any dialog show; writes target/<name>.png and gives its path. */
    private static String show(Activity top, String name) throws Exception {
        System.out.println("[app] top activity: " + top.getClass().getName() + (top.isFinishing() ? " (finishing)" : ""));
        print("[app]   ", top.getWindow().getDecorView());
        Dialog dialog = shownDialog(top);
        if (dialog != null) {
            System.out.println("[app] dialog:");
            print("[app]   ", dialog.getWindow().getDecorView());
        }
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null) {
            System.out.println("[app] last toast:" + (toast.getView() == null ? " " + ShadowToast.getTextOfLatestToast() : ""));
            if (toast.getView() != null) print("[app]   ", toast.getView());
        }
        return screenshot(top, dialog, name).getAbsolutePath();
    }

    /**
     * Settles, following each activity that the top one starts, until nothing happens for a while. A top
     * activity that finishes gives way to the one below it, which gets its result if it asked for one.
     * Services that the app starts run; finished screens below the top are destroyed.
     */
    private static Activity follow(Activity top) throws Exception {
        long end = System.currentTimeMillis() + SETTLE_MS;
        while (System.currentTimeMillis() < end) {
            settle();
            services();
            for (Activity a : new ArrayList<>(BELOW)) {
                if (a.isFinishing() && BELOW.remove(a)) SCREENS.remove(a).destroy();
            }
            Intent next = shadowOf(top).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                System.out.println("[app] " + top.getClass().getSimpleName() + " starts " + next.getComponent().getShortClassName());
                top = open(top, next);
                end = System.currentTimeMillis() + SETTLE_MS;
            } else if (next != null) {
                // An intent for another app (install, browser, mail), which nothing here answers.
                System.out.println("[app] asks for " + next.getAction() + " " + next.getDataString() + " " + next.getType());
            } else if (top.isFinishing() && !BELOW.isEmpty()) {
                // Back to the screen below (started again, handed the result if the finished one set
                // one, resumed); the finished one stops and is destroyed.
                Activity done = top;
                top = BELOW.pop();
                System.out.println("[app] " + done.getClass().getSimpleName() + " finishes, back to " + top.getClass().getSimpleName());
                SCREENS.get(done).pause();
                SCREENS.get(top).restart();
                if (shadowOf(done).getResultIntent() != null) {
                    shadowOf(top).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
                }
                SCREENS.get(top).resume();
                SCREENS.remove(done).stop().destroy();
                end = System.currentTimeMillis() + SETTLE_MS;
            }
        }
        return top;
    }

    private static boolean shows(View v, String text) {
        if (v.getVisibility() == View.VISIBLE && v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    /**
     * The n-th view (from 1) with that id name, else the one showing that text, in the showing dialog
     * or pop-up, else in the activity.
     */
    private static View find(Activity top, String idName, int n) {
        int id = top.getResources().getIdentifier(idName, "id", top.getPackageName());
        Dialog dialog = shownDialog(top);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        List<View> found = new ArrayList<>();
        if (dialog != null) collect(dialog.getWindow().getDecorView(), id, found);
        if (found.isEmpty() && popup != null && popup.isShowing()) collect(popup.getContentView(), id, found);
        if (found.isEmpty()) collect(top.getWindow().getDecorView(), id, found);
        if (id == 0) {
            View v = dialog != null ? withText(dialog.getWindow().getDecorView(), idName) : null;
            return v != null ? v : withText(top.getWindow().getDecorView(), idName);
        }
        if (found.size() < n) throw new IllegalArgumentException("no view " + idName + "#" + n);
        return found.get(n - 1);
    }

    private static void collect(View v, int id, List<View> found) {
        if (v.getId() == id && v.isShown()) found.add(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            collect(((ViewGroup) v).getChildAt(i), id, found);
        }
    }

    /** A finger drawn 300 px down (pull, dir 1) or up (push, dir -1, after scrolling its list to the end) over the view. */
    private static void drag(View v, int dir) throws Exception {
        RecyclerView list = v instanceof ViewGroup ? ((ViewGroup) v).findViewById(R.id.recycler_view) : null;
        if (dir < 0 && list != null && list.getAdapter() != null) {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            settle();
        }
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, y + dir * 300, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y + dir * 300, 0));
    }

    /** The latest dialog still showing over the top activity (not over one below it), or null. */
    private static Dialog shownDialog(Activity top) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog d = dialogs.get(i);
            if (d.isShowing() && (d.getOwnerActivity() == null || d.getOwnerActivity() == top)) return d;
        }
        return null;
    }

    private static View withText(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private static void touch(View v, int action) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, v.getWidth() / 2f, v.getHeight() / 2f, 0));
    }

    /** The first shown view of that id (0: the first list) under v. */
    private static View find(View v, int id) {
        if (!v.isShown()) return null;
        if (id == 0 ? v instanceof AdapterView : v.getId() == id) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), id);
            if (found != null) return found;
        }
        return null;
    }

    private static TextView editText(View v) {
        if (v instanceof EditText) return (EditText) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View child = ((ViewGroup) v).getChildAt(i);
            if (child instanceof EditText || child instanceof ViewGroup) {
                TextView found = editText(child);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static Activity start(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(cls, intent).setup().visible();
        SCREENS.put(screen.get(), screen);
        return screen.get();
    }

    /** The top screen opens another: it pauses, the other starts over it, and it stops below it. */
    private static Activity open(Activity top, Intent intent) throws Exception {
        SCREENS.get(top).pause();
        Activity next = start(intent);
        SCREENS.get(top).stop();
        BELOW.push(top);
        return next;
    }

    /** Creates each service that the app starts (once while it runs) and hands it the start; destroys each it stops. */
    private static void services() throws Exception {
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            System.out.println("[app] starts service " + i.getComponent().getShortClassName());
            @SuppressWarnings("unchecked")
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(i.getComponent().getClassName());
            if (!SERVICES.containsKey(cls.getName())) SERVICES.put(cls.getName(), Robolectric.buildService(cls, i).create());
            SERVICES.get(cls.getName()).withIntent(i).startCommand(0, 1);
        }
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null; ) {
            System.out.println("[app] stops service " + i.getComponent().getShortClassName());
            if (SERVICES.containsKey(i.getComponent().getClassName())) SERVICES.remove(i.getComponent().getClassName()).destroy();
        }
    }

    /** The host's geocoding service: near any point, the places of -Dplaces="name@address,...". */
    @Implements(Geocoder.class)
    public static class HostGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            List<Address> found = new ArrayList<>();
            for (String place : System.getProperty("places", "").split(",")) {
                if (place.isEmpty() || found.size() == maxResults) continue;
                String[] nameAddress = place.split("@", 2);
                Address address = new Address(Locale.getDefault());
                address.setFeatureName(nameAddress[0]);
                address.setAddressLine(0, nameAddress.length > 1 ? nameAddress[1] : null);
                found.add(address);
            }
            return found;
        }
    }

    /** The host's media store: the picture that the URI holds (Robolectric's is a blank one for any URI). */
    @Implements(MediaStore.Images.Media.class)
    public static class HostMediaStore {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    /** Lets main-thread and background work run for a while, the main clock keeping pace. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }

    /**
     * A device always has the installed package's signing certificate; Robolectric has none, so
     * the host gives the package a certificate of its own making (keytool) and the app's check runs.
     */
    private static void signPackage() throws Exception {
        File dir = Files.createTempDirectory("sign").toFile();
        File ks = new File(dir, "ks.p12");
        File cer = new File(dir, "cert.der");
        run("keytool", "-genkeypair", "-keystore", ks.getPath(), "-storepass", "changeit", "-alias", "host",
                "-keyalg", "RSA", "-dname", "CN=Robolectric host", "-validity", "1");
        run("keytool", "-exportcert", "-keystore", ks.getPath(), "-storepass", "changeit", "-alias", "host",
                "-file", cer.getPath());
        Signature signature = new Signature(Files.readAllBytes(cer.toPath()));
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        info.signatures = new Signature[]{signature};
        info.signingInfo = new SigningInfo();
        shadowOf(info.signingInfo).setSignatures(new Signature[]{signature});
    }

    private static void run(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        p.getInputStream().readAllBytes();
        if (p.waitFor() != 0) throw new IllegalStateException(String.join(" ", cmd));
    }

    private static void print(String indent, View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(indent + v.getClass().getSimpleName() + ": " + ((TextView) v).getText());
        }
        if (v instanceof WebView) System.out.println(indent + "WebView: " + ((WebView) v).getUrl());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(indent, ((ViewGroup) v).getChildAt(i));
            }
        }
    }

    private static File screenshot(Activity activity, Dialog dialog, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        decor.draw(canvas);
        if (dialog != null) {
            View d = dialog.getWindow().getDecorView();
            canvas.drawColor(0x99000000);
            canvas.save();
            canvas.translate((bmp.getWidth() - d.getWidth()) / 2f, (bmp.getHeight() - d.getHeight()) / 2f);
            d.draw(canvas);
            canvas.restore();
        }
        File out = new File("target", name + ".png");
        try (FileOutputStream os = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        return out;
    }

    /** A plain main can host Robolectric only through a JUnit runner. */
    public static void main(String[] args) {
        Result r = JUnitCore.runClasses(AppLauncher.class);
        r.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
