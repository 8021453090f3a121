// Stands for PRDownloader's OnCancelListener (library not served): would be told of a cancel; the app never cancels a download.
package com.downloader;

public interface OnCancelListener {
    void onCancel();
}
