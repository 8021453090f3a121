/*
 * Drives the card screens under Robolectric against the RadiusServer s, whose series and cards the
 * tests edit and inspect directly. Harness supplies the server and the login, and its waitFor
 * results are asserted for work that finishes later. Each test starts an activity, builds list
 * rows through the adapter and fires toolbar items directly. It confirms KAlertDialog prompts and
 * then checks both the screen and the server. The admin login covers the allowed paths, and
 * logging in as agent checks that each action is refused with the no_permission toast and leaves
 * the server unchanged.
 */
package com.braledor.sas4_manager;

import static com.braledor.sas4_manager.Harness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.braledor.sas4_manager.Activities.Cards.AddSeriesActivity;
import com.braledor.sas4_manager.Activities.Cards.CardsActivity;
import com.braledor.sas4_manager.Activities.Cards.CardsListActivity;
import com.braledor.sas4_manager.Activities.UsersListActivity;
import com.braledor.sas4_manager.Models.Cards.Utils;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.kinda.alert.KAlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDateTime;

import standin.RadiusServer;

@RunWith(RobolectricTestRunner.class)
public class CardsTest {
    RadiusServer s;
    /**
     * Holds the activity from the latest start call, so list, records, dialog and shared all read
     * whichever screen was started last.
     */
    AppCompatActivity a;

    /**
     * Every test starts from a new server with the admin login. Tests that need the limited
     * account call loggedIn again with agent.
     */
    @Before
    public void setUp() {
        s = Harness.server();
        Harness.loggedIn(s, "admin");
    }

    @After
    public void tearDown() {
        s.stop();
    }

    /**
     * Retargets the intent to class c in the Robolectric application and runs the activity through
     * setup (create, start, resume, visible). It then stores the activity in a so the helpers read
     * the new screen.
     */
    private <T extends AppCompatActivity> T start(Class<T> c, Intent i) {
        T t = Robolectric.buildActivity(c, i.setClass(org.robolectric.RuntimeEnvironment.getApplication(), c)).setup().get();
        a = t;
        return t;
    }

    private String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private ListView list() {
        return a.findViewById(R.id.list_view);
    }

    /**
     * Asks the adapter to build row i with no recycled view. The returned view reflects the
     * adapter's data at call time, and calling row again after a reload gives fresh content.
     */
    private View row(int i) {
        return list().getAdapter().getView(i, null, list());
    }

    /**
     * Fires the item straight through the toolbar's menu, so no overflow popup has to be opened
     * first.
     */
    private void menu(View v, int toolbar, int item) {
        ((Toolbar) v.findViewById(toolbar)).getMenu().performIdentifierAction(item, 0);
    }

    /**
     * True once the records counter shows n and the list has an adapter. Checking the adapter too
     * means later row calls do not meet a null adapter.
     */
    private boolean records(String n) {
        return waitFor(() -> n.equals(text(a.getWindow().getDecorView(), R.id.txt_records)) && list().getAdapter() != null, 10);
    }

    /**
     * Scans every dialog shown so far and keeps the last KAlertDialog, so after several prompts
     * this is the newest one. Returns null if none was shown.
     */
    private KAlertDialog dialog() {
        KAlertDialog k = null;
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof KAlertDialog) k = (KAlertDialog) d;
        return k;
    }

    /**
     * Clicks android.R.id.button1, the positive button, of the newest KAlertDialog.
     */
    private void confirm() {
        dialog().findViewById(android.R.id.button1).performClick();
    }

    /**
     * A share starts a chooser, so the text is read from the intent wrapped in its EXTRA_INTENT.
     * getNextStartedActivity also removes that intent from the queue, so each share can be read
     * only once.
     */
    private String shared() {
        Intent chooser = shadowOf(a).getNextStartedActivity();
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    /**
     * Items after the current selection are clicked one position earlier. For example, with index
     * 0 selected, picking item 2 clicks position 1, while picking an index at or before the
     * selection clicks it as is.
     */
    private void pick(MaterialSpinner sp, int index) {
        sp.getListView().performItemClick(null, index > sp.getSelectedIndex() ? index - 1 : index, 0);
    }

    @Test
    public void seriesListSearchMenuAndDownload() throws Exception {
        start(CardsActivity.class, new Intent());
        // The server begins with two series, with 1002 in row 0 and 1001 in row 1.
        assertTrue(records("2"));
        View r = row(1);
        assertEquals("1001", text(r, R.id.txt_date));
        assertEquals("3", text(r, R.id.txt_available));
        assertEquals("admin", text(r, R.id.txt_owner));
        // Marking the third card of 1001 as used and pressing refresh must show 3 in the used
        // column, so the refresh reloads from the server.
        s.series("1001").cards.get(2).usedAt = "2024-01-01 10:00:00";
        a.findViewById(R.id.lay_refresh).performClick();
        assertTrue(waitFor(() -> text(row(1), R.id.txt_used).equals("3"), 10));

        // Suspend and release each pass through a confirmation, and the test waits for both the
        // server's suspended flag and the success dialog titled nice.
        menu(row(1), R.id.tool_card_series, R.id.nav_suspend);
        confirm();
        assertTrue(waitFor(() -> s.series("1001").suspended == 1 && dialog().getTitleText().equals(a.getString(R.string.nice)), 10));
        menu(row(1), R.id.tool_card_series, R.id.nav_release);
        confirm();
        assertTrue(waitFor(() -> s.series("1001").suspended == 0 && dialog().getTitleText().equals(a.getString(R.string.nice)), 10));

        // Storage permissions are granted before the download. The 1002.xlsx file is then expected
        // in the folder getRootDirPath picks and must contain the row 500102,pass02.
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        File file = new File(Utils.getRootDirPath(a), "1002.xlsx");
        menu(row(0), R.id.tool_card_series, R.id.nav_download);
        assertTrue(waitFor(() -> "Download Completed successfully".equals(ShadowToast.getTextOfLatestToast()), 10));
        assertTrue(new String(Files.readAllBytes(file.toPath())).contains("500102,pass02"));

        ((SearchView) a.findViewById(R.id.search_view)).setQuery("1002", true);
        // The search leaves only series 1002, so row 0 is the series that gets deleted.
        assertTrue(records("1"));
        menu(row(0), R.id.tool_card_series, R.id.nav_delete);
        confirm();
        // After the delete the list reloads with the same search, which now matches nothing, so
        // both the counter and the adapter count are zero.
        assertTrue(waitFor(() -> s.series("1002") == null, 10));
        assertTrue(records("0"));
        assertEquals(0, list().getAdapter().getCount());
    }

    @Test
    public void seriesTapOpensCardsOrReturnsToPrint() {
        start(CardsActivity.class, new Intent());
        assertTrue(records("2"));
        // Without a print extra, tapping a series opens CardsListActivity with that series id in
        // the series extra.
        list().performItemClick(null, 1, 1);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(CardsListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1001", next.getStringExtra("series"));

        s.series("1001").suspended = 1;
        // With print set to true the screen acts as a picker. The suspended 1001 is refused with a
        // toast and the activity stays open. The active 1002 ends it with RESULT_OK, its id and
        // its price 150.
        start(CardsActivity.class, new Intent().putExtra("print", "true"));
        assertTrue(records("2"));
        list().performItemClick(null, 1, 1);
        assertEquals(a.getString(R.string.sorry_but_list_suspended), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        list().performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("1002", shadowOf(a).getResultIntent().getStringExtra("series"));
        assertEquals("150", shadowOf(a).getResultIntent().getStringExtra("price"));
    }

    @Test
    public void withoutPermissionsNothingChanges() {
        Harness.loggedIn(s, "agent");
        start(CardsActivity.class, new Intent());
        assertTrue(records("2"));
        // Suspend, delete and download are each tried in turn. Resetting the toasts before each
        // pass makes every assertion check that pass's own message.
        for (int item : new int[]{R.id.nav_suspend, R.id.nav_delete, R.id.nav_download}) {
            ShadowToast.reset();
            menu(row(1), R.id.tool_card_series, item);
            assertEquals(a.getString(R.string.no_permission), ShadowToast.getTextOfLatestToast());
        }
        // Tapping a series and pressing add must also be refused: no activity is started and no
        // dialog appears. The server still holds two series, and 1001 stays unsuspended.
        list().performItemClick(null, 1, 1);
        a.findViewById(R.id.btn_add).performClick();
        assertEquals(a.getString(R.string.no_permission), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertNull(dialog());
        assertEquals(2, s.seriesIds().size());
        assertEquals(0, s.series("1001").suspended);
    }

    @Test
    public void cardsOfASeriesShareAndUser() {
        // Eight unused cards with pins 40000000 to 40000007 raise series 1001 to 13 cards. The
        // list therefore shows ten rows on page 1 and three on page 2, and the last of those is
        // 40000007.
        for (int i = 0; i < 8; i++) {
            RadiusServer.Card c = new RadiusServer.Card();
            c.id = 100 + i;
            c.pin = "4000000" + i;
            s.series("1001").cards.add(c);
        }
        start(CardsListActivity.class, new Intent().putExtra("series", "1001"));
        assertTrue(records("13"));
        pick(a.findViewById(R.id.spinner), 1);
        assertTrue(waitFor(() -> list().getAdapter().getCount() == 3, 10));
        assertEquals("40000007", text(row(2), R.id.txt_user));
        pick(a.findViewById(R.id.spinner), 0);
        assertTrue(waitFor(() -> list().getAdapter().getCount() == 10, 10));
        // Row 0 is the used card 11112222. Its user label is hidden, and tapping the user opens
        // UsersListActivity searching for ahmed.
        View used = row(0);
        assertEquals("11112222", text(used, R.id.txt_user));
        assertEquals(View.GONE, used.findViewById(R.id.txt_user_text).getVisibility());
        used.findViewById(R.id.txt_card_user).performClick();
        Intent users = shadowOf(a).getNextStartedActivity();
        assertEquals(UsersListActivity.class.getName(), users.getComponent().getClassName());
        assertEquals("ahmed", users.getStringExtra("search"));

        // Sharing one unused card sends the card-number label and its pin. Share all is awaited
        // because it completes later. Its text lists the unused pins, then a -- line, then the
        // used pins.
        menu(row(2), R.id.tool_card_series, R.id.nav_share);
        assertEquals(a.getString(R.string.card_number) + " : 55556666", shared());
        menu(a.getWindow().getDecorView(), R.id.toolbar, R.id.nav_share_all);
        assertTrue(waitFor(() -> shadowOf(a).peekNextStartedActivity() != null, 10));
        String all = shared();
        assertTrue(all, all.matches("(?s).*55556666\n77778888\n99990000\n.*--\n.*11112222\n33334444\n"));

        // Series 1002 holds username and password cards, so after the search its single row shares
        // Username and Password lines instead of a pin.
        start(CardsListActivity.class, new Intent().putExtra("series", "1002"));
        assertTrue(records("3"));
        ((SearchView) a.findViewById(R.id.search_view)).setQuery("500102", true);
        assertTrue(records("1"));
        menu(row(0), R.id.tool_card_series, R.id.nav_share);
        assertEquals("Username : 500102\nPassword : pass02", shared());
    }

    @Test
    public void seriesPagesKeepTheSearch() {
        // Eleven series, 9910 to 9920, are added for 13 in all. Searching 99 leaves 11, and page 2
        // then holds only 9910, which shows the search is kept when the page changes.
        for (int i = 10; i < 21; i++) s.series("99" + i, 0, "10", LocalDateTime.now(), 1, null, LocalDateTime.now());
        start(CardsActivity.class, new Intent());
        assertTrue(records("13"));
        ((SearchView) a.findViewById(R.id.search_view)).setQuery("99", true);
        assertTrue(records("11"));
        pick(a.findViewById(R.id.spinner), 1);
        assertTrue(waitFor(() -> list().getAdapter().getCount() == 1, 10));
        assertEquals("9910", text(row(0), R.id.txt_date));
    }

    @Test
    public void cardsShareBeforeTheListPagedSearchAndEmptyShare() {
        // Twelve cards with pins 40000010 to 40000021 bring series 1001 to 17. Searching 400000
        // matches exactly those 12, so page 2 shows two rows ending with 40000021.
        for (int i = 10; i < 22; i++) {
            RadiusServer.Card c = new RadiusServer.Card();
            c.id = 100 + i;
            c.pin = "400000" + i;
            s.series("1001").cards.add(c);
        }
        start(CardsListActivity.class, new Intent().putExtra("series", "1001"));
        // Share all is chosen right after start, before the records counter reaches 17, and the
        // test expects no chooser to have been started.
        menu(a.getWindow().getDecorView(), R.id.toolbar, R.id.nav_share_all);
        assertTrue(records("17"));
        assertNull(shadowOf(a).getNextStartedActivity());
        ((SearchView) a.findViewById(R.id.search_view)).setQuery("400000", true);
        assertTrue(records("12"));
        pick(a.findViewById(R.id.spinner), 1);
        assertTrue(waitFor(() -> list().getAdapter().getCount() == 2, 10));
        assertEquals("40000021", text(row(1), R.id.txt_user));

        ((SearchView) a.findViewById(R.id.search_view)).setQuery("none", true);
        assertTrue(records("0"));
        // With a search that matches nothing, the toolbar share still produces text, and that text
        // begins with the available_cards heading.
        menu(a.getWindow().getDecorView(), R.id.toolbar, R.id.nav_share);
        assertTrue(waitFor(() -> shadowOf(a).peekNextStartedActivity() != null, 10));
        assertTrue(shared().startsWith(a.getString(R.string.available_cards)));
    }

    @Test
    public void addSeriesWithNoProfiles() {
        // With every profile removed, the profiles spinner must still receive an empty item list
        // rather than staying unset.
        s.profiles.clear();
        AddSeriesActivity add = start(AddSeriesActivity.class, new Intent());
        MaterialSpinner profiles = add.findViewById(R.id.spinner_profiles);
        assertTrue(waitFor(() -> profiles.getItems() != null, 10));
        assertEquals(0, profiles.getItems().size());
    }

    @Test
    public void addSeriesRefillAndPrepaidUsers() {
        AddSeriesActivity add = start(AddSeriesActivity.class, new Intent());
        MaterialSpinner profiles = add.findViewById(R.id.spinner_profiles);
        // Three profiles and two managers must be loaded from the server before any input is
        // given.
        assertTrue(waitFor(() -> profiles.getItems() != null && profiles.getItems().size() == 3, 10));
        assertEquals(2, ((MaterialSpinner) add.findViewById(R.id.spinner_managers)).getItems().size());

        // Generating with the fields still empty is refused with the enter_all_data toast.
        add.findViewById(R.id.btn_generate).performClick();
        assertEquals(a.getString(R.string.enter_all_data), ShadowToast.getTextOfLatestToast());

        ((EditText) add.findViewById(R.id.txt_quantity)).setText("3");
        ((EditText) add.findViewById(R.id.txt_value)).setText("50");
        add.findViewById(R.id.img_date_picker).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker's month is zero-based, so 2030, 0, 15 shows as 2030-1-15 without padding. The
        // server stores it with 00:00:00 appended.
        picker.updateDate(2030, 0, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true, 1);
        assertEquals("2030-1-15", text(add.getWindow().getDecorView(), R.id.txt_expiration));
        // Pin size index 5 must yield 16-digit pins for all three refill cards of the new series
        // 1003, whose type is 0.
        pick(add.findViewById(R.id.spinner_pin_size), 5);
        add.findViewById(R.id.btn_generate).performClick();
        assertTrue(waitFor(() -> s.series("1003") != null && dialog() != null
                && dialog().getContentText().equals(a.getString(R.string.cards_generated)), 10));
        RadiusServer.Series refill = s.series("1003");
        assertEquals(0, refill.type);
        assertEquals(3, refill.cards.size());
        assertEquals("2030-1-15 00:00:00", refill.expiration);
        refill.cards.forEach(c -> assertEquals(16, c.pin.length()));

        // Type index 1 shows the prepaid and auto-activate sections. Turning on the
        // user-equals-password switch hides the password section. Series 1004 then gets type 1,
        // profile 3 and 8-character usernames equal to their passwords.
        pick(add.findViewById(R.id.spinner_type), 1);
        assertEquals(View.VISIBLE, add.findViewById(R.id.lay_prepaid).getVisibility());
        assertEquals(View.VISIBLE, add.findViewById(R.id.lay_auto_active).getVisibility());
        pick(add.findViewById(R.id.spinner_user_size), 2);
        pick(profiles, 2);
        add.findViewById(R.id.switch_user_equal_pass).performClick();
        assertEquals(View.GONE, add.findViewById(R.id.lay_pass).getVisibility());
        add.findViewById(R.id.btn_generate).performClick();
        assertTrue(waitFor(() -> s.series("1004") != null, 10));
        RadiusServer.Series users = s.series("1004");
        assertEquals(1, users.type);
        assertEquals(Long.valueOf(3), users.profileId);
        users.cards.forEach(c -> assertEquals(c.username, c.password));
        assertEquals(8, users.cards.get(0).username.length());
    }

    @Test
    public void addSeriesWithoutPermission() {
        Harness.loggedIn(s, "agent");
        AddSeriesActivity add = start(AddSeriesActivity.class, new Intent());
        ((EditText) add.findViewById(R.id.txt_quantity)).setText("3");
        ((EditText) add.findViewById(R.id.txt_value)).setText("50");
        ((EditText) add.findViewById(R.id.txt_expiration)).setText("2030-1-15");
        // Even with every field filled, the agent login is refused with the no_permission toast,
        // and the server keeps its two series.
        add.findViewById(R.id.btn_generate).performClick();
        assertEquals(a.getString(R.string.no_permission), ShadowToast.getTextOfLatestToast());
        assertEquals(2, s.seriesIds().size());
    }
}
