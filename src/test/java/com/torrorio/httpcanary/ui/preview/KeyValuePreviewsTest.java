package com.torrorio.httpcanary.ui.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.Wait;
import com.torrorio.httpcanary.ui.content.Screens;
import com.torrorio.httpcanary.widget.SimulateListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

/**
 * The previews of key/value content (JSON, form, cookie and URL parameters), whose entries open a
 * menu of their own.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyValuePreviewsTest {

    @After
    public void tearDown() throws Exception {
        Screens.closeAll();
    }

    @Test
    public void jsonShowsAsATreeThatCollapses() throws Exception {
        PreviewJsonActivity screen = Screens.start(PreviewJsonActivity.class, new Intent().putExtra("uri",
                Screens.file("a.json", "{\"a\":{\"b\":1},\"c\":[true,null]}".getBytes())));
        RecyclerView tree = screen.findViewById(R.id.listView);
        Wait.until(() -> tree.getAdapter() != null && tree.getAdapter().getItemCount() == 6);
        RoboMenu menu = new RoboMenu(screen);
        screen.onCreateOptionsMenu(menu);
        screen.onOptionsItemSelected(menu.findItem(R.id.action_expand));
        assertEquals(3, tree.getAdapter().getItemCount());

        Screens.start(PreviewJsonActivity.class, new Intent().putExtra("uri", Screens.file("b.json", "{".getBytes())));
        Wait.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }

    @Test
    public void formCookieAndUrlAreSplitIntoTheirParameters() {
        SimulateListView form = Screens.start(PreviewFormActivity.class, new Intent().putExtra("uri",
                Uri.parse("http://preview?a=1&b=x%20y"))).findViewById(R.id.list_view);
        assertEquals(2, form.getChildCount());
        assertTrue(Screens.withText(form, "x y") != null);

        ListView cookies = Screens.start(PreviewCookieActivity.class, new Intent().putExtra("cookie", "s=1; t=2"))
                .findViewById(R.id.list_view);
        assertEquals(1, Screens.row(cookies, "t"));

        Activity url = Screens.start(PreviewURLActivity.class, new Intent().putExtra("uri", Uri.parse("http://a.test/p?x=1&y=2#f")));
        assertEquals("http://a.test/p#f", ((TextView) url.findViewById(R.id.url_textView)).getText().toString());
        assertEquals(2, ((SimulateListView) url.findViewById(R.id.listViewQuery)).getChildCount());
        assertEquals(View.VISIBLE, url.findViewById(R.id.fragment_title_view).getVisibility());
    }
}
