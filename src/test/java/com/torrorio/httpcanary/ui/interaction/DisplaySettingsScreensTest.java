package com.torrorio.httpcanary.ui.interaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import com.torrorio.httpcanary.App;
import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.config.AppConfig;
import com.torrorio.httpcanary.model.IconContentType;
import com.torrorio.httpcanary.model.MimeType;
import com.torrorio.httpcanary.ui.content.Screens;
import com.torrorio.httpcanary.widget.SingleInputLayout;
import com.torrorio.httpcanary.widget.TextDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The display settings: a switch stored, and a MIME type mapped to an icon through the icon screens. */
@RunWith(RobolectricTestRunner.class)
public class DisplaySettingsScreensTest {

    @Test
    public void switchIsStoredAndTypeMappedToAnIcon() {
        UISettingsActivity settings = Robolectric.buildActivity(UISettingsActivity.class).setup().get();
        settings.findViewById(R.id.item_url_two_line).performClick();
        assertTrue(AppConfig.getPreferences().getBoolean("settings_url_two_line", false));

        settings.findViewById(R.id.item_icon_management).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        IconManagementActivity icons = Robolectric.buildActivity(IconManagementActivity.class, next).setup().get();
        ViewGroup rows = icons.findViewById(R.id.list_content);
        rows.getChildAt(23).performClick();
        Intent edit = shadowOf(icons).getNextStartedActivityForResult().intent;
        IconContentTypeActivity editor = Robolectric.buildActivity(IconContentTypeActivity.class, edit).setup().get();
        assertEquals("Text", ((IconContentType) edit.getParcelableExtra(IconContentTypeActivity.KEY_ICON_CONTENT_TYPE)).alias);

        editor.onOptionsItemSelected(new RoboMenuItem(R.id.action_add_type));
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        SingleInputLayout input = (SingleInputLayout) Screens.find(dialog.getWindow().getDecorView(),
                view -> view instanceof SingleInputLayout);
        input.getInputView().setText("multipart/form-data");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        editor.onBackPressed();

        assertNull(IconContentType.getIcon(App.getInstance(), MimeType.MULTI_FORM));
        shadowOf(icons).receiveResult(edit, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        icons.onBackPressed();
        assertTrue(IconContentType.getIcon(App.getInstance(), MimeType.MULTI_FORM) instanceof TextDrawable);
    }
}
