/*
 * Plugs app-icon loading into Glide: a PackageKey model is first passed through unchanged as its
 * own data, then decoded into that package's launcher icon as a Drawable.
 */
package com.torrorio.httpcanary.utils.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public class AppIconModule extends AppGlideModule {
    @Override
    public final void registerComponents(Context context, Glide glide, Registry registry) {
        super.registerComponents(context, glide, registry);
        registry.append(PackageKey.class, PackageKey.class, new PackageKeyFactory());
        registry.append(PackageKey.class, Drawable.class, new PackageIconLoader(context));
    }
}
