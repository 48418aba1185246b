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
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * Starts the app under Robolectric, its host here (not a unit test: Surefire's default includes
 * skip this name). `mvn -q test -Dtest=AppLauncher` starts the manifest's launcher activity;
 * `-Dscreen=FirstEnterPagesActivity` starts that activity of activity/ instead, and
 * `-Dsteps="type:phone=13800000000;click:go_login"` types into and clicks the views of that id on
 * the top screen or its dialog, in order. It follows each activity that a screen starts, prints
 * what the top activity and any dialog show, and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {
    private static final long SETTLE_MS = Long.getLong("settle.ms", 3000);
    private static final Deque<ActivityController<? extends Activity>> STACK = new ArrayDeque<>();

    @Test
    public void launch() throws Exception {
        signPackage();
        hostMedia();
        // -Dgrant=CAMERA,RECORD_AUDIO: permissions the user has already allowed.
        for (String p : System.getProperty("grant", "").split(",")) {
            if (!p.isEmpty()) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission." + p);
        }
        String screen = System.getProperty("screen", "");
        Class<?> first = screen.isEmpty() ? com.renbevia.studyspace.activity.EnterADActivity.class
                : Class.forName("com.renbevia.studyspace.activity." + screen);
        STACK.push(start(new Intent(RuntimeEnvironment.getApplication(), first)));
        Activity top = follow();
        // -Dsteps="type:phone=13800000000;click:go_login": input on the top screen, its dialog or popup;
        // also longclick:<id>, hold:<id>=<ms> (press, hold, release), item:<n> (the n-th row of a list)
        // and show (print what the screen shows at that point).
        for (String step : System.getProperty("steps", "").split(";")) {
            if (step.isEmpty()) continue;
            String[] kv = step.substring(step.indexOf(':') + 1).split("=", 2);
            System.out.println("[app] " + step);
            if (step.equals("show")) {
                show(top);
                continue;
            }
            if (step.startsWith("item:")) {
                AdapterView<?> list = (AdapterView<?>) find(top, null);
                int n = Integer.parseInt(kv[0]);
                list.performItemClick(list.getChildAt(n), n, list.getItemIdAtPosition(n));
                top = follow();
                continue;
            }
            View v = find(top, kv[0]);
            if (step.startsWith("type:")) {
                editText(v).setText(kv[1]);
            } else if (step.startsWith("longclick:")) {
                v.performLongClick();
            } else if (step.startsWith("hold:")) {
                v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
                for (long end = System.currentTimeMillis() + Long.parseLong(kv[1]); System.currentTimeMillis() < end; ) {
                    settle();
                }
                v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
            } else {
                v.performClick();
            }
            top = follow();
        }
        System.out.println("[app] screenshot: " + screenshot(top, show(top)).getAbsolutePath());
    }

    /** Prints what the top activity, any dialog and the latest toast show; gives the showing dialog. */
    private static Dialog show(Activity top) {
        System.out.println("[app] top activity: " + top.getClass().getName() + (top.isFinishing() ? " (finishing)" : ""));
        print("[app]   ", top.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("[app] dialog:");
            print("[app]   ", dialog.getWindow().getDecorView());
        }
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast.getView() != null) print("[app] toast: ", toast.getView());
        return dialog;
    }

    /**
     * Settles, following each activity that the top one starts and going back, with its result, to
     * the one below when the top one finishes, until nothing happens for a while.
     */
    private static Activity follow() throws Exception {
        long end = System.currentTimeMillis() + SETTLE_MS;
        while (System.currentTimeMillis() < end) {
            settle();
            Activity top = STACK.peek().get();
            Intent next = shadowOf(top).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                System.out.println("[app] " + top.getClass().getSimpleName() + " starts " + next.getComponent().getShortClassName());
                if (top.isFinishing()) {
                    STACK.pop().pause().stop().destroy();
                } else {
                    STACK.peek().pause().stop();
                }
                STACK.push(start(next));
                end = System.currentTimeMillis() + SETTLE_MS;
            } else if (top.isFinishing() && STACK.size() > 1) {
                ActivityController<? extends Activity> done = STACK.pop();
                done.pause().stop().destroy();
                Activity back = STACK.peek().get();
                System.out.println("[app] back to " + back.getClass().getSimpleName());
                try {
                    shadowOf(back).receiveResult(done.getIntent(), shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
                } catch (RuntimeException notStartedForResult) {
                    // started with startActivity: no result to hand back
                }
                STACK.peek().restart().resume();
                end = System.currentTimeMillis() + SETTLE_MS;
            }
        }
        return STACK.peek().get();
    }

    /**
     * The shown view with that id name (or, for a null name, the first list) in the showing dialog or
     * popup, else in the activity.
     */
    private static View find(Activity top, String idName) {
        int id = idName == null ? 0 : top.getResources().getIdentifier(idName, "id", top.getPackageName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View v = dialog != null && dialog.isShowing() ? find(dialog.getWindow().getDecorView(), id) : null;
        if (v == null && popup != null && popup.isShowing()) v = find(popup.getContentView(), id);
        if (v == null) v = find(top.getWindow().getDecorView(), id);
        if (v == null) throw new IllegalArgumentException("no view " + idName);
        return v;
    }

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

    private static ActivityController<? extends Activity> start(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().visible();
    }

    /**
     * Robolectric's media player plays nothing: it is told how long each file lasts (a WAV file's
     * own length, else 1 s) and the launcher prints what is played.
     */
    private static void hostMedia() throws Exception {
        Field path = DataSource.class.getDeclaredField("dataSource");
        path.setAccessible(true);
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            try {
                File f = new File((String) path.get(source));
                int ms = 1000;
                if (f.isFile()) {
                    ByteBuffer header = ByteBuffer.wrap(Arrays.copyOf(Files.readAllBytes(f.toPath()), 44)).order(ByteOrder.LITTLE_ENDIAN);
                    if (header.getInt(0) == 0x46464952 && header.getInt(28) > 0) ms = (int) (header.getInt(40) * 1000L / header.getInt(28));
                }
                System.out.println("[app] media player plays " + f + " (" + ms + " ms)");
                return new ShadowMediaPlayer.MediaInfo(ms, 0);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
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
