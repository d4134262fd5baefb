package com.torrorio.httpcanary.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.github.megatronking.netbare.http.HttpMethod;
import com.github.megatronking.netbare.http.HttpSession;
import com.github.megatronking.netbare.http.ufc86;
import com.github.megatronking.netbare.ip.Protocol;
import com.github.megatronking.netbare.ufc78.ufc71_2;
import com.torrorio.httpcanary.App;
import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.capture.Capture;
import com.torrorio.httpcanary.capture.CaptureRecord;
import com.torrorio.httpcanary.capture.CaptureService;
import com.torrorio.httpcanary.config.AppConfig;
import com.torrorio.httpcanary.db.HttpCaptureRecord;
import com.torrorio.httpcanary.db.Remark;
import com.torrorio.httpcanary.db.WebSocketCaptureRecord;
import com.torrorio.httpcanary.model.NetException;
import com.torrorio.httpcanary.model.SortType;
import com.torrorio.httpcanary.ui.action.PluginListActivity;
import com.torrorio.httpcanary.ui.certificate.CertificateManagerActivity;
import com.torrorio.httpcanary.ui.certificate.CertificateSettingsActivity;
import com.torrorio.httpcanary.ui.content.CapturedRecords;
import com.torrorio.httpcanary.ui.content.WebSocketContentActivity;
import com.torrorio.httpcanary.ui.filter.FilterMoreLabelsActivity;
import com.torrorio.httpcanary.ui.filter.SearchActivity;
import com.torrorio.httpcanary.ui.interaction.UISettingsActivity;
import com.torrorio.httpcanary.ui.others.ExceptionDetailActivity;
import com.torrorio.httpcanary.ui.others.ExceptionListActivity;
import com.torrorio.httpcanary.ui.others.FavoritesActivity;
import com.torrorio.httpcanary.ui.others.HistoriesRecordActivity;
import com.torrorio.httpcanary.ui.tools.CURLActivity;
import com.torrorio.httpcanary.ui.tools.CertificateExtractActivity;
import com.torrorio.httpcanary.ui.tools.DNSQueryActivity;
import com.torrorio.httpcanary.widget.SimulateListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.stream.IntStream;

import javax.net.ssl.SSLHandshakeException;

/** The home screen, reached from the launcher with both agreements accepted, and the screens its menu opens. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    public static ActivityController<HomeActivity> launchHome() {
        AppConfig.getPreferences().putBoolean("eula_accepted", true).putBoolean("eula_accepted_v1", true).apply();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        return Robolectric.buildActivity(HomeActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
    }

    private static boolean checked(View button) {
        return IntStream.of(button.getDrawableState()).anyMatch(state -> state == android.R.attr.state_checked);
    }

    private static void request(String id, String host) {
        HttpSession http = new HttpSession();
        http.ﱳ = HttpMethod.GET;
        http.https = true;
        http.authority = host;
        http.path = "/a";
        ufc71_2 session = ufc71_2.ﱰ(Protocol.TCP, "10.0.0.9", 443, id);
        session.host = host;
        Capture.getInstance().recordRequest(new ufc86(session, http));
    }

    private static EditText findInput(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText input = findInput(((ViewGroup) view).getChildAt(i));
            if (input != null) {
                return input;
            }
        }
        return null;
    }

    @Test
    public void serviceButtonStartsAndStopsCapture() {
        ActivityController<HomeActivity> home = launchHome();
        ServiceButton button = home.get().findViewById(R.id.service_button);
        assertTrue(button.isEnabled());
        assertFalse(checked(button));

        button.performClick();
        Intent start = shadowOf(home.get()).getNextStartedService();
        assertEquals(CaptureService.class.getName(), start.getComponent().getClassName());
        ServiceController<CaptureService> service = Robolectric.buildService(CaptureService.class, start).create().startCommand(0, 1);
        assertTrue(Capture.getInstance().state.active);
        assertTrue(checked(button));

        button.performClick();
        assertEquals(CaptureService.class.getName(), shadowOf(home.get()).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertFalse(Capture.getInstance().state.active);
        assertFalse(checked(button));
        assertTrue(button.isEnabled());
        home.destroy();
    }

    @Test
    public void storedRecordShowsOpensAndTakesARemark() {
        ActivityController<HomeActivity> home = launchHome();
        Capture.getInstance().excludeHost("skipped.test");
        request("h0", "skipped.test");
        request("h1", "example.test");
        ListView list = home.get().findViewById(R.id.home_list);
        assertEquals(1, list.getAdapter().getCount());
        assertNull(App.getInstance().daoSession.getHttpCaptureRecordDao().load("h0"));

        shadowOf(list).performItemClick(0);
        Intent open = shadowOf(home.get()).getNextStartedActivity();
        assertEquals("com.torrorio.httpcanary.ui.content.HttpContentActivity", open.getComponent().getClassName());
        assertEquals("https://example.test/a", ((HttpCaptureRecord) open.getParcelableExtra("capture_record")).getUrl());

        shadowOf(list).populateItems();
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        AlertDialog remark = (AlertDialog) ShadowDialog.getLatestDialog();
        findInput(remark.getWindow().getDecorView()).setText("My server");
        remark.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("My server", Remark.getRemark("https://example.test/a"));
        shadowOf(list).populateItems();
        assertEquals("My server", ((TextView) list.getChildAt(0).findViewById(R.id.app_name)).getText().toString());
        home.destroy();
    }

    @Test
    public void webSocketSessionIsListedWithItsAddressAndOpens() throws Exception {
        new File(App.getInstance().getCacheDir(), ".root").createNewFile();
        ActivityController<HomeActivity> home = launchHome();
        CapturedRecords.webSocket("hw1", "hi", new byte[]{1});
        ListView list = home.get().findViewById(R.id.home_list);
        int row = IntStream.range(0, list.getAdapter().getCount())
                .filter(i -> ((CaptureRecord) list.getAdapter().getItem(i)).getType() == 1).findFirst().getAsInt();
        shadowOf(list).populateItems();
        assertEquals("ws://w.test/chat", text(list.getChildAt(row), R.id.websocket_url));

        shadowOf(list).performItemClick(row);
        Intent open = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(WebSocketContentActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("hw1", ((WebSocketCaptureRecord) open.getParcelableExtra("capture_record")).getSessionId());
        home.destroy();
    }

    @Test
    public void eachMenuItemOpensItsScreen() {
        ActivityController<HomeActivity> controller = launchHome();
        HomeActivity home = controller.get();
        Class<?>[] screens = {SearchActivity.class, FilterMoreLabelsActivity.class, FavoritesActivity.class,
                HistoriesRecordActivity.class, DNSQueryActivity.class, UISettingsActivity.class, CertificateSettingsActivity.class,
                CertificateManagerActivity.class, CURLActivity.class, CertificateExtractActivity.class, ExceptionListActivity.class,
                PluginListActivity.class};
        RoboMenu menu = new RoboMenu(home);
        home.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        assertEquals(screens.length + 1, menu.size());
        for (int i = 0; i < screens.length; i++) {
            home.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(i));
            Intent started = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            assertFalse(Robolectric.buildActivity(screens[i].asSubclass(Activity.class), started).setup().get().isFinishing());
        }
        controller.destroy();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void connectionFailureIsListedShownAndItsHostFiltered() {
        Capture.getInstance().exceptions.add(new NetException("failing.test:443", 0, 1, new SSLHandshakeException("no cipher")));
        ExceptionListActivity failures = Robolectric.buildActivity(ExceptionListActivity.class).setup().get();
        ListView list = failures.findViewById(R.id.list_view);
        shadowOf(list).populateItems();
        assertEquals("failing.test:443", text(list.getChildAt(0), R.id.address));
        assertEquals(failures.getString(R.string.exception_type_ssl_handshake), text(list.getChildAt(0), R.id.type));

        shadowOf(list).performItemClick(0);
        Activity detail = Robolectric.buildActivity(ExceptionDetailActivity.class, shadowOf(failures).getNextStartedActivity()).setup().get();
        View shown = detail.getWindow().getDecorView();
        assertEquals("failing.test:443", detail.getTitle().toString());
        assertEquals("no cipher", text(shown, R.id.message));
        assertEquals(detail.getString(R.string.exception_description_ssl_handshake), text(shown, R.id.description));

        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        request("e1", "failing.test");
        assertNull(App.getInstance().daoSession.getHttpCaptureRecordDao().load("e1"));
    }

    /** Picks the order in the sort dialog that the menu opens, and leaves it with the button. */
    private static void sort(HomeActivity home, SortType type, boolean reversed, int button) {
        RoboMenu menu = new RoboMenu(home);
        home.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        home.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.action_sort));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((SimulateListView) dialog.findViewById(R.id.list_view)).getChildAt(type.ordinal()).performClick();
        CheckedTextView order = dialog.findViewById(R.id.order);
        if (order.isChecked() != reversed) {
            order.performClick();
        }
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static int firstType(ListView list) {
        return ((CaptureRecord) list.getAdapter().getItem(0)).getType();
    }

    @Test
    public void sortItemResortsTheListAndCancelKeepsItsOrder() throws Exception {
        new File(App.getInstance().getCacheDir(), ".root").createNewFile();
        ActivityController<HomeActivity> home = launchHome();
        CapturedRecords.webSocket("sw", "hi", new byte[]{1});
        request("s1", "example.test");
        ListView list = home.get().findViewById(R.id.home_list);
        assertEquals(0, firstType(list));

        sort(home.get(), SortType.PROTOCOL, false, DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, firstType(list));
        sort(home.get(), SortType.PROTOCOL, true, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, firstType(list));
        sort(home.get(), SortType.PROTOCOL, true, DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, firstType(list));
        home.destroy();
    }

    /** Drags the first row most of the way across the list. */
    private static void swipe(ListView list) {
        int[] at = new int[2];
        list.getLocationOnScreen(at);
        float x = at[0] + 10;
        float y = at[1] + list.getChildAt(0).getHeight() / 2f;
        float to = x + list.getWidth() * 0.8f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 300, MotionEvent.ACTION_MOVE, to, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 600, MotionEvent.ACTION_UP, to, y, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void swipedRowLeavesTheListOnlyWithTheSettingOn() {
        ActivityController<HomeActivity> home = launchHome();
        request("d1", "one.test");
        request("d2", "two.test");
        ListView list = home.get().findViewById(R.id.home_list);
        ShadowLooper.idleMainLooper();
        swipe(list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("d1", ((CaptureRecord) list.getAdapter().getItem(0)).getSessionId());

        AppConfig.getPreferences().putBoolean("settings_swipe_delete", false).apply();
        home.pause().resume();
        swipe(list);
        assertEquals(1, list.getAdapter().getCount());
        home.destroy();
    }

    @Test
    public void turboSwitchIsStoredKeptAcrossResumeAndShownOnceTheDrawerCloses() {
        ActivityController<HomeActivity> home = launchHome();
        DrawerLayout drawer = home.get().findViewById(R.id.drawer_layout);
        Switch turbo = home.get().findViewById(R.id.toggle_speed_mode);
        View turboEmpty = home.get().findViewById(R.id.turbo_mode_layout);
        View captureEmpty = home.get().findViewById(R.id.capture_empty_layout);
        drawer.openDrawer(GravityCompat.START, false);
        turbo.performClick();
        assertTrue(AppConfig.getPreferences().getBoolean("settings_turbo_mode", false));
        drawer.closeDrawer(GravityCompat.START, false);
        assertEquals(View.VISIBLE, turboEmpty.getVisibility());
        assertEquals(View.INVISIBLE, captureEmpty.getVisibility());
        home.pause().resume();
        assertTrue(turbo.isChecked());

        drawer.openDrawer(GravityCompat.START, false);
        turbo.performClick();
        drawer.closeDrawer(GravityCompat.START, false);
        assertFalse(AppConfig.getPreferences().getBoolean("settings_turbo_mode", true));
        assertEquals(View.VISIBLE, captureEmpty.getVisibility());
        assertEquals(View.INVISIBLE, turboEmpty.getVisibility());
        home.destroy();
    }
}
