package app.media.model;

import android.net.Uri;

import java.io.File;

/**
 * A song (or trimmed clip) used as the video's music. The public fields and the accessors hold
 * the same values: label is the title the lists show (getThumbnail), endTime is the length in ms.
 */
public class MediaClip {
    public String path;
    public long endTime;
    public String label;

    public MediaClip() {
    }

    /**
     * Copies all three fields; later changes to either clip do not reach the other.
     */
    public MediaClip(MediaClip other) {
        path = other.path;
        endTime = other.endTime;
        label = other.label;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /** Length in milliseconds. */
    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /** Title of the song. */
    public String getThumbnail() {
        return label;
    }

    public void setThumbnail(String title) {
        label = title;
    }

    /** File uri of the path; null without a path. */
    public Uri getUri() {
        // Built from the path on each call, always as a file uri.
        return path == null ? null : Uri.fromFile(new File(path));
    }
}
