/*
 * Grid action labelled with the share string that, on click, dismisses its dialog and sends the
 * stored text as text/plain through ACTION_SEND, started directly without a chooser.
 */
package com.torrorio.httpcanary.ui.dialog.action;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.base.MessageUtils;

public final class ShareTextAction extends MessageAction {
    private final String text;

    public ShareTextAction(final Activity activity, final String text) {
        super(activity, R.string.share);
        this.text = text;
    }

    @Override
    public final void onClick(View v) {
        super.onClick(v);
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // Without a receiving app, a message is shown instead of letting startActivity throw
        // ActivityNotFoundException.
        if (activity.getPackageManager().resolveActivity(intent, 0) != null) {
            activity.startActivity(intent);
        } else {
            MessageUtils.showMessage(getContentView(), R.string.no_share_app);
        }
    }
}
