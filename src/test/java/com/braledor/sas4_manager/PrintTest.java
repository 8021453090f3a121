package com.braledor.sas4_manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.graphics.Bitmap;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.braledor.sas4_manager.Activities.ActivateActivity;
import com.braledor.sas4_manager.Activities.Cards.CardsActivity;
import com.braledor.sas4_manager.Activities.Print.PrintActivity;
import com.braledor.sas4_manager.Activities.Print.ui.dashboard.CardsFragment;
import com.braledor.sas4_manager.Activities.UserIdCheckerActivity;
import com.braledor.sas4_manager.Models.Cards.Datum;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PipedInputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import com.squareup.picasso.PicassoProvider;

import standin.RadiusServer;

@RunWith(RobolectricTestRunner.class)
public class PrintTest {
    RadiusServer s;
    Thread drain;
    BluetoothSocket socket;
    final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() throws IOException {
        s = Harness.server();
        Harness.loggedIn(s, "admin");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(printer).setName("PT-210");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setBondedDevices(new HashSet<>(Collections.singletonList(printer)));
        shadowOf(adapter).setEnabled(true);
        socket = printer.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"));
        PipedInputStream sink = shadowOf(socket).getOutputStreamSink();
        drain = new Thread(() -> {
            byte[] b = new byte[4096];
            try {
                for (int n; (n = sink.read(b)) > 0; ) synchronized (printed) { printed.write(b, 0, n); }
            } catch (IOException ignored) {
            }
        });
        drain.setDaemon(true);
        drain.start();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : screens) c.pause().stop().destroy();
        drain.interrupt();
        s.stop();
        PrintActivity.USED_PRINTER = null;
        PrintActivity.REVERSED_PRINT = false;
        CardsFragment.LOGO = null;
    }

    private String out() {
        synchronized (printed) { return new String(printed.toByteArray(), StandardCharsets.ISO_8859_1); }
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static Object firebase(String path) {
        AtomicReference<Object[]> got = new AtomicReference<>();
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot d) { got.set(new Object[]{d.getValue()}); }
            public void onCancelled(DatabaseError e) { }
        });
        assertTrue(Harness.waitFor(() -> got.get() != null, 5));
        return got.get()[0];
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        screens.add(c);
        return c.get();
    }

    /** The dashboard's print card: PrintActivity asks CardsActivity for a series, the manager taps 1001. */
    private PrintActivity openSeries1001(String available) {
        PrintActivity a = open(PrintActivity.class, new Intent(RuntimeEnvironment.getApplication(), PrintActivity.class));
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(CardsActivity.class.getName(), pick.getComponent().getClassName());
        CardsActivity cards = open(CardsActivity.class, pick);
        ListView list = cards.findViewById(R.id.list_view);
        assertTrue(Harness.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 10));
        int pos = ((Datum) list.getAdapter().getItem(0)).getSeries().equals("1001") ? 0 : 1;
        list.performItemClick(null, pos, pos);
        shadowOf(a).receiveResult(pick, shadowOf(cards).getResultCode(), shadowOf(cards).getResultIntent());
        assertTrue(Harness.waitFor(() -> available.equals(text(a, R.id.txt_available)), 10));
        return a;
    }

    private static void typeAmount(Activity a, String n) {
        ((EditText) a.findViewById(R.id.txt_printed_cards_amount)).setText(n);
    }

    @Test
    public void printsCardsOnThePickedPrinterAndCountsThemUsedNextTime() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        PrintActivity a = openSeries1001("3");
        assertEquals("2", text(a, R.id.txt_used));
        ((ListView) a.findViewById(R.id.list_devices)).performItemClick(null, 0, 0);

        typeAmount(a, "2");
        a.findViewById(R.id.btn_print).performClick();
        assertTrue(Harness.waitFor(() -> out().contains("77778888"), 10));
        String logo = "\u001Dv0\u0000\u0013\u0000\u0096\u0000\u00FF";
        String o = out();
        int first = o.indexOf(logo), pin1 = o.indexOf("55556666"), second = o.indexOf(logo, pin1);
        assertTrue(0 <= first && first < pin1 && pin1 < second && second < o.indexOf("77778888"));
        assertTrue(out().contains(LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy-M-d "))));
        assertFalse(out().contains("99990000"));
        assertEquals("4", text(a, R.id.txt_used));
        assertEquals("1", text(a, R.id.txt_available));
        assertEquals(new HashSet<>(Arrays.asList("55556666", "77778888")),
                ((Map<?, ?>) firebase("cards/com_example_isp/admin")).keySet());

        assertEquals("4", text(openSeries1001("1"), R.id.txt_used));
    }

    @Test
    public void printsWithoutTheLogoWhenItFailsToLoad() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        ApiUtils.LOGO_LINK = s.baseUrl() + "missing.png";
        RuntimeEnvironment.getApplication().getSharedPreferences("data", 0).edit().putString("printer", "PT-210").commit();
        PrintActivity a = openSeries1001("3");
        typeAmount(a, "1");
        a.findViewById(R.id.btn_print).performClick();
        assertTrue(Harness.waitFor(() -> out().contains("55556666"), 10));
        assertFalse(out().contains("\u001Dv0"));
    }

    private static void pickedBefore() {
        RuntimeEnvironment.getApplication().getSharedPreferences("data", 0).edit().putString("printer", "PT-210").commit();
    }

    @Test
    public void printsTheHostsSeriesAndClosesThePrinterOnLeaving() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        pickedBefore();
        PrintActivity a = open(PrintActivity.class, new Intent(RuntimeEnvironment.getApplication(), PrintActivity.class)
                .putExtra("series", "1001").putExtra("price", "100"));
        assertNull(shadowOf(a).getNextStartedActivity());
        assertTrue(Harness.waitFor(() -> "3".equals(text(a, R.id.txt_available)), 10));
        typeAmount(a, "1");
        a.findViewById(R.id.btn_print).performClick();
        assertTrue(Harness.waitFor(() -> out().contains("55556666"), 10));
        assertTrue(out().contains("100EGP"));
        assertTrue(socket.isConnected());
        screens.remove(0).pause().stop().destroy();
        assertFalse(socket.isConnected());
    }

    @Test
    public void printsWithTheLogoAfterAGarbageCollection() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        pickedBefore();
        PrintActivity a = openSeries1001("3");
        typeAmount(a, "1");
        a.findViewById(R.id.btn_print).performClick();
        System.gc();
        assertTrue(Harness.waitFor(() -> out().contains("55556666"), 10));
    }

    @Test
    public void aFailedPrinterWriteLeavesTheCardsAvailable() throws IOException {
        pickedBefore();
        CardsFragment.LOGO = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        PrintActivity a = openSeries1001("3");
        shadowOf(socket).getOutputStreamSink().close();
        typeAmount(a, "2");
        a.findViewById(R.id.btn_print).performClick();
        assertEquals("3", text(a, R.id.txt_available));
        assertEquals("2", text(a, R.id.txt_used));
    }

    @Test
    public void sendsCardsToSubscriberById() {
        PrintActivity a = openSeries1001("3");
        typeAmount(a, "2");
        a.findViewById(R.id.btn_send).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(ask).getView()).setText("2");
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent check = shadowOf(a).getNextStartedActivity();
        assertEquals("true", check.getStringExtra("check_only"));
        UserIdCheckerActivity checker = open(UserIdCheckerActivity.class, check);
        assertTrue(Harness.waitFor(checker::isFinishing, 10));
        shadowOf(a).receiveResult(check, shadowOf(checker).getResultCode(), shadowOf(checker).getResultIntent());

        assertTrue(Harness.waitFor(() -> "1".equals(text(a, R.id.txt_available)), 10));
        Map<?, ?> inbox = (Map<?, ?>) firebase("cards_inbox/com_example_isp/2");
        assertEquals(1, inbox.size());
        List<?> batch = (List<?>) inbox.values().iterator().next();
        assertEquals(2, batch.size());
        Map<?, ?> first = (Map<?, ?>) batch.get(0);
        assertEquals(Arrays.asList("55556666", "2", "admin"), Arrays.asList(first.get("pin"), first.get("key"), first.get("sender")));
        assertEquals(2, ((Map<?, ?>) firebase("cards/com_example_isp/admin")).size());
        assertEquals(a.getString(R.string.cards_have_been_sent),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        assertEquals("", out());
    }

    @Test
    public void printRefusals() {
        PrintActivity a = openSeries1001("3");
        a.findViewById(R.id.btn_print).performClick();
        assertEquals(a.getString(R.string.enter_all_data), ShadowToast.getTextOfLatestToast());
        typeAmount(a, "4");
        a.findViewById(R.id.btn_print).performClick();
        assertEquals(a.getString(R.string.no_enough_to_print), ShadowToast.getTextOfLatestToast());
        typeAmount(a, "1");
        a.findViewById(R.id.btn_print).performClick();
        assertEquals(a.getString(R.string.please_pick_the_printer), ShadowToast.getTextOfLatestToast());
        assertEquals("3", text(a, R.id.txt_available));
        assertNull(firebase("cards"));
        assertEquals("", out());
    }

    @Test
    public void activationInvoiceReachesThePrinter() {
        ActivateActivity act = open(ActivateActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivateActivity.class).putExtra("id", "1"));
        assertTrue(Harness.waitFor(() -> !text(act, R.id.txt_service_name).isEmpty(), 10));
        act.findViewById(R.id.btn_active_balance).performClick();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        assertTrue(Harness.waitFor(() -> ShadowDialog.getLatestDialog() instanceof KAlertDialog
                && act.getString(R.string.print_activate_invoice).equals(((KAlertDialog) ShadowDialog.getLatestDialog()).getTitleText()), 10));
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();

        PrintActivity p = open(PrintActivity.class, shadowOf(act).getNextStartedActivity());
        assertNull(shadowOf(p).getNextStartedActivity());
        p.findViewById(R.id.btn_print_invoice).performClick();
        assertEquals(p.getString(R.string.please_pick_the_printer), ShadowToast.getTextOfLatestToast());

        ((ListView) p.findViewById(R.id.list_devices)).performItemClick(null, 0, 0);
        assertEquals("PT-210", p.getSharedPreferences("data", 0).getString("printer", null));
        p.findViewById(R.id.btn_print_invoice).performClick();
        assertTrue(Harness.waitFor(() -> out().contains("ID\n1\n") && out().contains("Active Profile"), 10));

        p.findViewById(R.id.switch_reversed).performClick();
        p.findViewById(R.id.btn_print_invoice).performClick();
        assertTrue(Harness.waitFor(() -> out().contains("eliforP evitcA"), 10));
    }
}
