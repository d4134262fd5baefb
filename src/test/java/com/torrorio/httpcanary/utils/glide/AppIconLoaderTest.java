package com.torrorio.httpcanary.utils.glide;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AppIconLoaderTest {

    @After
    public void tearDown() {
        Glide.tearDown();
    }

    /** Loads as the app's lists do, waiting off the main thread as Glide requires. */
    private static Drawable load(Context context, String packageName) throws Exception {
        Future<Drawable> icon = Glide.with(context).asDrawable().load(new PackageKey(packageName)).submit();
        return Executors.newSingleThreadExecutor().submit(() -> icon.get(10, TimeUnit.SECONDS)).get();
    }

    @Test
    public void glideLoadsTheIconOfAnInstalledPackageOnly() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = "org.example.target";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        ShadowPackageManager packages = shadowOf(context.getPackageManager());
        packages.installPackage(info);
        Drawable icon = new ColorDrawable(Color.RED);
        packages.setUnbadgedApplicationIcon(info.packageName, icon);

        assertSame(icon, load(context, info.packageName));
        assertThrows(ExecutionException.class, () -> load(context, "org.example.missing"));
    }
}
