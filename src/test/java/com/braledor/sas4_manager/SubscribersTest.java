/*
 * Exercises the subscriber list, its search and the single-subscriber page against a RadiusServer,
 * set up through Harness.loggedIn, mostly as admin. row waits for the RecyclerView to hold an
 * exact count, scrolls to a username and returns its bound view. page opens UserIdCheckerActivity
 * and waits for that username to show. Tests chain screens by taking the intent one screen starts
 * and building the next screen from it. down clears the static ApiUtils.PAYLOAD and
 * MainActivity.AUTH_MODEL so that no test sees another test's session data.
 */
package com.braledor.sas4_manager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.braledor.sas4_manager.Activities.ChargeActivity;
import com.braledor.sas4_manager.Activities.MainActivity;
import com.braledor.sas4_manager.Activities.UserIdCheckerActivity;
import com.braledor.sas4_manager.Activities.UsersListActivity;
import com.braledor.sas4_manager.Adapters.AdapterListInbox;
import com.braledor.sas4_manager.NetworkService.ApiUtils;
import com.kinda.alert.KAlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.RadiusServer;

@RunWith(RobolectricTestRunner.class)
public class SubscribersTest {
    RadiusServer s;

    @Before
    public void up() {
        s = Harness.server();
        Harness.loggedIn(s, "admin");
    }

    @After
    public void down() {
        s.stop();
        ApiUtils.PAYLOAD = null;
        MainActivity.AUTH_MODEL = null;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The laid-out row of that username, once the list shows n subscribers. */
    static View row(Activity a, int n, String username) {
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        // Held in an array so the lambda can set it; -1 means the username is not yet in the
        // adapter.
        int[] at = {-1};
        assertTrue(Harness.waitFor(() -> {
            AdapterListInbox ad = (AdapterListInbox) rv.getAdapter();
            if (ad == null || ad.getItemCount() != n) return false;
            // The loop has no break, so with duplicate usernames the last match is used.
            for (int i = 0; i < n; i++) if (ad.getItem(i).getUsername().equals(username)) at[0] = i;
            if (at[0] < 0) return false;
            rv.scrollToPosition(at[0]);
            // A holder exists only once the scrolled row is laid out, and waiting out animations
            // keeps the returned view from being swapped right after.
            return rv.findViewHolderForAdapterPosition(at[0]) != null && !rv.isAnimating();
        }, 15));
        // Views can be rebound, so callers fetch the row again after any change instead of keeping
        // an older view.
        return rv.findViewHolderForAdapterPosition(at[0]).itemView;
    }

    static UserIdCheckerActivity page(Intent i, String username) {
        UserIdCheckerActivity p = Robolectric.buildActivity(UserIdCheckerActivity.class, i).setup().get();
        // txt_user is null-checked first because it may not be in the view tree right after setup.
        assertTrue(Harness.waitFor(() -> p.findViewById(R.id.txt_user) != null
                && text(p.getWindow().getDecorView(), R.id.txt_user).equals(username), 15));
        return p;
    }

    @Test
    public void listShowsSubscribersSelectsAndOpensOnePage() {
        UsersListActivity a = Robolectric.buildActivity(UsersListActivity.class).setup().get();
        // The list holds four subscribers here, and each later row lookup repeats that count.
        View mona = row(a, 4, "mona");
        assertEquals("4", text(a.getWindow().getDecorView(), R.id.txt_records));
        assertEquals("Mona Ali", text(mona, R.id.usersList_name));
        assertEquals("15 EGP", text(mona, R.id.txt_balance));
        // A subscriber with no full name shows the No name placeholder.
        assertEquals("No name", text(row(a, 4, "user3"), R.id.usersList_name));

        // A long click selects the row, and the row is looked up again because the list redraws
        // it.
        mona.performLongClick();
        assertTrue(Harness.waitFor(() -> row(a, 4, "mona").findViewById(R.id.lyt_checked).getVisibility() == View.VISIBLE, 5));

        row(a, 4, "mona").performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(UserIdCheckerActivity.class.getName(), next.getComponent().getClassName());
        // Tapping mona passes her id 2 as a string extra.
        assertEquals("2", next.getStringExtra("id"));
        View p = page(next, "mona").getWindow().getDecorView();
        assertEquals("Mona Ali", text(p, R.id.txt_name));
        assertEquals("Expired", text(p, R.id.txt_status));
        assertEquals("0 GB", text(p, R.id.txt_total));
    }

    @Test
    public void searchFromTheFieldAndFromACardsUser() {
        UsersListActivity a = Robolectric.buildActivity(UsersListActivity.class,
                new Intent().putExtra("search", "karim")).setup().get();
        // The search extra both fills the search view and filters the list down to one row.
        row(a, 1, "karim");
        assertEquals("karim", ((SearchView) a.findViewById(R.id.search_view)).getQuery().toString());

        ((SearchView) a.findViewById(R.id.search_view)).setQuery("Hassan", true);
        // Submitting Hassan matches ahmed through his full name, so search covers names and not
        // only usernames.
        assertEquals("Ahmed Hassan", text(row(a, 1, "ahmed"), R.id.usersList_name));
    }

    @Test
    public void pageLeftBeforeItsDataComesTakesNoReply() {
        synchronized (s) { // the server answers only after the page is gone
            Robolectric.buildActivity(UserIdCheckerActivity.class, new Intent().putExtra("id", "1"))
                    .setup().pause().stop().destroy();
        }
        // The result of waitFor is ignored; the never-true condition only keeps the test running
        // for two seconds, so the late reply arrives while it is still alive.
        Harness.waitFor(() -> false, 2); // the reply reaches the detached fragment, which drops it
    }

    @Test
    public void sendCardsAndCheckOnlyReturnTheId() {
        UsersListActivity a = Robolectric.buildActivity(UsersListActivity.class,
                new Intent().putExtra("send_cards", "true")).setup().get();
        // In send_cards mode a row tap returns the id instead of opening the page: user3 gives id
        // 3.
        row(a, 4, "user3").performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("3", shadowOf(a).getResultIntent().getStringExtra("id"));

        // In check_only mode the page finishes with RESULT_OK and the same id once the server
        // knows the subscriber.
        UserIdCheckerActivity c = Robolectric.buildActivity(UserIdCheckerActivity.class,
                new Intent().putExtra("id", "4").putExtra("check_only", "true")).setup().get();
        assertTrue(Harness.waitFor(c::isFinishing, 10));
        assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
        assertEquals("4", shadowOf(c).getResultIntent().getStringExtra("id"));

        UserIdCheckerActivity u = Robolectric.buildActivity(UserIdCheckerActivity.class,
                new Intent().putExtra("id", "99").putExtra("check_only", "true")).setup().get();
        // An unknown id such as 99 raises the error dialog, whose title keeps its leading space,
        // and leaves the result cancelled.
        assertTrue(Harness.waitFor(() -> ShadowDialog.getLatestDialog() instanceof KAlertDialog, 10));
        assertEquals(" Something went wrong", ((KAlertDialog) ShadowDialog.getLatestDialog()).getTitleText());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(u).getResultCode());
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        // Dismissing the dialog closes the page with no result intent.
        assertTrue(u.isFinishing());
        assertNull(shadowOf(u).getResultIntent());
    }

    @Test
    public void scanGivesTheIdOrToastsWithoutAScanner() {
        UserIdCheckerActivity a = Robolectric.buildActivity(UserIdCheckerActivity.class).setup().get();
        // Without an id extra the page starts a scan for a result, and the SCAN_RESULT value then
        // serves as the id.
        Intent scan = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
        shadowOf(a).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "1"));
        assertTrue(Harness.waitFor(() -> a.findViewById(R.id.txt_user) != null
                && text(a.getWindow().getDecorView(), R.id.txt_user).equals("ahmed"), 15));
        View p = a.getWindow().getDecorView();
        assertEquals("Active", text(p, R.id.txt_status));
        assertEquals("1024 MB", text(p, R.id.txt_downlimit));
        assertEquals("3 GB", text(p, R.id.txt_uplimit));

        // checkActivities makes Robolectric refuse intents that no installed activity handles, so
        // the scan intent fails and the page toasts and finishes.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        UserIdCheckerActivity none = Robolectric.buildActivity(UserIdCheckerActivity.class).setup().get();
        assertEquals("No barcode scanner is installed", ShadowToast.getTextOfLatestToast());
        assertTrue(none.isFinishing());
    }

    @Test
    public void managerWithoutPermissionGetsToastAndNoScreen() {
        // As agent, the extend card is hidden and the charge tap is refused with a toast.
        Harness.loggedIn(s, "agent");
        UserIdCheckerActivity p = page(new Intent().putExtra("id", "1"), "ahmed");
        assertEquals(View.GONE, p.findViewById(R.id.card_extend).getVisibility());
        p.findViewById(R.id.card_charge).performClick();
        assertEquals("You have no permission for this", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(p).getNextStartedActivity());

        // Logging back in as admin without reopening the page lets the charge tap open
        // ChargeActivity, so the permission is read at click time.
        Harness.loggedIn(s, "admin");
        p.findViewById(R.id.card_charge).performClick();
        Intent next = shadowOf(p).getNextStartedActivity();
        assertEquals(ChargeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("id"));
    }
}
