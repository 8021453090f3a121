/*
 * Callers set the four texts through the setters and then call sendNotification, which packs them
 * into a map under fixed keys. The map is written to the Firebase Realtime Database under the
 * receiver package and the user id. A text that was never set goes into the map as null.
 */
package com.braledor.sas4_manager.NetworkService.Notifications;

import android.content.Context;
import android.widget.Toast;

import com.google.firebase.database.FirebaseDatabase;
import com.braledor.sas4_manager.NetworkService.ApiUtils;
import com.braledor.sas4_manager.R;

import java.util.HashMap;

/**
 * Tells a subscriber's own app about an operation: the texts in both languages are pushed under
 * notifications/<package>/<user id>, where that app listens.
 */
public class NotificationSender {
    private String title_en, title_ar, message_en, message_ar;

    public void setTitle_en(String title_en) {
        this.title_en = title_en;
    }

    public void setTitle_ar(String title_ar) {
        this.title_ar = title_ar;
    }

    public void setMessage_en(String message_en) {
        this.message_en = message_en;
    }

    public void setMessage_ar(String message_ar) {
        this.message_ar = message_ar;
    }

    /**
     * push creates a new child with a unique key, so repeated calls add entries rather than
     * overwrite earlier ones. Success is not reported; only a failure is shown, as a short toast.
     */
    public void sendNotification(String userId, Context context) {
        HashMap<String, String> notification = new HashMap<>();
        notification.put("title_en", title_en);
        notification.put("title_ar", title_ar);
        notification.put("message_en", message_en);
        notification.put("message_ar", message_ar);
        // The dots are replaced because Realtime Database keys may not contain '.', so a package
        // a.b.c is stored under the key a_b_c.
        FirebaseDatabase.getInstance().getReference("notifications")
                .child(ApiUtils.RECIVER_PACKAGE.replace(".", "_")).child(userId)
                .push().setValue(notification).addOnFailureListener(e ->
                Toast.makeText(context, context.getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show());
    }
}
