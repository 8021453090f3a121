/*
 * Checks the JSON bodies that the send-money and cards-list screens send, as RadiusServer reads
 * them back through lastPayload(). It covers their fields and that quotes and backslashes in typed
 * text arrive unchanged. send() types an amount for subscriber 1 and confirms. It then waits for
 * both the request and a result dialog with text, so the assertions run after the server has
 * answered.
 */
package com.braledor.sas4_manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.widget.SearchView;

import com.braledor.sas4_manager.Activities.Cards.CardsListActivity;
import com.braledor.sas4_manager.Activities.SendMoneyActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.kinda.alert.KAlertDialog;

import java.math.BigDecimal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.RadiusServer;

@RunWith(RobolectricTestRunner.class)
public class PayloadTest {
    private RadiusServer server;

    @Before
    public void setUp() {
        server = Harness.server();
        Harness.loggedIn(server, "admin");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static JsonElement json(String s) {
        // Comparing parsed trees ignores spacing and the order of object keys.
        return new JsonParser().parse(s);
    }

    private void send(String amount) {
        SendMoneyActivity a = Robolectric.buildActivity(SendMoneyActivity.class,
                new Intent().putExtra("id", "1")).setup().get();
        ((EditText) a.findViewById(R.id.txt_amount)).setText(amount);
        a.findViewById(R.id.btn_send).performClick();
        // The latest dialog is the confirmation, and its button1 sends the request.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        assertTrue(Harness.waitFor(() -> server.lastPayload() != null, 10));
        assertTrue(Harness.waitFor(() -> ShadowDialog.getLatestDialog() instanceof KAlertDialog
                && !((KAlertDialog) ShadowDialog.getLatestDialog()).getContentText().isEmpty(), 10));
    }

    @Test
    public void sendMoneyRequestDecryptsOnTheServerToTheScreensJson() {
        send("25");
        assertEquals(json("{\"amount\":\"25\",\"user_id\":\"1\",\"comments\":\"null\"}"), json(server.lastPayload()));
        // 1000 - 25 leaves admin 975, and subscriber 1 holds the 25 sent.
        assertEquals(new BigDecimal("975"), server.manager("admin").balance);
        assertEquals(new BigDecimal("25"), server.subscriber(1).balance);
    }

    @Test
    public void quotesAndBackslashesArriveWhole() {
        send("1'2\"3\\4");
        assertEquals("1'2\"3\\4", json(server.lastPayload()).getAsJsonObject().get("amount").getAsString());
        // The amount arrives unchanged but is refused as not a number, so admin keeps 1000.
        assertEquals("amount must be a positive number", ((KAlertDialog) ShadowDialog.getLatestDialog()).getContentText());
        assertEquals(new BigDecimal("1000"), server.manager("admin").balance);

        CardsListActivity cards = Robolectric.buildActivity(CardsListActivity.class,
                new Intent().putExtra("series", "1001")).setup().get();
        String query = "a'b\"c\\d";
        // Waits for the list's first request, with an empty search, so the searched request can be
        // told apart from it.
        assertTrue(Harness.waitFor(() -> server.lastPayload().contains("\"search\":\"\""), 10));
        ((SearchView) cards.findViewById(R.id.search_view)).setQuery(query, true);
        assertTrue(Harness.waitFor(() -> !server.lastPayload().contains("\"search\":\"\""), 10));
        // The expected search escapes the quote and backslash inside the JSON text, so once parsed
        // it equals the typed query.
        assertEquals(json("{\"page\":\"1\",\"count\":\"10\",\"sortBy\":\"id\",\"direction\":\"asc\",\"search\":"
                + "\"a'b\\\"c\\\\d\",\"columns\":[\"serialnumber\",\"pin\",\"username\",\"password\",\"used_at\",\"username\",null,null]}"),
                json(server.lastPayload()));
    }
}
