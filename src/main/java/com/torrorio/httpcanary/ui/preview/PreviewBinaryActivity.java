package com.torrorio.httpcanary.ui.preview;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.base.BaseActivity;
import com.torrorio.httpcanary.config.AppConfig;
import com.torrorio.httpcanary.ui.content.HexFileFragment;
import com.torrorio.httpcanary.ui.content.TextFilePreviewFragment;
import com.torrorio.httpcanary.utils.AsyncJobs;
import com.torrorio.ufc70.util.FileUtils;

import java.io.File;
import java.io.IOException;

public final class PreviewBinaryActivity extends BaseActivity {

    public static final String EXTRA_BINARY_FILE = "binary_file";

    private File file;

    private final class TabsAdapter extends FragmentPagerAdapter {

        private String[] titles;
        private Fragment[] fragments;

        private TabsAdapter(FragmentManager manager, Fragment[] fragments) {
            super(manager);
            this.fragments = fragments;
            titles = getResources().getStringArray(R.array.preview_binary_titles);
        }

        @Override
        public final Fragment getItem(int i) {
            return fragments[i];
        }

        @Override
        public final int getCount() {
            return fragments.length;
        }

        @Override
        public final CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }

    private void exportFile(File dst) {
        try {
            FileUtils.copy(file, dst);
        } catch (IOException e) {
            runOnUiThread(this::showExportFailed);
            return;
        }
        runOnUiThread(this::showSavedPath);
    }

    private void showSavedPath() {
        showSavedDir("HttpCanary/binary/");
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_binary);
        String path = getIntent().getStringExtra(EXTRA_BINARY_FILE);
        if (path == null) {
            finish();
            return;
        }
        file = new File(path);

        ViewPager viewPager = findViewById(R.id.view_pager);
        ((TabLayout)findViewById(R.id.tab_layout)).setupWithViewPager(viewPager);

        TextFilePreviewFragment textFragment = new TextFilePreviewFragment();
        Bundle textFragmentArgs = new Bundle();
        textFragmentArgs.putString("text_file", file.getPath());
        textFragment.setArguments(textFragmentArgs);

        HexFileFragment hexFragment = new HexFileFragment();
        Bundle hexFragmentArgs = new Bundle();
        hexFragmentArgs.putString("hex_file", file.getPath());
        hexFragment.setArguments(hexFragmentArgs);

        Fragment[] fragments = { textFragment, hexFragment };
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(new TabsAdapter(getSupportFragmentManager(), fragments));
    }

    @Override
    protected final void export() {
        File dst = new File(AppConfig.STORAGE_DIR, "binary/" + System.currentTimeMillis() + ".bin");
        AsyncJobs.execute(() -> exportFile(dst));
    }
}
