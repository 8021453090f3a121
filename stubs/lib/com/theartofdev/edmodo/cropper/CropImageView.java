// Stands for Android-Image-Cropper's CropImageView (library not served): only the guideline choice the
// app passes to CropImage.activity().
package com.theartofdev.edmodo.cropper;

public class CropImageView {
    public enum Guidelines { ON }
}
