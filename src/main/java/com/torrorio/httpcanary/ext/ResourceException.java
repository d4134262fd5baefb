/*
 * Exception whose message is either a plain string or an Android string resource, optionally
 * formatted with arguments and resolved through the app instance at construction.
 */
package com.torrorio.httpcanary.ext;

import com.torrorio.httpcanary.App;

public final class ResourceException extends Exception {

    public ResourceException(int msgRes) {
        super(App.getInstance().getString(msgRes));
    }

    public ResourceException(int msgRes, Object... params) {
        super(App.getInstance().getString(msgRes, params));
    }

    public ResourceException(String msg) {
        super(msg);
    }
}
