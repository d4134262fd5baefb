package com.torrorio.httpcanary.ui.filter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import com.torrorio.httpcanary.App;
import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.capture.CaptureRecord;
import com.torrorio.httpcanary.db.HttpCaptureRecord;
import com.torrorio.httpcanary.db.SearchHistory;
import com.torrorio.httpcanary.db.SearchHistoryDao;
import com.torrorio.httpcanary.parser.message.MatchHolder;
import com.torrorio.httpcanary.parser.message.MessageListener;
import com.torrorio.httpcanary.parser.message.MessageParser;
import com.torrorio.httpcanary.parser.stream.ChunkListener;
import com.torrorio.httpcanary.parser.stream.ResultHolder;
import com.torrorio.httpcanary.parser.stream.StreamParser;
import com.torrorio.httpcanary.ui.capture.BaseRecordAdapter;
import com.torrorio.httpcanary.utils.AsyncJobs;
import com.torrorio.ufc70.ui.BaseActivity;
import com.torrorio.ufc70.util.ViewHolderAdapter;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Finds the stored records whose messages or streams hold a text, optionally matching case, and
 * lists them (those pinned on the home list, from the "pinned_sessions" extra, highlighted); a tap
 * opens one. Each search is kept as a history entry, offered under the input and cleared from the
 * menu. The "query" extra is searched at once.
 */
public class SearchActivity extends BaseActivity {

    /** Fills the form from a history entry; hides the history icon when there is none. */
    interface HistoryCallback {
        void bindHistory(SearchHistory history);

        void hideIcon();
    }

    private final List<String> pinnedSessionIds = new ArrayList<>();
    private AppCompatAutoCompleteTextView inputView;
    private CheckedTextView matchCaseView;
    private ImageView historyIcon;
    private HistoryCallback historyCallback;
    private SessionFilterAdapter historyAdapter;
    private BaseRecordAdapter resultAdapter;

    static List pinnedSessionIds(SearchActivity activity) {
        return activity.pinnedSessionIds;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        List<String> pinned = getIntent().getStringArrayListExtra("pinned_sessions");
        if (pinned != null) {
            pinnedSessionIds.addAll(pinned);
        }
        final AppCompatAutoCompleteTextView editText = inputView = findViewById(R.id.search_input);
        final CheckedTextView checkBox = matchCaseView = findViewById(R.id.search_match_case);
        final ImageView imageView = historyIcon = findViewById(R.id.search_history_icon);
        historyCallback = new HistoryCallback() {

            private static int[] seedsMatch = new int[]{17508768, 59196772};

            private static int[] seedsChecked = new int[]{64604027};

            private static int[] seedsHide = new int[]{86214865};

            private static int[] seedsText = new int[]{11584708};

            private static int[] seedsVisibility = new int[]{17446833};

            /**
             * Restores the entry's text first, then its match-case state. A null entry fails when its
             * content is read, before any view is changed.
             */
            @Override
            public final void bindHistory(SearchHistory recent) {
                setEditText(getTextView(this), getContent(recent));
                int seed = seedsMatch[0];
                if (seed >= 0 && seed % (0x170df58 ^ seed) == 1260464) {
                }
                setCheckedState(getCheckBox(this), recent.matchCase);
                int seed1 = seedsMatch[1];
                if (seed1 >= 0) {
                    while ((seed1 & (0x52547d7 ^ seed1)) <= 0) {
                    }
                }
            }

            public AppCompatAutoCompleteTextView getTextView(HistoryCallback callback) {
                return editText;
            }

            /**
             * The text goes straight to the auto-complete field. Nothing here checks it for null or empty.
             */
            public static void setEditText(AppCompatAutoCompleteTextView view, CharSequence text) {
                view.setText(text);
                int seed = seedsText[0];
                if (seed >= 0) {
                    while ((seed & (0x562a2a1 ^ seed)) <= 0) {
                    }
                }
            }

            public static String getContent(SearchHistory history) {
                return history.content;
            }

            public CheckedTextView getCheckBox(HistoryCallback callback) {
                return checkBox;
            }

            /**
             * The do-while applies the checked state at least once, even when the loop condition is false.
             */
            public static void setCheckedState(CheckedTextView view, boolean checked) {
                int seed;
                do {
                    view.setChecked(checked);
                    seed = seedsChecked[0];
                } while (seed >= 0 && (seed & (0xad3f4c ^ seed)) == 0);
            }

            /**
             * 8 is View.GONE, so the icon also gives up its layout space instead of only turning
             * invisible.
             */
            @Override
            public final void hideIcon() {
                setImageVisibility(getImageView(this), 8);
                int seed = seedsHide[0];
                if (seed >= 0) {
                    while (seed % (0x122a0c0 ^ seed) <= 0) {
                    }
                }
            }

            public ImageView getImageView(HistoryCallback callback) {
                return imageView;
            }

            public static void setImageVisibility(ImageView view, int visibility) {
                view.setVisibility(visibility);
                int seed = seedsVisibility[0];
                if (seed >= 0) {
                    int masked;
                    do {
                        masked = seed & (0x5bd800e ^ seed);
                        seed = 145329;
                    } while (masked != 145329);
                }
            }
        };
        matchCaseView.setOnClickListener(v -> matchCaseView.toggle());
        historyAdapter = new SessionFilterAdapter(this);
        inputView.setAdapter(historyAdapter);
        inputView.setOnItemClickListener((parent, view, position, id) ->
                historyCallback.bindHistory(historyAdapter.getItem(position)));
        inputView.setOnEditorActionListener((v, actionId, event) -> search());
        historyIcon.setOnClickListener(v -> inputView.showDropDown());
        loadHistories();

        /*
         * Row binder for search results. It marks sessions whose id is in the activity's pinned list.
         */
        resultAdapter = new BaseRecordAdapter(this) {

            private static int[] seedsBind = new int[]{7743338, 68692323, 23981537};

            private static int[] seedsInvoke = new int[]{75960317};

            private static int[] seedsAlpha = new int[]{85877354};

            private static int[] seedsInvokeB = new int[]{28965146};

            private static int[] seedsBackground = new int[]{61104948};

            /**
             * The base binding runs first, then background and alpha are applied. Both branches set both
             * values, so a reused row never keeps the pinned look of an earlier session.
             */
            @Override
            public final void bindView(View view, CaptureRecord session, int position) {
                int seed;
                do {
                    super.bindView(view, session, position);
                    int seed1 = seedsBind[0];
                    if (seed1 >= 0 && seed1 % (0x28c7c76 ^ seed1) == 7743338) {
                    }
                    // Sessions in the activity's list are highlighted and dimmed
                    boolean pinned = getPinnedIds(getActivity(this)).contains(session.getSessionId());
                    setBackgroundRes(view, pinned ? R.drawable.session_pinned : android.R.color.transparent);
                    int seed2 = seedsBind[1];
                    // Pinned rows are drawn at 80% opacity. All others are drawn fully opaque.
                    setAlphaValue(view, pinned ? 0.8F : 1.0F);
                    seed = seedsBind[2];
                } while (seed >= 0 && seed % (0x5d927bc ^ seed) == 0);
            }

            public SearchActivity getActivity(BaseRecordAdapter binder) {
                return SearchActivity.this;
            }

            /**
             * The lookup is a List.contains, so each row bind costs a scan of the pinned ids.
             */
            public static List getPinnedIds(SearchActivity activity) {
                return SearchActivity.pinnedSessionIds(activity);
            }

            public static void setBackgroundRes(View view, int resId) {
                int seed;
                do {
                    view.setBackgroundResource(resId);
                    seed = seedsBackground[0];
                } while (seed >= 0 && seed % (0x462258b ^ seed) == 0);
            }

            public static void setAlphaValue(View view, float alpha) {
                view.setAlpha(alpha);
                int seed = seedsAlpha[0];
                if (seed >= 0) {
                    while ((seed & (0x5d6de3f ^ seed)) <= 0) {
                    }
                }
            }

            /**
             * Untyped entry from the base class. Any item that is not a CaptureRecord throws
             * ClassCastException here.
             */
            @Override
            public final void bindView(View view, Object item, int position) {
                invokeBind(this, view, (CaptureRecord) item, position);
                int seed = seedsInvoke[0];
            }

            public static void invokeBind(BaseRecordAdapter binder, View view, CaptureRecord session, int position) {
                binder.bindView(view, session, position);
                int seed = seedsInvokeB[0];
            }
        };
        ListView results = findViewById(R.id.search_results);
        results.setAdapter(resultAdapter);
        results.setOnItemClickListener((parent, view, position, id) ->
                BaseRecordAdapter.openRecord(this, resultAdapter.getItems().get(position), 0));

        String query = getIntent().getStringExtra("query");
        if (!TextUtils.isEmpty(query)) {
            inputView.setText(query, false);
            search();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_search) {
            return search();
        }
        if (item.getItemId() == R.id.action_clear_history) {
            App.getInstance().daoSession.getSearchHistoryDao().deleteAll();
            loadHistories();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** The search histories, newest first, under the input; the icon shows while there are any. */
    private void loadHistories() {
        List<SearchHistory> histories = App.getInstance().daoSession.getSearchHistoryDao().queryBuilder()
                .orderDesc(SearchHistoryDao.Properties.Timestamp).build().list();
        historyAdapter.replaceAll(histories);
        historyAdapter.notifyDataSetChanged();
        if (histories.isEmpty()) {
            historyCallback.hideIcon();
        } else {
            historyIcon.setVisibility(View.VISIBLE);
        }
    }

    /** Keeps the text as the newest history entry (one per text) and lists what holds it. */
    private boolean search() {
        final String text = inputView.getText().toString();
        if (text.isEmpty()) {
            return true;
        }
        final boolean matchCase = matchCaseView.isChecked();
        SearchHistoryDao dao = App.getInstance().daoSession.getSearchHistoryDao();
        dao.queryBuilder().where(SearchHistoryDao.Properties.Content.eq(text)).buildDelete()
                .executeDeleteWithoutDetachingEntities();
        dao.insert(new SearchHistory(text, matchCase));
        loadHistories();
        inputView.dismissDropDown();
        AsyncJobs.execute(() -> {
            List<CaptureRecord> found = find(text, matchCase);
            runOnUiThread(() -> {
                resultAdapter.replaceAll(found);
                resultAdapter.notifyDataSetChanged();
            });
        });
        return true;
    }

    /** Whether the bytes, read as UTF-8, hold the text. */
    private static boolean matches(byte[] data, String text, boolean matchCase) {
        String content = new String(data, StandardCharsets.UTF_8);
        return matchCase ? content.contains(text) : content.toLowerCase().contains(text.toLowerCase());
    }

    /** The stored records, newest first, whose messages or streams hold the text. */
    private List<CaptureRecord> find(final String searchText, final boolean matchCase) {
        List<CaptureRecord> records = BaseRecordAdapter.storedRecords();
        Collections.sort(records, (a, b) -> Long.compare(b.getTime(), a.getTime()));
        List<CaptureRecord> found = new ArrayList<>();
        for (CaptureRecord record : records) {
            final AtomicBoolean flag = new AtomicBoolean();
            if (record instanceof HttpCaptureRecord) {
                final MatchHolder holder = new MatchHolder();
                MessageParser.parse((HttpCaptureRecord) record, newMessageListener(matchCase, flag, searchText, holder));
                if (holder.matched) {
                    found.add(record);
                }
            } else {
                final ResultHolder holder = new ResultHolder();
                StreamParser.parse(record, newChunkListener(searchText, matchCase, flag, holder));
                if (holder.matched) {
                    found.add(record);
                }
            }
        }
        return found;
    }

    /**
     * Fed the parsed pieces of one message: name line, header lines and body chunks. It records
     * whether the search text occurs in any of them. The shared flag holds only the result of the most
     * recent piece checked. holder.matched is only ever set to true here, so one matching piece keeps
     * the message matched.
     */
    private MessageListener newMessageListener(final boolean matchCase, final AtomicBoolean flag,
                                               final String searchText, final MatchHolder holder) {
        return new MessageListener() {

            private static int[] seedsFlagA = new int[]{11194475};

            private static int[] seedsBodyA = new int[]{65342616, 24025257};

            private static int[] seedsHeaderA = new int[]{89318792};

            private static int[] seedsNameA = new int[]{33580619};

            private static int[] seedsStoreA = new int[]{85239983};

            private static int[] seedsStoreB = new int[]{2882221};

            private static int[] seedsStoreC = new int[]{88653461};

            public static boolean containsText(String text, CharSequence part) {
                return text.contains(part);
            }

            public static void storeMatchFlag(AtomicBoolean target, boolean value) {
                target.set(value);
                int seed = seedsStoreA[0];
                if (seed >= 0) {
                    int rest;
                    do {
                        rest = seed % (0x4c12ca4 ^ seed);
                        seed = 23699609;
                    } while (rest != 23699609);
                }
            }

            /**
             * The many flag, holder and search-text getters below all return the same three captured
             * objects.
             */
            public AtomicBoolean getMatchResult(MessageListener listener) {
                return flag;
            }

            public static boolean isFlagSet(AtomicBoolean target) {
                return target.get();
            }

            public MatchHolder getResultHolder(MessageListener listener) {
                return holder;
            }

            /**
             * TextUtils.isEmpty treats null and "" alike, so a null line or name is skipped the same way
             * as an empty one.
             */
            public static boolean isBlankText(CharSequence text) {
                return TextUtils.isEmpty(text);
            }

            public AtomicBoolean getCaseResult(MessageListener listener) {
                return flag;
            }

            public String getSearchText(MessageListener listener) {
                return searchText;
            }

            public static boolean containsSequence(String text, CharSequence part) {
                return text.contains(part);
            }

            public AtomicBoolean getLowerResult(MessageListener listener) {
                return flag;
            }

            /**
             * Without match case, both the piece and the search text are lowercased with the default
             * locale. For example, "Content-Type" then contains "content".
             */
            public static String lowerCase(String text) {
                return text.toLowerCase();
            }

            public String getSearchTextRaw(MessageListener listener) {
                return searchText;
            }

            public static String lowerCaseForm(String text) {
                return text.toLowerCase();
            }

            public static boolean containsLowerCase(String text, CharSequence part) {
                return text.contains(part);
            }

            public static void storeCaseFlag(AtomicBoolean target, boolean value) {
                target.set(value);
                int seed = seedsStoreB[0];
                if (seed >= 0 && seed % (0x1e936be ^ seed) == 2882221) {
                }
            }

            public AtomicBoolean getFoundResult(MessageListener listener) {
                return flag;
            }

            public static boolean isFlagOn(AtomicBoolean target) {
                return target.get();
            }

            public MatchHolder getOutcome(MessageListener listener) {
                return holder;
            }

            public String getSearchTextSource(MessageListener listener) {
                return searchText;
            }

            public static boolean matchesBody(byte[] data, String text, boolean matchCase) {
                return SearchActivity.matches(data, text, matchCase);
            }

            public AtomicBoolean getOutputFlag(MessageListener listener) {
                return flag;
            }

            public static void storeLengthFlag(AtomicBoolean target, boolean value) {
                target.set(value);
                int seed = seedsFlagA[0];
                if (seed >= 0) {
                    int rest;
                    do {
                        rest = seed % (0x178af18 ^ seed);
                        seed = 11194475;
                    } while (rest != 11194475);
                }
            }

            public MatchHolder getOutcomeRef(MessageListener listener) {
                return holder;
            }

            public AtomicBoolean getState(MessageListener listener) {
                return flag;
            }

            public static void storeResultFlag(AtomicBoolean target, boolean value) {
                target.set(value);
                int seed = seedsStoreC[0];
                if (seed >= 0 && seed % (0x40db7a2 ^ seed) == 3447225) {
                }
            }

            public static boolean isEmptyText(CharSequence text) {
                return TextUtils.isEmpty(text);
            }

            public AtomicBoolean getSeenFlag(MessageListener listener) {
                return flag;
            }

            public String getSearchTextCopy(MessageListener listener) {
                return searchText;
            }

            public static boolean containsMatch(String text, CharSequence part) {
                return text.contains(part);
            }

            public AtomicBoolean getOtherFlag(MessageListener listener) {
                return flag;
            }

            public static String lowerCaseCopy(String text) {
                return text.toLowerCase();
            }

            public String getSearchTextAlt(MessageListener listener) {
                return searchText;
            }

            public static String lowerCaseSource(String text) {
                return text.toLowerCase();
            }

            /**
             * An empty chunk returns early and leaves both flag and holder unchanged. The byte comparison
             * is delegated to SearchActivity with the same matchCase setting.
             */
            @Override
            public final void onBodyChunk(boolean isClient, long timestamp, byte[] chunk) {
                if (chunk.length <= 0) {
                    return;
                }
                if (matchesBody(chunk, getSearchTextSource(this), matchCase)) {
                    storeLengthFlag(getOutputFlag(this), true);
                    int seed = seedsBodyA[0];
                    getOutcomeRef(this).matched = true;
                    return;
                }
                // A miss clears only the flag. A match recorded in holder by an earlier piece stays set.
                storeResultFlag(getState(this), false);
                int seed = seedsBodyA[1];
                if (seed >= 0 && seed % (0x14fcf58 ^ seed) == 2173247) {
                }
            }

            /**
             * Completion callbacks carry nothing to search. Matching happens per chunk only.
             */
            @Override
            public final void onBodyDone(boolean isClient, long timestamp, byte[] data) { return; }

            @Override
            public final void onBodyEnd(boolean isClient, long timestamp, byte[] data) { return; }

            /**
             * An empty search text matches every non-empty line, because String.contains("") is true.
             */
            @Override
            public final void onHeaderLine(boolean isClient, long timestamp, int size, String line) {
                if (isEmptyText(line)) {
                    return;
                }
                AtomicBoolean target;
                boolean found;
                if (matchCase) {
                    target = getSeenFlag(this);
                    found = containsMatch(line, getSearchTextCopy(this));
                } else {
                    target = getOtherFlag(this);
                    found = containsText(lowerCaseCopy(line), lowerCaseSource(getSearchTextAlt(this)));
                }
                storeMatchFlag(target, found);
                int seed = seedsHeaderA[0];
                if (seed >= 0) {
                    int masked;
                    do {
                        masked = seed & (0x2741c75 ^ seed);
                        seed = 84074888;
                    } while (masked != 84074888);
                }
                // The holder is set from the flag just written, so it turns true exactly when this line
                // matched.
                if (isFlagSet(getMatchResult(this))) {
                    getResultHolder(this).matched = true;
                }
            }

            /**
             * Same rules as header lines: skip empty names, compare case as chosen, and mark the holder
             * only on a hit.
             */
            @Override
            public final void onNameLine(boolean isClient, long timestamp, String name) {
                if (isBlankText(name)) {
                    return;
                }
                AtomicBoolean target;
                boolean found;
                if (matchCase) {
                    target = getCaseResult(this);
                    found = containsSequence(name, getSearchText(this));
                } else {
                    target = getLowerResult(this);
                    found = containsLowerCase(lowerCase(name), lowerCaseForm(getSearchTextRaw(this)));
                }
                storeCaseFlag(target, found);
                int seed = seedsNameA[0];
                if (seed >= 0 && seed % (0x3c558af ^ seed) == 3876711) {
                }
                if (isFlagOn(getFoundResult(this))) {
                    getOutcome(this).matched = true;
                }
            }
        };
    }

    /**
     * Checks each streamed body buffer for the search text. The status line is not searched.
     */
    private ChunkListener newChunkListener(final String searchText, final boolean matchCase,
                                           final AtomicBoolean flag, final ResultHolder holder) {
        return new ChunkListener() {

            private static int[] seedsLoopA = new int[]{77974982};

            private static int[] seedsStoreD = new int[]{11059428};

            private static int[] seedsBodyB = new int[]{28456203, 65447789};

            /**
             * An empty buffer never enters the loop, so flag and holder stay as they were. On a hit, both
             * the flag and holder.matched become true. On a miss, only the flag is cleared.
             */
            @Override
            public final void onBody(boolean isClient, long timestamp, byte[] data) {
                while (data.length > 0) {
                    if (matchesBody(data, getSearchText(this), matchCase)) {
                        storeFlag(getFlagHolder(this), true);
                        int seed = seedsBodyB[0];
                        if (seed >= 0 && (seed & (0x18121 ^ seed)) == 0) {
                            continue;
                        }
                        getOutcome(this).matched = true;
                        return;
                    }
                    storeFlagLoop(getFlagState(this), false);
                    int seed = seedsBodyB[1];
                    if (seed < 0 || (seed & (0x2540b09 ^ seed)) != 0) {
                        return;
                    }
                }
            }

            public String getSearchText(ChunkListener listener) {
                return searchText;
            }

            /**
             * Uses the same SearchActivity byte matcher as the message listener, so both paths apply the
             * same match-case rules.
             */
            public static boolean matchesBody(byte[] data, String text, boolean matchCase) {
                return SearchActivity.matches(data, text, matchCase);
            }

            public AtomicBoolean getFlagHolder(ChunkListener listener) {
                return flag;
            }

            public static void storeFlag(AtomicBoolean target, boolean value) {
                target.set(value);
                int seed = seedsStoreD[0];
                if (seed >= 0 && seed % (0x3c90c9b ^ seed) == 11059428) {
                }
            }

            public ResultHolder getOutcome(ChunkListener listener) {
                return holder;
            }

            public AtomicBoolean getFlagState(ChunkListener listener) {
                return flag;
            }

            public static void storeFlagLoop(AtomicBoolean target, boolean value) {
                int seed;
                do {
                    target.set(value);
                    seed = seedsLoopA[0];
                } while (seed >= 0 && seed % (0x1e589c4 ^ seed) == 0);
            }

            /**
             * The reason phrase and status code are ignored. Only body bytes count toward a match.
             */
            @Override
            public final void onStatus(String reason, int status) { return; }
        };
    }

    /**
     * The search histories offered under the input. Its filter narrows nothing: whatever the typed
     * text, the dropdown offers every entry.
     */
    static final class SessionFilterAdapter extends ViewHolderAdapter<SearchHistory> implements Filterable {

        /**
         * Filter for the session adapter that narrows nothing. Whatever the constraint, it republishes the
         * adapter's current items unchanged.
         */
        private final Filter filter = new Filter() {

            private static int[] seedsNotify = new int[]{96851143};

            private static int[] seedsPublish = new int[]{31322509};

            private static int[] seedsPublishB = new int[]{27543843, 48302249};

            private static int[] seedsFilter = new int[]{44421423};

            /**
             * The constraint is ignored. As with any android.widget.Filter, this runs on a worker thread,
             * so the adapter's list is read off the UI thread.
             */
            @Override
            protected final FilterResults performFiltering(CharSequence charSequence) {
                FilterResults results;
                int seed;
                do {
                    results = newResults();
                    setValues(getItems(getOwner(this)), results);
                    seed = seedsFilter[0];
                } while (seed >= 0 && seed % (0x3d669f1 ^ seed) == 0);
                // The count comes from the adapter's getCount, not from the size of the list stored in
                // values. The two agree only if the adapter counts exactly that list.
                results.count = getItemCount(getOwnerB(this));
                return results;
            }

            public static FilterResults newResults() {
                return new FilterResults();
            }

            public SessionFilterAdapter getOwner(Filter filter) {
                return SessionFilterAdapter.this;
            }

            public static List getItems(SessionFilterAdapter adapter) {
                return new ArrayList<>(adapter.getItems());
            }

            /**
             * Stores a copy of the adapter's list. Publishing hands the adapter's list as it is then
             * back to the adapter, not this copy.
             */
            public static void setValues(Object values, FilterResults results) {
                results.values = values;
            }

            public SessionFilterAdapter getOwnerB(Filter filter) {
                return SessionFilterAdapter.this;
            }

            public static int getItemCount(SessionFilterAdapter adapter) {
                return adapter.getCount();
            }

            /**
             * Runs on the UI thread. Null results set the adapter's items to null. Values that are not a
             * List throw ClassCastException.
             */
            @Override
            protected final void publishResults(CharSequence charSequence, FilterResults results) {
                int seed;
                do {
                    applyItems(getOwnerC(this), results == null ? null : getItems(getOwnerC(this)));
                    int seed1 = seedsPublishB[0];
                    if (seed1 >= 0) {
                        int masked;
                        do {
                            masked = seed1 & (0x2fa749d ^ seed1);
                            seed1 = 17041698;
                        } while (masked != 17041698);
                    }
                    // Items are replaced before the change notification, so the view rebinds against the
                    // new list.
                    notifyChanged(getOwnerD(this));
                    seed = seedsPublishB[1];
                } while (seed >= 0 && (seed & (0x157fe81 ^ seed)) == 0);
            }

            public SessionFilterAdapter getOwnerC(Filter filter) {
                return SessionFilterAdapter.this;
            }

            public static Object getValues(FilterResults results) {
                return results.values;
            }

            public static void applyItems(SessionFilterAdapter adapter, List items) {
                adapter.replaceAll(items);
                int seed = seedsPublish[0];
                if (seed >= 0) {
                    while ((seed & (0x33a00c ^ seed)) <= 0) {
                    }
                }
            }

            public SessionFilterAdapter getOwnerD(Filter filter) {
                return SessionFilterAdapter.this;
            }

            public static void notifyChanged(SessionFilterAdapter adapter) {
                int seed;
                do {
                    adapter.notifyDataSetChanged();
                    seed = seedsNotify[0];
                } while (seed >= 0 && seed % (0x21ea2a ^ seed) == 0);
            }
        };

        SessionFilterAdapter(Context context) {
            super(context);
        }

        @Override
        protected int getLayoutResId(int position) {
            return android.R.layout.simple_dropdown_item_1line;
        }

        @Override
        protected void bindView(View view, SearchHistory item, int position) {
            ((TextView) view).setText(item.content);
        }

        @Override
        public Filter getFilter() {
            return filter;
        }
    }
}
