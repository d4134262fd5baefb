package com.torrorio.httpcanary.base;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;

/**
 * Short messages: at the bottom of the screen that holds the view, or as a toast where only a
 * context is at hand.
 */
public final class MessageUtils {

    private MessageUtils() {
    }

    public static void showMessage(View view, int resId) {
        showMessage(view, view.getContext().getString(resId));
    }

    public static void showMessage(View view, CharSequence text) {
        Snackbar.make(view, text, Snackbar.LENGTH_SHORT).show();
    }

    public static void showMessage(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
