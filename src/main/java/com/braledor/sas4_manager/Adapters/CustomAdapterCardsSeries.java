/*
 * Binds each card series record into a list row that shows its series, value, owner, profile, and
 * used, total and available counts, and paints the row red when the series is suspended. Each
 * row's toolbar menu first checks the logged-in user's permissions in MainActivity.AUTH_MODEL.
 * Release, suspend and delete then pass through a confirmation dialog (beforeTheJop) into doJop,
 * while download goes straight to doJop. doJop posts the operation and series number to the server
 * through Retrofit. On success it either reloads the CardsActivity list or, for "prepareDownload",
 * checks storage permissions and hands the returned data to download_request, which saves the
 * series as an .xlsx file with PRDownloader. progressDialog and web_encode are shared fields that
 * every getView call replaces, so doJop shows the dialog created for the most recently bound row.
 */
package com.braledor.sas4_manager.Adapters;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.downloader.PRDownloaderConfig;
import com.downloader.Progress;
import com.kinda.alert.KAlertDialog;
import com.braledor.sas4_manager.Activities.Cards.CardsActivity;
import com.braledor.sas4_manager.Activities.MainActivity;
import com.braledor.sas4_manager.Models.Cards.Datum;
import com.braledor.sas4_manager.Models.Cards.Utils;
import com.braledor.sas4_manager.Models.ChargeModel;
import com.braledor.sas4_manager.NetworkService.APIService;
import com.braledor.sas4_manager.NetworkService.ApiUtils;
import com.braledor.sas4_manager.NetworkService.JsonEncoder;
import com.braledor.sas4_manager.NetworkService.WebAppInterface;
import com.braledor.sas4_manager.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class CustomAdapterCardsSeries extends ArrayAdapter<Datum> {

    HashMap<String, String> usersListMap = new HashMap<>();
    /**
     * Must be an Activity, and in practice a CardsActivity, because doJop casts it to
     * CardsActivity and checkAndRequestPermissions casts it to Activity.
     */
    Context myContext;
    int resource;
    List<Datum> mydata;
    /**
     * Replaced on every getView call; doJop shows and dismisses whichever instance was assigned
     * last.
     */
    ProgressDialog progressDialog;
    WebView web_encode;
    JsonEncoder jsonEncoder;


    /**
     * Keeps its own reference to the list passed to super, because getView and the menu handlers
     * index mydata by position directly.
     */
    public CustomAdapterCardsSeries(Context context, int resource, List<Datum> mydata) {
        super(context, resource, mydata);

        myContext = context;
        this.mydata = mydata;
        this.resource = resource;
    }

    /**
     * Inflates a new row on every call and ignores the recycled view, so per-row state such as the
     * red background never needs resetting.
     */
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(myContext);
        View v = layoutInflater.inflate(resource, null);

        TextView txt_date = v.findViewById(R.id.txt_date);
        TextView txt_value = v.findViewById(R.id.txt_value);

        TextView txt_owner = v.findViewById(R.id.txt_owner);
        TextView txt_profile = v.findViewById(R.id.txt_profile);
        TextView txt_used = v.findViewById(R.id.txt_used);
        TextView txt_total_cards = v.findViewById(R.id.txt_total_cards);
        TextView txt_available = v.findViewById(R.id.txt_available);
        Toolbar tool_card_series = v.findViewById(R.id.tool_card_series);

        web_encode = v.findViewById(R.id.webView);


        progressDialog = new ProgressDialog(myContext);
        progressDialog.setTitle(myContext.getString(R.string.wait));
        progressDialog.setMessage(myContext.getString(R.string.process_running));

        // JavaScript is enabled and WebAppInterface is exposed to page scripts under the name
        // "Android" on the row's WebView.
        web_encode.getSettings().setJavaScriptEnabled(true);
        web_encode.setWebChromeClient(new WebChromeClient());
        web_encode.addJavascriptInterface(new WebAppInterface(myContext.getApplicationContext()), "Android");

        LinearLayout linear_container = v.findViewById(R.id.linear_container);

        txt_date.setText(mydata.get(position).getSeries());
        // The value is followed by a space and ApiUtils.BASE_BOUND.
        txt_value.setText(mydata.get(position).getValue() + " "+ApiUtils.BASE_BOUND);

        // With no owner details, the owner text keeps whatever the layout defines.
        if (mydata.get(position).getOwnerDetails() != null) {
            txt_owner.setText(mydata.get(position).getOwnerDetails().getUsername());
        }

        // A series with no profile is labelled as balance cards.
        if (mydata.get(position).getProfileDetails() == null) {
            txt_profile.setText(myContext.getString(R.string.balance_cards));
        } else {
            txt_profile.setText(mydata.get(position).getProfileDetails().getName());
        }

        int remain_qty;


        // A null used count is shown as "0", and all cards count as available.
        if (mydata.get(position).getUsed() == null) {
            txt_used.setText("0");
            remain_qty = Integer.parseInt(String.valueOf(mydata.get(position).getQty()));


        } else {
            txt_used.setText(mydata.get(position).getUsed());
            // Used is held as a string and parsed, so a non-numeric value throws
            // NumberFormatException; for example qty 50 and used "12" gives 38 available.
            remain_qty = (int) (mydata.get(position).getQty() - (Integer.parseInt(mydata.get(position).getUsed())));

        }

        txt_total_cards.setText(String.valueOf(mydata.get(position).getQty()));
        txt_available.setText(String.valueOf(remain_qty));


        // Only the exact value 1 marks a series as suspended; any other value keeps the layout's
        // default background.
        if (mydata.get(position).getSuspended() == 1) {

            linear_container.setBackground(v.getResources().getDrawable(R.drawable.card_item_background_red));

        }



        // Each menu action first checks a permission string. Release and suspend share
        // "prm_cards_suspend_release".
        tool_card_series.inflateMenu(R.menu.series_list_item_menu);
        tool_card_series.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.nav_release) {
                    if (MainActivity.AUTH_MODEL.getPermissions().contains("prm_cards_suspend_release")) {
                        beforeTheJop("release", position,
                                myContext.getString(R.string.release),
                                myContext.getString(R.string.do_you_want_to_release_this_serirs)
                        );
                    } else {
                        Toast.makeText(myContext, myContext.getString(R.string.no_permission), Toast.LENGTH_SHORT).show();
                    }

                } else if (item.getItemId() == R.id.nav_suspend) {
                    if (MainActivity.AUTH_MODEL.getPermissions().contains("prm_cards_suspend_release")) {
                        beforeTheJop("suspend", position,
                                myContext.getString(R.string.suspend),
                                myContext.getString(R.string.do_you_want_to_suspend_this_serirs)
                        );
                    } else {
                        Toast.makeText(myContext, myContext.getString(R.string.no_permission), Toast.LENGTH_SHORT).show();
                    }

                } else if (item.getItemId() == R.id.nav_delete) {
                    if (MainActivity.AUTH_MODEL.getPermissions().contains("prm_cards_delete")) {
                        beforeTheJop("delete", position,
                                myContext.getString(R.string.lbl_delete),
                                myContext.getString(R.string.do_you_want_to_delete_this_serirs)
                        );
                    } else {
                        Toast.makeText(myContext, myContext.getString(R.string.no_permission), Toast.LENGTH_SHORT).show();
                    }

                } else if (item.getItemId()==R.id.nav_download){
                    // Download skips the confirmation dialog and asks the server to prepare the
                    // file right away.
                    if (MainActivity.AUTH_MODEL.getPermissions().contains("prm_cards_download")) {
                        doJop("prepareDownload",
                                mydata.get(position).getSeries()
                        );

                    } else {
                        Toast.makeText(myContext, myContext.getString(R.string.no_permission), Toast.LENGTH_SHORT).show();
                    }

                }


                // Returning false reports that the click was not consumed.
                return false;
            }

        });


        return v;
    }

    /**
     * Shows a confirmation dialog, and doJop runs only from its confirm button. The series number
     * is read by position when the user confirms, not when the dialog opens.
     */
    private void beforeTheJop(String operation, int position, String title, String message) {
        new KAlertDialog(myContext, -2)
                .setTitleText(title)
                .setContentText(message)
                .setConfirmText(myContext.getString(R.string.yes_iam_sure))
                .setCancelText(myContext.getString(R.string.cancel))
                .setConfirmClickListener(new KAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(KAlertDialog kAlertDialog) {
                        kAlertDialog.dismissWithAnimation();
                        doJop(operation,
                                mydata.get(position).getSeries()
                        );
                    }
                })
                .show();
    }

    /**
     * Builds a new Retrofit client on each call. All four operations go to the same
     * release_suspend_series endpoint, with a bearer header built from ApiUtils.KEY, plus the
     * series number and the operation name.
     */
    private void doJop(String operation, String seriesNo) {

        progressDialog.show();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiUtils.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();


        APIService apiService = retrofit.create(APIService.class);
        apiService.release_suspend_series("Bearer "+ApiUtils.KEY,seriesNo,operation).enqueue(new Callback<ChargeModel>() {
            @Override
            public void onResponse(Call<ChargeModel> call, Response<ChargeModel> response) {


                progressDialog.dismiss();

                // A non-2xx HTTP reply shows the HTTP status message in an error dialog.
                if (!response.isSuccessful()) {

                    new KAlertDialog(myContext, KAlertDialog.ERROR_TYPE)
                            .setTitleText(myContext.getString(R.string.something_went_wrong))
                            .setContentText(response.message())
                            .show();

                } else {

                    ChargeModel model = response.body();

                    // A 2xx reply still counts as failure unless the body's own status is 200;
                    // otherwise the body's message is shown.
                    if (model.getStatus() == 200) {

                        if(operation.equals("prepareDownload")){

                            // If any storage permission is missing, it is requested and the
                            // download is not started in this call, so the user must choose
                            // download again after granting it.
                            if (checkAndRequestPermissions()){
                                download_request(model.getData(),seriesNo);
                            }


                        } else {
                            // For release, suspend and delete, a success dialog appears and the
                            // host CardsActivity reloads its data with get_Users_Data(true).
                            new KAlertDialog(myContext, KAlertDialog.SUCCESS_TYPE)
                                    .setTitleText(myContext.getString(R.string.nice))
                                    .setContentText(myContext.getString(R.string.operation_done))
                                    .show();

                            ((CardsActivity) myContext).get_Users_Data(true);
                        }



                    } else {
                        new KAlertDialog(myContext, KAlertDialog.ERROR_TYPE)
                                .setTitleText(myContext.getString(R.string.something_went_wrong))
                                .setContentText(model.getMessage())
                                .show();
                    }

                }

            }

            @Override
            public void onFailure(Call<ChargeModel> call, Throwable t) {

                // Network or parsing failures close the progress dialog and show the exception
                // message.
                progressDialog.dismiss();

                new KAlertDialog(myContext, KAlertDialog.ERROR_TYPE)
                        .setTitleText(myContext.getString(R.string.something_went_wrong))
                        .setContentText(t.getMessage())
                        .show();
            }
        });



    }

    /**
     * The downloader is initialised twice, and the second call enables its database option. The
     * URL is built from BASE_URL, the fixed download path, the server-returned data and the series
     * number. For data "abc" and series "S1", it ends in "series/download/abc/S1.xlsx" and is
     * saved as S1.xlsx under Utils.getRootDirPath.
     */
    private void download_request(String url, String seriesNO) {
        PRDownloader.initialize(myContext.getApplicationContext());
        PRDownloaderConfig config = PRDownloaderConfig.newBuilder()
                .setDatabaseEnabled(true)
                .build();

        PRDownloader.initialize(myContext.getApplicationContext(), config);

        String geturl = ApiUtils.BASE_URL+"admin/api/index.php/api/series/download/"+url+"/"+seriesNO+".xlsx";
        String dir = Utils.getRootDirPath(myContext.getApplicationContext());
        Log.d("paaaaaaaa",dir);


        // The start, pause, cancel and progress listeners are empty; only completion and error are
        // handled.
        PRDownloader.download(geturl, dir, seriesNO+".xlsx")
                .build()
                .setOnStartOrResumeListener(new OnStartOrResumeListener() {
                    @Override
                    public void onStartOrResume() {

                    }
                })
                .setOnPauseListener(new OnPauseListener() {
                    @Override
                    public void onPause() {

                    }
                })
                .setOnCancelListener(new OnCancelListener() {
                    @Override
                    public void onCancel() {

                    }
                })
                .setOnProgressListener(new OnProgressListener() {
                    @Override
                    public void onProgress(Progress progress) {

                    }
                })
                .start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {

                        // Tries to open the download directory with a "resource/folder" view
                        // intent. The intent is started only if some app resolves it, and the
                        // completion toast is shown either way.
                        Uri selectedUri = Uri.parse(dir);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(selectedUri, "resource/folder");

                        if (intent.resolveActivityInfo(myContext.getPackageManager(), 0) != null)
                        {
                            myContext.startActivity(intent);
                        }

                        Toast.makeText(myContext,"Download Completed successfully",Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onError(com.downloader.Error error) {
                        Toast.makeText(myContext,"Something went wrong try again later",Toast.LENGTH_SHORT).show();

                    }
                });


    }

    /**
     * Collects whichever of write and read external storage permissions are not yet granted. If
     * any are missing, it requests them with code 101 and returns false, so it returns true only
     * when both are already granted.
     */
    private  boolean checkAndRequestPermissions() {
        int WExstPer= ContextCompat.checkSelfPermission(myContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int REXstPer= ContextCompat.checkSelfPermission(myContext, Manifest.permission.READ_EXTERNAL_STORAGE);


        List<String> listPermissionsNeeded = new ArrayList<>();
        if (WExstPer != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (REXstPer != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }



        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions((Activity) myContext, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),101);
            return false;
        }
        return true;
    }
}
