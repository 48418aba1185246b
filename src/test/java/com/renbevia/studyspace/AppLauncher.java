package com.renbevia.studyspace;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app under Robolectric, its host here (not a unit test: Surefire's default includes
 * skip this name). `mvn -q test -Dtest=AppLauncher` starts the manifest's launcher activity;
 * `-Dscreen=FirstEnterPagesActivity` starts that activity of activity/ instead, and
 * `-Dsteps="type:phone=13800000000;click:go_login"` types into and clicks the views of that id (or
 * showing that text, a list row among them) on the top screen or its dialog, in order; `wx:` plays
 * the WeChat app (TestSupport.fromWeChat). It follows each activity that a screen starts (and goes
 * back when one finishes), prints what the top activity, any dialog and the last toast show, and
 * writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {
    private static final long SETTLE_MS = Long.getLong("settle.ms", 3000);
    /** The activities under the top one (paused), the nearest first. */
    private static final Deque<ActivityController<? extends Activity>> BACK = new ArrayDeque<>();
    private static final Map<Activity, ActivityController<? extends Activity>> CONTROLLERS = new HashMap<>();

    @Test
    public void launch() throws Exception {
        signPackage();
        String screen = System.getProperty("screen", "");
        Class<?> first = screen.isEmpty() ? com.renbevia.studyspace.activity.EnterADActivity.class
                : Class.forName("com.renbevia.studyspace.activity." + screen);
        Activity top = follow(start(new Intent(RuntimeEnvironment.getApplication(), first)));
        // -Dsteps="type:phone=13800000000;click:go_login": input on the top screen or its dialog.
        for (String step : System.getProperty("steps", "").split(";")) {
            if (step.isEmpty()) continue;
            String[] kv = step.substring(step.indexOf(':') + 1).split("=", 2);
            System.out.println("[app] " + step);
            if (step.startsWith("wx:")) {
                // wx:<state>=<open id>: the host plays the WeChat app, whose user agrees to the request
                BACK.push(CONTROLLERS.get(top).pause());
                top = start(TestSupport.fromWeChat(kv[0], kv[1], kv[1], 1));
            } else if (step.startsWith("type:")) {
                editText(find(top, kv[0])).setText(kv[1]);
            } else {
                click(find(top, kv[0]));
            }
            top = follow(top);
        }
        System.out.println("[app] top activity: " + top.getClass().getName() + (top.isFinishing() ? " (finishing)" : ""));
        print("[app]   ", top.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("[app] dialog:");
            print("[app]   ", dialog.getWindow().getDecorView());
        }
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null) {
            System.out.println("[app] last toast:" + (toast.getView() == null ? " " + ShadowToast.getTextOfLatestToast() : ""));
            if (toast.getView() != null) print("[app]   ", toast.getView());
        }
        System.out.println("[app] screenshot: " + screenshot(top, dialog).getAbsolutePath());
    }

    /**
     * Settles, following each activity that the top one starts, until nothing happens for a while. A top
     * activity that finishes gives way to the one below it, which gets its result if it asked for one.
     */
    private static Activity follow(Activity top) throws Exception {
        long end = System.currentTimeMillis() + SETTLE_MS;
        while (System.currentTimeMillis() < end) {
            settle();
            Intent next = shadowOf(top).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                System.out.println("[app] " + top.getClass().getSimpleName() + " starts " + next.getComponent().getShortClassName());
                BACK.push(CONTROLLERS.get(top).pause());
                top = start(next);
                end = System.currentTimeMillis() + SETTLE_MS;
            } else if (top.isFinishing() && BACK.stream().anyMatch(c -> !c.get().isFinishing())) {
                Activity below = BACK.peek().get();
                ShadowActivity.IntentForResult req = shadowOf(below).getNextStartedActivityForResult();
                if (req != null && req.intent.filterEquals(top.getIntent())) {
                    shadowOf(below).receiveResult(req.intent, shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
                }
                ActivityController<? extends Activity> c = BACK.pop();
                if (!below.isFinishing()) {
                    c.resume();
                    System.out.println("[app] back to " + below.getClass().getSimpleName());
                }
                top = below;
                end = System.currentTimeMillis() + SETTLE_MS;
            }
        }
        return top;
    }

    /** The view with that id name, or else showing that text, in the showing dialog, else in the activity. */
    private static View find(Activity top, String name) {
        int id = top.getResources().getIdentifier(name, "id", top.getPackageName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (View root : new View[]{dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null,
                top.getWindow().getDecorView()}) {
            View v = root == null ? null : id != 0 ? root.findViewById(id) : withText(root, name);
            if (v != null) return v;
        }
        throw new IllegalArgumentException("no view " + name);
    }

    private static View withText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** A click; on a row of a list, the list's item click. */
    private static void click(View v) {
        View row = v;
        while (row.getParent() instanceof View && !(row.getParent() instanceof AdapterView)) row = (View) row.getParent();
        if (row.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) row.getParent();
            int position = list.getPositionForView(row);
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        } else {
            v.performClick();
        }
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
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup().visible();
        CONTROLLERS.put(controller.get(), controller);
        return controller.get();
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
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(indent, ((ViewGroup) v).getChildAt(i));
            }
        }
    }

    private static File screenshot(Activity activity, Dialog dialog) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        decor.draw(canvas);
        if (dialog != null && dialog.isShowing()) {
            View d = dialog.getWindow().getDecorView();
            canvas.drawColor(0x99000000);
            canvas.save();
            canvas.translate((bmp.getWidth() - d.getWidth()) / 2f, (bmp.getHeight() - d.getHeight()) / 2f);
            d.draw(canvas);
            canvas.restore();
        }
        File out = new File("target", "screen.png");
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
