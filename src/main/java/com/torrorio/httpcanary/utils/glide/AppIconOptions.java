/*
 * Request-options subclass whose clone and apply return this same subclass, so options chained on
 * it keep the type; apply routes through applyOptions, which casts the superclass result back.
 */
package com.torrorio.httpcanary.utils.glide;

import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

public final class AppIconOptions extends RequestOptions implements Cloneable {
    @Override
    public final AppIconOptions clone() {
        return (AppIconOptions) super.clone();
    }

    public final AppIconOptions applyOptions(BaseRequestOptions<?> options) {
        return (AppIconOptions) super.apply(options);
    }

    @Override
    public final AppIconOptions apply(BaseRequestOptions options) {
        return applyOptions(options);
    }
}
