/*
 * Main dashboard menu. It shows the signed-in client's balance followed by ApiUtils.BASE_BOUND and
 * the reward points, both read from MainActivity.AUTH_MODEL, and links cards and buttons to other
 * screens. The broadcast message card is hidden unless the permissions contain
 * prm_tools_announcements. Printing is checked against prm_cards_index at click time. The manual
 * card toggles an id entry panel. Both the search button and the QR icon open
 * UserIdCheckerActivity, but only the search path passes the typed id as the "id" extra.
 */
package com.braledor.sas4_manager.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.braledor.sas4_manager.Activities.CheckCardActivity;
import com.braledor.sas4_manager.Activities.MainActivity;
import com.braledor.sas4_manager.Activities.MessageActivity;
import com.braledor.sas4_manager.Activities.Print.PrintActivity;
import com.braledor.sas4_manager.Activities.UserIdCheckerActivity;
import com.braledor.sas4_manager.Activities.UsersListActivity;
import com.braledor.sas4_manager.NetworkService.ApiUtils;
import com.braledor.sas4_manager.R;

public class DashboardFragment extends Fragment {
    View view;
    TextView myBalance, txt_reward_points;
    CardView card_service,card_print_cards, card_manual,card_check_cards;
    Button btn_search;
    ImageView img_qr;
    EditText txt_id;
    LinearLayout lay_manual;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragmentt_dashboard, container, false);
        myBalance = view.findViewById(R.id.txt_balance);
        txt_reward_points = view.findViewById(R.id.txt_reward_points);
        card_service = view.findViewById(R.id.card_service);
        card_print_cards = view.findViewById(R.id.card_print_cards);
        txt_id = view.findViewById(R.id.txt_id);
        btn_search = view.findViewById(R.id.btn_search);
        img_qr = view.findViewById(R.id.img_qr);
        lay_manual = view.findViewById(R.id.lay_manual);
        card_manual = view.findViewById(R.id.card_manual);
        card_check_cards = view.findViewById(R.id.card_check_cards);

        // TextUtils.isEmpty covers both null and "", so a missing balance shows as "0" plus
        // BASE_BOUND instead of "null".
        if (TextUtils.isEmpty(MainActivity.AUTH_MODEL.getClient().getBalance()))
        {
            myBalance.setText("0 "+ApiUtils.BASE_BOUND);
        }
        else
        {

            myBalance.setText(MainActivity.AUTH_MODEL.getClient().getBalance()+" "+ApiUtils.BASE_BOUND);
        }

        // If getRewardPoints returns an int, passing it straight to setText would be looked up as
        // a string resource id; String.valueOf makes it plain text.
        txt_reward_points.setText(String.valueOf(MainActivity.AUTH_MODEL.getClient().getRewardPoints()));
        card_service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(view.getContext(), UsersListActivity.class));
            }
        });
        //check if user has permission to send msg to all users
        if (!MainActivity.AUTH_MODEL.getPermissions().contains("prm_tools_announcements"))
            view.findViewById(R.id.card_message_all).setVisibility(View.GONE);
        // The listener is attached even when the card is hidden; a GONE view receives no clicks,
        // so only permitted users can open MessageActivity.
        view.findViewById(R.id.card_message_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), MessageActivity.class));

            }
        });

        card_manual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // GONE becomes VISIBLE, and any other state, VISIBLE or INVISIBLE, becomes GONE.
                if(lay_manual.getVisibility()==View.GONE)
                {
                    lay_manual.setVisibility(View.VISIBLE);
                }
                else
                    lay_manual.setVisibility(View.GONE);
            }
        });

        img_qr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the checker with no "id" extra, unlike the search button below.
                getActivity().startActivity(new Intent(view.getContext(), UserIdCheckerActivity.class));
            }
        });

        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isEmpty only rejects zero-length input; an id made of spaces is sent as typed.
                if(TextUtils.isEmpty(txt_id.getText())) {
                    Toast.makeText(view.getContext(), R.string.pls_enter_id, Toast.LENGTH_SHORT).show();
                }
                else {
                    Intent i = new Intent(view.getContext(), UserIdCheckerActivity.class);
                    i.putExtra("id", txt_id.getText().toString());
                    startActivity(i);
                }
            }
        });

        card_check_cards.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(view.getContext(), CheckCardActivity.class);
                startActivity(i);
            }
        });

        card_print_cards.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //check if user has permission to print cards
                if (MainActivity.AUTH_MODEL.getPermissions().contains("prm_cards_index"))
                {
                    startActivity(new Intent(getContext(), PrintActivity.class));
                }
                else
                    Toast.makeText(getContext(), getString(R.string.no_permission), Toast.LENGTH_SHORT).show();

            }
        });
        return view;

    }
}
