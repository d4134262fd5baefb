package com.torrorio.httpcanary.ui.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torrorio.httpcanary.App;
import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.db.FilterLabel;
import com.torrorio.httpcanary.model.ServerFilterOptions;
import com.torrorio.httpcanary.ui.common.CommonHostInputActivity;
import com.torrorio.httpcanary.ui.common.CommonIpInputActivity;
import com.torrorio.httpcanary.ui.common.CommonPortInputActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/** Filter values the user types in: IPs, ports and hosts added to their lists, and the keyword. */
@RunWith(RobolectricTestRunner.class)
public class FilterOptionsScreensTest {

    /** The label list's add, a name, save: the new label's edit screen, offering these values. */
    static Activity newLabel(ServerFilterOptions offered, String labelName) {
        Activity labels = Robolectric.buildActivity(FilterMoreLabelsActivity.class,
                new Intent().putExtra("server_options", offered)).setup().get();
        shadowOf(labels).clickMenuItem(R.id.add);
        Activity name = Robolectric.buildActivity(FilterLabelNameActivity.class,
                shadowOf(labels).getNextStartedActivity()).setup().get();
        ((EditText) name.findViewById(R.id.nameEditText)).setText(labelName);
        shadowOf(name).clickMenuItem(R.id.save);
        return Robolectric.buildActivity(FilterLabelEditActivity.class, shadowOf(name).getNextStartedActivity()).setup().get();
    }

    private static ShadowActivity.IntentForResult started(Activity screen, Class<? extends Activity> expected) {
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(expected.getName(), started.intent.getComponent().getClassName());
        return started;
    }

    /**
     * Opens the row's list, adds the value through the list's input screen (after checking that
     * the rejected text can't be saved), ticks the new entry and hands the list back.
     */
    private static void add(Activity edit, int row, Class<? extends Activity> list, Class<? extends Activity> input,
                            int field, String rejected, String value) {
        edit.findViewById(row).performClick();
        ShadowActivity.IntentForResult opened = started(edit, list);
        Activity picker = Robolectric.buildActivity(list, opened.intent).setup().get();
        shadowOf(picker).clickMenuItem(R.id.add);
        ShadowActivity.IntentForResult asked = started(picker, input);
        Activity typing = Robolectric.buildActivity(input, asked.intent).setup().get();
        MenuItem save = shadowOf(typing).getOptionsMenu().findItem(R.id.menuItem_save);
        EditText text = typing.findViewById(field);
        text.setText(rejected);
        assertFalse(save.isEnabled());
        text.setText(value);
        assertTrue(save.isEnabled());
        typing.onOptionsItemSelected(save);
        shadowOf(picker).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(typing).getResultIntent());
        ListView items = picker.findViewById(R.id.list_view);
        shadowOf(items).populateItems();
        assertEquals(value, ((TextView) items.getChildAt(0)).getText().toString());
        shadowOf(items).performItemClick(0);
        picker.onBackPressed();
        shadowOf(edit).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    }

    private static FilterLabel saved(Activity edit) {
        shadowOf(edit).clickMenuItem(R.id.save);
        return App.getInstance().daoSession.getFilterLabelDao().queryBuilder().unique();
    }

    @Test
    public void typedIpPortAndHostAreSaved() {
        ServerFilterOptions offered = new ServerFilterOptions();
        offered.ips = new ArrayList<>(List.of("10.9.9.9"));
        Activity edit = newLabel(offered, "Typed");
        add(edit, R.id.filter_ip_button, FilterIpActivity.class, CommonIpInputActivity.class, R.id.ipEditText,
                "a.test", "10.1.2.3");
        add(edit, R.id.filter_port_button, FilterPortActivity.class, CommonPortInputActivity.class, R.id.portEditText,
                "port", "8080");
        add(edit, R.id.filter_host_button, FilterHostActivity.class, CommonHostInputActivity.class, R.id.hostEditText,
                "no host", "new.test");

        FilterLabel label = saved(edit);
        assertEquals(List.of("10.1.2.3"), label.getServerFilterOptions().ips);
        assertEquals(List.of(8080), label.getServerFilterOptions().ports);
        assertEquals(List.of("new.test"), label.getServerFilterOptions().hosts);
    }

    @Test
    public void typedKeywordIsSaved() {
        Activity edit = newLabel(null, "Typed");
        edit.findViewById(R.id.layout_keyword).performClick();
        ShadowActivity.IntentForResult opened = started(edit, KeywordInputActivity.class);
        Activity typing = Robolectric.buildActivity(KeywordInputActivity.class, opened.intent).setup().get();
        ((EditText) typing.findViewById(R.id.keywordInput)).setText("token");
        typing.onBackPressed();
        shadowOf(edit).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(typing).getResultIntent());
        assertEquals("token", ((TextView) edit.findViewById(R.id.text_keyword)).getText().toString());

        assertEquals("token", saved(edit).getHttpFilterOptions().keyword);
    }
}
