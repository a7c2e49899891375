package app.media.model;

import android.net.Uri;

/**
 * One photo of the project: its file path and the content uri it is loaded through.
 */
public class ImageData {
    public Uri uri;
    /**
     * FileUtils sets the path and the uri together when it copies or loads a photo.
     */
    public String imagePath;

    public ImageData() {
    }

    public String getImagePath() {
        return imagePath;
    }
}
