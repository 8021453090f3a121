/*
 * Lists the phone's paired Bluetooth devices, stores the tapped one's name as the printer in the
 * "data" preferences, and keeps a reversed-print switch in a static flag. With an "invoice" extra
 * the print button sends that text over an RFCOMM serial socket; without it the button is hidden
 * and CardsFragment fills the cards container. The printer name and reversed flag are static, so
 * CardsFragment reads the same values, and picking a new printer tells an attached CardsFragment
 * to reconnect.
 */
package com.braledor.sas4_manager.Activities.Print;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.braledor.sas4_manager.Activities.Print.ui.dashboard.CardsFragment;
import com.braledor.sas4_manager.Adapters.Printer.CustomAdapterBlutoothDevices;
import com.braledor.sas4_manager.Adapters.Printer.PrinterCommands;
import com.braledor.sas4_manager.R;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Picks the Bluetooth printer and the reversed mode, then either prints the "invoice" extra or
 * hosts CardsFragment to print or send cards.
 */
public class PrintActivity extends AppCompatActivity {

    /**
     * Name of the chosen paired printer; CardsFragment connects to the paired device of this name.
     */
    public static String USED_PRINTER;
    /**
     * When true every printed line is reversed, for printers that lay right-to-left text out
     * backwards.
     */
    public static boolean REVERSED_PRINT = false;

    ListView list_devices;
    Switch switch_reversed;
    TextView txt_printer;
    Button btn_print_invoice;

    /**
     * Filled only once, in onCreate, from the bonded devices; printInvoice searches this same list
     * by name, so a printer paired later needs the screen to be reopened.
     */
    List<BluetoothDevice> devices = new ArrayList<>();
    String invoice;

    /**
     * Opened lazily by printInvoice and reused by later taps; onDestroy closes the socket.
     */
    BluetoothSocket mmSocket;
    OutputStream mmOutputStream;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print);

        list_devices = findViewById(R.id.list_devices);
        switch_reversed = findViewById(R.id.switch_reversed);
        txt_printer = findViewById(R.id.txt_printer);
        btn_print_invoice = findViewById(R.id.btn_print_invoice);

        // The printer chosen last time is read back before CardsFragment connects to it.
        SharedPreferences sharedPreferences = getSharedPreferences("data", MODE_PRIVATE);
        // Null on the first run, which leaves the printer label empty and makes printInvoice ask
        // for a pick.
        USED_PRINTER = sharedPreferences.getString("printer", null);
        txt_printer.setText(USED_PRINTER);

        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, "No bluetooth adapter available", Toast.LENGTH_SHORT).show();
        } else {
            // With no adapter the list stays empty, so no printer can be picked on this device.
            devices.addAll(mBluetoothAdapter.getBondedDevices());
        }
        list_devices.setAdapter(new CustomAdapterBlutoothDevices(this, R.layout.custom_device_item, devices));
        list_devices.setOnItemClickListener((parent, view, position, id) -> {
            USED_PRINTER = devices.get(position).getName();
            sharedPreferences.edit().putString("printer", USED_PRINTER).apply();
            txt_printer.setText(USED_PRINTER);
            // CardsFragment connected when it opened; it connects again to the printer just picked.
            Fragment cards = getSupportFragmentManager().findFragmentById(R.id.cards_container);
            if (cards instanceof CardsFragment) ((CardsFragment) cards).prepareDevice();
        });

        switch_reversed.setChecked(REVERSED_PRINT);
        // The flag lives only in memory; unlike the printer name it is not written to preferences,
        // so it is false again each time the process starts.
        switch_reversed.setOnCheckedChangeListener((buttonView, isChecked) -> REVERSED_PRINT = isChecked);

        invoice = getIntent().getStringExtra("invoice");
        if (invoice != null) {
            btn_print_invoice.setOnClickListener(v -> printInvoice());
        } else {
            btn_print_invoice.setVisibility(View.GONE);
            // After a recreation the fragment manager restores CardsFragment itself, so adding it
            // again would stack a second copy.
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.cards_container, new CardsFragment())
                        .commit();
            }
        }
    }

    /**
     * Prints the invoice on the chosen printer; on any failure the stream is set back to null so
     * the next tap opens a fresh connection.
     */
    private void printInvoice() {
        if (USED_PRINTER == null) {
            Toast.makeText(this, R.string.please_pick_the_printer, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // The connection is opened once and kept while the screen is open, as CardsFragment
            // does.
            if (mmOutputStream == null) {
                BluetoothDevice mmDevice = null;
                for (BluetoothDevice device : devices) {
                    if (USED_PRINTER.equals(device.getName())) {
                        mmDevice = device;
                        break;
                    }
                }
                // Standard SerialPortService ID
                UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
                mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
                mmSocket.connect();
                mmOutputStream = mmSocket.getOutputStream();
            }
            // Resets colour, character size and bold, centres the text, then switches back to left
            // alignment after it so later output does not stay centred.
            mmOutputStream.write(PrinterCommands.ESC_FONT_COLOR_DEFAULT);
            mmOutputStream.write(PrinterCommands.FS_FONT_ALIGN);
            mmOutputStream.write(PrinterCommands.ESC_CANCEL_BOLD);
            mmOutputStream.write(PrinterCommands.ESC_ALIGN_CENTER);
            // getBytes uses the platform default charset, UTF-8 on Android.
            mmOutputStream.write((REVERSED_PRINT ? getReversed(invoice) : invoice).getBytes());
            mmOutputStream.write(PrinterCommands.ESC_ALIGN_LEFT);
            mmOutputStream.flush();
            Toast.makeText(this, R.string.operation_done, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            // No paired device of that name, or the printer could not be reached.
            mmOutputStream = null;
            Toast.makeText(this, R.string.bo_bluetooth_connection, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Reverses each line by itself but keeps the line order, e.g. "ab\ncd" becomes "ba\ndc\n"; a
     * newline is always appended after the last line, and trailing empty lines are dropped by
     * split, so "ab\n\n" gives "ba\n".
     */
    private String getReversed(String text) {
        StringBuilder tmp = new StringBuilder();
        for (String str : text.split("\n")) {
            tmp.append(new StringBuilder(str).reverse()).append("\n");
        }
        return tmp.toString();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set once printInvoice created a socket, even if connecting then failed, so it is closed
        // here in either case.
        if (mmSocket != null) {
            try {
                mmSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
