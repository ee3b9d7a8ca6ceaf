// Stand-in for CropImageView of Android-Image-Cropper (not served): shows the image on the stand-in crop screen; holds its result type.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

/**
 * A plain ImageView here, with no crop overlay, so no area can be picked.
 */
public class CropImageView extends ImageView {
    public CropImageView(Context context) {
        super(context);
    }

    public static class CropResult {
        private final Uri uri;
        private final Exception error;

        CropResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }
    }
}
