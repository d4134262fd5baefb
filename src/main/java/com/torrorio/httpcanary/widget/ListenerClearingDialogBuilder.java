/*
 * Builds an AlertDialog whose click, cancel and dismiss listeners go through wrapper objects. Each
 * wrapper is recorded as a hook when its setter is called. show() builds and shows the dialog,
 * then has each hook register a window-attach listener on the dialog's decor view. When the window
 * detaches, that listener nulls the wrapped listener, and from then on the wrapper's callback does
 * nothing. Listener setters must therefore be called before show(). A dialog obtained another way,
 * without this show(), keeps its wrappers but gets no hooks.
 */
package com.torrorio.httpcanary.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewTreeObserver;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

// Wraps the dialog listeners so that their references are dropped once the dialog window is detached
public final class ListenerClearingDialogBuilder extends AlertDialog.Builder {
    /**
     * One hook per listener setter call, each applied to the dialog in show(); the list is never
     * cleared, so a second show() call hooks the same wrappers onto the new dialog as well.
     */
    private List<WindowAttachHook> listeners = new ArrayList<>(2);

    public ListenerClearingDialogBuilder(Context context) {
        super(context);
    }

    /**
     * Overridden only to return this subclass type, so chained calls can reach its other methods.
     */
    @Override
    public final ListenerClearingDialogBuilder setMessage(int messageId) {
        super.setMessage(messageId);
        return this;
    }

    @Override
    public final ListenerClearingDialogBuilder setMessage(CharSequence message) {
        super.setMessage(message);
        return this;
    }

    @Override
    public final ListenerClearingDialogBuilder setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
        return this;
    }

    /** Drops the listener hooks recorded so far, so show() applies none of them. */
    public final ListenerClearingDialogBuilder clearListeners() {
        listeners.clear();
        return this;
    }

    /**
     * Each call makes its own wrapper, and a null listener is allowed because onClick checks for
     * null.
     */
    @Override
    public final ListenerClearingDialogBuilder setPositiveButton(int id, DialogInterface.OnClickListener onclicklistener) {
        ClickListenerWrapper wrapper = new ClickListenerWrapper(onclicklistener);
        listeners.add(wrapper);
        super.setPositiveButton(id, wrapper);
        return this;
    }

    /**
     * Returns AlertDialog.Builder's declared type, so a call chained after this one no longer sees
     * this subclass's return types.
     */
    @Override
    public final AlertDialog.Builder setOnCancelListener(DialogInterface.OnCancelListener oncancellistener) {
        CancelListenerWrapper wrapper = new CancelListenerWrapper(oncancellistener);
        listeners.add(wrapper);
        return super.setOnCancelListener(wrapper);
    }

    @Override
    public final AlertDialog.Builder setOnDismissListener(DialogInterface.OnDismissListener ondismisslistener) {
        DismissListenerWrapper wrapper = new DismissListenerWrapper(ondismisslistener);
        listeners.add(wrapper);
        return super.setOnDismissListener(wrapper);
    }

    @Override
    public final ListenerClearingDialogBuilder setNegativeButton(int id, DialogInterface.OnClickListener onclicklistener) {
        ClickListenerWrapper wrapper = new ClickListenerWrapper(onclicklistener);
        listeners.add(wrapper);
        super.setNegativeButton(id, wrapper);
        return this;
    }

    @Override
    public final AlertDialog show() {
        // Hooks need the built dialog's window, so they can only be applied after super.show()
        // returns.
        AlertDialog dialog = super.show();
        // Hooks run in the order their setters were called, and each one adds its own detach
        // listener to the dialog.
        for (WindowAttachHook hook : listeners) {
            hook.applyTo(dialog);
        }
        return dialog;
    }

    /**
     * Lets show() attach the detach-clearing step to a built dialog without knowing which listener
     * type a wrapper holds.
     */
    private interface WindowAttachHook {
        void applyTo(Dialog dialog);
    }

    /**
     * Passes clicks through to the wrapped listener until the dialog window detaches. The positive
     * and negative buttons each get a separate instance.
     */
    private static final class ClickListenerWrapper implements DialogInterface.OnClickListener, WindowAttachHook {
        private DialogInterface.OnClickListener listener;

        private ClickListenerWrapper(DialogInterface.OnClickListener listener) {
            this.listener = listener;
        }

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            if (listener != null) {
                listener.onClick(dialog, which);
            }
        }

        @Override
        public final void applyTo(Dialog dialog) {
            Window window = dialog.getWindow();
            // A dialog without a window gets no detach listener, so the wrapper keeps its
            // listener.
            if (window == null) {
                return;
            }
            window.getDecorView().getViewTreeObserver().addOnWindowAttachListener(new ViewTreeObserver.OnWindowAttachListener() {
                @Override
                public final void onWindowAttached() {
                }

                @Override
                public final void onWindowDetached() {
                    // Nothing sets the listener again, so if the same dialog is shown again,
                    // clicks on it reach no one.
                    listener = null;
                }
            });
        }
    }

    /**
     * Behaves like the click wrapper, but for cancel events: they are passed on until the window
     * detaches and dropped after that.
     */
    private static final class CancelListenerWrapper implements DialogInterface.OnCancelListener, WindowAttachHook {
        private DialogInterface.OnCancelListener listener;

        private CancelListenerWrapper(DialogInterface.OnCancelListener listener) {
            this.listener = listener;
        }

        @Override
        public final void onCancel(DialogInterface dialog) {
            if (listener != null) {
                listener.onCancel(dialog);
            }
        }

        @Override
        public final void applyTo(Dialog dialog) {
            Window window = dialog.getWindow();
            if (window == null) {
                return;
            }
            window.getDecorView().getViewTreeObserver().addOnWindowAttachListener(new ViewTreeObserver.OnWindowAttachListener() {
                @Override
                public final void onWindowAttached() {
                }

                @Override
                public final void onWindowDetached() {
                    listener = null;
                }
            });
        }
    }

    /**
     * Same as the cancel wrapper, but for dismiss events.
     */
    private static final class DismissListenerWrapper implements DialogInterface.OnDismissListener, WindowAttachHook {
        private DialogInterface.OnDismissListener listener;

        private DismissListenerWrapper(DialogInterface.OnDismissListener listener) {
            this.listener = listener;
        }

        @Override
        public final void onDismiss(DialogInterface dialog) {
            if (listener != null) {
                listener.onDismiss(dialog);
            }
        }

        @Override
        public final void applyTo(Dialog dialog) {
            Window window = dialog.getWindow();
            if (window == null) {
                return;
            }
            window.getDecorView().getViewTreeObserver().addOnWindowAttachListener(new ViewTreeObserver.OnWindowAttachListener() {
                @Override
                public final void onWindowAttached() {
                }

                @Override
                public final void onWindowDetached() {
                    listener = null;
                }
            });
        }
    }
}
