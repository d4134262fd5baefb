/*
 * Routes the splash screen to the EULA screen until both "eula_accepted" and "eula_accepted_v1"
 * are set, passing "update" when only the first is set; otherwise it opens the home screen with
 * "launch" set to 1.
 */
package com.torrorio.httpcanary.ui;

import android.content.Intent;

import com.torrorio.ufc70.util.ActivityUtils;
import com.torrorio.httpcanary.ui.others.EULAActivity;

public final class SplashActivity extends BaseSplashActivity {
    @Override
    protected final void navigateNext() {
        if (ActivityUtils.isFinishing(this)) {
            return;
        }

        Intent intent;
        if (!sp.getBoolean("eula_accepted", false)) {
            intent = new Intent(getApplicationContext(), EULAActivity.class);
        } else if (!sp.getBoolean("eula_accepted_v1", false)) {
            intent = new Intent(getApplicationContext(), EULAActivity.class).putExtra("update", true);
        } else {
            intent = new Intent(getApplicationContext(), HomeActivity.class).putExtra("launch", 1);
        }

        startActivity(intent);
        finish();
    }
}
