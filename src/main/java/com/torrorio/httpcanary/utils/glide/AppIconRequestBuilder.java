package com.torrorio.httpcanary.utils.glide;

import android.content.Context;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.load.ufc76;
import com.bumptech.glide.load.ufc7c;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

/**
 * Every override calls the base method and casts the result back, so calls chained on this builder
 * keep the AppIconRequestBuilder type. The casts depend on the base returning this builder or a
 * copy of it. Any other type would throw ClassCastException.
 */
public final class AppIconRequestBuilder<TranscodeType> extends RequestBuilder implements Cloneable {
    /**
     * Package-private: AppIconRequestManager.as creates the instances.
     */
    AppIconRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * Both options-taking overrides go through here, so they return the same thing for the same
     * input.
     */
    private AppIconRequestBuilder<TranscodeType> applyOptions(BaseRequestOptions<?> options) {
        return (AppIconRequestBuilder<TranscodeType>) super.ﱰ(options);
    }

    @Override
    public final Object clone() {
        // Comes back as the raw AppIconRequestBuilder, so the caller must cast it back to a typed
        // builder.
        return (AppIconRequestBuilder) super.ﱰ();
    }

    @Override
    public final BaseRequestOptions ﱰ(float sizeMultiplier) {
        return (AppIconRequestBuilder<TranscodeType>) super.ﱰ(sizeMultiplier);
    }

    @Override
    public final BaseRequestOptions ﱰ(int width, int height) {
        return (AppIconRequestBuilder<TranscodeType>) super.ﱰ(width, height);
    }

    @Override
    public final BaseRequestOptions ﱰ(DiskCacheStrategy strategy) {
        return (AppIconRequestBuilder<TranscodeType>) super.ﱰ(strategy);
    }

    @Override
    public final BaseRequestOptions ﱰ(DownsampleStrategy downsampleStrategy) {
        return (AppIconRequestBuilder<TranscodeType>) super.ﱰ(downsampleStrategy);
    }

    @Override
    public final BaseRequestOptions ﱰ(ufc76 option) {
        return (AppIconRequestBuilder<TranscodeType>) super.ﱰ(option);
    }

    @Override
    public final BaseRequestOptions ﱰ(Option option, Object value) {
        return (AppIconRequestBuilder<TranscodeType>) super.ﱰ(option, value);
    }

    @Override
    public final BaseRequestOptions ﱰ(ufc7c transformation) {
        return (AppIconRequestBuilder<TranscodeType>) super.ﱰ(transformation);
    }

    @Override
    public final BaseRequestOptions ﱰ(Priority priority) {
        return (AppIconRequestBuilder<TranscodeType>) super.ﱰ(priority);
    }

    @Override
    public final BaseRequestOptions ﱰ(Class<?> resourceClass) {
        return (AppIconRequestBuilder<TranscodeType>) super.ﱰ(resourceClass);
    }

    @Override
    public final BaseRequestOptions ﱰ(boolean isCacheable) {
        return (AppIconRequestBuilder<TranscodeType>) super.ﱰ(isCacheable);
    }

    @Override
    public final RequestBuilder ﱰ() {
        return (AppIconRequestBuilder) super.ﱰ();
    }

    @Override
    public final RequestBuilder ﱰ(Uri uri) {
        return (AppIconRequestBuilder) super.ﱰ(uri);
    }

    @Override
    public final RequestBuilder ﱰ(BaseRequestOptions options) {
        // Delegates to the shared helper. The ﱱ(BaseRequestOptions) override below does the same.
        return applyOptions(options);
    }

    @Override
    public final RequestBuilder ﱰ(RequestListener listener) {
        return (AppIconRequestBuilder) super.ﱰ(listener);
    }

    @Override
    public final RequestBuilder ﱰ(Integer resourceId) {
        return (AppIconRequestBuilder) super.ﱰ(resourceId);
    }

    @Override
    public final RequestBuilder ﱰ(Object model) {
        return (AppIconRequestBuilder) super.ﱰ(model);
    }

    @Override
    public final BaseRequestOptions ﱱ() {
        // Makes the same base call as clone(), but declares a BaseRequestOptions return type.
        return (AppIconRequestBuilder) super.ﱰ();
    }

    @Override
    public final BaseRequestOptions ﱱ(BaseRequestOptions options) {
        return applyOptions(options);
    }

    @Override
    public final BaseRequestOptions ﱱ(boolean isAutoCloneEnabled) {
        return (AppIconRequestBuilder<TranscodeType>) super.ﱱ(isAutoCloneEnabled);
    }

    @Override
    public final RequestBuilder ﱱ(RequestListener listener) {
        return (AppIconRequestBuilder) super.ﱱ(listener);
    }

    @Override
    public final BaseRequestOptions ﱲ() {
        return (AppIconRequestBuilder<TranscodeType>) super.ﱲ();
    }

    @Override
    public final BaseRequestOptions ﱳ() {
        return (AppIconRequestBuilder<TranscodeType>) super.ﱳ();
    }

    @Override
    public final BaseRequestOptions ﱴ() {
        return (AppIconRequestBuilder<TranscodeType>) super.ﱴ();
    }
}
