// Stands for PRDownloader's Error (library not served): why a download failed (an HTTP error status
// from the server, or a connection or file failure).
package com.downloader;

public class Error {
    private final String reason;

    Error(String reason) {
        this.reason = reason;
    }

    @Override
    public String toString() {
        return reason;
    }
}
