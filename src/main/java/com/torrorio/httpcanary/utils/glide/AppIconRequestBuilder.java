/*
 * Glide request builder whose fluent option and load methods each call the superclass and cast the
 * result back to this builder type. Instances come from AppIconRequestManager.as, and the
 * options-taking apply shares its cast with a private helper.
 */
package com.torrorio.httpcanary.utils.glide;

import android.content.Context;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

public final class AppIconRequestBuilder<TranscodeType> extends RequestBuilder implements Cloneable {
    /**
     * Package-private, so builders are created through the request manager rather than directly;
     * transcodeClass fixes the resource type the finished request yields.
     */
    AppIconRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * The options-taking override goes through here.
     */
    private AppIconRequestBuilder<TranscodeType> applyOptions(BaseRequestOptions<?> options) {
        // The cast holds because the superclass returns either this builder or a copy made through
        // clone, which keeps the runtime class.
        return (AppIconRequestBuilder<TranscodeType>) super.apply(options);
    }

    @Override
    public final AppIconRequestBuilder clone() {
        // Object-level cloning keeps the runtime class, so the copy is still an
        // AppIconRequestBuilder and this cast cannot fail.
        return (AppIconRequestBuilder) super.clone();
    }

    @Override
    public final BaseRequestOptions sizeMultiplier(float sizeMultiplier) {
        // Like each option override below, this only narrows the returned object while the
        // superclass stores the setting; the declared return type stays the wider superclass one,
        // so a caller needs its own cast to keep chaining on this class.
        return (AppIconRequestBuilder<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public final BaseRequestOptions override(int width, int height) {
        return (AppIconRequestBuilder<TranscodeType>) super.override(width, height);
    }

    @Override
    public final BaseRequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        return (AppIconRequestBuilder<TranscodeType>) super.diskCacheStrategy(strategy);
    }

    @Override
    public final BaseRequestOptions downsample(DownsampleStrategy downsampleStrategy) {
        return (AppIconRequestBuilder<TranscodeType>) super.downsample(downsampleStrategy);
    }

    @Override
    public final BaseRequestOptions signature(Key option) {
        return (AppIconRequestBuilder<TranscodeType>) super.signature(option);
    }

    @Override
    public final BaseRequestOptions set(Option option, Object value) {
        return (AppIconRequestBuilder<TranscodeType>) super.set(option, value);
    }

    @Override
    public final BaseRequestOptions transform(Transformation transformation) {
        return (AppIconRequestBuilder<TranscodeType>) super.transform(transformation);
    }

    @Override
    public final BaseRequestOptions priority(Priority priority) {
        return (AppIconRequestBuilder<TranscodeType>) super.priority(priority);
    }

    @Override
    public final BaseRequestOptions decode(Class resourceClass) {
        return (AppIconRequestBuilder<TranscodeType>) super.decode(resourceClass);
    }

    @Override
    public final BaseRequestOptions skipMemoryCache(boolean isCacheable) {
        return (AppIconRequestBuilder<TranscodeType>) super.skipMemoryCache(isCacheable);
    }

    @Override
    public final RequestBuilder load(Uri uri) {
        // Any model, a PackageKey included, enters through a load method; Glide picks the
        // registered loader by the model's class, so a PackageKey reaches the loader and decoder
        // set up in AppIconModule.
        return (AppIconRequestBuilder) super.load(uri);
    }

    @Override
    public final RequestBuilder apply(BaseRequestOptions options) {
        // Delegates to the shared helper.
        return applyOptions(options);
    }

    @Override
    public final RequestBuilder listener(RequestListener listener) {
        // Replaces any earlier listeners, whereas addListener below adds to them.
        return (AppIconRequestBuilder) super.listener(listener);
    }

    @Override
    public final RequestBuilder load(Integer resourceId) {
        return (AppIconRequestBuilder) super.load(resourceId);
    }

    @Override
    public final RequestBuilder load(Object model) {
        return (AppIconRequestBuilder) super.load(model);
    }

    @Override
    public final BaseRequestOptions onlyRetrieveFromCache(boolean isAutoCloneEnabled) {
        return (AppIconRequestBuilder<TranscodeType>) super.onlyRetrieveFromCache(isAutoCloneEnabled);
    }

    @Override
    public final RequestBuilder addListener(RequestListener listener) {
        return (AppIconRequestBuilder) super.addListener(listener);
    }

    @Override
    public final BaseRequestOptions optionalCenterCrop() {
        // The optional variants apply their transformation only where the resource type supports
        // it instead of failing.
        return (AppIconRequestBuilder<TranscodeType>) super.optionalCenterCrop();
    }

    @Override
    public final BaseRequestOptions optionalFitCenter() {
        return (AppIconRequestBuilder<TranscodeType>) super.optionalFitCenter();
    }

    @Override
    public final BaseRequestOptions optionalCenterInside() {
        return (AppIconRequestBuilder<TranscodeType>) super.optionalCenterInside();
    }
}
