package com.torrorio.httpcanary.ui;

import android.os.Bundle;

import com.torrorio.httpcanary.R;
import com.torrorio.ufc70.ui.BaseActivity;

/**
 * The home screen: the capture button, with HomeMenuView as its side menu.
 */
public class HomeActivity extends BaseActivity {

    private ServiceButton serviceButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        serviceButton = findViewById(R.id.service_button);
        serviceButton.setMode(1, false);
    }
}
