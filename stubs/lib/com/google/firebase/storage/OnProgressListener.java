// Stands for Firebase Storage's OnProgressListener (SDK not served): told how far an upload has got.
package com.google.firebase.storage;

public interface OnProgressListener<T> {
    void onProgress(T snapshot);
}
