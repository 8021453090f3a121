// Stands for PRDownloader's DownloadRequest (library not served): start() fetches the URL with
// HttpURLConnection on a background thread into dirPath/fileName and tells the listeners on the main
// thread. Pausing and cancelling are not offered, so their listeners are never told.
package com.downloader;

import android.os.Handler;
import android.os.Looper;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadRequest {
    private static final AtomicInteger IDS = new AtomicInteger();

    private final String url;
    private final File file;
    private final Handler main = new Handler(Looper.getMainLooper());
    private OnStartOrResumeListener startListener;
    private OnProgressListener progressListener;

    DownloadRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.file = new File(dirPath, fileName);
    }

    public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener listener) {
        startListener = listener;
        return this;
    }

    public DownloadRequest setOnPauseListener(OnPauseListener listener) {
        return this;
    }

    public DownloadRequest setOnCancelListener(OnCancelListener listener) {
        return this;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        progressListener = listener;
        return this;
    }

    /** Returns the download's id. */
    public int start(OnDownloadListener listener) {
        if (startListener != null) main.post(startListener::onStartOrResume);
        Thread thread = new Thread(() -> {
            Error error = fetch();
            main.post(() -> {
                if (error == null) listener.onDownloadComplete();
                else listener.onError(error);
            });
        }, "PRDownloader");
        thread.setDaemon(true);
        thread.start();
        // Ids count up from 1 for each request, unlike PRDownloader, which derives a download's id
        // from its URL, folder and file name, so the same file started twice gets a new id here.
        return IDS.incrementAndGet();
    }

    private Error fetch() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            int status = connection.getResponseCode();
            if (status >= 400) return new Error("server error " + status);
            long total = connection.getContentLengthLong();
            file.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    Progress progress = new Progress(done, total);
                    if (progressListener != null) main.post(() -> progressListener.onProgress(progress));
                }
            }
            return null;
        } catch (IOException e) {
            file.delete();
            return new Error("connection error: " + e);
        } finally {
            if (connection != null) connection.disconnect();
        }
    }
}
