/*
 * Grid action that re-sends a request described by a curl command. A click dismisses the dialog
 * and, on a new thread, parses the command into a CaptureRequest, checks connectivity and sends it
 * through EngineClient. The outcome is then posted as a message on the UI thread.
 */
package com.torrorio.httpcanary.ui.dialog.action;

import android.app.Activity;
import android.view.View;

import com.torrorio.ufc70.util.NetworkUtils;
import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.base.MessageUtils;
import com.torrorio.httpcanary.ext.CaptureRequest;
import com.torrorio.httpcanary.ext.CurlParser;
import com.torrorio.httpcanary.ext.EngineClient;
import com.torrorio.httpcanary.ext.ResourceException;
import com.torrorio.httpcanary.ext.SpecialApp;
import com.torrorio.httpcanary.utils.AsyncJobs;

public final class CurlSendAction extends MessageAction {
  private final String command;

  public CurlSendAction(Activity activity, String command) {
    super(activity, R.string.send);
    this.command = command;
  }

  @Override
  public final void onClick(View v) {
    super.onClick(v);
    AsyncJobs.newThread(() -> runCurl());
  }

  private void runCurl() {
    try {
      // The stored command holds only the arguments; "curl " is prefixed here before parsing.
      final CaptureRequest request = CurlParser.parse("curl " + command);
      // No network is turned into a ResourceException so the single catch reports it like any
      // other failure.
      if (!NetworkUtils.isNetworkAvailable(activity)) {
        throw new ResourceException("Fail to send request.");
      }
      EngineClient.getInstance().send(request, SpecialApp.URL);
      activity.runOnUiThread(() -> showSendSuccess());
    } catch (ResourceException e) {
      activity.runOnUiThread(() -> showSendFailed());
    }
  }

  private void showSendFailed() {
    MessageUtils.showMessage(getContentView(), R.string.resend_failed);
  }

  private void showSendSuccess() {
    MessageUtils.showMessage(getContentView(), R.string.resend_succeed);
  }
}
