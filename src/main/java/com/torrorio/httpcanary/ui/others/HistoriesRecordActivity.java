package com.torrorio.httpcanary.ui.others;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.torrorio.httpcanary.App;
import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.base.BaseActivity2;
import com.torrorio.httpcanary.capture.CaptureRecord;
import com.torrorio.httpcanary.ui.capture.BaseRecordAdapter;
import com.torrorio.httpcanary.ui.capture.RecordAdapter;
import com.torrorio.httpcanary.ui.filter.FilterMoreLabelsActivity;
import com.torrorio.ufc70.util.ViewHolderAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists every stored record, newest first, filtered by a label chosen from the menu; the subtitle
 * counts them. A tap opens a record, a long press selects it, and the menu deletes the selected
 * records.
 */
public class HistoriesRecordActivity extends BaseActivity2<CaptureRecord> {

    private final List<String> selectedSessionIds = new ArrayList<>();
    private RecordAdapter recordAdapter;

    static List getSelectedSessionIds(HistoriesRecordActivity activity) {
        return activity.selectedSessionIds;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.home_action_histories);
        recordAdapter.setRecords(BaseRecordAdapter.storedRecords());
    }

    @Override
    protected void onItemClick(CaptureRecord item) {
        BaseRecordAdapter.openRecord(this, item, 0);
    }

    @Override
    protected boolean onItemLongClick(CaptureRecord item) {
        if (!selectedSessionIds.remove(item.getSessionId())) {
            selectedSessionIds.add(item.getSessionId());
        }
        recordAdapter.notifyDataSetChanged();
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_histories, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_filter) {
            startActivityForResult(new Intent(this, FilterMoreLabelsActivity.class), 1);
            return true;
        }
        if (item.getItemId() == R.id.action_delete) {
            for (CaptureRecord record : new ArrayList<>(recordAdapter.records)) {
                if (selectedSessionIds.remove(record.getSessionId())) {
                    App.getInstance().daoSession.delete(record);
                    recordAdapter.remove(record);
                }
            }
            recordAdapter.notifyDataSetChanged();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** A picked label filters the list; leaving the labels without a pick shows every record. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            recordAdapter.setLabel(data.getParcelableExtra("label"));
        }
    }

    /**
     * Lists history sessions, highlights the selected ones and keeps the action bar subtitle in step
     * with the item count.
     */
    @Override
    protected ViewHolderAdapter<CaptureRecord> createAdapter() {
        recordAdapter = new RecordAdapter(this) {
            // Guard values read by the opaque checks after each call.
            private static int[] notifyDataSetChangedConstantGuard = {26936376, 78322600, 99805499};

            private static int[] bindSessionConstantGuard = {9185589, 49943862, 87797780};

            private static int[] filteredConstantGuard = {48161606};

            private static int[] setSubtitleConstantGuard = {49374393};

            private static int[] selectedConstantGuard = {63198240};

            private static int[] bgConstantGuard = {92994454};

            private static int[] alphaConstantGuard = {18713517};

            private static int[] bindConstantGuard = {18656216};

            /**
             * AppCompat hosts its action bar through the delegate, which is why the bar is fetched in two
             * steps.
             */
            public static AppCompatDelegate getToolbarHost(AppCompatActivity commonActivity) {
                return commonActivity.getDelegate();
            }

            /**
             * This can be null when the activity has no support action bar, and notifyDataSetChanged
             * returns early in that case.
             */
            public static ActionBar getSubtitleBar(AppCompatDelegate toolbarHost) {
                return toolbarHost.getSupportActionBar();
            }

            public static List getItems(RecordAdapter adapter) {
                return adapter.records;
            }

            public static void setSubtitle(ActionBar subtitleBar, CharSequence text) {
                subtitleBar.setSubtitle(text);
                int value = setSubtitleConstantGuard[0];
                if (value >= 0) {
                    int bits;
                    do {
                        bits = value & (0x355471a ^ value);
                        value = 10494113;
                    } while (bits != 10494113);
                    return;
                }
            }

            public boolean isFiltered(RecordAdapter adapter) {
                return hasFilter();
            }

            public static int getItemCount(RecordAdapter adapter) {
                return adapter.getCount();
            }

            public HistoriesRecordActivity outerActivity(RecordAdapter adapter) {
                return HistoriesRecordActivity.this;
            }

            public HistoriesRecordActivity outerActivityForCount(RecordAdapter adapter) {
                return HistoriesRecordActivity.this;
            }

            public static Integer boxSize(int i) {
                return i;
            }

            public static Integer boxCount(int i) {
                return i;
            }

            public static String formatStringWithArgs(HistoriesRecordActivity activity, int resId, Object[] args) {
                return activity.getString(resId, args);
            }

            public HistoriesRecordActivity outerActivityForSubtitle(RecordAdapter adapter) {
                return HistoriesRecordActivity.this;
            }

            public static Integer boxTotal(int i) {
                return i;
            }

            public static String getStringWithArgs(HistoriesRecordActivity activity, int resId, Object[] args) {
                return activity.getString(resId, args);
            }

            /**
             * Only the unfiltered branch uses this variant, which repeats the set while the guard check
             * holds.
             */
            public static void setSubtitleLoop(ActionBar subtitleBar, CharSequence text) {
                int value;
                do {
                    subtitleBar.setSubtitle(text);
                    value = filteredConstantGuard[0];
                } while (value >= 0 && value % (0x3de057c ^ value) == 0);
            }

            public HistoriesRecordActivity outerActivityForItems(RecordAdapter adapter) {
                return HistoriesRecordActivity.this;
            }

            public static List getSelectedIds(HistoriesRecordActivity activity) {
                return HistoriesRecordActivity.getSelectedSessionIds(activity);
            }

            public static void applyBackgroundResource(View row, int bgRes) {
                int value;
                do {
                    row.setBackgroundResource(bgRes);
                    value = bgConstantGuard[0];
                } while (value >= 0 && value % (0x1f29203 ^ value) == 0);
            }

            public static void applyAlphaValue(View row, float alpha) {
                int value;
                do {
                    row.setAlpha(alpha);
                    value = alphaConstantGuard[0];
                } while (value >= 0 && value % (0x248e291 ^ value) == 0);
            }

            public static void bindSessionWithGuard(RecordAdapter adapter, View row, CaptureRecord session, int position) {
                adapter.bindView(row, session, position);
                int value = selectedConstantGuard[0];
                if (value >= 0) {
                    int bits;
                    do {
                        bits = value & (0x3f99846 ^ value);
                        value = 279584;
                    } while (bits != 279584);
                    return;
                }
            }

            /**
             * The subtitle is recomputed after every data change, once the base adapter has finished its
             * notify.
             */
            @Override
            public final void notifyDataSetChanged() {
                int value;
                do {
                    super.notifyDataSetChanged();
                    value = notifyDataSetChangedConstantGuard[0];
                } while (value >= 0 && value % (0x4d2ed1 ^ value) == 0);
                RecordAdapter adapter = this;
                AppCompatActivity commonActivity = outerActivity(adapter);
                AppCompatDelegate toolbarHost = getToolbarHost(commonActivity);
                ActionBar subtitleBar = getSubtitleBar(toolbarHost);
                if (subtitleBar == null) {
                    return;
                }
                // The item list size drives the subtitle. getCount is read separately and used only when a
                // filter is active.
                int size = getItems(this).size();
                String string;
                if (size == 0) {
                    // An empty list passes null to the subtitle setter instead of a count string.
                    string = null;
                } else if (!isFiltered(this)) {
                    // Unfiltered branch, with one format arg: 12 items gives args {12}. It sets the
                    // subtitle itself and returns, so the shared setSubtitle call below runs only for the
                    // empty and filtered cases.
                    HistoriesRecordActivity activity = outerActivityForSubtitle(this);
                    String str = getStringWithArgs(activity, R.string.histories_subtitle, new Object[]{boxTotal(size)});
                    setSubtitleLoop(subtitleBar, str);
                    int guard = notifyDataSetChangedConstantGuard[2];
                    if (guard >= 0) {
                        int remainder;
                        do {
                            remainder = guard % (0x96fcb7 ^ guard);
                            guard = 9360303;
                        } while (remainder != 9360303);
                        return;
                    }
                    return;
                } else {
                    // Filtered branch, with two format args in the order (items size, getCount()): 12
                    // items with getCount 3 gives args {12, 3}.
                    int count = getItemCount(this);
                    HistoriesRecordActivity activity2 = outerActivityForCount(adapter);
                    string = formatStringWithArgs(activity2, R.string.histories_subtitle_filtered, new Object[]{boxSize(size), boxCount(count)});
                }
                setSubtitle(subtitleBar, string);
                int guard = notifyDataSetChangedConstantGuard[1];
                if (guard >= 0) {
                    int bits;
                    do {
                        bits = guard & (0x3c9db48 ^ guard);
                        guard = 69337248;
                    } while (bits != 69337248);
                    return;
                }
            }

            /**
             * Same row highlight pattern as favorites, keyed on the selected session ids, and applied
             * after the base binding.
             */
            @Override
            public final void bindView(View row, CaptureRecord session, int position) {
                super.bindView(row, session, position);
                int guard = bindSessionConstantGuard[0];
                if (guard >= 0) {
                    while ((guard & (0x32a3452 ^ guard)) <= 0) {}
                }
                HistoriesRecordActivity activity = outerActivityForItems(this);
                List ids = getSelectedIds(activity);
                // Linear equals-based search, so each pass costs time proportional to the number of
                // selected ids.
                boolean isSelected = ids.contains(session.getSessionId());
                // The transparent fallback clears the selection background when a row is reused for an
                // unselected session.
                int bgRes = (isSelected ? R.drawable.session_pinned : android.R.color.transparent);
                applyBackgroundResource(row, bgRes);
                int next = bindSessionConstantGuard[1];
                if (next >= 0) {
                    while (next % (0x5d56509 ^ next) <= 0) {}
                }
                // Selected rows are dimmed to 0.8, and 1.0 restores full opacity for other rows.
                applyAlphaValue(row, isSelected ? 0.8f : 1.0f);
                int last = bindSessionConstantGuard[2];
            }

            /**
             * Items must be CaptureRecord instances or the cast throws.
             */
            @Override
            public final void bindView(View row, Object obj, int pos) {
                RecordAdapter adapter = this;
                CaptureRecord session = (CaptureRecord) obj;
                int value;
                do {
                    bindSessionWithGuard(adapter, row, session, pos);
                    value = bindConstantGuard[0];
                } while (value >= 0 && (value & (0x380c49f ^ value)) == 0);
            }
        };
        return recordAdapter;
    }
}
