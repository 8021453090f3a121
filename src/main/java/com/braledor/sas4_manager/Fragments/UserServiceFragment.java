/*
 * Shows one subscriber's account overview and offers action cards for them, with the subscriber
 * identified by the "id" extra of the host activity's intent. Each action card starts its own
 * activity and passes that id on as "id". Most cards first check that a permission string appears
 * in MainActivity.AUTH_MODEL.getPermissions() and show a no-permission toast instead when it is
 * missing. getOverviewData fetches the overview over Retrofit with a bearer token, then fills the
 * text fields, the status colours and the three remaining-traffic values from the reply.
 */
package com.braledor.sas4_manager.Fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.kinda.alert.KAlertDialog;
import com.braledor.sas4_manager.Activities.ActivateActivity;
import com.braledor.sas4_manager.Activities.ChargeActivity;
import com.braledor.sas4_manager.Activities.ExtensionsActivity;
import com.braledor.sas4_manager.Activities.MainActivity;
import com.braledor.sas4_manager.Activities.MessageActivity;
import com.braledor.sas4_manager.Activities.ProfilesActivity;
import com.braledor.sas4_manager.Activities.SendMoneyActivity;
import com.braledor.sas4_manager.Models.ProfileViewModel;
import com.braledor.sas4_manager.NetworkService.APIService;
import com.braledor.sas4_manager.NetworkService.ApiUtils;
import com.braledor.sas4_manager.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class UserServiceFragment extends Fragment {

    View view;
    CardView card_send_money,card_activate_service,card_change_service,card_charge,card_extend,card_message;
    TextView txt_status,txt_balance,txt_name,
            txt_id;

    EditText txt_user,txt_phone,txt_expiration,txt_package_name,txt_last_online,txt_downlimit,txt_uplimit,
            txt_total;
    ImageView img_prof;
    /**
     * Subscriber id read once in onCreateView; it is sent with the overview request, shown in
     * txt_id and passed to each action screen.
     */
    String ID;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
       view =inflater.inflate(R.layout.fragment_user_service, container, false);
       ID = getActivity().getIntent().getStringExtra("id");
       card_send_money=view.findViewById(R.id.card_send_money);
       card_change_service=view.findViewById(R.id.card_change_service);
       card_activate_service=view.findViewById(R.id.card_activate_service);
       card_charge=view.findViewById(R.id.card_charge);
       card_extend=view.findViewById(R.id.card_extend);
       card_message=view.findViewById(R.id.card_message);

        txt_id=view.findViewById(R.id.txt_id);
        txt_name=view.findViewById(R.id.txt_name);
        txt_balance=view.findViewById(R.id.txt_balance);
        txt_status=view.findViewById(R.id.txt_status);
        txt_user=view.findViewById(R.id.txt_user);
        txt_phone=view.findViewById(R.id.txt_phone);
        txt_expiration=view.findViewById(R.id.txt_expiration);
        txt_package_name=view.findViewById(R.id.txt_package_name);
        txt_last_online=view.findViewById(R.id.txt_last_online);
        txt_downlimit=view.findViewById(R.id.txt_downlimit);
        txt_uplimit=view.findViewById(R.id.txt_uplimit);
        txt_total=view.findViewById(R.id.txt_total);
        img_prof=view.findViewById(R.id.img_prof);



       // Needs prm_users_deposit; without it only a toast appears and SendMoneyActivity is not
       // opened. The charge, change-service and activate cards below follow the same pattern with
       // their own permission strings.
       card_send_money.setOnClickListener((v)->{
           if (MainActivity.AUTH_MODEL.getPermissions().contains("prm_users_deposit")) {
               Intent intent = new Intent(view.getContext(), SendMoneyActivity.class);
               intent.putExtra("id", ID);
               startActivity(intent);
           }else {
               Toast.makeText(view.getContext(), R.string.no_permission, Toast.LENGTH_SHORT).show();
           }
       });


       card_charge.setOnClickListener((v)->{
           if (MainActivity.AUTH_MODEL.getPermissions().contains("prm_users_activate_card")){
               Intent intent=new Intent(view.getContext(), ChargeActivity.class);
               intent.putExtra("id",ID);
               startActivity(intent);
           }else {
               Toast.makeText(view.getContext(), R.string.no_permission, Toast.LENGTH_SHORT).show();
           }

       });

       card_change_service.setOnClickListener(v->{
           if (MainActivity.AUTH_MODEL.getPermissions().contains("prm_users_change_profile")) {
               Intent intent = new Intent(view.getContext(), ProfilesActivity.class);
               intent.putExtra("id", ID);
               startActivity(intent);
           }else {
               Toast.makeText(view.getContext(), R.string.no_permission, Toast.LENGTH_SHORT).show();
           }
       });
       // The message card has no permission check, so MessageActivity opens for the subscriber
       // whenever it is tapped.
       card_message.setOnClickListener((v->{
           Intent intent = new Intent(view.getContext(), MessageActivity.class);
           intent.putExtra("id",ID);
           startActivity(intent);
       }));
       // Without prm_users_extend the extend card is hidden rather than refused with a toast, so
       // its click handler below has no check of its own.
       if (!MainActivity.AUTH_MODEL.getPermissions().contains("prm_users_extend")) {
            card_extend.setVisibility(View.GONE);
       }
       card_extend.setOnClickListener((v)-> {
                Intent intent = new Intent(view.getContext(), ExtensionsActivity.class);
                intent.putExtra("id", ID);
                startActivity(intent);
       });

        card_activate_service.setOnClickListener((v) ->{
            if (MainActivity.AUTH_MODEL.getPermissions().contains("prm_users_activate")) {
                Intent intent = new Intent(view.getContext(), ActivateActivity.class);
                intent.putExtra("id", ID);
                startActivity(intent);
            }else {
                Toast.makeText(view.getContext(), R.string.no_permission, Toast.LENGTH_SHORT).show();
            }
        });

        // A long press does the same as a tap; returning true keeps the normal click handling
        // from running it a second time.
        card_activate_service.setOnLongClickListener((v) ->{
            if (MainActivity.AUTH_MODEL.getPermissions().contains("prm_users_activate")) {
                Intent intent = new Intent(view.getContext(), ActivateActivity.class);
                intent.putExtra("id", ID);
                startActivity(intent);
            }else {
                Toast.makeText(view.getContext(), R.string.no_permission, Toast.LENGTH_SHORT).show();
            }
            return true;
        });

        getOverviewData();

        return view;
    }

    /**
     * Builds a new Retrofit client on each call against ApiUtils.BASE_URL with Gson conversion and
     * enqueues the request, so the callbacks run after onCreateView has returned.
     */
    private void getOverviewData(){
        Retrofit retrofit = new Retrofit.Builder().baseUrl(ApiUtils.BASE_URL).addConverterFactory(GsonConverterFactory.create()).build();
        APIService service = retrofit.create(APIService.class);
        // The API key is passed with a "Bearer " prefix together with the subscriber id.
        Call<ProfileViewModel> call = service.get_overview_data("Bearer "+ ApiUtils.KEY,ID);
        call.enqueue(new Callback<ProfileViewModel>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onResponse(Call<ProfileViewModel> call, Response<ProfileViewModel> response) {
                // A reply that comes after the page has been left is dropped.
                if (!isAdded()) return;

                // A reply outside the 2xx range shows its HTTP status message in an error dialog
                // and leaves all fields as laid out.
                if (!response.isSuccessful()){
                    new KAlertDialog(view.getContext(),KAlertDialog.ERROR_TYPE)
                            .setTitleText(getString(R.string.something_went_wrong))
                            .setContentText(response.message())
                            .show();
                    return;
                }
                ProfileViewModel profileViewModel=response.body();
                // An empty balance shows as 0; either way the shown value is followed by a space
                // and ApiUtils.BASE_BOUND.
                if (TextUtils.isEmpty(String.valueOf(profileViewModel.getData().getBalance()))){
                    txt_balance.setText("0"+" "+ApiUtils.BASE_BOUND);
                }else {
                    txt_balance.setText(profileViewModel.getData().getBalance()+" "+ApiUtils.BASE_BOUND);
                }
                // The id shown is the one from the intent, not a value read from the reply.
                txt_id.setText(ID);
                txt_user.setText(profileViewModel.getData().getUsername());
                // No first name hides the name line; a last name is appended only when present, so
                // "Sam" and "Lee" give "Sam Lee", while "Sam" alone gives "Sam".
                if (TextUtils.isEmpty(profileViewModel.getData().getFirstname())){
                    txt_name.setVisibility(View.GONE);
                }else {
                    txt_name.setVisibility(View.VISIBLE);
                    txt_name.setText(profileViewModel.getData().getFirstname());
                    if (!TextUtils.isEmpty(profileViewModel.getData().getLastname()))
                        txt_name.setText(txt_name.getText().toString()+" "+profileViewModel.getData().getLastname());
                }
                txt_phone.setText(profileViewModel.getData().getPhone());
                txt_expiration.setText(profileViewModel.getData().getExpiration());
                // Status true reads as active in green over a teal picture background; false reads
                // as expired in red over a red background.
                if (profileViewModel.getData().getStatus()){
                    txt_status.setText(R.string.active);
                    txt_status.setTextColor(getResources().getColor(R.color.md_green_600));
                    img_prof.setBackgroundColor(getResources().getColor(R.color.md_teal_A700));
                }else {
                    txt_status.setText(R.string.expired);
                    txt_status.setTextColor(getResources().getColor(R.color.red_500));
                    img_prof.setBackgroundColor(getResources().getColor(R.color.md_red_400));
                }
                txt_package_name.setText(profileViewModel.getData().getProfileName());
                txt_last_online.setText(profileViewModel.getData().getLastOnline());

                // Remaining download bytes are cut to whole mebibytes by integer division, then
                // shown as MB up to 1024 and divided again into whole GB above that: 524,288,000
                // bytes gives 500 MB, and 3,221,225,472 bytes gives 3072 and then 3 GB.
                // 1,677,721,600 bytes gives 1600 and then 1 GB, because the remainder is dropped.
                String downSufix=view.getContext().getString(R.string.gb);
                long downVal=profileViewModel.getData().getRemainingTx() /(1024*1024);
                // Zero, negative, or less than one MiB shows "0" with the GB suffix set above,
                // because the MB or GB choice is made only for positive values.
                if(downVal<=0){
                    txt_downlimit.setText("0"+" "+downSufix);
                }else {
                    // Exactly 1024 MiB is not above the limit, so it shows as 1024 MB.
                    if (downVal > 1024) {
                        downVal = downVal /1024;
                        downSufix = view.getContext().getString(R.string.gb);
                    }  else {
                        downSufix = view.getContext().getString(R.string.mb);
                    }
                    txt_downlimit.setText(downVal + " " + downSufix);
                }

                // Remaining upload from getRemainingRx goes through the same conversion and rules
                // as the download value above.
                String upSufix=view.getContext().getString(R.string.gb);
                long upVal=profileViewModel.getData().getRemainingRx() /(1024*1024);
                if(upVal<=0){
                    txt_uplimit.setText("0"+" "+upSufix);

                }else {
                    if (upVal > 1024) {
                        upVal = upVal /1024;
                        upSufix = view.getContext().getString(R.string.gb);
                    } else {
                        upSufix = view.getContext().getString(R.string.mb);
                    }
                    txt_uplimit.setText(upVal + " " + upSufix);
                }

                // Combined remaining traffic from getRemainingRxtx goes through the same
                // conversion; for example 2,147,483,648 bytes gives 2048 MiB and then 2 GB.
                String totalSufix=view.getContext().getString(R.string.gb);
                long totalVal=profileViewModel.getData().getRemainingRxtx() /(1024*1024);
                if(totalVal<=0){
                    txt_total.setText("0"+" "+totalSufix);
                }else {
                    if (totalVal > 1024) {
                        totalVal = totalVal /1024;
                        totalSufix = view.getContext().getString(R.string.gb);
                    } else {
                        totalSufix = view.getContext().getString(R.string.mb);
                    }
                    txt_total.setText(totalVal + " " + totalSufix);
                }

            }

            @Override
            public void onFailure(Call<ProfileViewModel> call, Throwable t) {
                // As in onResponse, a failure that arrives after the fragment is detached is
                // dropped; otherwise the network or conversion error message is shown in an error
                // dialog.
                if (!isAdded()) return;
                new KAlertDialog(view.getContext(),KAlertDialog.ERROR_TYPE)
                        .setTitleText(getString(R.string.something_went_wrong))
                        .setContentText(t.getMessage())
                        .show();
            }
        });
    }


}
