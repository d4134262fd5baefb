package com.torrorio.httpcanary.ui.action;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.torrorio.httpcanary.R;

/**
 * The response side of a rewrite rule: the status line, the headers and the body.
 */
public final class ResponseEditorFragment extends RewriteEditorFragment {
    final Info info = new Info();

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.rewrite_first_line).setVisibility(View.GONE);
        view.findViewById(R.id.rewrite_query_list).setVisibility(View.GONE);
        info.original = record.getCode() + " " + (record.getMessage() == null ? "" : record.getMessage());
        info.statusLine = view.findViewById(R.id.rewrite_status_line);
        info.statusLine.setVisibility(View.VISIBLE);
        info.statusLine.setText(info.original);
        bind(view, record.getResHeaders(), record.getResFilePath(), record.getResBodyOffset(), false);
    }

    /** A changed status line must be a code of three digits, a space and a message. */
    @Override boolean validate() {
        String line = info.getStatusLine();
        if (line == null || line.matches("[1-9][0-9]{2} .+")) {
            return true;
        }
        info.statusLine.setError(getString(R.string.rewrite_status_line_error));
        return false;
    }

    /** The status line, as "code message". */
    static final class Info {
        private String original;
        private EditText statusLine;

        /** Null while it is unchanged. */
        String getStatusLine() {
            String line = statusLine.getText().toString();
            return line.equals(original) ? null : line;
        }
    }
}
