package com.torrorio.httpcanary.ui.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.torrorio.httpcanary.App;
import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.db.HttpCaptureRecord;
import com.torrorio.httpcanary.db.HttpStaticInjector;
import com.torrorio.httpcanary.db.HttpStaticInjectorDao;
import com.torrorio.httpcanary.db.Regular;
import com.torrorio.httpcanary.ui.editor.HttpEditorBodyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/** The response body of a rewrite rule set through the text editor and through the replacement-rule editor. */
@RunWith(RobolectricTestRunner.class)
public class RewriteBodyEditorsTest {

    /** The rewrite editor for a record whose stored response body is "hello". */
    private static RewritePluginCreateActivity editor(String name) throws Exception {
        App app = App.getInstance();
        String head = "HTTP/1.1 200 OK\r\nContent-Type: text/plain; charset=utf-8\r\nContent-Length: 5\r\n\r\n";
        File file = new File(app.getExternalCacheDir(), "127.0.0.1/http_res_" + name + ".hcy");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), (head + "hello").getBytes(StandardCharsets.UTF_8));
        HttpCaptureRecord record = new HttpCaptureRecord();
        record.setSessionId(name);
        record.setStatus(1);
        record.setUrl("http://a.test/" + name);
        record.setReqHeaders(Arrays.asList(new HttpCaptureRecord.Entry("Host", "a.test")));
        record.setResHeaders(Arrays.asList(new HttpCaptureRecord.Entry("Content-Type", "text/plain; charset=utf-8"),
                new HttpCaptureRecord.Entry("Content-Length", "5")));
        record.setCode(200);
        record.setMessage("OK");
        record.setResFilePath(file.getPath());
        record.setResBodyOffset(head.length());
        return Robolectric.buildActivity(RewritePluginCreateActivity.class, new Intent(app, RewritePluginCreateActivity.class)
                .putExtra("record", record).putExtra("name", name)).setup().get();
    }

    /** Taps the response body row, picks the source at the given position and returns the editor it starts. */
    private static ShadowActivity.IntentForResult openBody(RewritePluginCreateActivity create, int source, Class<?> type) {
        for (Fragment fragment : create.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ResponseEditorFragment) {
                ((ResponseEditorFragment) fragment).bodyEditor.findViewById(R.id.arrow).performClick();
            }
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, source, source);
        ShadowActivity.IntentForResult started = shadowOf(create).getNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        return started;
    }

    private static HttpStaticInjector saved(RewritePluginCreateActivity create, String name) {
        create.onOptionsItemSelected(shadowOf(create).getOptionsMenu().findItem(R.id.mm_save));
        HttpStaticInjectorDao dao = App.getInstance().daoSession.getHttpStaticInjectorDao();
        dao.detachAll();
        return dao.queryBuilder().where(HttpStaticInjectorDao.Properties.Name.eq(name)).unique();
    }

    @Test
    public void textEditedInTheBodyEditorIsStoredAsTheNewBody() throws Exception {
        RewritePluginCreateActivity create = editor("text");
        ShadowActivity.IntentForResult started = openBody(create, 1, HttpEditorBodyActivity.class);
        HttpEditorBodyActivity body = Robolectric.buildActivity(HttpEditorBodyActivity.class, started.intent).setup().get();
        EditText content = body.findViewById(R.id.body_content);
        assertEquals("hello", content.getText().toString());
        content.setText("good bye");
        shadowOf(body).clickMenuItem(R.id.action_save);
        shadowOf(create).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(body).getResultIntent());
        ShadowLooper.idleMainLooper();

        HttpStaticInjector stored = saved(create, "text");
        assertEquals("good bye", new String(Files.readAllBytes(new File(stored.getResBodyFile()).toPath()), StandardCharsets.UTF_8));
        // The new body's size replaces the captured Content-Length.
        assertEquals("Content-Length", stored.getResHeaders().get(0).key);
        assertEquals("8", stored.getResHeaders().get(0).value);
    }

    @Test
    public void replacementAddedInTheRuleEditorIsStoredForTheBody() throws Exception {
        RewritePluginCreateActivity create = editor("rules");
        ShadowActivity.IntentForResult started = openBody(create, 2, RegularListEditorActivity.class);
        RegularListEditorActivity rules = Robolectric.buildActivity(RegularListEditorActivity.class, started.intent).setup().get();
        add(rules, "l+o$", "p!");
        assertEquals("hep!", ((TextView) rules.findViewById(R.id.regular_preview)).getText().toString());
        shadowOf(rules).clickMenuItem(R.id.action_save);
        shadowOf(create).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(rules).getResultIntent());

        List<Regular> stored = saved(create, "rules").getResBodyRegulars();
        assertEquals(1, stored.size());
        assertTrue(stored.get(0).regex);
        assertEquals("l+o$", stored.get(0).match);
        assertEquals("p!", stored.get(0).replacement);
    }

    @Test
    public void badPatternIsShownAsTheErrorInThePreview() {
        RegularListEditorActivity rules = Robolectric.buildActivity(RegularListEditorActivity.class,
                new Intent().putExtra("content", "hello")).setup().get();
        add(rules, "(l", "x");
        assertTrue(((TextView) rules.findViewById(R.id.regular_preview)).getText().toString().contains("Unclosed group"));
        rules = Robolectric.buildActivity(RegularListEditorActivity.class, new Intent().putExtra("content", "hello")).setup().get();
        add(rules, "l", "$2");
        assertEquals("No group 2", ((TextView) rules.findViewById(R.id.regular_preview)).getText().toString());
    }

    /** Adds a regular-expression rule through the add dialog. */
    private static void add(RegularListEditorActivity rules, String match, String replacement) {
        shadowOf(rules).clickMenuItem(R.id.add);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.regular_edit_match)).setText(match);
        ((EditText) dialog.findViewById(R.id.regular_edit_replacement)).setText(replacement);
        ((CheckBox) dialog.findViewById(R.id.regular_edit_regex)).setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }
}
