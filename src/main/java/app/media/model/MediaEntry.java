package app.media.model;

import android.net.Uri;

/**
 * One video of the album, as read from MediaStore. name holds the file name without its
 * extension.
 */
public class MediaEntry {

    public long duration;
    public String path;
    public String name;
    public long size;
    /**
     * Content uri of the video; path keeps the file path alongside it.
     */
    public Uri uri;
    public long dateAdded;

    public String getName() {
        return name;
    }
}
