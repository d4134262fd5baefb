/*
 * Runs a command passed in an intent extra and streams its standard output into a text view, with
 * optional auto-scroll. startCommand clears the view and starts readProcessOutput on a background
 * job. That job execs the command, records the Process in a field guarded by this monitor, and
 * appends each line to a per-run builder whose full text is posted to the UI thread. The stop and
 * restart menu items swap visibility and either destroy the recorded process or start a new run,
 * and back and destroy also stop it.
 */
package com.torrorio.httpcanary.ui.tools;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torrorio.ufc70.ui.BaseActivity;
import com.torrorio.ufc70.util.IoUtils;
import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.utils.AsyncJobs;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class CmdConsoleActivity extends BaseActivity {
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_CMD = "cmd";
    public static final String EXTRA_AUTO_SCROLL = "auto_scroll";

    private TextView outputView;
    private MenuItem stopItem;
    private MenuItem restartItem;
    /**
     * Passed to Runtime.exec(String), which splits it on whitespace and applies no shell quoting
     * or pipes.
     */
    private String command;
    /**
     * Guarded by this monitor: written by the reader thread, cleared by startCommand, read by
     * stopCommand and isCurrentProcess.
     */
    private Process process;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cmd_console);
        setTitle(getIntent().getStringExtra(EXTRA_TITLE));
        command = getIntent().getStringExtra(EXTRA_CMD);
        if (TextUtils.isEmpty(command)) {
            finish();
            return;
        }
        // With auto-scroll on, the view jumps to the bottom after every output change.
        final boolean autoScroll = getIntent().getBooleanExtra(EXTRA_AUTO_SCROLL, false);
        final ScrollView scrollView = findViewById(R.id.cmdScrollView);
        outputView = findViewById(R.id.cmdOutput);
        outputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            private void scrollToBottom(ScrollView scrollView) {
                scrollView.fullScroll(View.FOCUS_DOWN);
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (autoScroll) {
                    // Posting defers the scroll until the new text has been laid out, so
                    // FOCUS_DOWN reaches the real bottom.
                    outputView.post(() -> scrollToBottom(scrollView));
                }
            }
        });
        startCommand();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_cmd_console, menu);
        stopItem = menu.findItem(R.id.action_stop);
        // The menu opens in the running state, with stop showing and restart hidden.
        stopItem.setVisible(true);
        restartItem = menu.findItem(R.id.action_restart);
        restartItem.setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_stop) {
            stopItem.setVisible(false);
            restartItem.setVisible(true);
            stopCommand();
        } else if (item.getItemId() == R.id.action_restart) {
            stopItem.setVisible(true);
            restartItem.setVisible(false);
            startCommand();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        stopCommand();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        stopCommand();
        super.onDestroy();
    }

    private void startCommand() {
        outputView.setText(null);
        synchronized (this) {
            // Once cleared, a stale reader's finish no longer matches isCurrentProcess and cannot
            // flip the menu, and a stop pressed before the new exec has run destroys nothing.
            process = null;
        }
        // Each UI update replaces the view with the builder's whole contents rather than
        // appending.
        final StringBuilder sb = new StringBuilder();
        AsyncJobs.execute(() -> readProcessOutput(sb));
    }

    private synchronized boolean isCurrentProcess(Process p) {
        return process == p;
    }

    private synchronized void stopCommand() {
        if (process != null) {
            process.destroy();
        }
    }

    private void readProcessOutput(final StringBuilder sb) {
        InputStream is = null;
        BufferedReader br = null;
        Process p = null;
        try {
            p = Runtime.getRuntime().exec(command);
            synchronized (this) {
                process = p;
            }
            is = p.getInputStream();
            br = new BufferedReader(new InputStreamReader(is));
            String line;
            // readLine returns null once the process closes its output, including after
            // stopCommand destroys it.
            while ((line = br.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
                runOnUiThread(() -> refreshOutput(sb));
            }
        } catch (Exception e) {
            // Exec and read errors are appended as text, so the console shows why the command
            // ended.
            sb.append(e.getMessage());
            sb.append("\n");
            runOnUiThread(() -> showOutputText(sb));
        } finally {
            IoUtils.closeQuietly(is);
            IoUtils.closeQuietly(br);
            // exec() may have failed before any process was started
            if (p != null) {
                p.destroy();
            }
        }
        // Null when exec failed. If the field is still null, isCurrentProcess(null) is true and
        // the menu switches to restart.
        final Process finished = p;
        runOnUiThread(() -> {
            if (isCurrentProcess(finished)) {
                showStoppedState();
            }
        });
    }

    private void showOutputText(StringBuilder sb) {
        outputView.setText(sb.toString());
    }

    private void refreshOutput(StringBuilder sb) {
        outputView.setText(sb.toString());
    }

    private void showStoppedState() {
        // Either item may be null when the run ends before the options menu has been created.
        if (stopItem != null) {
            stopItem.setVisible(false);
        }
        if (restartItem != null) {
            restartItem.setVisible(true);
        }
    }
}
