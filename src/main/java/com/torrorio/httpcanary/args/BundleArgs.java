/*
 * Wraps an Android Bundle behind a builder that stores every value as a string; build() hands the
 * builder's Bundle to a new BundleArgs.
 */
package com.torrorio.httpcanary.args;

import android.content.Context;
import android.os.Bundle;

import com.torrorio.httpcanary.App;

public final class BundleArgs {
    Bundle bundle;

    private BundleArgs(Bundle bundle) {
        this.bundle = bundle;
    }

    public static final class Builder {
        Context context;

        private Bundle bundle;

        public Builder() {
            this(new Bundle());
        }
        /**
         * Adopts the given Bundle rather than copying it, so later putValue calls write into the
         * caller's Bundle too, including one taken from another BundleArgs.
         */
        public Builder(Bundle bundle) {
            this.bundle = bundle;
            this.context = App.getInstance();
        }
        public Builder(BundleArgs bundleArgs) {
            this(bundleArgs.bundle);
        }

        public final Builder putValue(String key, Object value) {
            // A null value is stored as the empty string and any other object as its toString(),
            // so the key always holds a String.
            bundle.putString(key, value != null ? value.toString() : "");
            return this;
        }

        public final BundleArgs build() {
            BundleArgs bundleArgs = new BundleArgs(bundle);
            return bundleArgs;
        }
    }
}
