package com.torrorio.httpcanary.report;

import com.torrorio.httpcanary.utils.Logger;

public final class ErrorReporter {

    private ErrorReporter() {
    }

    /** Records the message as an error in the app's log. */
    public static void report(String message) {
        Logger.error(new IllegalStateException(message));
    }
}
