/*
 * Tracks whether a dialog is shown and clears the saved login data.
 */
package com.braledor.sas4_manager.NetworkService;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;

import androidx.core.app.NotificationManagerCompat;

public class ExitDialog {
    Activity activity;
    Dialog mDialog;
    private boolean shown =false;

    private NotificationManagerCompat notificationManager;



    public ExitDialog(Activity activity) {
        this.activity = activity;
    }





    public boolean isShown() {
        return shown;
    }

    /**
     * Resets the flag before closing mDialog, which must already have been assigned.
     */
    public void dimiss() {
        shown = false;
        mDialog.dismiss();
    }

    public void logout() {
        // Removes every entry in the private "data" preferences file. Because apply writes to disk
        // asynchronously, the change is visible to readers immediately.
        SharedPreferences pref = activity.getSharedPreferences("data", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.clear();
        editor.apply();

    }






}
