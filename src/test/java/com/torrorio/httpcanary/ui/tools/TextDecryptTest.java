package com.torrorio.httpcanary.ui.tools;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.ui.content.Screens;
import com.torrorio.httpcanary.ui.preview.PreviewCookieActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** A value's menu offers "Decode": the screen lists each decoding that changes the value. */
@RunWith(RobolectricTestRunner.class)
public class TextDecryptTest {

    @After
    public void tearDown() throws Exception {
        Screens.closeAll();
    }

    /** Decodes the value of the cookie in this row from its menu; the rows shown, as "name: result". */
    private static List<String> decoded(Activity cookies, int row) {
        ListView list = cookies.findViewById(R.id.list_view);
        shadowOf(list).performItemClick(row);
        Screens.click(ShadowDialog.getLatestDialog(), cookies.getString(R.string.action_text_decrypt));
        Intent started = shadowOf(cookies).getNextStartedActivity();
        ListView results = Screens.start(TextDecryptActivity.class, started).findViewById(R.id.list_view);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < results.getAdapter().getCount(); i++) {
            View result = results.getAdapter().getView(i, null, results);
            shown.add(((TextView) result.findViewById(R.id.name)).getText() + ": " + ((TextView) result.findViewById(R.id.value)).getText());
        }
        return shown;
    }

    @Test
    public void urlBase64AndUnicodeEscapesAreDecoded() {
        Activity cookies = Screens.start(PreviewCookieActivity.class,
                new Intent().putExtra("cookie", "b=aGk; u=%41bcd; e=\\u0041"));
        assertEquals(List.of("Base64 decoded: hi"), decoded(cookies, 0));
        assertEquals(List.of("URL decoded: Abcd"), decoded(cookies, 1));
        assertEquals(List.of("Unicode escapes decoded: A"), decoded(cookies, 2));
    }
}
