package com.torrorio.httpcanary.ui.action;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.db.HttpCaptureRecord;

import java.io.File;

/**
 * One side, request or response, of a rewrite rule made from a record: its first line, its
 * headers and its body. The editors start their screens from here, so results are passed on.
 */
abstract class RewriteEditorFragment extends Fragment {
    Context context;
    HttpCaptureRecord record;
    RewritePluginEditorHeaderView headersEditor;
    RewritePluginEditorBodyView bodyEditor;

    /** The create screen's extras, "record" among them. */
    final void setArgs(Bundle args) {
        setArguments(args);
    }

    @Override public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        record = requireArguments().getParcelable(RewritePluginCreateActivity.EXTRA_RECORD);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_rewrite_editor, container, false);
    }

    /** Shows the record's side: its headers, and its body file from the offset where it starts. */
    final void bind(View view, java.util.List<HttpCaptureRecord.Entry> headers, String bodyPath, int bodyOffset, boolean request) {
        headersEditor = view.findViewById(R.id.rewrite_headers);
        headersEditor.setData(this, headers);
        bodyEditor = view.findViewById(R.id.rewrite_body);
        bodyEditor.contentInfo = headersEditor.getContentInfo();
        bodyEditor.bind(this, bodyPath, bodyOffset, request);
        // A new body sets Content-Length to its size; none lets it follow the original.
        bodyEditor.setOnBodyUpdateListener(path -> headersEditor.setContentLength(path == null ? -1 : new File(path).length()));
    }

    abstract boolean validate();

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        headersEditor.onActivityResult(requestCode, resultCode, data);
        bodyEditor.onActivityResult(requestCode, resultCode, data);
    }
}
