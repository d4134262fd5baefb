package com.torrorio.httpcanary.ui.dialog.action.menu;

import android.app.Activity;
import android.view.View;

import com.torrorio.httpcanary.ui.dialog.action.DismissClickHandler;

/**
 * The empty cell that fills the last row of a two-column action grid: it shows nothing and takes
 * no clicks.
 */
public final class PlaceholderAction extends DismissClickHandler {

    public PlaceholderAction(Activity activity) {
        super(new View(activity));
        disable();
    }
}
