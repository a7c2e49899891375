// Stand-in for Android-Image-Cropper's CropImageView: only its CropResult (the cropped image's Uri) is used.
package com.theartofdev.edmodo.cropper;

import android.net.Uri;

public class CropImageView {

    /**
     * Holds only the Uri, unlike the library's fuller result.
     */
    public static class CropResult {
        private final Uri uri;

        CropResult(Uri uri) {
            this.uri = uri;
        }

        /** File Uri of the cropped image. */
        public Uri getUri() {
            return uri;
        }
    }
}
