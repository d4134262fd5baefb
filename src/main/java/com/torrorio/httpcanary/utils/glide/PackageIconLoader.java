/*
 * Glide decoder that turns a PackageKey into the installed package's launcher icon: it looks up
 * the package info with no extra flags, loads the application icon and wraps it in a
 * SimpleResource.
 */
package com.torrorio.httpcanary.utils.glide;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.SimpleResource;

import java.io.IOException;

final class PackageIconLoader implements ResourceDecoder {
    private PackageManager packageManager;

    PackageIconLoader(Context context) {
        packageManager = context.getPackageManager();
    }

    private Resource<Drawable> loadIcon(PackageKey packageKey) throws IOException {
        PackageInfo info;
        try {
            info = packageManager.getPackageInfo(
                    packageKey.packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package becomes an IOException, which Glide reports as a failed load.
            throw new IOException(e);
        }
        return new SimpleResource<>(info.applicationInfo.loadIcon(packageManager));
    }

    @Override
    public final Resource<Drawable> decode(Object key, int width, int height, Options options) throws IOException {
        // Width and height are ignored, so the icon keeps its own size; the cast relies on this
        // decoder being registered only for PackageKey data.
        return loadIcon((PackageKey) key);
    }

    @Override
    public final boolean handles(Object key, Options options) {
        return true;
    }
}
