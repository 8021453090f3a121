/*
 * Drives MainActivity under Robolectric against a RadiusServer started afresh for each test. The
 * tests check what the dashboard, statistics and profile pages show for managers with and without
 * permissions, which screens the cards and toolbar items start, the licence warning and licence
 * error, and the picture upload and logout. Each test sets the app's statics through Harness,
 * builds the activity, then uses Harness.waitFor to pump the main looper until the server's
 * answers reach the screen. Assertions read the running fragments through page() and the started
 * intents through started(). stop() resets the statics MainActivity writes.
 */
package com.braledor.sas4_manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.braledor.sas4_manager.Activities.Cards.CardsActivity;
import com.braledor.sas4_manager.Activities.CheckCardActivity;
import com.braledor.sas4_manager.Activities.LoginActivity;
import com.braledor.sas4_manager.Activities.MainActivity;
import com.braledor.sas4_manager.Activities.Print.PrintActivity;
import com.braledor.sas4_manager.Activities.SpeedChangeActivity;
import com.braledor.sas4_manager.Activities.SystemServiceActivity;
import com.braledor.sas4_manager.Activities.UserIdCheckerActivity;
import com.braledor.sas4_manager.Activities.UsersListActivity;
import com.braledor.sas4_manager.Dialogs.LicenceWarningActivity;
import com.braledor.sas4_manager.Fragments.Dashboard2Fragment;
import com.braledor.sas4_manager.Fragments.DashboardFragment;
import com.braledor.sas4_manager.Fragments.ProfileFragment;
import com.braledor.sas4_manager.NetworkService.ApiUtils;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.time.LocalDateTime;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.RadiusServer;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Server the app talks to, created in start() and stopped in stop(), so no test sees changes
     * another made to its managers or subscribers.
     */
    RadiusServer s;
    /**
     * Activity under test, set by build() and read by page() and started(), so build() must run
     * before either of them.
     */
    MainActivity main;

    @Before
    public void start() {
        s = Harness.server();
    }

    @After
    public void stop() {
        s.stop();
        // These statics outlive the activity, so without this reset a checked licence or a loaded
        // auth model would carry into the next test.
        MainActivity.LICENCE_CHECKED = false;
        MainActivity.AUTH_MODEL = null;
        MainActivity.licenceCheckModel = null;
    }

    MainActivity open(String manager) {
        // Leaves ApiUtils as a successful Splash would for that manager; the returned token is not
        // needed here.
        Harness.behindCodeCheck(s, manager);
        return build();
    }

    MainActivity build() {
        // Harness set this flag true, and clearing it lets the activity's own licence check decide
        // it, which the tests then assert true after a good check and false after a wrong licence.
        MainActivity.LICENCE_CHECKED = false;
        // setup() takes the activity through create, start, resume and visible, so the ViewPager
        // and its fragments exist on return, while their network answers arrive later through
        // waitFor.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return main;
    }

    <T extends Fragment> View page(Class<T> type) {
        // Returns the view of the first attached fragment of that type, or null before the
        // ViewPager has added it; waitFor conditions test for null first, because text() would
        // throw on a null root.
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return f.getView();
        return null;
    }

    String text(View root, int id) {
        // The cast is unchecked, so id must name a TextView, or a subclass such as EditText,
        // inside root.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    String started() {
        // Each call removes one intent from Robolectric's record of started activities; the
        // assertions below read them back newest first, and null once none is left.
        Intent i = shadowOf(main).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    @Test
    public void mainScreenShowsTheManagersDashboardStatisticsAndMenu() {
        open("admin");
        // The statistics page fills its text views only after the server answers, so the test
        // waits for the total user count, 4 for admin.
        assertTrue(Harness.waitFor(() -> page(Dashboard2Fragment.class) != null
                && text(page(Dashboard2Fragment.class), R.id.txt_all_users).equals("4"), 10));
        assertTrue(MainActivity.LICENCE_CHECKED);
        // Three tabs: dashboard, statistics and profile, the profile at index 2 as the later
        // setCurrentItem(2) calls use.
        assertEquals(3, ((com.google.android.material.tabs.TabLayout) main.findViewById(R.id.tab_layout)).getTabCount());
        View dash = page(DashboardFragment.class), stats = page(Dashboard2Fragment.class);
        // The balance carries the currency suffix matching the BASE_BOUND that Harness set.
        assertEquals("1000 EGP", text(dash, R.id.txt_balance));
        assertEquals("50", text(dash, R.id.txt_reward_points));
        assertEquals("2", text(stats, R.id.txt_online_users));
        assertEquals("1", text(stats, R.id.txt_expired_users));
        assertEquals("1000", text(stats, R.id.txt_balance_users));
        // Only the leading number is asserted; the rest of the text is not checked.
        assertTrue(text(stats, R.id.txt_time).startsWith("300 "));

        // The taps in order start UsersListActivity, UserIdCheckerActivity (only on the second
        // search, once an id is typed), CheckCardActivity and PrintActivity; the toolbar then adds
        // SystemService, SpeedChange and Cards, and started() pops these back in reverse.
        dash.findViewById(R.id.card_service).performClick();
        dash.findViewById(R.id.btn_search).performClick();
        // An empty id shows a toast and starts nothing, so only the second search adds an intent.
        assertEquals(main.getString(R.string.pls_enter_id), ShadowToast.getTextOfLatestToast());
        ((EditText) dash.findViewById(R.id.txt_id)).setText("3");
        dash.findViewById(R.id.btn_search).performClick();
        dash.findViewById(R.id.card_check_cards).performClick();
        dash.findViewById(R.id.card_print_cards).performClick();
        // admin holds the permission that shows the message-all card; the agent test expects it
        // GONE.
        assertEquals(View.VISIBLE, dash.findViewById(R.id.card_message_all).getVisibility());
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // performIdentifierAction runs the activity's menu handling for each item as a tap on it
        // would.
        for (int item : new int[]{R.id.system_service, R.id.speed_change, R.id.cards})
            toolbar.getMenu().performIdentifierAction(item, 0);

        assertEquals(CardsActivity.class.getName(), started());
        assertEquals(SpeedChangeActivity.class.getName(), started());
        assertEquals(SystemServiceActivity.class.getName(), started());
        assertEquals(PrintActivity.class.getName(), started());
        assertEquals(CheckCardActivity.class.getName(), started());
        Intent byId = shadowOf(main).getNextStartedActivity();
        assertEquals(UserIdCheckerActivity.class.getName(), byId.getComponent().getClassName());
        // The typed id travels on as a string extra named id.
        assertEquals("3", byId.getStringExtra("id"));
        assertEquals(UsersListActivity.class.getName(), started());
        // Seven intents for eight taps: the empty search started nothing, so the record is now
        // empty.
        assertNull(started());
    }

    @Test
    public void aManagerWithoutPermissionsSeesNoStatisticsMessageAllOrPrinting() {
        open("agent");
        // For agent the total-user field stays empty, so the wait is keyed on the balance figure,
        // 20, instead.
        assertTrue(Harness.waitFor(() -> page(Dashboard2Fragment.class) != null
                && text(page(Dashboard2Fragment.class), R.id.txt_balance_users).equals("20"), 10));
        View dash = page(DashboardFragment.class);
        assertEquals("", text(page(Dashboard2Fragment.class), R.id.txt_all_users));
        assertEquals(View.GONE, dash.findViewById(R.id.card_message_all).getVisibility());
        dash.findViewById(R.id.card_print_cards).performClick();
        // Printing without permission shows a toast and starts no screen.
        assertEquals(main.getString(R.string.no_permission), ShadowToast.getTextOfLatestToast());
        assertNull(started());
    }

    @Test
    public void licenceWarningOpensWhenFewerThanSevenDaysRemain() {
        // Expiry is set 3 days, 5 hours and 30 minutes ahead in the server's date format; the
        // extra 30 minutes keep the whole hours at 5 while the test runs, whereas 3 days 5 hours
        // exactly would read 3 days 4 hours a moment later.
        s.setLicenceExp(LocalDateTime.now().plusDays(3).plusHours(5).plusMinutes(30).format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        open("admin");
        // Waits for any started intent, which here is the warning screen.
        assertTrue(Harness.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null, 10));
        Intent warning = shadowOf(main).getNextStartedActivity();
        assertEquals(LicenceWarningActivity.class.getName(), warning.getComponent().getClassName());
        assertEquals("3", warning.getStringExtra("days"));
        assertEquals("5", warning.getStringExtra("hours"));
        // The pages still load after the warning, so a near expiry does not stop the main screen.
        assertTrue(Harness.waitFor(() -> page(DashboardFragment.class) != null, 10));
    }

    @Test
    public void aWrongLicenceIdEndsInTheErrorAndNoScreens() {
        Harness.behindCodeCheck(s, "admin");
        // One more than the value behindCodeCheck set, so the licence id the app sends no longer
        // matches the server's.
        ApiUtils.PORT = String.valueOf(s.licenceId() - 511);
        build();
        String wrong = main.getString(R.string.wrong_licence);
        assertTrue(Harness.waitFor(() -> wrong.equals(StartUpTest.dialogText()), 10));
        // After the failed check the flag stays false, no auth model is loaded and the ViewPager
        // never gets an adapter, so no page is shown.
        assertFalse(MainActivity.LICENCE_CHECKED);
        assertNull(MainActivity.AUTH_MODEL);
        assertNull(((ViewPager) main.findViewById(R.id.view_pager)).getAdapter());
    }

    @Test
    public void repliesAndPictureChangesArrivingAfterTheMainScreenIsLeftAreDropped() throws Exception {
        Harness.behindCodeCheck(s, "agent");
        MainActivity.LICENCE_CHECKED = false;
        // Kept as a controller, unlike build(), so the activity can be paused, stopped and
        // destroyed below.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        main = screen.get();
        assertTrue(Harness.waitFor(() -> page(Dashboard2Fragment.class) != null
                && text(page(Dashboard2Fragment.class), R.id.txt_balance_users).equals("20"), 10));
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(2);
        assertTrue(Harness.waitFor(() -> page(ProfileFragment.class) != null, 5));
        // Records the latest dialog before the late replies; the final assertSame passes only if
        // none of them opened another one.
        Dialog shown = ShadowDialog.getLatestDialog();
        // statistics still loading when the manager leaves: one refused, one unreachable
        ApiUtils.KEY = "expired";
        main.getSupportFragmentManager().beginTransaction().add(new Dashboard2Fragment(), "refused").commitNow();
        // The port is bound and then closed at the end of the try block, so BASE_URL names a port
        // nothing listens on and the second fragment's request cannot connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            ApiUtils.BASE_URL = "http://127.0.0.1:" + closed.getLocalPort() + "/";
        }
        main.getSupportFragmentManager().beginTransaction().add(new Dashboard2Fragment(), "unreachable").commitNow();
        // Tears the activity down while both statistics requests are still in flight.
        screen.pause().stop().destroy();
        // A change to the agent's picture entry also arrives after the screen is gone.
        FirebaseDatabase.getInstance().getReference("managers/com_example_isp/agent/image").setValue("null");
        // The condition is never true, so this just pumps the looper for about three seconds to
        // deliver the late replies and the database change.
        Harness.waitFor(() -> false, 3);
        assertSame(shown, ShadowDialog.getLatestDialog());
    }

    @Test
    public void profilePictureUploadEndsInTheDatabaseAndLogoutReturnsToLogin() throws Exception {
        open("admin");
        assertTrue(Harness.waitFor(() -> page(DashboardFragment.class) != null, 10));
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(2);
        Harness.waitFor(() -> page(ProfileFragment.class) != null, 5);
        View profile = page(ProfileFragment.class);
        assertEquals("Samir Adel", text(profile, R.id.txt_manager_name));

        // Tapping the picture starts a content picker for a result, read back through
        // getNextStartedActivityForResult.
        profile.findViewById(R.id.img_profile).performClick();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // A real 8 by 8 PNG is written to the cache directory so the app has an image file to read
        // and upload.
        File picture = new File(main.getCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Hands the file's Uri back as the picker result, which makes the upload button visible.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.btn_upload).getVisibility());
        profile.findViewById(R.id.btn_upload).performClick();

        // One-element array so the anonymous listener can store the value that the waitFor lambda
        // reads.
        String[] link = new String[1];
        FirebaseDatabase.getInstance().getReference("managers/com_example_isp/admin/image")
                .addValueEventListener(new ValueEventListener() {
                    public void onDataChange(DataSnapshot snapshot) { link[0] = (String) snapshot.getValue(); }
                    public void onCancelled(DatabaseError error) { }
                });
        assertTrue(Harness.waitFor(() -> link[0] != null, 10));
        // The stored link's path names a file of the same byte length as the picked picture.
        assertEquals(picture.length(), new File(Uri.parse(link[0]).getPath()).length());
        assertEquals(View.GONE, profile.findViewById(R.id.btn_upload).getVisibility());

        // Stores a username so the test can see logout remove it.
        main.getSharedPreferences("data", 0).edit().putString("username", "admin").commit();
        profile.findViewById(R.id.btn_logout).performClick();
        // Logout starts LoginActivity, finishes the main screen and removes the stored username.
        assertEquals(LoginActivity.class.getName(), started());
        assertTrue(main.isFinishing());
        assertNull(main.getSharedPreferences("data", 0).getString("username", null));
    }
}
