/*
 * Lets a manager type a title and a message and push them as a notification, either to the one
 * subscriber whose id came in the "id" extra or, with no extra, to the target "all". The send
 * button stops while either field is empty, then fills a NotificationSender with the same text in
 * its English and Arabic slots and hands it the target.
 */
package com.braledor.sas4_manager.Activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.kinda.alert.KAlertDialog;
import com.braledor.sas4_manager.NetworkService.Notifications.NotificationSender;
import com.braledor.sas4_manager.R;

/**
 * Sends a typed message to the subscriber given by the "id" extra, or to all subscribers when
 * there is none.
 */
public class MessageActivity extends AppCompatActivity {

    EditText txt_title, txt_message;
    Button btn_send;
    String ID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        ID = getIntent().getStringExtra("id");
        if (ID == null)
            ID = "all";
        txt_title = findViewById(R.id.txt_title);
        txt_message = findViewById(R.id.txt_message);
        btn_send = findViewById(R.id.btn_send);

        btn_send.setOnClickListener(v -> {
            // TextUtils.isEmpty is true only for zero-length text, so a title of only spaces still
            // passes.
            if (TextUtils.isEmpty(txt_title.getText()) || TextUtils.isEmpty(txt_message.getText())) {
                Toast.makeText(this, R.string.enter_all_data, Toast.LENGTH_SHORT).show();
                return;
            }
            // The typed text goes out as both languages.
            NotificationSender sender = new NotificationSender();
            sender.setTitle_en(txt_title.getText().toString());
            sender.setTitle_ar(txt_title.getText().toString());
            sender.setMessage_en(txt_message.getText().toString());
            sender.setMessage_ar(txt_message.getText().toString());
            sender.sendNotification(ID, this);

            // The success dialog is shown as soon as sendNotification returns; nothing here waits
            // for or checks the outcome of the send.
            new KAlertDialog(this, KAlertDialog.SUCCESS_TYPE)
                    .setTitleText(getString(R.string.nice))
                    .setContentText(getString(R.string.users_message_sent))
                    .show();
        });
    }
}
