// Stands for PRDownloader (library not served): download(url, dirPath, fileName).build()...start(listener)
// really fetches the URL into dirPath/fileName on a background thread and tells the listeners on the
// main thread.
package com.downloader;

import android.content.Context;

public class PRDownloader {
    private PRDownloader() {
    }

    /** Nothing to set up: each download runs on its own thread. */
    public static void initialize(Context context) {
    }

    public static void initialize(Context context, PRDownloaderConfig config) {
    }

    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }
}
