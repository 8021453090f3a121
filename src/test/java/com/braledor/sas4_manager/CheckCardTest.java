/*
 * Exercises the card lookup screen under Robolectric: a pin is typed and the check button pressed.
 * The result panel or the error dialog is then compared with the cards held by the RadiusServer
 * from Harness. setUp logs in as admin and builds the activity, and tearDown stops the server.
 */
package com.braledor.sas4_manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.braledor.sas4_manager.Activities.CheckCardActivity;
import com.kinda.alert.KAlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.RadiusServer;

@RunWith(RobolectricTestRunner.class)
public class CheckCardTest {
    RadiusServer s;
    CheckCardActivity a;

    @Before
    public void setUp() {
        s = Harness.server();
        Harness.loggedIn(s, "admin");
        a = Robolectric.buildActivity(CheckCardActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        s.stop();
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Sets the pin field and presses check. A non-empty pin's result arrives later, so callers
     * wait for the panel or the dialog.
     */
    private void check(String pin) {
        ((EditText) a.findViewById(R.id.txt_pin)).setText(pin);
        a.findViewById(R.id.btn_check).performClick();
    }

    @Test
    public void showsUsedAndUnusedCard() {
        check("11112222");
        // The used card 11112222 fills the panel from the first card of series 1001. The value
        // begins with 100, and used-by begins with the user name ahmed followed by a line break.
        assertTrue(Harness.waitFor(() -> a.findViewById(R.id.lay_result).getVisibility() == View.VISIBLE, 10));
        assertEquals(s.series("1001").cards.get(0).serialnumber, text(R.id.txt_serial));
        assertEquals("1001", text(R.id.txt_series));
        assertEquals(s.series("1001").expiration, text(R.id.txt_expiration));
        assertTrue(text(R.id.txt_value).startsWith("100"));
        assertTrue(text(R.id.txt_used_by).startsWith("ahmed\n"));

        // For the unused card 55556666 the panel stays visible and used-by reads the no_one text,
        // replacing the previous card's details.
        check("55556666");
        assertTrue(Harness.waitFor(() -> a.findViewById(R.id.lay_result).getVisibility() == View.VISIBLE
                && text(R.id.txt_used_by).equals(a.getString(R.string.no_one)), 10));
    }

    @Test
    public void emptyPinAndUnknownCard() {
        // An empty pin is refused at once with the print_enter_pin toast, and no dialog is shown.
        check("");
        assertEquals(a.getString(R.string.print_enter_pin), ShadowToast.getTextOfLatestToast());
        assertEquals(null, ShadowDialog.getLatestDialog());

        // An unknown pin shows a KAlertDialog whose content is the server message
        // rsp_card_not_found as sent, and the result panel stays hidden.
        check("12345");
        assertTrue(Harness.waitFor(() -> ShadowDialog.getLatestDialog() instanceof KAlertDialog
                && ShadowDialog.getLatestDialog().isShowing(), 10));
        assertEquals("rsp_card_not_found", ((KAlertDialog) ShadowDialog.getLatestDialog()).getContentText());
        assertEquals(View.GONE, a.findViewById(R.id.lay_result).getVisibility());
    }
}
