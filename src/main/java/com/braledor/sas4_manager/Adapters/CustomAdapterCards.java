/*
 * Builds card rows for a list of CardsData, each showing the assigned user, either a
 * username/password pair or a PIN, the used date and a share menu. getView inflates a fresh row
 * for each position and sets up its embedded WebView with JavaScript and a WebAppInterface bridge
 * named "Android". It then fills the fields from that position's item. Tapping the assigned
 * username opens UsersListActivity searching for it, and the share menu item sends the card
 * details as plain text through a chooser.
 */
package com.braledor.sas4_manager.Adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.braledor.sas4_manager.Activities.UsersListActivity;
import com.braledor.sas4_manager.Models.Cards.CardsData;
import com.braledor.sas4_manager.NetworkService.JsonEncoder;
import com.braledor.sas4_manager.NetworkService.WebAppInterface;
import com.braledor.sas4_manager.R;

import java.util.HashMap;
import java.util.List;

public class CustomAdapterCards extends ArrayAdapter<CardsData> {

    Context myContext;
    int resource;
    List<CardsData> mydata;
    HashMap<String, String> usersListMap = new HashMap<>();
    /**
     * Reassigned on every getView call, so this field and web_encode refer to the most recently
     * built row.
     */
    ProgressDialog progressDialog;
    WebView web_encode;
    JsonEncoder jsonEncoder;

    public CustomAdapterCards(Context context, int resource, List<CardsData> objects) {
        super(context, resource, objects);
        this.myContext = context;
        this.mydata = objects;
        this.resource = resource;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = LayoutInflater.from(myContext);
        // Inflated with no parent on every call, so each row gets its own WebView, toolbar menu
        // and listeners.
        final View view = inflater.inflate(resource, null);

        TextView txt_card_user = view.findViewById(R.id.txt_card_user);
        final TextView txt_user = view.findViewById(R.id.txt_user);
        TextView txt_user_text = view.findViewById(R.id.txt_user_text);
        TextView txt_pass = view.findViewById(R.id.txt_pass);
        LinearLayout lay_pass = view.findViewById(R.id.lay_pass);
        TextView txt_date_used = view.findViewById(R.id.txt_date_used);
        ImageView img_garbage = view.findViewById(R.id.img_garbage);
        Toolbar tool_card_series = view.findViewById(R.id.tool_card_series);

        web_encode = view.findViewById(R.id.webView);
        progressDialog = new ProgressDialog(myContext);
        progressDialog.setTitle(myContext.getString(R.string.wait));
        progressDialog.setMessage(myContext.getString(R.string.process_running));
        // Page scripts in this WebView can call WebAppInterface, which is built on the application
        // context, under the name "Android".
        web_encode.getSettings().setJavaScriptEnabled(true);
        web_encode.setWebChromeClient(new WebChromeClient());
        web_encode.addJavascriptInterface(new WebAppInterface(myContext.getApplicationContext()), "Android");

        LinearLayout linear_container = view.findViewById(R.id.linear_container);

        // With user details, the username opens UsersListActivity with a "search" extra set to it.
        // Without them, the row shows no_one in green and has no click handler.
        if (mydata.get(position).getUserDetails() != null) {
            txt_card_user.setText(mydata.get(position).getUserDetails().getUsername());
            txt_card_user.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(myContext, UsersListActivity.class);
                    i.putExtra("search", mydata.get(position).getUserDetails().getUsername());
                    myContext.startActivity(i);
                }
            });
        } else {
            txt_card_user.setText(R.string.no_one);
            txt_card_user.setTextColor(view.getResources().getColor(R.color.md_green_500));
        }
        // A null username marks a PIN-only card: the PIN goes centred into the user field, and the
        // user label and password row are hidden.
        if (mydata.get(position).getUsername() != null) {
            txt_user.setText(mydata.get(position).getUsername());
            txt_pass.setText(mydata.get(position).getPassword());
        } else {
            txt_user.setText(mydata.get(position).getPin());
            txt_user.setGravity(Gravity.CENTER);
            txt_user_text.setVisibility(View.GONE);
            lay_pass.setVisibility(View.GONE);
        }
        // Cards without a used date hide both the date and the garbage icon.
        if (mydata.get(position).getUsedAt() != null)
            txt_date_used.setText(mydata.get(position).getUsedAt());
        else {
            txt_date_used.setVisibility(View.GONE);
            img_garbage.setVisibility(View.GONE);
        }

        tool_card_series.inflateMenu(R.menu.cards_list_item_menu);
        tool_card_series.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Uses the same username-or-PIN rule as the row, e.g. "Username : a\nPassword :
                // b", or card_number, " : " and the PIN.
                if (menuItem.getItemId() == R.id.nav_share) {
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("text/plain");
                    share.putExtra(Intent.EXTRA_SUBJECT, view.getResources().getString(R.string.card));
                    if (mydata.get(position).getUsername()!= null)
                        share.putExtra(Intent.EXTRA_TEXT, "Username : " + mydata.get(position).getUsername() + "\n" +
                                "Password : " + mydata.get(position).getPassword());
                    else
                        share.putExtra(Intent.EXTRA_TEXT, view.getResources().getString(R.string.card_number) + " : " + mydata.get(position).getPin());
                    myContext.startActivity(Intent.createChooser(share, "Share..."));
                }
                // Returns false for every item, share included, even after handling it.
                return false;
            }
        });
        return view;
    }


}
