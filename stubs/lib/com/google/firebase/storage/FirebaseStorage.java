// Stands for Firebase Storage (a server; its SDK is not served): files are kept under the running
// application's files folder, in firebase-storage/ (java.io.tmpdir when there is no application).
package com.google.firebase.storage;

import android.content.Context;
import java.io.File;

public class FirebaseStorage {
    private final Context context;
    private final File folder;

    private FirebaseStorage(Context context) {
        this.context = context;
        File base = context != null ? context.getFilesDir() : new File(System.getProperty("java.io.tmpdir"));
        folder = new File(base, "firebase-storage");
    }

    public static FirebaseStorage getInstance() {
        Context app;
        try {
            app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            app = null;
        }
        // A new instance on every call; Firebase hands back one shared instance per app.
        return new FirebaseStorage(app);
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    Context context() {
        return context;
    }

    File fileAt(String path) {
        return new File(folder, path);
    }
}
