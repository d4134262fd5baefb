/*
 * Builds the action menu for one name/value pair of a captured message. Three entries use the
 * name, the value, or both joined by the content string. Two open the free-copy and text-decrypt
 * screens with the value. Two more appear only for values that look like a numeric timestamp or an
 * http(s) URL, and the timestamp action shows the formatted time in a dialog that can copy it.
 */
package com.torrorio.httpcanary.ui.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.base.MessageUtils;
import com.torrorio.httpcanary.ui.dialog.action.CheckFileAction;
import com.torrorio.httpcanary.ui.dialog.action.CurlSendAction;
import com.torrorio.httpcanary.ui.dialog.action.DismissClickHandler;
import com.torrorio.httpcanary.ui.dialog.action.MessageAction;
import com.torrorio.httpcanary.ui.others.FreeCopyActivity;
import com.torrorio.httpcanary.ui.tools.TextDecryptActivity;
import com.torrorio.httpcanary.utils.ClipboardUtils;
import com.torrorio.httpcanary.widget.ListenerClearingDialogBuilder;
import com.torrorio.ufc70.util.DateFormatter;
import com.torrorio.ufc70.util.RegexUtils;

import java.util.ArrayList;
import java.util.List;

public final class MessageMenu {

    public final ActionMenu menu;

    public MessageMenu(Activity activity, String title, String value, String content) {
        menu = new ActionMenu(activity) {
            @Override
            public final List<DismissClickHandler> createItems(Activity context) {
                List<DismissClickHandler> items = new ArrayList<>();
                items.add(new CheckFileAction(context, R.string.action_copy_name, title));
                items.add(new CheckFileAction(context, R.string.action_copy_value, value));
                // The content string sits between name and value, so title "Host", content ": "
                // and value "a.com" give "Host: a.com".
                items.add(new CheckFileAction(context, R.string.action_copy_name_value, title + content + value));
                items.add(new MessageAction(context, R.string.action_free_copy) {
                    @Override
                    public final void onClick(final View view) {
                        super.onClick(view);
                        // Both screens receive the value under the "text" extra, never the name.
                        Intent intent = new Intent(context, FreeCopyActivity.class);
                        intent.putExtra("text", value);
                        context.startActivity(intent);
                    }
                });
                items.add(new MessageAction(context, R.string.action_text_decrypt) {
                    @Override
                    public final void onClick(final View view) {
                        super.onClick(view);
                        Intent intent = new Intent(context, TextDecryptActivity.class);
                        intent.putExtra("text", value);
                        context.startActivity(intent);
                    }
                });
                // Digit strings of this length are treated as timestamps.
                if (value != null && value.length() > 10 && value.length() < 15 && RegexUtils.matches(value, "[0-9]*")) {
                    // The length bounds admit 11 to 14 characters, so a 13-digit value such as
                    // 1700000000000 qualifies while a 10-digit one does not.
                    items.add(new TimestampItem(context, value));
                }
                if (value != null && value.length() > 10 && RegexUtils.matches(value, "^(http|https)://.*")) {
                    items.add(new CurlSendAction(context, value));
                }
                return items;
            }
        };
    }

    /**
     * Formats the stored digit string with DateFormatter and shows it in a dialog whose copy
     * button puts the formatted text, not the raw digits, on the clipboard.
     */
    private static final class TimestampItem extends MessageAction {

        private final String timestamp;

        private TimestampItem(Activity activity, String timestamp) {
            super(activity, R.string.action_timestamp);
            this.timestamp = timestamp;
        }

        /**
         * The dialog and button index are ignored; the copy result decides between the success and
         * failure messages.
         */
        private void onDialogButton(String ts, DialogInterface dialog, int which) {
            boolean success = ClipboardUtils.copy(ts);
            MessageUtils.showMessage(getContentView(), success ? R.string.copy_success : R.string.copy_fail);
        }

        @Override
        public final void onClick(View view) {
            super.onClick(view);
            // The pattern yields date and time joined by a T, followed by a numeric zone offset.
            String ts = DateFormatter.format("yyyy-MM-dd'T'HH:mm:ssZ", Long.parseLong(timestamp));
            // The negative button has no listener, so it only closes the dialog.
            new ListenerClearingDialogBuilder(activity).setTitle(R.string.timestamp).setMessage(ts)
                    .setPositiveButton(R.string.dialog_btn_copy, (dialog, which) -> onDialogButton(ts, dialog, which))
                    .setNegativeButton(R.string.dialog_btn_close, null).show();
        }
    }

}
