package com.torrorio.httpcanary.base;

/**
 * The answer to a question put to the user.
 */
public final class Confirmation {

    private Confirmation() {
    }

    public interface Callback {
        void onConfirm();

        void onCancel();
    }
}
