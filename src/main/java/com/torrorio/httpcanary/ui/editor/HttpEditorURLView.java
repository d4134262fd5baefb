/*
 * Shows a base URL and its query parameters as an editable list and builds the combined Uri when
 * asked. The caller sets the public fields url, urlEditable and paramsEditable, then calls
 * updateUrlView and updateParamList to apply them. Tapping the URL, the add row or a parameter row
 * starts an editor Activity for result with codes 512, 513 or 514, and those results reach the
 * host Activity. Long-pressing a row asks for confirmation and then removes it. The empty-state
 * header is shown only while the adapter has no items.
 */
package com.torrorio.httpcanary.ui.editor;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrorio.ufc70.util.ViewHolderAdapter;
import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.widget.ListenerClearingDialogBuilder;
import com.torrorio.httpcanary.widget.SimulateListView;

import java.util.List;

public class HttpEditorURLView extends LinearLayout {

    public String url;
    public boolean urlEditable;

    public ParamAdapter adapter;
    public boolean paramsEditable;

    private TextView urlView;
    private SimulateListView listView;
    private View addView, emptyView;

    public Uri getUri() {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        if (adapter != null && !adapter.isEmpty()) {
            for (Pair<String, String> param : adapter.getItems()) {
                builder.appendQueryParameter(param.first, param.second);
            }
        }
        return builder.build();
    }

    public String getUriString() {
        return getUri().toString();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        urlView = findViewById(R.id.url_text);
        listView = findViewById(R.id.param_list);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        emptyView = inflater.inflate(R.layout.item_empty_param, listView, false);
        addView = inflater.inflate(R.layout.item_add_param, listView, false);
        addView.setOnClickListener(this::addParam);
        adapter = new ParamAdapter(getContext(), null);
        // The empty-state row sits above the parameter rows and the add row sits below them;
        // neither row is a parameter.
        listView.addHeaderView(emptyView);
        listView.addFooterView(addView);
        updateUrlView();
        updateParamList();
    }

    public final void updateUrlView() {
        if (urlView == null) {
            return;
        }
        urlView.setText(url);
        urlView.setOnClickListener(urlEditable ? this::editUrl : null);
        urlView.setClickable(urlEditable);
    }

    public final void updateParamList() {
        if (listView == null) {
            return;
        }
        // The adapter is attached only once; later calls just refresh it.
        if (listView.getAdapter() == null) {
            listView.setAdapter(adapter);
        }
        if (adapter != null) {
            // ParamAdapter's notifyDataSetChanged also shows or hides the empty row. The else
            // branch runs only if the caller has set adapter to null.
            adapter.notifyDataSetChanged();
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
        // The add row is hidden whenever parameters are read-only.
        addView.setVisibility(paramsEditable ? View.VISIBLE : View.GONE);
    }

    private void editUrl(View view) {
        Intent intent = new Intent(getContext(), HttpEditorURLActivity.class);
        intent.putExtra(HttpEditorURLActivity.EXTRA_URL, url);
        launchForResult(intent, URL_EDITOR_REQUEST_CODE);
    }

    private void addParam(View view) {
        Intent intent = new Intent(getContext(), HttpEditorQueryParameterActivity.class);
        launchForResult(intent, PARAM_EDITOR_ADD_REQUEST_CODE);
    }

    private void launchForResult(Intent intent, int requestCode) {
        Context context = getContext();
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        }
    }

    public HttpEditorURLView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final class ParamAdapter extends ViewHolderAdapter<Pair<String, String>> {

        /**
         * Sends the row index as EXTRA_POSITION, which the editor returns unchanged in its result.
         */
        private void openEditor(final int i, Pair<String, String> param, View view) {
            Intent intent = new Intent(this.context, HttpEditorQueryParameterActivity.class);
            intent.putExtra(HttpEditorQueryParameterActivity.EXTRA_POSITION, i);
            intent.putExtra(HttpEditorQueryParameterActivity.EXTRA_KEY, param.first);
            intent.putExtra(HttpEditorQueryParameterActivity.EXTRA_VALUE, param.second);
            HttpEditorURLView.this.launchForResult(intent, PARAM_EDITOR_EDIT_REQUEST_CODE);
        }

        private boolean showDeleteDialog(final int i, View view) {
            new ListenerClearingDialogBuilder(HttpEditorURLView.this.getContext())
                    .setMessage(R.string.header_delete)
                    .setPositiveButton(R.string.ok, (DialogInterface dialog, int which) -> ParamAdapter.this.onDeleteConfirmed(i, dialog, which))
                    .setNegativeButton(R.string.cancel, null)
                    .show();
            // Returning true consumes the long press, so it does not also count as a click.
            return true;
        }

        private void onDeleteConfirmed(int i, DialogInterface dialog, int which) {
            // i is the position captured when the row was bound, so the removal relies on the rows
            // having been rebound after any earlier change.
            HttpEditorURLView.this.adapter.removeAt(i);
            HttpEditorURLView.this.adapter.notifyDataSetChanged();
        }

        @Override
        protected final int getLayoutResId(int i) {
            return R.layout.item_param_header;
        }

        @Override
        protected final void bindView(View view, final Pair<String, String> item, final int i) {
            ((TextView) findCachedView(view, R.id.param_key)).setText(item.first);
            ((TextView) findCachedView(view, R.id.param_value)).setText(item.second);
            // Listeners are cleared while parameters are read-only. A change to paramsEditable
            // reaches existing rows only when they are rebound, for example through
            // updateParamList.
            view.setOnClickListener(HttpEditorURLView.this.paramsEditable ? (v) -> ParamAdapter.this.openEditor(i, item, v) : null);
            view.setOnLongClickListener(HttpEditorURLView.this.paramsEditable ? (v) -> ParamAdapter.this.showDeleteDialog(i, v) : null);
        }

        @Override
        public final void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            if (HttpEditorURLView.this.emptyView != null) {
                // Keeps the empty row in step with every data change, including deletions made
                // through the dialog.
                HttpEditorURLView.this.emptyView.setVisibility(this.isEmpty() ? View.VISIBLE : View.GONE);
            }
        }

        private ParamAdapter(Context context, List<Pair<String, String>> items) {
            super(context, items);
        }

    }

    /**
     * Each launched editor has its own code, so the host can tell a URL edit from a parameter add
     * or a parameter edit.
     */
    private static final int URL_EDITOR_REQUEST_CODE = 512;
    private static final int PARAM_EDITOR_ADD_REQUEST_CODE = 513;
    private static final int PARAM_EDITOR_EDIT_REQUEST_CODE = 514;

}
