/*
 * Robolectric tests for the users home-screen widget and the screens around it. The widget tests
 * store a widget's settings as JSON under the key "appwidget_<id>" in the PREFS preferences file,
 * create the widget through the shadow AppWidgetManager, and then poll or read what it produced.
 * Other tests check that UpdateService schedules a repeating alarm, that the configure screen
 * refuses a code it cannot check, and that two screens show their labels. The server field and the
 * static ApiUtils.PAYLOAD are shared between tests and are reset in tearDown.
 */
package com.braledor.sas4_manager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.braledor.sas4_manager.Activities.Cards.AddSeries2Activity;
import com.braledor.sas4_manager.Activities.RegisterActivity;
import com.braledor.sas4_manager.Activities.Widgets.UpdateService;
import com.braledor.sas4_manager.Activities.Widgets.UsersWidget;
import com.braledor.sas4_manager.Activities.Widgets.UsersWidgetConfigureActivity;
import com.braledor.sas4_manager.NetworkService.ApiUtils;
import com.braledor.sas4_manager.NetworkService.WebAppInterface;
import com.kinda.alert.KAlertDialog;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import standin.RadiusServer;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    /**
     * Name of the preferences file that holds each widget's settings. Each key is "appwidget_"
     * plus the widget id, and its value is JSON with ip_in, ip_out, payload and optionally
     * password.
     */
    private static final String PREFS = "com.braledor.sas4_manager.Activities.Widgets.UsersWidget";
    private final Application app = RuntimeEnvironment.getApplication();
    private RadiusServer server;

    @After
    public void tearDown() {
        // Only the first test starts a server, so the field can be null here. PAYLOAD is static,
        // so the value the first test puts there would otherwise carry over into later tests.
        if (server != null) server.stop();
        ApiUtils.PAYLOAD = null;
    }

    @Test
    public void widgetShowsCountsFallingBackFromIpInToIpOut() throws Exception {
        server = Harness.server();
        int closedPort;
        // Binding to port 0 gets a free port, and closing the socket at the end of the try leaves
        // nothing listening there. Connections to ip_in therefore fail, and the counts can only
        // come from ip_out.
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        WebView page = new WebView(app);
        page.addJavascriptInterface(new WebAppInterface(app), "Android");
        // The page and its key() function run with WebAppInterface bound as "Android". The test
        // reads ApiUtils.PAYLOAD just below, so that call must leave the encrypted credentials
        // there.
        page.loadUrl("file:///android_asset/WWW/index2.html");
        page.loadUrl("javascript:key('{\"username\":\"admin\",\"password\":\"admin123\"}')");
        String saved = "{\"ip_in\":\"http://127.0.0.1:" + closedPort + "/\",\"ip_out\":\"" + server.baseUrl()
                + "\",\"payload\":\"" + ApiUtils.PAYLOAD + "\",\"password\":\"admin123\"}";
        app.getSharedPreferences(PREFS, 0).edit().putString("appwidget_1", saved).commit();

        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // The first widget created in a fresh Robolectric application gets id 1, which is the id
        // the settings were saved under as "appwidget_1".
        int id = widgets.createWidget(UsersWidget.class, R.layout.users_widget);
        assertEquals(1, id);
        TextView expired = widgets.getViewFor(id).findViewById(R.id.txt_expired_users);
        // Waits for the expired-users field to receive text before all five fields are read. The
        // wait gives up after the limit of 20.
        assertTrue(Harness.waitFor(() -> expired.getText().length() > 0, 20));
        String[] counts = new String[5];
        int[] ids = {R.id.txt_all_users, R.id.txt_online_users, R.id.txt_active_users,
                R.id.txt_almost_finished_users, R.id.txt_expired_users};
        for (int i = 0; i < 5; i++) counts[i] = ((TextView) widgets.getViewFor(id).findViewById(ids[i])).getText().toString();
        // These are the seeded subscriber counts, in order: all, online, active, expiring soon and
        // expired. There are 4 subscribers; ahmed and user3 are online (2); ahmed, user3 and karim
        // expire in the future (3); only user3 expires within 3 days (1); only mona has expired
        // (1).
        assertArrayEquals(new String[]{"4", "2", "3", "1", "1"}, counts);
        // After the update, the stored entry must no longer contain the text "password".
        assertFalse(app.getSharedPreferences(PREFS, 0).getString("appwidget_1", "").contains("password"));
    }

    @Test
    public void widgetWhoseOneAddressIsUnreachableTriesItOnce() throws Exception {
        String url;
        try (ServerSocket s = new ServerSocket(0)) {
            url = "http://127.0.0.1:" + s.getLocalPort() + "/";
        }
        // Both addresses name the same closed port, so a widget that tried each field in turn
        // would reach it twice.
        app.getSharedPreferences(PREFS, 0).edit().putString("appwidget_1",
                "{\"ip_in\":\"" + url + "\",\"ip_out\":\"" + url + "\",\"payload\":\"x\"}").commit();
        shadowOf(AppWidgetManager.getInstance(app)).createWidget(UsersWidget.class, R.layout.users_widget);
        // The condition is never true, so this call only lets time pass, and its result is
        // ignored.
        Harness.waitFor(() -> false, 3);
        // Exactly one entry under this log tag means the shared address was tried once, not once
        // per field.
        assertEquals(1, ShadowLog.getLogsForTag("widgetttt").size());
    }

    @Test
    public void updateServiceAlarmStartsTheServiceAgainEveryMinute() {
        Robolectric.buildService(UpdateService.class).create().startCommand(0, 1);
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // 60000 ms is one minute between alarms, and the alarm's PendingIntent must start a
        // service.
        assertEquals(60000L, alarm.interval);
        assertTrue(shadowOf(alarm.operation).isServiceIntent());
    }

    @Test
    public void configureScreenIsRefusedByTheCodeCheck() {
        // Started without EXTRA_APPWIDGET_ID, the screen finishes during setup.
        assertTrue(Robolectric.buildActivity(UsersWidgetConfigureActivity.class).setup().get().isFinishing());

        Intent placing = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7);
        UsersWidgetConfigureActivity screen =
                Robolectric.buildActivity(UsersWidgetConfigureActivity.class, placing).setup().get();
        ((TextView) screen.findViewById(R.id.txt_code)).setText("1234");
        ((TextView) screen.findViewById(R.id.txt_pass)).setText("admin123");
        // Clicking add with code 1234 must show a KAlertDialog carrying the couldnt_get_code text.
        // The screen must stay open with RESULT_CANCELED, and nothing may be saved for widget 7.
        screen.findViewById(R.id.add_button).performClick();
        assertTrue(Harness.waitFor(() -> ShadowDialog.getLatestDialog() instanceof KAlertDialog, 30));
        assertEquals(app.getString(R.string.couldnt_get_code), ((KAlertDialog) ShadowDialog.getLatestDialog()).getContentText());
        assertFalse(screen.isFinishing());
        assertEquals(android.app.Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertNull(app.getSharedPreferences(PREFS, 0).getString("appwidget_7", null));
    }

    @Test
    public void layoutOnlyScreensShowTheirLayouts() {
        // innerText gathers the texts of the whole content view, so each check passes wherever the
        // label string appears on its screen.
        assertTrue(shadowOf((View) Robolectric.setupActivity(RegisterActivity.class).findViewById(android.R.id.content))
                .innerText().contains(app.getString(R.string.lbl_register)));
        assertTrue(shadowOf((View) Robolectric.setupActivity(AddSeries2Activity.class).findViewById(android.R.id.content))
                .innerText().contains(app.getString(R.string.lbl_add_series)));
    }
}
