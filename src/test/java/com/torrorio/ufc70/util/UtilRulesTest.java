package com.torrorio.ufc70.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torrorio.httpcanary.App;
import com.torrorio.httpcanary.config.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

    @Test
    public void intParserFallsBackInsteadOfThrowing() {
        assertEquals(8080, IntParser.parseOrDefault(" 8080 ", -1));
        assertEquals(-1, IntParser.parseOrDefault("80a", -1));
        assertEquals(10, IntParser.parseOrDefault(null, 10));
        assertEquals(-1, IntParser.parseOrDefault("99999999999", -1));
        assertEquals(1600000000000L, IntParser.parseLong("1600000000000"));
        assertEquals(-1, IntParser.parseLong("soon"));
        assertEquals(2.5f, IntParser.parseSeconds("2.5"), 0);
        assertEquals(0, IntParser.parseSeconds("x"), 0);
    }

    @Test
    public void settingsStoreWritesOnApplyAndCommit() {
        SettingsStore store = AppConfig.getPreferences();
        store.putString("k", "v").putBoolean("b", true);
        assertNull(store.getString("k"));
        store.apply();
        assertEquals("v", store.getString("k"));
        assertTrue(store.remove("k").putInt("i", 3).commit());
        assertNull(AppConfig.getPreferences().getString("k"));
        assertEquals(3, AppConfig.getPreferences().getInt("i", 0));
        assertTrue(AppConfig.getPreferences().getBoolean("b", false));
    }

    @Test
    public void adapterBindsEachItemIntoAReusedRow() {
        ViewHolderAdapter<String> adapter = new ViewHolderAdapter<String>(App.getInstance(), Arrays.asList("a", "b")) {
            @Override
            protected int getLayoutResId(int position) {
                return android.R.layout.simple_list_item_1;
            }

            @Override
            protected void bindView(View view, String item, int position) {
                TextView text = findCachedView(view, android.R.id.text1);
                text.setText(item + position);
            }
        };
        FrameLayout parent = new FrameLayout(App.getInstance());
        View row = adapter.getView(0, null, parent);
        TextView text = row.findViewById(android.R.id.text1);
        assertEquals("a0", text.getText().toString());
        assertSame(row, adapter.getView(1, row, parent));
        assertEquals("b1", text.getText().toString());

        adapter.insert("c", 0);
        assertEquals("c", adapter.removeAt(0));
        assertTrue(adapter.remove("a"));
        assertEquals(Arrays.asList("b"), adapter.getItems());
        adapter.replaceAll(null);
        assertFalse(adapter.getCount() > 0);
    }
}
