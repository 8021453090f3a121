/*
 * Lets the operator pick a card series, loads that series' cards from the API, splits them into
 * used and available cards using keys stored in Firebase, then prints cards on a paired Bluetooth
 * printer or sends them to a user's inbox in Firebase. Loading takes two steps. A WebView page
 * script turns the query into PAYLOAD, a first Retrofit call with count 1 learns the total, and a
 * second call fetches that many rows. availableCards acts as a shared queue: printing and sending
 * both take cards from its head and move them to usedCards. Each card printed or sent successfully
 * is recorded under cards, so the next load counts it as used.
 */
package com.braledor.sas4_manager.Activities.Print.ui.dashboard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.kinda.alert.KAlertDialog;
import com.braledor.sas4_manager.Activities.Cards.CardsActivity;
import com.braledor.sas4_manager.Activities.Print.Models.SentCardModel;
import com.braledor.sas4_manager.Activities.Print.PrintActivity;
import com.braledor.sas4_manager.Activities.UserIdCheckerActivity;
import com.braledor.sas4_manager.Activities.UsersListActivity;
import com.braledor.sas4_manager.Adapters.Printer.PrinterCommands;
import com.braledor.sas4_manager.Adapters.Printer.Utils;
import com.braledor.sas4_manager.Models.Cards.CardsData;
import com.braledor.sas4_manager.Models.Cards.CardsModel;
import com.braledor.sas4_manager.NetworkService.APIService;
import com.braledor.sas4_manager.NetworkService.ApiUtils;
import com.braledor.sas4_manager.NetworkService.JsonEncoder;
import com.braledor.sas4_manager.NetworkService.PayloadBody;
import com.braledor.sas4_manager.NetworkService.WebAppInterface;
import com.braledor.sas4_manager.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import static com.braledor.sas4_manager.Activities.MainActivity.AUTH_MODEL;
import static com.braledor.sas4_manager.Activities.Print.PrintActivity.REVERSED_PRINT;
import static com.braledor.sas4_manager.NetworkService.ApiUtils.BASE_BOUND_EN;
import static com.braledor.sas4_manager.NetworkService.ApiUtils.BASE_URL;
import static com.braledor.sas4_manager.NetworkService.ApiUtils.KEY;
import static com.braledor.sas4_manager.NetworkService.ApiUtils.LOGO_LINK;
import static com.braledor.sas4_manager.NetworkService.ApiUtils.PAYLOAD;
import static com.braledor.sas4_manager.NetworkService.ApiUtils.RECIVER_PACKAGE;

/**
 * Its state sits in fields shared by UI callbacks, network and Firebase callbacks, and the
 * Bluetooth reader thread; startActions must run before any of them, because it binds the views
 * and dialog they use.
 */
public class CardsFragment extends Fragment {

    private CardsViewModel cardsViewModel;
    private View view;

    /**
     * Set by findBT and openBT; print, resetPrint and the reader thread use the two streams of the
     * socket opened last.
     */
    BluetoothAdapter mBluetoothAdapter;
    BluetoothSocket mmSocket;
    BluetoothDevice mmDevice;
    OutputStream mmOutputStream;
    InputStream mmInputStream;
    Thread workerThread;

    /**
     * readBuffer holds the bytes of the printer line still being received, and readBufferPosition
     * is its next free index. beginListenForData resets both, then only the reader thread touches
     * them.
     */
    byte[] readBuffer;
    int readBufferPosition;
    /**
     * Volatile, because onDestroy sets it on the main thread while the reader thread loops on it.
     */
    volatile boolean stopWorker;
    /**
     * Image LOGO to be printed
     **/
    public static Bitmap LOGO;
    /** Picasso holds its target only weakly, so the logo's target is kept here until it calls back. */
    Target logoTarget;

    /**
     * Both come from the host activity's intent or from CardsActivity's result; SERIES is passed
     * to get_cards_list, and PRICE is printed in each card's header.
     */
    String SERIES;
    String PRICE;

    /**
     * Request codes matched in onActivityResult; request code 0 is used separately for the
     * Bluetooth enable prompt.
     */
    public static int REQUEST_SERIES_ID = 55;
    public static int REQUEST_USER_ID = 56;
    public static int REQUEST_CHECK_ID = 57;

    /**
     * Runs the local page whose key() script builds the encoded query payload.
     */
    WebView web_encode;

    Toolbar toolbar;
    ProgressDialog progressDialog;
    JsonEncoder jsonEncoder;
    TextView txt_records, txt_used, txt_available;
    EditText txt_printed_cards_amount;
    Button btn_print;

    /**
     * Query fields for the card list, rebuilt by getCardsLsts and sendToShareAll before each
     * encode.
     */
    HashMap<String, String> usersListMap = new HashMap<>();
    /**
     * Payload of the last fresh fetch; the refresh button and a failed print reuse it.
     */
    private PayloadBody lastPayload;
    ListView listView;
    private DatabaseReference mDatabase;

    String[] columns;
    CardsModel model;
    /**
     * Rows of the latest response; shareAll splits them into availableCards and usedCards.
     */
    private List<CardsData> mydata = new ArrayList<>();
    /**
     * Cards built for the current send, written as one list to the inbox and then recorded one by
     * one.
     */
    private List<SentCardModel> selectedCards = new ArrayList<>();
    private List<CardsData> usedCards = new ArrayList<>();
    private List<CardsData> availableCards = new ArrayList<>();
    /**
     * Keys of cards already printed or sent, read from Firebase by collectPrinted.
     */
    ArrayList<String> arr_used_cards = new ArrayList<>();


    /**
     * Selects the loading step: false means the next response only gives the total; true means it
     * holds the full list to classify.
     */
    boolean share_all=false;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        initComponents(inflater, container);
        // Without a series in the intent, the user picks one first; the result reaches
        // onActivityResult, which calls startActions.
        if (getActivity().getIntent().getStringExtra("series") == null) {
            Intent i = new Intent(view.getContext(), CardsActivity.class);
            i.putExtra("print", "true");
            startActivityForResult(i, REQUEST_SERIES_ID);
        } else {
            SERIES = getActivity().getIntent().getStringExtra("series");
            PRICE = getActivity().getIntent().getStringExtra("price");
            startActions();
        }
        return view;
    }

    private void startActions() {
        // Gson serialises this array into the query's columns entry in startToGetData.
        columns = new String[8];
        columns[0] = "serialnumber";
        columns[1] = "pin";
        columns[2] = "username";
        columns[3] = "password";
        columns[4] = "used_at";
        columns[5] = "username";

        listView = view.findViewById(R.id.list_view);
        txt_records = view.findViewById(R.id.txt_records);
        toolbar = view.findViewById(R.id.toolbar);
        txt_used = view.findViewById(R.id.txt_used);
        txt_available = view.findViewById(R.id.txt_available);
        txt_printed_cards_amount = view.findViewById(R.id.txt_printed_cards_amount);
        btn_print = view.findViewById(R.id.btn_print);

        progressDialog = new ProgressDialog(this.view.getContext());
        progressDialog.setTitle(getString(R.string.wait));
        progressDialog.setMessage(getString(R.string.getting_data));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        web_encode = view.findViewById(R.id.web_encode);
        web_encode.getSettings().setJavaScriptEnabled(true);
        web_encode.setWebChromeClient(new WebChromeClient());
        // The page script can call the WebAppInterface methods through the name Android.
        web_encode.addJavascriptInterface(new WebAppInterface(this.getActivity()), "Android");

        // Starts the first step, which fetches one row to learn the total.
        getCardsLsts();

        view.findViewById(R.id.lay_refresh).
                setOnClickListener(v -> {
                    // lastPayload exists only after a first fetch. When the response to this
                    // reused payload arrives, share_all is false again, so the full-count fetch
                    // and the recount run again.
                    if (lastPayload != null) get_Users_Data(true);
                });
        // Connects at once to the device named by PrintActivity.USED_PRINTER; if nothing matches,
        // openBT fails and shows its toast.
        prepareDevice();

        btn_print.setOnClickListener(v -> {
            // Checks the amount before any printing. For example, 5 with 3 available cards stops
            // here with a toast.
            if (TextUtils.isEmpty(txt_printed_cards_amount.getText())) {
                Toast.makeText(getContext(),getString(R.string.enter_all_data),Toast.LENGTH_SHORT).show();
                return;
            }else   if (Integer.parseInt(txt_printed_cards_amount.getText().toString())>availableCards.size()) {
                Toast.makeText(getContext(),R.string.no_enough_to_print,Toast.LENGTH_SHORT).show();
                return;
            }
            if (PrintActivity.USED_PRINTER == null) {
                Toast.makeText(getContext(), R.string.please_pick_the_printer, Toast.LENGTH_SHORT).show();
                return;
            }
            int amount = Integer.parseInt(txt_printed_cards_amount.getText().toString());
            // LOGO is static, so after one download later prints in any instance of this fragment
            // skip the fetch.
            if (LOGO != null) {
                startCollectingData(amount);
            } else {
                getImage(amount);
            }

        });

        view.findViewById(R.id.btn_send).setOnClickListener(v -> {
            if (TextUtils.isEmpty(txt_printed_cards_amount.getText())) {
                Toast.makeText(getContext(),getString(R.string.enter_all_data),Toast.LENGTH_SHORT).show();
                return;
            }else   if (Integer.parseInt(txt_printed_cards_amount.getText().toString())>availableCards.size()) {
                Toast.makeText(getContext(),R.string.no_enough_to_print,Toast.LENGTH_SHORT).show();
                return;

            }
            // Index 0 asks for an id by hand or by scan; index 1 picks a user from the list. Both
            // end in onActivityResult with an id.
            CharSequence[] items = {getString(R.string.send_by_id), getString(R.string.search_for_user)};
            int selectedIndex = 0;
            AlertDialog alertDialog = new AlertDialog.Builder(view.getContext())
                    .setSingleChoiceItems(items, selectedIndex, null)
                    .setTitle(R.string.send_cards)
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                        }
                    })
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Reads the checked row, which starts at 0 from setSingleChoiceItems.
                            int selectedIndex = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                            if (selectedIndex==1){
                                Intent i = new Intent(view.getContext(), UsersListActivity.class);
                                i.putExtra("send_cards","true");
                                startActivityForResult(i, REQUEST_USER_ID);
                            }else   if (selectedIndex == 0) {
                                requestId();
                            }
                        }
                    })
                    .show();
            // AlertDialog creates its buttons only when it is shown, so the colours are set after
            // show().
            alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.red_500));
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.black));

        });

    }

    /**
     * Gets a user id to send cards to. Both paths open UserIdCheckerActivity with check_only, and
     * its result returns under REQUEST_CHECK_ID.
     */
    private void requestId() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext(), R.style.alert_dialog_dark);
        alertDialog.setTitle(getString(R.string.pls_enter_id));
        final EditText input = new EditText(getContext());
        // A phone input type brings up the numeric keypad for typing the id.
        input.setInputType(InputType.TYPE_CLASS_PHONE);
        input.setTextColor(getResources().getColor(R.color.md_yellow_400));

        alertDialog.setView(input);

        alertDialog.setPositiveButton(getString(R.string.ok),
                (dialog, which) -> {
                    // An empty id closes the dialog without doing anything.
                    if (TextUtils.isEmpty(input.getText().toString())) {
                        return;
                    }

                    String id = input.getText().toString();
                    Intent i = new Intent(getContext(), UserIdCheckerActivity.class);
                    i.putExtra("id", id);
                    i.putExtra("check_only", "true");
                    startActivityForResult(i, REQUEST_CHECK_ID);
                });
        alertDialog.setNegativeButton(getString(R.string.cancel),
                (dialog, which) -> dialog.cancel());
        // Scan opens the same checker without an id extra.
        alertDialog.setNeutralButton(getString(R.string.scan), (dialog, which) -> {

            Intent i = new Intent(getContext(), UserIdCheckerActivity.class);
            i.putExtra("check_only", "true");
            startActivityForResult(i, REQUEST_CHECK_ID);
        });
        alertDialog.show();
    }

    /**
     * Loads LOGO_LINK into LOGO, then prints. Every path, whether success, load failure or
     * exception, ends in startCollectingData, so a missing logo never blocks printing.
     */
    private void getImage(final int amount) {
        try {
            Picasso.get().load(LOGO_LINK)
                    .into(logoTarget = new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            LOGO = bitmap;
                            // Fills transparent areas with white and shrinks the logo to fit 150
                            // px before it is stored.
                            LOGO = toWhiteBackground(LOGO);
                            startCollectingData(amount);
                        }

                        @Override
                        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                            startCollectingData(amount);
                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {
                        }
                    });
        } catch (Exception e) {
            startCollectingData(amount);
            e.printStackTrace();
        }
    }

    /**
     * key is the recipient id from onActivityResult. The amount was checked against availableCards
     * only when the send button was clicked.
     */
    private void startCollectingDataToSend(String key) {
        progressDialog.setMessage(getString(R.string.sending_data));
        progressDialog.show();
        int amount = Integer.parseInt(txt_printed_cards_amount.getText().toString());
        selectedCards.clear();

        for (int i = 0; i < amount; i++) {
            // A card with a pin sends only the pin; other cards send username and password. Every
            // entry carries the same key, the current time and the client's username.
            if (availableCards.get(0).getPin() != null) {
                String pin = availableCards.get(0).getPin();
                SentCardModel sentCardModel = new SentCardModel(key,getDateTime(),AUTH_MODEL.getClient().getUsername());
                sentCardModel.setPin(pin);
                selectedCards.add(sentCardModel);
            } else {
                String username = availableCards.get(0).getUsername();
                String password = availableCards.get(0).getPassword();
                SentCardModel sentCardModel = new SentCardModel(key,getDateTime(),AUTH_MODEL.getClient().getUsername());
                sentCardModel.setUsername(username);
                sentCardModel.setPassword(password);
                selectedCards.add(sentCardModel);

            }
            // The card moves to usedCards before the Firebase write, so the counters change even
            // if sendCards later fails.
            usedCards.add(availableCards.get(0));
            availableCards.remove(0);
        }
        txt_used.setText(String.valueOf(usedCards.size()));
        txt_available.setText(String.valueOf(availableCards.size()));

        sendCards(key);
    }


    /**
     * Writes the whole list to cards_inbox/<package with '.' replaced by '_'>/<key>/<time>.
     * Firebase keys may not contain '.', so x.y.z becomes x_y_z. Two sends to one key in the same
     * second share a path, and setValue replaces the earlier list.
     */
    private void sendCards(String key) {
        FirebaseDatabase.getInstance().getReference("cards_inbox").child(RECIVER_PACKAGE.replace(".","_"))
                .child(key).child(getDateTime())
                .setValue(selectedCards).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // Only a successful inbox write records the sent cards as used under cards.
                addToDBList();
            } else {
                progressDialog.dismiss();
                Toast.makeText(getContext(), getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void startCollectingData(int amount) {
        // Plays the counter animations before the loop.
        startAnimation();
        // Same head-taking loop as the send path. Moving each card to usedCards right after
        // printing keeps the counters in step with what was printed; a failed write stops the
        // loop and leaves that card available.
        for (int i = 0; i < amount; i++) {
            if (availableCards.get(0).getPin() != null) {
                String pin = availableCards.get(0).getPin();
                // The last card gets one extra newline. For amount 3, cards i=0 and i=1 end in
                // "\n\n" after the stars, and i=2 ends in "\n\n\n". The pin is passed as the key
                // that print records in Firebase.
                if (!print(i != amount - 1 ? ("______________\n\n" + pin + "\n\n\n****************\n\n"):
                        ("______________\n\n" + pin + "\n\n\n****************\n\n\n"), pin)) break;
            } else {
                String username = availableCards.get(0).getUsername();
                String password = availableCards.get(0).getPassword();
                // Username cards use the username as the recorded key; they get no extra newline
                // on the last card.
                if (!print( "______________\n\n" + username + "\n\n" + password + "\n\n\n****************\n\n", username)) break;
            }
            usedCards.add(availableCards.get(0));
            availableCards.remove(0);
        }
        txt_used.setText(String.valueOf(usedCards.size()));
        txt_available.setText(String.valueOf(availableCards.size()));

    }

    /**
     * findBT picks the device, then openBT connects. openBT catches its own exceptions, so this
     * catch is rarely reached.
     */
    public void prepareDevice() {
        try {
            findBT();
            openBT();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // this will find a bluetooth printer device
    void findBT() {
        try {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            if (mBluetoothAdapter == null) {
                Toast.makeText(view.getContext(), "No bluetooth adapter available", Toast.LENGTH_SHORT).show();
            }
            // The enable prompt uses request code 0; onActivityResult calls prepareDevice again
            // when the user accepts.
            if (!mBluetoothAdapter.isEnabled()) {
                Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBluetooth, 0);

            }

            Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();

            if (pairedDevices.size() > 0) {
                for (BluetoothDevice device : pairedDevices) {


                    // The first bonded device whose name equals USED_PRINTER is chosen. With no
                    // match, mmDevice keeps its earlier value.
                    if (device.getName().equals(PrintActivity.USED_PRINTER)) {
                        mmDevice = device;
                        break;
                    }


                }
            }

            Toast.makeText(view.getContext(), getString(R.string.bluetooth_device_found), Toast.LENGTH_SHORT).show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // tries to open a connection to the bluetooth printer device
    void openBT() throws IOException {
        try {

            // A reconnect first ends the old reader thread and closes the old socket.
            if (workerThread != null) {
                // join waits until the old loop sees the interrupt, so two readers never share the
                // streams.
                workerThread.interrupt();
                workerThread.join();
            }
            if (mmSocket != null) mmSocket.close();
            // Standard SerialPortService ID
            UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
            // A null mmDevice throws here, and the catch shows the no-connection toast.
            mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
            // connect blocks the calling thread, which is the UI thread when startActions or
            // onActivityResult calls this.
            mmSocket.connect();
            mmOutputStream = mmSocket.getOutputStream();
            mmInputStream = mmSocket.getInputStream();

            beginListenForData();

            Toast.makeText(view.getContext(), getString(R.string.bluetooth_is_on), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(getContext(), getString(R.string.bo_bluetooth_connection), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }


    /**
     * Starts a thread that polls the printer's input stream and shows each newline-terminated line
     * as a toast. The loop ends on interrupt, on stopWorker, or on a read error.
     */
    void beginListenForData() {
        try {
            // The Handler is tied to the calling thread's looper, here the main thread, so the
            // toasts posted from the reader run there.
            final Handler handler = new Handler();

            final byte delimiter = 10; //This is the ASCII code for a newline character

            stopWorker = false;
            readBufferPosition = 0;
            readBuffer = new byte[256];

            workerThread = new Thread(new Runnable() {
                public void run() {

                    while (!Thread.currentThread().isInterrupted() && !stopWorker) {

                        try {

                            // available() lets the loop read only bytes that are already waiting.
                            int bytesAvailable = mmInputStream.available();

                            if (bytesAvailable > 0) {

                                byte[] packetBytes = new byte[bytesAvailable];
                                mmInputStream.read(packetBytes);

                                for (int i = 0; i < bytesAvailable; i++) {

                                    byte b = packetBytes[i];
                                    if (b == delimiter) {

                                        // Example: bytes 'O', 'K', 10 leave readBufferPosition at
                                        // 2 when the newline arrives, so "OK" is copied out and
                                        // shown. The newline itself is never stored.
                                        byte[] encodedBytes = new byte[readBufferPosition];
                                        System.arraycopy(
                                                readBuffer, 0,
                                                encodedBytes, 0,
                                                encodedBytes.length
                                        );

                                        // specify US-ASCII encoding
                                        final String data = new String(encodedBytes, "US-ASCII");
                                        readBufferPosition = 0;

                                        // show the line received from the printer to the user
                                        handler.post(new Runnable() {
                                            public void run() {
                                                Toast.makeText(view.getContext(), data, Toast.LENGTH_SHORT).show();
                                            }
                                        });

                                    } else {
                                        readBuffer[readBufferPosition++] = b;
                                    }
                                }
                            }

                        } catch (IOException ex) {
                            // A read error ends the loop; openBT on a later reconnect starts a new
                            // reader.
                            stopWorker = true;
                            ex.printStackTrace();
                        }

                    }
                }
            });

            workerThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // this will send text to be printed by the bluetooth printer
    private boolean print(String text, String key) {
        // Writes one card: a format command, a header with date, price and client name, an
        // optional logo, then the card text. It records the card in Firebase and returns true. Any
        // exception returns false, which stops the caller's loop.
        try {

            // Three-byte commands in which only the third byte changes; base keeps 0 in that byte.
            byte[] base = {27, 33, 0};
            byte[] format = {27, 33, 0};


            // The three ORs take format[2] from 0x00 to 0x01, 0x03 and then 0x07, the value sent
            // at the next write.
            format[2] = ((byte) (0x1 | format[2]));


            format[2] = ((byte) (0x2 | format[2]));
            format[2] = ((byte) (0x4 | format[2]));

            mmOutputStream.write(format);
            mmOutputStream.write(PrinterCommands.ESC_ALIGN_LEFT);

           String myDate=getDateTime();

            // Strips the decimals, so "5.000" becomes "5". Running it again on each card leaves
            // the value unchanged.
            PRICE = PRICE.replace(".000", "");
            String priceText = PRICE + BASE_BOUND_EN;

            // In reversed mode getReversed adds a newline after each part, so the header takes
            // three lines. Otherwise the parts share one line, two spaces apart, ending with one
            // newline.
            if (REVERSED_PRINT) {
                mmOutputStream.write(getReversed(myDate + "  ").getBytes());
                mmOutputStream.write(getReversed(priceText+ "  ").getBytes());
                mmOutputStream.write((getReversed(AUTH_MODEL.getClient().getUsername()) + "\n").getBytes());

            } else {
                mmOutputStream.write((myDate + "  ").getBytes());
                mmOutputStream.write((priceText + "  ").getBytes());
                mmOutputStream.write((AUTH_MODEL.getClient().getUsername() + "\n").getBytes());

            }


            resetPrint();

            // Logo errors are caught here, so the card text still prints without a logo.
            try {

                //print a logo given as a bitmap
                if (LOGO != null) {

                    mmOutputStream.write(PrinterCommands.ESC_ALIGN_CENTER);
                    // Utils.decodeBitmap turns LOGO into printer bytes, which are sent after the
                    // centre command.
                    byte[] command = Utils.decodeBitmap(LOGO);
                    mmOutputStream.write(PrinterCommands.ESC_ALIGN_CENTER);
                    mmOutputStream.write(command);


                } else {
                    Log.e("Print Photo error", "the file isn't exists");
                }

            } catch (Exception e) {
                e.printStackTrace();
                Log.e("PrintTools", "the file isn't exists");
            }

            mmOutputStream.write(PrinterCommands.ESC_ALIGN_CENTER);
            // Each line ORs into base[2], which is 0, not into format[2], so each value replaces
            // the one before. format[2] ends as 0x20.
            format[2] = ((byte) (0x8 | base[2]));
            format[2] = ((byte) (0x10 | base[2]));
            format[2] = ((byte) (0x20 | base[2]));

            mmOutputStream.write(format);
            if (REVERSED_PRINT) {
                // The three newlines restore the feed that getReversed drops, because split
                // discards trailing empty strings.
                String data = getReversed(text) + "\n\n\n";
                mmOutputStream.write(data.getBytes(), 0, data.getBytes().length);
            } else {
                byte[] buffer = text.getBytes();
                mmOutputStream.write(buffer, 0, buffer.length);
            }
            // Records the card key with the same time string as the header, so collectPrinted
            // counts it as used on the next load.
            addToDB(key, myDate);


            Toast.makeText(view.getContext(), "Data sent.", Toast.LENGTH_SHORT).show();
            return true;
        } catch (Exception e) {
            // After a failed write, the card list is reloaded. Then Bluetooth is either requested
            // again, if it is off, or reconnected, if it is on.
            get_Users_Data(true);
            if (!mBluetoothAdapter.isEnabled()) {
                Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBluetooth, 0);

            }else {
                Toast.makeText(getContext(), R.string.no_connection, Toast.LENGTH_SHORT).show();
                prepareDevice();
            }
            e.printStackTrace();
            return false;
        }

    }


    /**
     * Reverses the characters of each line. With "\n" as separator, "ab\ncd\n\n" becomes
     * "ba\ndc\n": each line ends in one newline, and trailing empty lines are dropped.
     */
    private String getReversed(String text) {
        String splitString[] = text.split(System.getProperty("line.separator"));
        StringBuilder tmp = new StringBuilder();
        for (String str : splitString) {
            tmp.append(new StringBuilder(str).reverse()).append("\n");
        }
        return tmp.toString();
    }

    /**
     * Returns the printer to default colour, alignment and weight, then feeds one line (byte 10).
     * Write errors are only logged.
     */
    public void resetPrint() {
        try {
            mmOutputStream.write(PrinterCommands.ESC_FONT_COLOR_DEFAULT);
            mmOutputStream.write(PrinterCommands.FS_FONT_ALIGN);
            mmOutputStream.write(PrinterCommands.ESC_ALIGN_LEFT);
            mmOutputStream.write(PrinterCommands.ESC_CANCEL_BOLD);
            mmOutputStream.write(10);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    private String getDateTime() {
        Calendar cal = Calendar.getInstance();
        // Calendar.MONTH counts from 0, hence the + 1; no field is zero-padded, so values are not
        // fixed-width.
        // The string is also used as a Firebase key under cards_inbox and as the stored print
        // time.
        return cal.get(Calendar.YEAR) + "-"+(cal.get(Calendar.MONTH) + 1) + "-"+cal.get(Calendar.DAY_OF_MONTH) + " "+ cal.get(Calendar.HOUR_OF_DAY) + ":"+cal.get(Calendar.MINUTE) + ":"+cal.get(Calendar.SECOND);
    }

    /**
     * Draws the logo over a white canvas of the same size and config, so transparent pixels become
     * white. It then scales the result to fit within 150 px.
     */
    public Bitmap toWhiteBackground(Bitmap bitmap) {
        /**
         * to make transparent background to white
         **/
        int bgcolor = Color.WHITE;
        Bitmap bitmapOut = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        bitmapOut.eraseColor(bgcolor);
        final Canvas canvas = new Canvas(bitmapOut);
        canvas.drawBitmap(bitmap, 0, 0, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmapOut.compress(Bitmap.CompressFormat.JPEG, 50, out);
        Log.d("sizeeee", "Width " + bitmap.getWidth() + "Height " + bitmap.getHeight());
        return scaleDown(bitmapOut, 150, false);
    }


    /**
     * Both sides use the smaller ratio, keeping the aspect, and small images are enlarged too. For
     * example, 300x150 gives ratio 0.5 and 150x75, and 100x50 gives ratio 1.5 and also 150x75.
     * With filter false, createScaledBitmap does no bilinear filtering.
     */
    public static Bitmap scaleDown(Bitmap source, float maxImageSize,
                                   boolean filter) {
        /**
         * To reduce the bitmap to certain size
         **/
        float ratio = Math.min(maxImageSize / source.getWidth(),
                maxImageSize / source.getHeight());
        int width = Math.round(ratio * source.getWidth());
        int height = Math.round(ratio * source.getHeight());

        Bitmap newBitmap = Bitmap.createScaledBitmap(source, width, height,
                filter);
        return newBitmap;
    }

    /**
     * Stores cards/<package with '_'>/<client username>/<key> = date. Recording the same key again
     * only overwrites the date. Only failures are shown, as a toast.
     */
    private void addToDB(String key, String date) {
        FirebaseDatabase.getInstance().getReference("cards").child(RECIVER_PACKAGE.replace(".","_"))
                .child(AUTH_MODEL.getClient().getUsername())
                .child(key).setValue(date).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {

                Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void startAnimation() {
        Techniques animation1, animation2;
        // Swaps the slide directions when the app language string is "ar", so the cards slide the
        // mirrored way.
        if (view.getContext().getString(R.string.language).equals("ar")) {
            animation1 = Techniques.FadeInLeft;
            animation2 = Techniques.FadeInRight;
        } else {
            animation1 = Techniques.FadeInRight;
            animation2 = Techniques.FadeInLeft;

        }

        YoYo.with(animation1)
                .duration(700)
                .repeat(0)
                .playOn(view.findViewById(R.id.card_available));

        YoYo.with(animation2)
                .duration(700)
                .repeat(0)
                .playOn(view.findViewById(R.id.card_used));

        YoYo.with(Techniques.Swing)
                .duration(700)
                .repeat(0)
                .playOn(view.findViewById(R.id.lay_manual));
        Toast.makeText(getContext(), "Animation", Toast.LENGTH_SHORT).show();

    }


    /**
     * Records every sent card by pin, or by username when there is no pin, with the current time.
     * The dialog is closed right after the writes start, without waiting for them.
     */
    private void addToDBList() {
        for (int i = 0; i < selectedCards.size(); i++) {
            if (selectedCards.get(i).getPin() != null) {
                addToDB(selectedCards.get(i).getPin(), getDateTime());
            } else {
                addToDB(selectedCards.get(i).getUsername(), getDateTime());

            }
        }
        progressDialog.dismiss();

        AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                .setTitle(getString(R.string.nice))
                .setMessage(R.string.cards_have_been_sent)
                .setNeutralButton(R.string.ok, (dialog, which) -> {
                    dialog.dismiss();

                })
                .show();
        alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(getResources().getColor(R.color.black));

    }


    /**
     * First loading step: page 1 with count 1, only to learn the total, which the response then
     * uses in sendToShareAll.
     */
    private void getCardsLsts() {

        usersListMap.clear();
        usersListMap.put("page", "1");
        usersListMap.put("count", "1");
        usersListMap.put("sortBy", "id");
        usersListMap.put("direction", "asc");
        usersListMap.put("search", "");

        startToGetData();

    }

    /**
     * Second loading step: count is the reported total, and share_all is set so the response goes
     * to collectPrinted.
     */
    private void sendToShareAll(String page, String count) {
        share_all=true;
        usersListMap.clear();
        usersListMap.put("page", "1");
        usersListMap.put("count", count);
        usersListMap.put("sortBy", "id");
        usersListMap.put("direction", "asc");
        usersListMap.put("search", "");
        startToGetData();

    }

    /**
     * Clears PAYLOAD before reloading the page, so the poll waits for the new value instead of
     * reusing the old one.
     */
    private void startToGetData() {
        web_encode.loadUrl("file:///android_asset/WWW/index2.html");
        ApiUtils.PAYLOAD = null;
        Gson gson = new Gson();
        String cols = gson.toJson(columns);
        usersListMap.put("columns", cols);

        jsonEncoder = new JsonEncoder(usersListMap);
        String json = jsonEncoder.getJson();
        // The two replaces unwrap the quoted columns string, so "[...]" reaches the page as a JSON
        // array.
        json = json.replace("\"[", "[");
        json = json.replace("]\"", "]");
        final String finalJson = json;

        // The client is set after loadUrl, but onPageFinished runs later on this thread, so it
        // still receives the event.
        web_encode.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Passes the query to the page's key() function inside single quotes, then starts
                // polling for PAYLOAD.
                web_encode.loadUrl("javascript:key('" + finalJson + "')");
                waitForPlayLoad();
            }
        });

    }

    private void waitForPlayLoad() {
        // Polls every 1000 ms until the page sets PAYLOAD; it stops once the screen is gone.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) return;
                if (ApiUtils.PAYLOAD == null) {
                    Log.d("Repeat in Cards2", "to get Playload");
                    waitForPlayLoad();
                } else {
                    // Called with false, so a fresh PayloadBody is built from the new PAYLOAD.
                    get_Users_Data(false);
                }

            }
        }, 1000);
    }


    /**
     * Fetches cards for SERIES with the bearer KEY. The response either starts the full-count
     * fetch or, with share_all set, starts the classification.
     */
    public void get_Users_Data(boolean last_body) {
        progressDialog.show();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        APIService service = retrofit.create(APIService.class);
        PayloadBody payloadBody;
        // Refresh and failed prints pass true, which reuses lastPayload unless share_all is set.
        // Every other case builds a new body from PAYLOAD and remembers it.
        if (last_body&&!share_all) {
            payloadBody = lastPayload;
        }else {
            payloadBody = new PayloadBody(PAYLOAD);
            lastPayload=payloadBody;

        }


        Call<CardsModel> call = service.get_cards_list(payloadBody, "Bearer " + KEY, SERIES);

        call.enqueue(new Callback<CardsModel>() {
            @Override
            public void onResponse(Call<CardsModel> call, Response<CardsModel> response) {
                progressDialog.dismiss();

                if (!response.isSuccessful()) {
                    new KAlertDialog(view.getContext(), KAlertDialog.ERROR_TYPE)
                            .setTitleText(getString(R.string.something_went_wrong))
                            .setContentText(response.message()).show();
                    return;
                }


                model = response.body();
                mydata.clear();
                // mydata is replaced by the response list; the clear only empties the previous
                // list.
                mydata = model.getData();
                txt_records.setText(String.valueOf(model.getTotal()));

                // After the second, full-count response, used cards are collected and the flag is
                // reset. After the first response, the full-count fetch is started.
                if (share_all) {
                    collectPrinted();
                    share_all=false;
                }else {
                    share_all=true;
                    sendToShareAll("1", String.valueOf(model.getTotal()));
                }


            }

            @Override
            public void onFailure(Call<CardsModel> call, Throwable t) {
                progressDialog.dismiss();
                new KAlertDialog(view.getContext(), KAlertDialog.ERROR_TYPE)
                        .setTitleText(getString(R.string.something_went_wrong))
                        .setContentText(getString(R.string.err_to_connect)).show();
                Log.d("Errorrr", String.valueOf(t.getMessage()));

            }
        });


    }

    /**
     * Reads every recorded key for this client once, then classifies the loaded rows with
     * shareAll.
     */
    private void collectPrinted() {

        progressDialog.setMessage(getString(R.string.collecting));
        progressDialog.show();
        DatabaseReference myRef = FirebaseDatabase.getInstance().getReference("cards").child(RECIVER_PACKAGE.replace(".","_")).child(AUTH_MODEL.getClient().getUsername());

        // All three lists are cleared before the read, so each recount starts from empty.
        arr_used_cards.clear();
        usedCards.clear();
        availableCards.clear();
        myRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    arr_used_cards.add(snapshot.getKey());
                }
                shareAll();

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                progressDialog.dismiss();
                Toast.makeText(view.getContext(), R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
            }
        });

    }

    private void shareAll() {
        // The first row decides the mode: pin cards match on pin, other cards match on username.
        // An empty list takes the username branch and adds nothing.
        if (!mydata.isEmpty() && mydata.get(0).getPin() != null) {
            for (int i = 0; i < mydata.size(); i++) {
                // A card is available only if the API shows no used_at and Firebase has no record
                // of its key. For example, a pin with used_at null that is already under cards
                // counts as used.
                if (mydata.get(i).getUsedAt() == null && !arr_used_cards.contains(mydata.get(i).getPin())) {
                    availableCards.add(mydata.get(i));
                } else {
                    usedCards.add(mydata.get(i));
                }
            }
        } else {
            for (int i = 0; i < mydata.size(); i++) {
                if (mydata.get(i).getUsedAt() == null && !arr_used_cards.contains(mydata.get(i).getUsername())) {
                    availableCards.add(mydata.get(i));
                } else {
                    usedCards.add(mydata.get(i));
                }
            }
        }

        progressDialog.dismiss();
        txt_used.setText(String.valueOf(usedCards.size()));
        txt_available.setText(String.valueOf(availableCards.size()));
    }

    private void initComponents(LayoutInflater inflater, ViewGroup container) {
        cardsViewModel =
                ViewModelProviders.of(this).get(CardsViewModel.class);
        view = inflater.inflate(R.layout.fragment_cards, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the reader thread, which would otherwise poll the printer for ever, and closes the
        // printer socket.
        stopWorker = true;
        try {
            if (mmSocket != null) mmSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A chosen series starts the screen. The same call also reads the price.
        if (requestCode == REQUEST_SERIES_ID && resultCode == Activity.RESULT_OK) {
            SERIES = data.getStringExtra("series");
            PRICE = data.getStringExtra("price");
            startActions();
        }
        // Both the user list and the id checker return the recipient in the id extra, and sending
        // starts with it.
        if ((requestCode == REQUEST_USER_ID||requestCode == REQUEST_CHECK_ID) && resultCode == Activity.RESULT_OK) {
            String key = data.getStringExtra("id");
            startCollectingDataToSend(key);
        }

        // Result of the Bluetooth enable prompt. After acceptance the printer is reconnected,
        // unless no printer has been chosen yet.
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
                if (PrintActivity.USED_PRINTER == null) {
                    Toast.makeText(getContext(), R.string.you_didntot_select_a_printer, Toast.LENGTH_SHORT).show();
                    btn_print.setEnabled(true);
                    return;
                }
                prepareDevice();

            }
        }
    }


}
