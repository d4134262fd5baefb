/*
 * Request manager that hands out AppIconRequestBuilder for every requested resource type and
 * stores its default options as AppIconOptions.
 */
package com.torrorio.httpcanary.utils.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

public final class AppIconRequestManager extends RequestManager {
    public AppIconRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public final <ResourceType> RequestBuilder<ResourceType> as(Class<ResourceType> resourceClass) {
        // Glide's typed helpers such as asDrawable go through as, so they yield this builder too.
        return new AppIconRequestBuilder<>(glide, this, resourceClass, context);
    }

    @Override
    protected final void setRequestOptions(RequestOptions options) {
        if (options instanceof AppIconOptions) {
            super.setRequestOptions(options);
        } else {
            // Copies foreign options onto a fresh AppIconOptions so the stored defaults always
            // have that type.
            super.setRequestOptions(new AppIconOptions().applyOptions(options));
        }
    }
}
