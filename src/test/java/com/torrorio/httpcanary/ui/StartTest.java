package com.torrorio.httpcanary.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.config.AppConfig;
import com.torrorio.httpcanary.ui.foreplay.ForeplayActivity;
import com.torrorio.httpcanary.ui.others.EULAActivity;
import com.torrorio.ufc70.util.SettingsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static Intent splashThenNext() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        assertTrue(shadowOf(splash.get()).getNextStartedActivity() == null);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertTrue(splash.get().isFinishing());
        return shadowOf(splash.get()).getNextStartedActivity();
    }

    @Test
    public void firstLaunchShowsWelcomeThenEula() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TextView hints = splash.findViewById(R.id.hints);
        assertEquals(splash.getString(R.string.splash_hint_new_install), hints.getText().toString());
        Intent next = splashThenNext();
        assertEquals(EULAActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.getBooleanExtra("update", false));
    }

    @Test
    public void laterLaunchShowsAHint() {
        AppConfig.getPreferences().putBoolean("welcome", false).apply();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        String shown = ((TextView) splash.findViewById(R.id.hints)).getText().toString();
        assertTrue(Arrays.asList(splash.getResources().getStringArray(R.array.hints)).contains(shown));
    }

    @Test
    public void acceptingTheFirstEulaStoresFlagsAndOpensForeplay() {
        Intent eula = splashThenNext();
        EULAActivity activity = Robolectric.buildActivity(EULAActivity.class, eula).setup().get();
        Button accept = activity.findViewById(R.id.accept);
        assertFalse(accept.isEnabled());
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        assertTrue(accept.isEnabled());
        accept.performClick();

        SettingsStore sp = AppConfig.getPreferences();
        assertTrue(sp.getBoolean("eula_accepted", false));
        assertTrue(sp.getBoolean("eula_accepted_v1", false));
        assertFalse(sp.getBoolean("welcome", true));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ForeplayActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());

        ForeplayActivity foreplay = Robolectric.buildActivity(ForeplayActivity.class, next).setup().get();
        foreplay.findViewById(R.id.start).performClick();
        assertEquals(HomeActivity.class.getName(),
                shadowOf(foreplay).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void updatedEulaOpensHomeWithLaunch() {
        AppConfig.getPreferences().putBoolean("eula_accepted", true).putBoolean("welcome", false).apply();
        Intent eula = splashThenNext();
        assertEquals(EULAActivity.class.getName(), eula.getComponent().getClassName());
        assertTrue(eula.getBooleanExtra("update", false));

        EULAActivity activity = Robolectric.buildActivity(EULAActivity.class, eula).setup().get();
        assertEquals(activity.getString(R.string.accept_manditaroy_agreement), activity.getTitle().toString());
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        activity.findViewById(R.id.accept).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("launch", 0));
        assertTrue(AppConfig.getPreferences().getBoolean("eula_accepted_v1", false));
    }

    @Test
    public void acceptedEulasOpenHome() {
        AppConfig.getPreferences().putBoolean("eula_accepted", true).putBoolean("eula_accepted_v1", true).apply();
        Intent next = splashThenNext();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("launch", 0));
    }

    @Test
    public void homeShowsMenuAndServiceButton() {
        AppConfig.getPreferences().putBoolean("upgrade", true).putString("upgrade_version", "9.9.9")
                .putBoolean("settings_turbo_mode", true).apply();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        assertEquals("v1.0.0", ((TextView) home.findViewById(R.id.app_version_text)).getText().toString());
        assertEquals(home.getString(R.string.new_version_hint),
                ((TextView) home.findViewById(R.id.action_upgrade_hint)).getText().toString());
        assertTrue(((Switch) home.findViewById(R.id.toggle_speed_mode)).isChecked());
        ServiceButton button = home.findViewById(R.id.service_button);
        assertTrue(button.getDrawable() != null);
        // Capture is stopped: the button is ready to start it.
        assertTrue(button.isEnabled());
        controller.destroy();
    }
}
