package com.torrorio.httpcanary.ui.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.torrorio.httpcanary.App;
import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.Wait;
import com.torrorio.httpcanary.capture.CaptureRecord;
import com.torrorio.httpcanary.db.HttpCaptureRecord;
import com.torrorio.httpcanary.db.SearchHistory;
import com.torrorio.httpcanary.db.SearchHistoryDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Searching the stored records, with the search history kept, offered and cleared. */
@RunWith(RobolectricTestRunner.class)
public class SearchScreenTest {

    private static void store(String id, String body) throws Exception {
        String head = "POST /" + id + " HTTP/1.1\r\nHost: a.test\r\n\r\n";
        File file = new File(App.getInstance().getExternalCacheDir(), id + ".hcy");
        Files.write(file.toPath(), (head + body).getBytes(StandardCharsets.UTF_8));
        HttpCaptureRecord record = new HttpCaptureRecord();
        record.setSessionId(id);
        record.setUrl("http://a.test/" + id);
        record.setReqFilePath(file.getPath());
        record.setReqBodyOffset(head.length());
        App.getInstance().daoSession.getHttpCaptureRecordDao().insert(record);
    }

    private static List<String> found(ListView results) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < results.getAdapter().getCount(); i++) {
            ids.add(((CaptureRecord) results.getAdapter().getItem(i)).getSessionId());
        }
        return ids;
    }

    @Test
    public void searchListsMatchesAndKeepsItsHistory() throws Exception {
        store("r1", "a NeedLe in the body");
        store("r2", "nothing here");
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                new Intent().putExtra("query", "needle")).setup().get();
        ListView results = search.findViewById(R.id.search_results);
        Wait.until(() -> results.getAdapter().getCount() == 1);
        assertEquals(List.of("r1"), found(results));

        CheckedTextView matchCase = search.findViewById(R.id.search_match_case);
        matchCase.performClick();
        shadowOf(search).clickMenuItem(R.id.action_search);
        Wait.until(() -> results.getAdapter().getCount() == 0);
        SearchHistoryDao dao = App.getInstance().daoSession.getSearchHistoryDao();
        assertEquals(1, dao.count());
        assertTrue(dao.loadAll().get(0).matchCase);

        AutoCompleteTextView input = search.findViewById(R.id.search_input);
        input.setText("/r2");
        shadowOf(search).clickMenuItem(R.id.action_search);
        Wait.until(() -> found(results).equals(List.of("r2")));
        assertEquals(2, input.getAdapter().getCount());
        assertEquals("/r2", ((SearchHistory) input.getAdapter().getItem(0)).content);

        search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        input = search.findViewById(R.id.search_input);
        assertEquals(2, input.getAdapter().getCount());
        shadowOf(search).clickMenuItem(R.id.action_clear_history);
        assertEquals(0, dao.count());
        assertEquals(0, input.getAdapter().getCount());
        assertEquals(View.GONE, search.findViewById(R.id.search_history_icon).getVisibility());
    }
}
