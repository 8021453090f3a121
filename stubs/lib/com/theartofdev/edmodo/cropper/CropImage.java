// Stands for Android-Image-Cropper's CropImage (library not served): starts an image pick
// (ACTION_GET_CONTENT, image/*) for result with the cropper's request code and wraps the returned Uri.
// There is no crop screen: the picked image comes back whole.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class CropImage {
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;

    private CropImage() {
    }

    public static ActivityBuilder activity() {
        return new ActivityBuilder();
    }

    /** Null when the pick returned no data (cancelled). */
    public static ActivityResult getActivityResult(Intent data) {
        // The library reads its result from the intent's extras; this takes the picked Uri from
        // getData().
        return data == null ? null : new ActivityResult(data.getData());
    }

    public static final class ActivityBuilder {
        private ActivityBuilder() {
        }

        /** Guidelines belong to the crop screen, which this stand-in has not. */
        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            return this;
        }

        public void start(Activity activity) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
            activity.startActivityForResult(pick, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    public static final class ActivityResult {
        private final Uri uri;

        ActivityResult(Uri uri) {
            this.uri = uri;
        }

        public Uri getUri() {
            return uri;
        }

        /** Set only when the result came without an image. */
        public Exception getError() {
            return uri == null ? new Exception("No image was returned") : null;
        }
    }
}
