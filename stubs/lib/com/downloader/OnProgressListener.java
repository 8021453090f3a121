// Stands for PRDownloader's OnProgressListener (library not served): told on the main thread as bytes arrive.
package com.downloader;

public interface OnProgressListener {
    void onProgress(Progress progress);
}
