/*
 * Tests notes, feedback with the crash log, the diagnostics page and the update check under
 * Robolectric. Note editing uses two activities: the list starts the editor for a result, the test
 * opens the editor from that intent, and save hands the editor's result back to the list so it
 * reloads. Feedback is checked on the server side by reading stubs/server/run/state.json and
 * fetching the uploaded files from the resource server.
 */
package com.renbevia.studyspace;

import static com.renbevia.studyspace.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.renbevia.studyspace.activity.DebugActivity;
import com.renbevia.studyspace.activity.FeedbackActivity;
import com.renbevia.studyspace.activity.NoteActivity;
import com.renbevia.studyspace.activity.NoteEditActivity;
import com.renbevia.studyspace.activity.SettingActivity;
import com.renbevia.studyspace.adapter.NoteListAdapter;
import com.renbevia.studyspace.dlg.UpdateDlg;
import com.renbevia.studyspace.manager.HttpManager;
import com.renbevia.studyspace.svo.NoteVo;
import com.renbevia.studyspace.task.CacheTask;
import com.renbevia.studyspace.zconst.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Notes, feedback with the crash log, the diagnostics page and the update check. */
@RunWith(RobolectricTestRunner.class)
public class SupportTest extends TestSupport {

    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().visible().get();
    }

    /** A tap a moment after the last one (xUtils drops a second tap within 300 ms). */
    static void click(Activity a, int id) {
        // TestSupport.click waits until 350 ms have passed since the last tap.
        click(a.findViewById(id));
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Saves the note shown in the editor, which closes with a reload asked of the list. */
    static void save(NoteActivity list, ShadowActivity.IntentForResult started, NoteEditActivity edit, int viewId) throws Exception {
        click(edit, viewId);
        // A delete asks first in a dialog, confirmed through its dlg_confirm.
        if (viewId == R.id.del) click(ShadowDialog.getLatestDialog().findViewById(R.id.dlg_confirm));
        waitFor("the editor to close", edit::isFinishing);
        // A REFRESH extra of true is what asks the list to reload.
        assertTrue(shadowOf(edit).getResultIntent().getBooleanExtra("com.studyspace.extra.REFRESH", false));
        // The list is handed the editor's result by hand, matched to the request it started, since
        // the two were built separately.
        shadowOf(list).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
    }

    static String subjects(NoteActivity a) {
        // Each laid-out row's subject is followed by ';', so an empty list gives "" and one note
        // gives "Monday;".
        StringBuilder sb = new StringBuilder();
        RecyclerView list = a.findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            sb.append(((TextView) list.getChildAt(i).findViewById(R.id.subject)).getText()).append(';');
        }
        return sb.toString();
    }

    /** Opens the editor on the list's first note, once it shows that subject. */
    static NoteEditActivity edit(NoteActivity list, ShadowActivity.IntentForResult[] started, String subject) {
        // Tapping the first row's whole_layout starts the editor for a result. started[0] keeps
        // that request for save.
        click(((RecyclerView) list.findViewById(R.id.recycler_view)).getChildAt(0).findViewById(R.id.whole_layout));
        started[0] = shadowOf(list).getNextStartedActivityForResult();
        NoteEditActivity edit = open(NoteEditActivity.class, started[0].intent);
        // The editor loads the note after it opens, so its subject is waited for.
        waitFor("the note loaded", () -> subject.equals(((EditText) edit.findViewById(R.id.subject)).getText().toString()));
        // An existing note shows the delete button, which a new note hides.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.del).getVisibility());
        return edit;
    }

    @Test
    public void aNoteIsSavedEditedAndDeletedAndAnEmptyOneRefused() throws Exception {
        TestSupport.registerAndLogin("Noter", "F");
        NoteActivity list = open(NoteActivity.class, null);
        click(list, R.id.add);
        ShadowActivity.IntentForResult add = shadowOf(list).getNextStartedActivityForResult();
        NoteEditActivity edit = open(NoteEditActivity.class, add.intent);
        assertEquals(View.GONE, edit.findViewById(R.id.del).getVisibility());
        click(edit, R.id.save);
        // Empty content is refused first. Content without a subject is refused next, and nothing
        // reaches the server.
        waitFor("the refusal", () -> "还没有记录任何内容哦~".equals(toast()));
        type(edit, R.id.content, "Chapter 3, then exercises");
        click(edit, R.id.save);
        waitFor("the subject asked for", () -> "忘写主题了哦~".equals(toast()));
        assertTrue(HttpManager.get().getAllNoteBriefs().isEmpty());

        type(edit, R.id.subject, "Monday");
        save(list, add, edit, R.id.save);
        waitFor("the saved note listed", () -> subjects(list).equals("Monday;"));
        // The note's id is kept to check the server copy after the edit and after the delete.
        int id = HttpManager.get().getAllNoteBriefs().get(0).getId();
        assertEquals("Chapter 3, then exercises", HttpManager.get().getNote(id).getContent());

        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        NoteEditActivity again = edit(list, started, "Monday");
        assertEquals("Chapter 3, then exercises", ((EditText) again.findViewById(R.id.content)).getText().toString());
        type(again, R.id.subject, "Tuesday");
        save(list, started[0], again, R.id.save);
        waitFor("the changed note listed", () -> subjects(list).equals("Tuesday;"));
        assertEquals("Tuesday", HttpManager.get().getNote(id).getSubject());

        NoteEditActivity last = edit(list, started, "Tuesday");
        save(list, started[0], last, R.id.del);
        waitFor("the list emptied", () -> subjects(list).isEmpty());
        // After the delete, getNote gives null for that id.
        assertNull(HttpManager.get().getNote(id));
    }

    @Test
    public void aNoteBelowARemovedOneOpensItself() throws Exception {
        TestSupport.registerAndLogin("Noter", "F");
        HttpManager.get().saveNote("Monday", "one");
        HttpManager.get().saveNote("Tuesday", "two");
        NoteActivity list = open(NoteActivity.class, null);
        waitFor("both notes listed", () -> subjects(list).split(";").length == 2);
        NoteVo top = HttpManager.get().getAllNoteBriefs().get(0), below = HttpManager.get().getAllNoteBriefs().get(1);
        // The rows follow the order of the server's briefs.
        assertEquals(top.getSubject() + ";" + below.getSubject() + ";", subjects(list));
        RecyclerView rv = list.findViewById(R.id.recycler_view);
        ((NoteListAdapter) rv.getAdapter()).deleteItem(top.getId());
        waitFor("the row moved up", () -> subjects(list).equals(below.getSubject() + ";"));
        click(rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.whole_layout));
        // The row now at position 0 must open the lower note by its id in the INT extra, not the
        // removed one's.
        assertEquals((int) below.getId(), shadowOf(list).getNextStartedActivityForResult().intent.getIntExtra("com.studyspace.extra.INT", -1));
    }

    @Test
    public void feedbackCarriesAnImageAndTheCrashLogWhichDiagnosticsShows() throws Exception {
        TestSupport.registerAndLogin("Crasher", "M");
        int me = CacheTask.getMyUID();
        // A fresh phone-number string makes the crash message unique, so finding it shows this
        // crash was logged.
        String boom = "boom " + TestSupport.newPhone();
        // The exception goes uncaught on its own thread, so it reaches the thread's
        // uncaught-exception handling. join waits until that thread has ended.
        Thread crash = new Thread(() -> {
            throw new IllegalStateException(boom);
        });
        crash.start();
        crash.join();

        DebugActivity debug = open(DebugActivity.class, null);
        assertTrue(((TextView) debug.findViewById(R.id.crash)).getText().toString().contains(boom));
        assertEquals("渠道：local", ((TextView) debug.findViewById(R.id.channel)).getText().toString());
        // The online-user rows come from the server, so they are waited for.
        waitFor("the online users", () -> ((LinearLayout) debug.findViewById(R.id.session_container)).getChildCount() > 0);

        FeedbackActivity a = open(FeedbackActivity.class, null);
        click(a, R.id.submit);
        waitFor("the refusal", () -> "至少要简短描述问题/建议哦~".equals(toast()));
        type(a, R.id.content, "It crashed");
        click(a, R.id.img);
        // The image button starts a picker for a result, which the test answers itself.
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        File img = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.png");
        try (FileOutputStream os = new FileOutputStream(img)) {
            // A 32x32 PNG written to the cache directory serves as the picked file.
            Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        // The picker's answer carries the chosen paths in the select_result string list.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Collections.singletonList(img.getPath()))));
        ((CheckBox) a.findViewById(R.id.cb)).setChecked(true);
        // With cb checked, the submit is expected to carry two files: the image first, then the
        // crash log.
        click(a, R.id.submit);

        JsonNode[] report = new JsonNode[1];
        // report() gives null until the server has stored the feedback, and waitFor polls again.
        waitFor("the feedback on the server", () -> (report[0] = report(me)) != null);
        assertEquals("It crashed", report[0].get("content").asText());
        assertEquals(2, report[0].get("files").size());
        // The uploaded image must match the written file byte for byte.
        assertArrayEquals(Files.readAllBytes(img.toPath()), read(report[0].get("files").get(0).asText()));
        assertTrue(new String(read(report[0].get("files").get(1).asText())).contains(boom));
        waitFor("the thanks", () -> "你的问题/建议提交成功，谢谢！".equals(toast()));
        waitFor("the form to close", a::isFinishing);
    }

    static JsonNode report(int uid) {
        try {
            // Returns the first report in the server's state file that is feedback from this uid.
            for (JsonNode r : new ObjectMapper().readTree(new File("stubs/server/run/state.json")).get("reports")) {
                if (r.get("uid").asInt() == uid && "feedback".equals(r.get("type").asText())) return r;
            }
        } catch (Exception ignored) {
            // written while read
        }
        // Null also covers a state file read half-written.
        return null;
    }

    static byte[] read(String uri) throws Exception {
        // Report and resource URIs are relative to the resource server's base.
        return new URL(Config.getResServer() + uri).openStream().readAllBytes();
    }

    @Test
    public void anUpdateIsOfferedOnlyWhenTheServersVersionIsNewer() throws Exception {
        TestSupport.registerAndLogin("Updater", "F");
        SettingActivity a = open(SettingActivity.class, null);
        // The server's apk_latest_version (settings.properties) equals the app's versionCode.
        click(a, R.id.check_update);
        // Equal versions give only a toast.
        waitFor("the answer", () -> "已是最新版本".equals(toast()));
        Dialog shown = ShadowDialog.getLatestDialog();
        // Either no dialog was shown at all or the latest is not an UpdateDlg.
        assertTrue(shown == null || !(shown instanceof UpdateDlg));

        // A versionCode of 0 for the installed package makes the server's version newer.
        shadowOf(a.getPackageManager()).getInternalMutablePackageInfo(a.getPackageName()).versionCode = 0;
        click(a, R.id.check_update);
        waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() instanceof UpdateDlg && ShadowDialog.getLatestDialog().isShowing());
        Dialog dlg = ShadowDialog.getLatestDialog();
        // The dialog's message is the server's apk_latest_msg.
        assertEquals(HttpManager.get().getConstValue("apk_latest_msg"), ((TextView) dlg.findViewById(R.id.update_msg)).getText().toString());
        click(dlg.findViewById(R.id.dlg_confirm));
        Intent[] install = new Intent[1];
        // The install is started from the application, not the activity, so the application's
        // shadow is polled.
        waitFor("the install", () -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        try (java.io.InputStream in = a.getContentResolver().openInputStream(install[0].getData())) {
            // The content URI given to the installer must yield the same bytes as apk_latest_url.
            assertArrayEquals(new URL(HttpManager.get().getConstValue("apk_latest_url")).openStream().readAllBytes(), in.readAllBytes());
        }
        // Confirming also closes the dialog.
        assertTrue(!dlg.isShowing());
    }
}
