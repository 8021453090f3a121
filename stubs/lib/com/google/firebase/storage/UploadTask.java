// Stands for Firebase Storage's UploadTask (SDK not served): copies the source to the reference's file
// on the main looper, in chunks, telling progress listeners after each chunk; the outcome is a real
// play-services Task, whose listeners run on the main thread.
package com.google.firebase.storage;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.TaskCompletionSource;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the whole source into memory, then writes it to the reference's file in 256 KiB chunks on
 * the main looper after the constructor returns, so listeners added in the same call chain see
 * every step, and completes the TaskCompletionSource that the success and failure listeners attach
 * to; unlike Firebase's UploadTask, it is not itself a Task and moves no data over the network.
 */
public class UploadTask {
    private static final int CHUNK = 256 * 1024;

    public class TaskSnapshot {
        private final long transferred;
        private final long total;

        TaskSnapshot(long transferred, long total) {
            this.transferred = transferred;
            this.total = total;
        }

        public StorageReference getStorage() {
            return reference;
        }

        public long getBytesTransferred() {
            return transferred;
        }

        public long getTotalByteCount() {
            return total;
        }
    }

    private final StorageReference reference;
    private final TaskCompletionSource<TaskSnapshot> result = new TaskCompletionSource<>();
    private final List<OnProgressListener<? super TaskSnapshot>> progressListeners = new ArrayList<>();

    UploadTask(StorageReference reference, Uri source) {
        this.reference = reference;
        new Handler(Looper.getMainLooper()).post(() -> copy(source));
    }

    private void copy(Uri source) {
        try (InputStream in = open(source)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
            byte[] data = bytes.toByteArray();
            File target = reference.file();
            target.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(target)) {
                int done = 0;
                do {
                    int n = Math.min(CHUNK, data.length - done);
                    out.write(data, done, n);
                    done += n;
                    for (OnProgressListener<? super TaskSnapshot> l : progressListeners) {
                        l.onProgress(new TaskSnapshot(done, data.length));
                    }
                } while (done < data.length);
            }
            result.setResult(new TaskSnapshot(data.length, data.length));
        } catch (IOException | RuntimeException e) {
            result.setException(e);
        }
    }

    private InputStream open(Uri source) throws IOException {
        if (reference.storage().context() == null) return new FileInputStream(source.getPath());
        InputStream in = reference.storage().context().getContentResolver().openInputStream(source);
        if (in == null) throw new IOException("Cannot read " + source);
        return in;
    }

    public UploadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        result.getTask().addOnSuccessListener(listener);
        return this;
    }

    public UploadTask addOnFailureListener(OnFailureListener listener) {
        result.getTask().addOnFailureListener(listener);
        return this;
    }

    public UploadTask addOnProgressListener(OnProgressListener<? super TaskSnapshot> listener) {
        progressListeners.add(listener);
        return this;
    }
}
