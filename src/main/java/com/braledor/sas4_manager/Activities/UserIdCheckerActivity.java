/*
 * Resolves a subscriber id and then either opens that subscriber's service page or, in check-only
 * mode, confirms the id with the server and returns it. The id comes from the "id" extra, or else
 * from a ZXing barcode scan whose result is written back into the intent, because
 * UserServiceFragment reads the id from there. openId is the single branch point reached from both
 * routes, and checkId finishes the activity after any reply.
 */
package com.braledor.sas4_manager.Activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.kinda.alert.KAlertDialog;
import com.braledor.sas4_manager.Fragments.UserServiceFragment;
import com.braledor.sas4_manager.Models.UserModel;
import com.braledor.sas4_manager.NetworkService.APIService;
import com.braledor.sas4_manager.NetworkService.ApiUtils;
import com.braledor.sas4_manager.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Shows one subscriber's page for the "id" extra. With "check_only" it only checks that the id
 * exists and returns it as the "id" result. Without an id it gets one by scanning first.
 */
public class UserIdCheckerActivity extends AppCompatActivity {

    /**
     * Request code matched in onActivityResult so that only the scanner's reply is handled.
     */
    static final int REQUEST_SCAN = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_id_checker);

        if (getIntent().getStringExtra("id") == null) {
            try {
                // Launched through the ZXing scan action, so an app that handles that action must
                // be installed; otherwise the toast explains and the screen closes.
                startActivityForResult(new Intent("com.google.zxing.client.android.SCAN"), REQUEST_SCAN);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, R.string.users_no_scanner, Toast.LENGTH_SHORT).show();
                finish();
            }
        } else {
            openId();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_SCAN) return;
        if (resultCode == RESULT_OK) {
            // UserServiceFragment reads the id from this activity's intent.
            getIntent().putExtra("id", data.getStringExtra("SCAN_RESULT"));
            openId();
        } else {
            // A cancelled scan closes the screen without setting a result, so a caller sees
            // RESULT_CANCELED.
            finish();
        }
    }

    private void openId() {
        // Only the presence of check_only matters, not its value.
        if (getIntent().getStringExtra("check_only") != null) {
            checkId(getIntent().getStringExtra("id"));
        } else {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new UserServiceFragment())
                    .commit();
        }
    }

    /**
     * Asks for the subscriber's personal data only to test the id: any successful HTTP reply
     * counts as found and the body is not read.
     */
    private void checkId(String id) {
        Retrofit retrofit = new Retrofit.Builder().baseUrl(ApiUtils.BASE_URL).addConverterFactory(GsonConverterFactory.create()).build();
        APIService service = retrofit.create(APIService.class);
        Call<UserModel> call = service.get_user_personal_data("Bearer " + ApiUtils.KEY, id);
        call.enqueue(new Callback<UserModel>() {
            @Override
            public void onResponse(Call<UserModel> call, Response<UserModel> response) {
                // On an error the dialog's confirm closes the screen with no result set, so the
                // caller gets no id.
                if (!response.isSuccessful()) {
                    new KAlertDialog(UserIdCheckerActivity.this, KAlertDialog.ERROR_TYPE)
                            .setTitleText(getString(R.string.something_went_wrong))
                            .setContentText(response.message())
                            .setConfirmClickListener(d -> {
                                d.dismiss();
                                finish();
                            })
                            .show();
                    return;
                }
                // Returns the id as given, in the same "id" result extra that UsersListActivity
                // uses for its send_cards pick.
                Intent intent = new Intent();
                intent.putExtra("id", id);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onFailure(Call<UserModel> call, Throwable t) {
                new KAlertDialog(UserIdCheckerActivity.this, KAlertDialog.ERROR_TYPE)
                        .setTitleText(getString(R.string.something_went_wrong))
                        .setContentText(t.getMessage())
                        .setConfirmClickListener(d -> {
                            d.dismiss();
                            finish();
                        })
                        .show();
            }
        });
    }
}
