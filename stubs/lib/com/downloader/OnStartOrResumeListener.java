// Stands for PRDownloader's OnStartOrResumeListener (library not served): told on the main thread when a download starts.
package com.downloader;

public interface OnStartOrResumeListener {
    void onStartOrResume();
}
