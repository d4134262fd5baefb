/*
 * Shows a splash screen with a hint line, then calls the subclass's navigateNext once after a 500
 * ms delay. While the "welcome" preference is unset or true, a fixed new-install hint is shown;
 * otherwise a random entry from the hints array is shown. If the activity stops before the delayed
 * step runs, the pending callback is dropped and the activity finishes instead of navigating.
 */
package com.torrorio.httpcanary.ui;

import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.torrorio.ufc70.util.SettingsStore;
import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.config.AppConfig;
import com.torrorio.httpcanary.jni.Bridge;

import java.util.Random;

public abstract class BaseSplashActivity extends AppCompatActivity {
    SettingsStore sp;

    private Handler handler;
    private boolean finished;
    private boolean destroyed;

    /**
     * Returns without navigating once onStop or onDestroy has set destroyed, so a torn-down
     * activity never starts the next screen.
     */
    private void proceedOnce() {
        if (destroyed) {
            return;
        }

        finished = true;
        navigateNext();

        Bridge.c();
    }

    protected abstract void navigateNext();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        this.sp = AppConfig.getPreferences();
        boolean welcome = sp.getBoolean("welcome", true);
        TextView messageView = findViewById(R.id.hints);
        if (welcome) {
            messageView.setText(R.string.splash_hint_new_install);
        } else {
            String[] hints = getResources().getStringArray(R.array.hints);
            messageView.setText(hints[new Random().nextInt(hints.length)]);
        }
        handler = new Handler();
        handler.postDelayed(this::proceedOnce, 500);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // finished still false means the delayed step has not run; removing all callbacks cancels
        // that pending post.
        if (!finished) {
            destroyed = true;
            handler.removeCallbacksAndMessages(null);
            finish();
        }
    }
}
