package com.torrorio.httpcanary.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.torrorio.httpcanary.App;
import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.Wait;
import com.torrorio.httpcanary.ui.common.CommonPortInputActivity;
import com.torrorio.httpcanary.ui.others.AboutActivity;
import com.torrorio.httpcanary.ui.settings.AddDNSServerActivity;
import com.torrorio.httpcanary.ui.tools.CmdConsoleActivity;
import com.torrorio.httpcanary.ui.tools.DNSQueryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ToolScreensTest {

    private static MenuItem menuItem(Activity activity, int id) {
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        return menu.findItem(id);
    }

    @Test
    public void portInputReturnsOnlyAChangedPortInRange() {
        Activity screen = Robolectric.buildActivity(CommonPortInputActivity.class,
                new Intent(App.getInstance(), CommonPortInputActivity.class).putExtra("value", "80")).setup().get();
        MenuItem save = menuItem(screen, R.id.menuItem_save);
        EditText port = screen.findViewById(R.id.portEditText);
        port.setText("70000");
        assertFalse(save.isEnabled());
        port.setText("8080");
        assertTrue(save.isEnabled());
        screen.onOptionsItemSelected(save);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("8080", shadowOf(screen).getResultIntent().getStringExtra("value"));
    }

    @Test
    public void dnsServerMustBeAnAddressOtherThanLoopback() {
        Activity screen = Robolectric.buildActivity(AddDNSServerActivity.class).setup().get();
        MenuItem save = menuItem(screen, R.id.action_save);
        EditText dns = screen.findViewById(R.id.et_dns);
        dns.setText("127.0.0.1");
        assertFalse(save.isEnabled());
        dns.setText("8.8.4.256");
        assertFalse(save.isEnabled());
        dns.setText("8.8.4.4");
        assertTrue(save.isEnabled());
    }

    @Test
    public void dnsQueryShowsTheAddresses() throws Exception {
        Activity screen = Robolectric.buildActivity(DNSQueryActivity.class).setup().get();
        MenuItem submit = menuItem(screen, R.id.action_submit);
        ((EditText) screen.findViewById(R.id.dns_host)).setText("localhost");
        assertTrue(submit.isEnabled());
        screen.onOptionsItemSelected(submit);
        Wait.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }

    @Test
    public void consoleShowsTheCommandOutput() throws Exception {
        Activity screen = Robolectric.buildActivity(CmdConsoleActivity.class,
                new Intent(App.getInstance(), CmdConsoleActivity.class).putExtra("title", "echo")
                        .putExtra("cmd", "echo hello")).setup().get();
        TextView output = screen.findViewById(R.id.cmdOutput);
        Wait.until(() -> output.getText().toString().equals("hello\n"));
    }

    @Test
    public void aboutShowsVersionAndCredits() {
        Activity screen = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("Version 1.0.0", ((TextView) screen.findViewById(R.id.version)).getText().toString());
        assertTrue(((TextView) screen.findViewById(R.id.content)).getText().toString().contains("OkHttp"));
    }
}
