package com.torrorio.httpcanary.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.ListView;

import com.torrorio.httpcanary.App;
import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.Wait;
import com.torrorio.httpcanary.capture.Capture;
import com.torrorio.httpcanary.config.AppConfig;
import com.torrorio.httpcanary.ui.HomeActivity;
import com.torrorio.httpcanary.ui.content.Screens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

/** The target app picker, opened from the empty home list's target icon. */
@RunWith(RobolectricTestRunner.class)
public class TargetAppTest {

    @After
    public void tearDown() {
        Capture.getInstance().targetApps.clear();
    }

    private static void install(String packageName, String... permissions) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.requestedPermissions = permissions;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.name = packageName;
        shadowOf(App.getInstance().getPackageManager()).installPackage(info);
    }

    /** Opens the picker from the home screen's target icon; waits for its list of this many apps. */
    private static ShadowActivity.IntentForResult openPicker(Activity home, int apps, AddTargetAppActivity[] picker)
            throws InterruptedException {
        home.findViewById(R.id.capture_empty_icon).performClick();
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        picker[0] = Robolectric.buildActivity(AddTargetAppActivity.class, started.intent).setup().get();
        ListView list = picker[0].findViewById(R.id.list_view);
        Wait.until(() -> list.getAdapter().getCount() == apps);
        return started;
    }

    @Test
    public void pickedAppBecomesTheTargetAndIsNotOfferedAgain() throws Exception {
        install("com.example.browser", Manifest.permission.INTERNET);
        install("com.example.mail", Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.INTERNET);
        install("com.example.offline", Manifest.permission.CAMERA);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        AddTargetAppActivity[] picker = new AddTargetAppActivity[1];

        ShadowActivity.IntentForResult started = openPicker(home.get(), 2, picker);
        ListView list = picker[0].findViewById(R.id.list_view);
        shadowOf(list).performItemClick(Screens.row(list, "com.example.mail"));
        assertTrue(picker[0].isFinishing());
        shadowOf(home.get()).receiveResult(started.intent, shadowOf(picker[0]).getResultCode(), shadowOf(picker[0]).getResultIntent());
        assertEquals(List.of("com.example.mail"), Capture.getInstance().targetApps);
        assertEquals("[\"com.example.mail\"]", AppConfig.getPreferences().getString("settings_app_white_list_recently"));

        openPicker(home.get(), 1, picker);
        ListView again = picker[0].findViewById(R.id.list_view);
        assertEquals(0, Screens.row(again, "com.example.browser"));
        home.destroy();
    }
}
