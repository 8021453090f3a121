package com.braledor.sas4_manager.Models.Cards;

import android.content.Context;

import java.io.File;

public class Utils {

    /**
     * The folder downloads are saved in: the app's external files folder when there is one
     * (null while shared storage is unavailable), otherwise its internal files folder.
     */
    public static String getRootDirPath(Context context) {
        // Passing null asks for the root of the app's external files folder rather than a typed
        // subfolder.
        File file = context.getApplicationContext().getExternalFilesDir(null);
        if (file != null) {
            return file.getAbsolutePath();
        }
        return context.getApplicationContext().getFilesDir().getAbsolutePath();
    }
}
