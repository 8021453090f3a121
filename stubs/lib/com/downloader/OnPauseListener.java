// Stands for PRDownloader's OnPauseListener (library not served): would be told of a pause; the app never pauses a download.
package com.downloader;

public interface OnPauseListener {
    void onPause();
}
