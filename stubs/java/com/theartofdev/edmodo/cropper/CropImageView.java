// Stand-in for Android-Image-Cropper's CropImageView (com.theartofdev.edmodo.cropper): only its option enums are used.
package com.theartofdev.edmodo.cropper;

public class CropImageView {
    public enum Guidelines { ON }

    public enum CropShape { RECTANGLE }
}
