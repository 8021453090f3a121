/*
 * Exercises the subscriber operations a logged-in manager runs: activating a service by balance or
 * by points, extending, changing package, charging with a card, sending money and sending
 * messages. Each screen is started directly with its extras against a fresh RadiusServer, after
 * up() has loaded admin's auth and licence models through Harness.loggedIn. Tests tap buttons and
 * confirm KAlertDialogs by title, then check both the screen and the server's records of balances,
 * points, expirations, profiles and cards. Notifications pushed to subscribers are read back from
 * the Firebase database under notifications/com_example_isp.
 */
package com.braledor.sas4_manager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.braledor.sas4_manager.Activities.ActivateActivity;
import com.braledor.sas4_manager.Activities.ChargeActivity;
import com.braledor.sas4_manager.Activities.ExtendActivity;
import com.braledor.sas4_manager.Activities.ExtensionsActivity;
import com.braledor.sas4_manager.Activities.MainActivity;
import com.braledor.sas4_manager.Activities.MessageActivity;
import com.braledor.sas4_manager.Activities.Print.PrintActivity;
import com.braledor.sas4_manager.Activities.ProfilesActivity;
import com.braledor.sas4_manager.Activities.SendMoneyActivity;
import com.braledor.sas4_manager.NetworkService.ApiUtils;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.kinda.alert.KAlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReference;

import standin.RadiusServer;

@RunWith(RobolectricTestRunner.class)
public class OperationsTest {
    RadiusServer s;

    @Before
    public void up() {
        s = Harness.server();
        // Every test starts as admin; the extend test switches to agent partway with a second
        // loggedIn call.
        Harness.loggedIn(s, "admin");
    }

    @After
    public void down() {
        s.stop();
        // Clears the statics the operations and loggedIn set, so none of them reaches the next
        // test.
        ApiUtils.PAYLOAD = null;
        MainActivity.AUTH_MODEL = null;
    }

    static <T extends Activity> T start(Class<T> c, String... extras) {
        Intent i = new Intent();
        // Extras are read as key, value pairs, so their count must be even or k + 1 runs past the
        // end.
        for (int k = 0; k < extras.length; k += 2) i.putExtra(extras[k], extras[k + 1]);
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /** Waits for the showing dialog with that title and returns it. */
    static KAlertDialog dialog(String title) {
        // Matches the title as well as the type, because one operation shows several KAlertDialogs
        // in turn, such as confirm, result and print prompt, and the latest one must be the one
        // asked for.
        assertTrue("no dialog " + title, Harness.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof KAlertDialog && d.isShowing() && ((KAlertDialog) d).getTitleText().equals(title);
        }, 15));
        return (KAlertDialog) ShadowDialog.getLatestDialog();
    }

    static void confirm(String title) {
        // Taps the view with id android.R.id.button1 in that dialog, which confirms it in every
        // flow below.
        dialog(title).findViewById(android.R.id.button1).performClick();
    }

    static void waitText(Activity a, int id, String text) {
        assertTrue(text, Harness.waitFor(() -> ((TextView) a.findViewById(id)).getText().toString().equals(text), 15));
    }

    static Intent next(Activity a, Class<?> c) {
        // Pops the next started intent and fails if it targets another class.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return i;
    }

    /** The newest notification pushed to that subscriber's app. */
    static Map<?, ?> notification(String user) {
        // The reference lets the listener hand its value out of the callback.
        AtomicReference<Object> v = new AtomicReference<>();
        FirebaseDatabase.getInstance().getReference("notifications/com_example_isp").child(user)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    public void onDataChange(DataSnapshot d) { v.set(d.getValue()); }
                    public void onCancelled(DatabaseError e) { }
                });
        // One idle of the main looper lets the listener run before v is read; if it has not run,
        // null is returned.
        shadowOf(Looper.getMainLooper()).idle();
        // A subscriber's notifications form a map keyed by push id; sorting the keys in a TreeMap
        // takes the greatest key as the newest, whose value is that notification's own map.
        return v.get() == null ? null : (Map<?, ?>) new TreeMap<>((Map<?, ?>) v.get()).lastEntry().getValue();
    }

    static boolean movedOn(LocalDateTime before, LocalDateTime after, long days) {
        // True when after falls from before plus days up to, but not including, five minutes
        // later: with before at 10:00 and 30 days, only 10:00 to 10:04:59 thirty days on passes.
        return !after.isBefore(before.plusDays(days)) && after.isBefore(before.plusDays(days).plusMinutes(5));
    }

    @Test
    public void activateByBalanceAndByPointsThenPrintTheInvoice() {
        LocalDateTime exp = s.subscriber(1).expiration;
        ActivateActivity a = start(ActivateActivity.class, "id", "1");
        waitText(a, R.id.txt_service_name, "Home 4M");
        a.findViewById(R.id.btn_active_balance).performClick();
        confirm("Activate");
        confirm("Print the invoice");
        assertTrue(next(a, PrintActivity.class).getStringExtra("invoice").contains("Active Profile"));
        // Activating by balance costs 100 of admin's 1000, leaving 900, and moves the expiry 30
        // days past its old value.
        assertEquals(0, s.manager("admin").balance.compareTo(new BigDecimal(900)));
        assertTrue(movedOn(exp, s.subscriber(1).expiration, 30));
        assertEquals("Service hs been Activated", notification("1").get("title_en"));

        // Gives admin enough points; activating by points costs 100, leaving 400, and adds another
        // 30 days, 60 in all from the first expiry.
        s.manager("admin").points = 500;
        a.findViewById(R.id.btn_active_points).performClick();
        confirm("Activate");
        // Only waits for the print prompt, without confirming it.
        dialog("Print the invoice");
        assertEquals(500 - 100, s.manager("admin").points);
        assertTrue(movedOn(exp, s.subscriber(1).expiration, 60));
    }

    @Test
    public void activateAndExtendButtonsWaitForTheirDetails() {
        ActivateActivity a;
        ExtendActivity e;
        synchronized (s) { // the server answers only after the taps
            a = start(ActivateActivity.class, "id", "1");
            e = start(ExtendActivity.class, "id", "1", "profile_id", "101");
            // Both buttons of each screen are tapped while its service details are still unloaded.
            for (int id : new int[]{R.id.btn_active_balance, R.id.btn_active_points}) {
                a.findViewById(id).performClick();
                e.findViewById(id).performClick();
            }
        }
        // None of those taps opened a KAlertDialog, so the buttons do nothing until the details
        // load, and the extend screen still loads afterwards.
        assertFalse(ShadowDialog.getLatestDialog() instanceof KAlertDialog);
        waitText(e, R.id.txt_service_name, "Extra week");
    }

    @Test
    public void extendFromTheListAndItsRefusals() {
        LocalDateTime exp = s.subscriber(1).expiration;
        ExtensionsActivity list = start(ExtensionsActivity.class, "id", "1");
        ListView lv = list.findViewById(R.id.list_profiles);
        // Subscriber 1 has two extensions listed.
        assertTrue(Harness.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2, 15));
        shadowOf(lv).performItemClick(0);
        Intent i = next(list, ExtendActivity.class);
        assertEquals("101", i.getStringExtra("profile_id"));
        // Built from the very intent the list started, so it carries the id and profile_id the app
        // chose.
        ExtendActivity e = Robolectric.buildActivity(ExtendActivity.class, i).setup().get();
        waitText(e, R.id.txt_service_name, "Extra week");
        e.findViewById(R.id.btn_active_balance).performClick();
        confirm("Activate");
        assertEquals("The service has been activated", dialog("Done").getContentText());
        // This extension costs 30 of admin's 1000, leaving 970, and adds 7 days.
        assertEquals(0, s.manager("admin").balance.compareTo(new BigDecimal(970)));
        assertTrue(movedOn(exp, s.subscriber(1).expiration, 7));
        assertEquals("Service hs been Extended", notification("1").get("title_en"));

        // Subscriber 4 may not extend, and the server's refusal text is shown in the error dialog.
        ExtendActivity refused = start(ExtendActivity.class, "id", "4", "profile_id", "101");
        waitText(refused, R.id.txt_service_name, "Extra week");
        refused.findViewById(R.id.btn_active_balance).performClick();
        confirm("Activate");
        assertEquals("Not available to extend", dialog(" Something went wrong").getContentText());

        // Switches the app's statics to agent, whose balance of 20 is below the cost of 30.
        Harness.loggedIn(s, "agent");
        ExtendActivity poor = start(ExtendActivity.class, "id", "1", "profile_id", "101");
        waitText(poor, R.id.txt_service_name, "Extra week");
        poor.findViewById(R.id.btn_active_balance).performClick();
        confirm("Activate");
        assertEquals("Not enough balance", dialog(" Something went wrong").getContentText());
        assertEquals(0, s.manager("agent").balance.compareTo(new BigDecimal(20)));
        // The expiry stays 7 days on, so neither refusal changed it.
        assertTrue(movedOn(exp, s.subscriber(1).expiration, 7));
    }

    @Test
    public void changeProfile() {
        ProfilesActivity p = start(ProfilesActivity.class, "id", "2");
        ListView lv = p.findViewById(R.id.list_profiles);
        // Three packages are listed; item 2, the third, is profile id 3.
        assertTrue(Harness.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3, 15));
        shadowOf(lv).performItemClick(2);
        confirm("Change package");
        assertEquals("The package has been changed", dialog("Done").getContentText());
        assertEquals(3, s.subscriber(2).profileId);
        assertEquals("Service has been changed", notification("2").get("title_en"));
    }

    @Test
    public void chargeWithACardAfterChangingThePackage() {
        ChargeActivity c = start(ChargeActivity.class, "id", "2");
        c.findViewById(R.id.btn_charge).performClick();
        // Charging without a PIN stops at a toast.
        assertEquals("Please enter the card PIN", ShadowToast.getTextOfLatestToast());

        c.findViewById(R.id.btn_change_package).performClick();
        Intent i = next(c, ProfilesActivity.class);
        // Change package passes the subscriber id on to ProfilesActivity.
        assertEquals("2", i.getStringExtra("id"));
        ProfilesActivity p = Robolectric.buildActivity(ProfilesActivity.class, i).setup().get();
        ListView lv = p.findViewById(R.id.list_profiles);
        assertTrue(Harness.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3, 15));
        shadowOf(lv).performItemClick(0);
        confirm("Change package");
        // After the change the profiles screen finishes and starts ChargeActivity again, popped
        // below.
        assertTrue(Harness.waitFor(p::isFinishing, 15));
        assertEquals(1, s.subscriber(2).profileId);

        ChargeActivity c2 = Robolectric.buildActivity(ChargeActivity.class, next(p, ChargeActivity.class)).setup().get();
        ((EditText) c2.findViewById(R.id.txt_pin)).setText("55556666");
        c2.findViewById(R.id.btn_charge).performClick();
        assertEquals("The service has been activated", dialog("Done").getContentText());
        // This PIN marks the third card of series 1001 as used by subscriber 2's username.
        assertEquals("mona", s.series("1001").cards.get(2).usedBy);
        assertTrue(s.subscriber(2).expiration.isAfter(LocalDateTime.now().plusDays(29)));
        assertEquals("Service has been Activated", notification("2").get("title_en"));

        ((EditText) c2.findViewById(R.id.txt_pin)).setText("11112222");
        c2.findViewById(R.id.btn_charge).performClick();
        // This PIN belongs to a card already used, and the server's error code becomes the dialog
        // text.
        assertEquals("rsp_card_used", dialog(" Something went wrong").getContentText());
    }

    @Test
    public void sendMoneyByPresetAndTypedAmount() {
        SendMoneyActivity m = start(SendMoneyActivity.class, "id", "3");
        // Subscriber 3 starts at 5 EGP.
        waitText(m, R.id.userBalance, "5 EGP");
        m.findViewById(R.id.btn_send).performClick();
        assertEquals("Please enter the amount", ShadowToast.getTextOfLatestToast());

        // The 10 preset opens the confirmation directly, without btn_send.
        m.findViewById(R.id.card_10).performClick();
        assertEquals("You will send 10 EGP to user id 3. Are you sure?", dialog("Send money").getContentText());
        confirm("Send money");
        confirm("Done");
        // Sending shows three dialogs in turn: confirmation, result, then the print prompt.
        confirm("Print the invoice");
        assertTrue(next(m, PrintActivity.class).getStringExtra("invoice").contains("10 EGP"));
        // 5 + 10 gives 15 for the subscriber, and 1000 - 10 gives 990 for admin.
        waitText(m, R.id.userBalance, "15 EGP");
        waitText(m, R.id.myBalance, "990 EGP");
        assertEquals("Received Balance", notification("3").get("title_en"));

        m.findViewById(R.id.card_manual).performClick();
        ((EditText) m.findViewById(R.id.txt_amount)).setText("5000");
        m.findViewById(R.id.btn_send).performClick();
        confirm("Send money");
        // 5000 is more than admin's 990, so the server refuses it and the subscriber keeps 15.
        assertEquals("Not enough balance", dialog(" Something went wrong").getContentText());
        assertEquals(0, s.subscriber(3).balance.compareTo(new BigDecimal(15)));
    }

    @Test
    public void messageToOneSubscriberOrToAll() {
        MessageActivity m = start(MessageActivity.class, "id", "4");
        m.findViewById(R.id.btn_send).performClick();
        // Sending with an empty title or message stops at a toast.
        assertEquals("Please enter all the data", ShadowToast.getTextOfLatestToast());
        ((EditText) m.findViewById(R.id.txt_title)).setText("Hi");
        ((EditText) m.findViewById(R.id.txt_message)).setText("Pay today");
        m.findViewById(R.id.btn_send).performClick();
        assertEquals("The message has been sent", dialog("Done").getContentText());
        Map<?, ?> n = notification("4");
        // The typed title and message fill both language fields, of which title_ar and message_en
        // are checked here.
        assertEquals("Hi", n.get("title_ar"));
        assertEquals("Pay today", n.get("message_en"));

        // Without an id extra the message goes to everyone and is stored under the key all.
        MessageActivity all = start(MessageActivity.class);
        ((EditText) all.findViewById(R.id.txt_title)).setText("Outage");
        ((EditText) all.findViewById(R.id.txt_message)).setText("Tonight");
        all.findViewById(R.id.btn_send).performClick();
        assertEquals("Tonight", notification("all").get("message_ar"));
    }
}
