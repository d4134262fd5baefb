/*
 * Shows a dialog asking for a custom file name and passes the trimmed, non-empty text to an
 * InputListener. The positive button is created with a null listener. On first show it gets its
 * own click listener, so empty input leaves the dialog open. The dialog is dismissed only when
 * text is accepted, and that happens before the listener is called.
 */
package com.torrorio.httpcanary.ui.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.widget.ListenerClearingDialogBuilder;
import com.torrorio.httpcanary.widget.SingleInputLayout;

public final class InputDialog {
    public interface InputListener {
        void onInput(String input);
    }

    public static void showInputDialog(final Activity activity, final InputListener listener) {
        final String title = activity.getString(R.string.custom_file_name);
        final String positiveText = activity.getString(R.string.custom_file_name_hint);

        // Inflated against the content view for layout params but not attached; setView attaches
        // it to the dialog.
        final SingleInputLayout inputLayout = (SingleInputLayout) LayoutInflater.from(activity).inflate(R.layout.dialog_single_input, (ViewGroup) activity.findViewById(android.R.id.content), false);
        inputLayout.setErrorEnabled(false);

        final AlertDialog inputDialog = new ListenerClearingDialogBuilder(activity)
                .setTitle(title)
                .setView(inputLayout)
                .setPositiveButton(positiveText, null)
                .create();
        // The dialog's buttons exist only once it is shown, so the positive handler is installed
        // from this show listener.
        inputDialog.setOnShowListener(dialogInterface -> onDialogShown(inputDialog, inputLayout, listener, dialogInterface));
        inputDialog.show();
    }

    private static void onDialogShown(final AlertDialog inputDialog, final SingleInputLayout inputLayout, final InputListener listener, final DialogInterface dialogInterface) {
        // Own click handling keeps the dialog open while the input is empty.
        inputDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> onConfirm(inputLayout, inputDialog, listener, v));
        // Clearing the show listener keeps a later show from binding the click handler again.
        inputDialog.setOnShowListener(null);
    }

    private static void onConfirm(final SingleInputLayout inputLayout, final AlertDialog inputDialog, final InputListener listener, final View v) {
        // Trimming first means whitespace-only input is rejected. Example: "  log  " becomes "log"
        // and is accepted, while "   " becomes empty and the dialog stays open.
        final String text = inputLayout.getInput().trim();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        inputDialog.dismiss();
        listener.onInput(text);
    }
}
