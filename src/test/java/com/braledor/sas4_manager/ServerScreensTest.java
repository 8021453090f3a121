/*
 * Drives the service-control and speed-change screens against a local RadiusServer, prepared
 * through Harness.loggedIn as admin before each test and stopped after it. SystemServiceActivity
 * shows one card per service, card_1 to card_12, green while running and red while stopped. The
 * helpers find a card by its generated id name, read its colour, and press its start, stop or
 * restart button. openServices must run first, because card, coloured and click all read the
 * services field it fills. Each test then compares the card colours with the server's own service
 * flags, including when the server refuses the key.
 */
package com.braledor.sas4_manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.braledor.sas4_manager.Activities.SpeedChangeActivity;
import com.braledor.sas4_manager.Activities.SystemServiceActivity;
import com.braledor.sas4_manager.NetworkService.ApiUtils;
import com.kinda.alert.KAlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.RadiusServer;

@RunWith(RobolectricTestRunner.class)
public class ServerScreensTest {
    private RadiusServer server;
    /**
     * Set only by openServices and null until then, so card, coloured and click need that call
     * made first.
     */
    private SystemServiceActivity services;

    @Before
    public void setUp() {
        server = Harness.server();
        Harness.loggedIn(server, "admin");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private CardView card(int n) {
        // The id is resolved from its resource name, so n must match a card_<n> id in the layout;
        // 1 and 12 are the first and last cards used here.
        return services.findViewById(services.getResources().getIdentifier("card_" + n, "id", services.getPackageName()));
    }

    private boolean coloured(int n, boolean running) {
        // Colours are compared as resolved ARGB ints, so a card in any other shade counts as
        // neither running nor stopped.
        int want = services.getResources().getColor(running ? R.color.md_green_300 : R.color.md_red_300);
        return card(n).getCardBackgroundColor().getDefaultColor() == want;
    }

    /** Button 1 start, 2 stop, 3 restart of card n. */
    private void click(int n, int button) {
        ((ViewGroup) ((ViewGroup) card(n).getChildAt(0)).getChildAt(1)).getChildAt(button - 1).performClick();
    }

    private void openServices() {
        services = Robolectric.buildActivity(SystemServiceActivity.class).setup().get();
        // Waits until the first load has painted both a running card (1) and a stopped one (12),
        // the server's starting state that these tests rely on.
        assertTrue(Harness.waitFor(() -> coloured(1, true) && coloured(12, false), 10));
    }

    @Test
    public void stopAndRestartOneServiceRecolourItsCard() {
        openServices();
        // Stop on card 1 must switch off freeradius alone, and sas_poller is checked as a
        // neighbour that stays running.
        click(1, 2);
        assertTrue(Harness.waitFor(() -> coloured(1, false), 15));
        assertFalse(server.service("freeradius"));
        assertTrue(server.service("sas_poller"));
        click(1, 3);
        assertTrue(Harness.waitFor(() -> coloured(1, true), 15));
        assertTrue(server.service("freeradius"));
    }

    @Test
    public void startAllStartsEveryServiceOneAfterAnother() {
        openServices();
        ((Toolbar) services.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.start_all, 0);
        // Services start one after another, so the test waits on the later cards before checking
        // all twelve cards and every name in RadiusServer.SERVICES.
        assertTrue(Harness.waitFor(() -> coloured(9, true) && coloured(12, true), 60));
        for (int n = 1; n <= 12; n++) assertTrue(coloured(n, true));
        for (String s : RadiusServer.SERVICES) assertTrue(s, server.service(s));
    }

    @Test
    public void refusedRequestShowsTheErrorAndChangesNothing() {
        openServices();
        // With this key the server refuses the request, so the stop must raise the
        // something_went_wrong dialog while card 2 stays green and sas_poller keeps running.
        ApiUtils.KEY = "expired";
        click(2, 2);
        assertTrue(Harness.waitFor(() -> ShadowDialog.getLatestDialog() instanceof KAlertDialog
                && ((KAlertDialog) ShadowDialog.getLatestDialog()).getTitleText().equals(services.getString(R.string.something_went_wrong)), 15));
        assertTrue(server.service("sas_poller"));
        assertTrue(coloured(2, true));
    }

    @Test
    public void anHttpErrorEndsTheBatchSoALaterCardActionStaysSingle() {
        openServices();
        // Kept so the valid key can be put back once stop_all has failed.
        String key = ApiUtils.KEY;
        ApiUtils.KEY = "expired";
        ((Toolbar) services.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.stop_all, 0);
        // The refused request raises the error and the batch ends there, so no service is stopped.
        assertTrue(Harness.waitFor(() -> ShadowDialog.getLatestDialog() instanceof KAlertDialog
                && ((KAlertDialog) ShadowDialog.getLatestDialog()).getTitleText().equals(services.getString(R.string.something_went_wrong)), 15));
        ApiUtils.KEY = key;
        // With the key back, starting card 12 must act on sas_sms only; sas_poller still being up
        // shows that no stop from the failed batch ran along with it.
        click(12, 1);
        assertTrue(Harness.waitFor(() -> coloured(12, true), 20));
        assertTrue(server.service("sas_sms"));
        assertTrue(server.service("sas_poller"));
    }

    @Test
    public void typedMultiplierRescalesRowsAndApplyStoresIt() {
        SpeedChangeActivity a = Robolectric.buildActivity(SpeedChangeActivity.class).setup().get();
        ListView list = a.findViewById(R.id.list_view);
        assertTrue(Harness.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3, 10));
        ((EditText) a.findViewById(R.id.txt_progress_limit)).setText("50");
        // getView builds a fresh row from the adapter, so it reflects the typed multiplier without
        // any scrolling of the list.
        View row = list.getAdapter().getView(0, null, list);
        // At a multiplier of 50, the first row reads 2 MB down and 512 KB up.
        assertEquals("2 MB", ((TextView) row.findViewById(R.id.txt_downlimit)).getText().toString());
        assertEquals("512 KB", ((TextView) row.findViewById(R.id.txt_uplimit)).getText().toString());
        a.findViewById(R.id.btn_apply).performClick();
        // Apply stores the multiplier on profiles 1 and 3 alike; profile 3 is waited on, and
        // profile 1 is then checked directly.
        assertTrue(Harness.waitFor(() -> server.profile(3).multiplier == 50, 15));
        assertEquals(50, server.profile(1).multiplier);
        assertTrue(Harness.waitFor(() -> ShadowDialog.getLatestDialog() instanceof KAlertDialog
                && ((KAlertDialog) ShadowDialog.getLatestDialog()).getContentText().equals(a.getString(R.string.speed_applied)), 10));

        // On a reopened screen the down limit follows the slider in step with the figures above:
        // 50 gave 2 MB, 100 gives 4 MB and 150 gives 6 MB.
        SpeedChangeActivity reopened = Robolectric.buildActivity(SpeedChangeActivity.class).setup().get();
        ListView rows = reopened.findViewById(R.id.list_view);
        assertTrue(Harness.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 3, 10));
        View home = rows.getAdapter().getView(0, null, rows);
        ((SeekBar) home.findViewById(R.id.progress_limit_1)).setProgress(100);
        assertEquals("4 MB", ((TextView) home.findViewById(R.id.txt_downlimit)).getText().toString());
        ((SeekBar) home.findViewById(R.id.progress_limit_1)).setProgress(150);
        assertEquals("6 MB", ((TextView) home.findViewById(R.id.txt_downlimit)).getText().toString());
    }
}
