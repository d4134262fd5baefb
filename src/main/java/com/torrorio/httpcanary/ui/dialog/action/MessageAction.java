package com.torrorio.httpcanary.ui.dialog.action;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torrorio.httpcanary.R;

/**
 * All in one class to support:
 * 1) A clickable view;
 * 2) Dismiss the dialog when the view is clicked;
 * 3) Disable the view.
 */
public class MessageAction extends DismissClickHandler {
  protected final Activity activity;

  /**
   * resId is a string resource, shown as the action's label in the grid.
   */
  protected MessageAction(Activity activity, int resId) {
    super(createView(activity, resId));
    this.activity = activity;
  }

  private static TextView createView(Activity activity, int resId) {
    // The content frame only supplies layout params. The view stays unattached so a grid row can
    // add it.
    final TextView action = (TextView) LayoutInflater.from(activity).inflate(R.layout.action_grid_action, (ViewGroup) activity.findViewById(android.R.id.content), false);
    action.setText(resId);
    return action;
  }

  /**
   * Anchor for messages shown after the dialog has closed.
   */
  protected final View getContentView() {
    return activity.findViewById(android.R.id.content);
  }
}
