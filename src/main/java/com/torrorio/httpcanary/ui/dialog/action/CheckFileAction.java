/*
 * Grid action that, on click, dismisses its dialog through the base handler, copies the stored
 * path to the clipboard and reports success or failure.
 */
package com.torrorio.httpcanary.ui.dialog.action;

import android.app.Activity;
import android.view.View;

import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.base.MessageUtils;
import com.torrorio.httpcanary.utils.ClipboardUtils;

public final class CheckFileAction extends MessageAction {
  private final String path;

  public CheckFileAction(Activity activity, int resId, String path) {
    super(activity, resId);
    this.path = path;
  }

  @Override
  public final void onClick(View v) {
    // Messages are anchored on the activity's content view because the dialog is dismissed first.
    super.onClick(v);
    if (ClipboardUtils.copy(path)) {
      MessageUtils.showMessage(getContentView(), R.string.copy_success);
    } else {
      MessageUtils.showMessage(getContentView(), R.string.copy_fail);
    }
  }
}
