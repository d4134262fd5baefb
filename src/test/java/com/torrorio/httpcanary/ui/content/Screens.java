package com.torrorio.httpcanary.ui.content;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.torrorio.httpcanary.App;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/** Starts screens and finds their views the way a user sees them: by their text or kind. */
public final class Screens {

    private static final List<ActivityController<?>> started = new ArrayList<>();

    public static <T extends Activity> T start(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent.setClass(App.getInstance(), screen));
        started.add(controller);
        return controller.setup().get();
    }

    /**
     * Closes the screens started, which stops the readers that follow their files. Robolectric
     * would keep the FileProvider's roots in this test's folders for the next tests: they go too.
     */
    public static void closeAll() throws ReflectiveOperationException {
        for (ActivityController<?> controller : started) {
            if (!controller.get().isFinishing()) {
                controller.pause().stop().destroy();
            }
        }
        started.clear();
        forgetProviderRoots();
    }

    public static void forgetProviderRoots() throws ReflectiveOperationException {
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** An app that takes files sent with this action, so a share has somewhere to go. */
    public static void shareTarget(Activity screen, String action) throws Exception {
        ComponentName app = new ComponentName("com.example.share", "com.example.share.Share");
        shadowOf(screen.getPackageManager()).addActivityIfNotPresent(app);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("*/*");
        shadowOf(screen.getPackageManager()).addIntentFilterForActivity(app, filter);
        forgetProviderRoots();
    }

    /** A file in the cache dir holding the content. */
    public static Uri file(String name, byte[] content) throws IOException {
        File file = new File(App.getInstance().getCacheDir(), name);
        Files.write(file.toPath(), content);
        return Uri.fromFile(file);
    }


    public static View find(View root, Predicate<View> match) {
        if (match.test(root)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static View withText(View root, CharSequence text) {
        return find(root, v -> v instanceof TextView && text.toString().contentEquals(((TextView) v).getText()));
    }

    /** Picks the export with this text in the screen's export menu and saves it under the name. */
    public static void export(Activity screen, MenuItem exportItem, int exportText, String name) {
        screen.onOptionsItemSelected(exportItem);
        click(ShadowDialog.getLatestDialog(), screen.getString(exportText));
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) find(dialog.getWindow().getDecorView(), v -> v instanceof EditText)).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Clicks the item with this text in the dialog. */
    public static void click(Dialog dialog, CharSequence text) {
        withText(dialog.getWindow().getDecorView(), text).performClick();
    }

    /** The first row of the list with a text holding this one, or -1. */
    public static int row(AdapterView<?> list, String text) {
        Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (find(adapter.getView(i, null, list), v -> v instanceof TextView
                    && ((TextView) v).getText().toString().contains(text)) != null) {
                return i;
            }
        }
        return -1;
    }
}
