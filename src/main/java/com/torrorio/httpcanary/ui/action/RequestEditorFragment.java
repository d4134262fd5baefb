package com.torrorio.httpcanary.ui.action;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.ui.editor.HttpEditorQueryParameterActivity;
import com.torrorio.httpcanary.widget.SimulateListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The request side of a rewrite rule: the URL it matches, what becomes of each query parameter,
 * the headers and the body.
 */
public final class RequestEditorFragment extends RewriteEditorFragment {
    final Info info = new Info();

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Uri uri = Uri.parse(record.getUrl());
        info.url = uri.buildUpon().clearQuery().fragment(null).build().toString();
        ((TextView) view.findViewById(R.id.rewrite_first_line)).setText(info.url);
        List<RewriteKeyValue> parameters = new ArrayList<>();
        for (String name : uri.getQueryParameterNames()) {
            parameters.add(new RewriteKeyValue(name, uri.getQueryParameter(name), RewriteKeyValue.TYPE_FOLLOW));
        }
        info.adapter = new QueryAdapter(requireActivity(), parameters);
        ((SimulateListView) view.findViewById(R.id.rewrite_query_list)).setAdapter(info.adapter);
        bind(view, record.getReqHeaders(), record.getReqFilePath(), record.getReqBodyOffset(), true);
    }

    @Override boolean validate() {
        return !TextUtils.isEmpty(info.url);
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        int position = data == null ? -1 : data.getIntExtra(HttpEditorQueryParameterActivity.EXTRA_POSITION, 0);
        if (requestCode == 0x302 && resultCode == Activity.RESULT_OK && position < info.adapter.getCount()) {
            info.adapter.removeAt(position);
            info.adapter.insert(new RewriteKeyValue(data.getStringExtra(HttpEditorQueryParameterActivity.EXTRA_KEY),
                    data.getStringExtra(HttpEditorQueryParameterActivity.EXTRA_VALUE), RewriteKeyValue.TYPE_CUSTOM), position);
            info.adapter.notifyDataSetChanged();
        }
    }

    /** The request line: the URL matched (without its query) and the query parameters. */
    static final class Info {
        private String url;
        private QueryAdapter adapter;

        String getUrl() {
            return url;
        }

        @SuppressWarnings("unchecked")
        List<RewriteKeyValue> getQueryParameters() {
            return adapter.getItems();
        }
    }

    private final class QueryAdapter extends TypedKeyValueAdapter {
        private QueryAdapter(Activity activity, List<RewriteKeyValue> parameters) {
            super(activity, parameters);
        }

        @Override protected String getTitle() {
            return appContext.getString(R.string.http_field_query);
        }

        @Override protected void editItem(RewriteKeyValue parameter, int position) {
            startActivityForResult(new Intent(appContext, HttpEditorQueryParameterActivity.class)
                    .putExtra(HttpEditorQueryParameterActivity.EXTRA_POSITION, position)
                    .putExtra(HttpEditorQueryParameterActivity.EXTRA_KEY, parameter.key)
                    .putExtra(HttpEditorQueryParameterActivity.EXTRA_VALUE, parameter.value), 0x302);
        }
    }
}
