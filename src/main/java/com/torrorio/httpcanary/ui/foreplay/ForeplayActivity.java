package com.torrorio.httpcanary.ui.foreplay;

import android.content.Intent;
import android.os.Bundle;

import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.ui.HomeActivity;
import com.torrorio.ufc70.ui.BaseActivity;

/**
 * Shown once, after the first EULA acceptance: a short welcome that leads on to the home screen.
 */
public class ForeplayActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_foreplay);
        findViewById(R.id.start).setOnClickListener(v -> {
            startActivity(new Intent(this, HomeActivity.class).putExtra("launch", 1));
            finish();
        });
    }
}
