package app.music.model;

import android.net.Uri;

/**
 * A device song read from MediaStore: id, file path, title, artist, content uri, length in ms
 * and album art uri. selected marks the row chosen in the local list.
 */
public class Song {
    public int id;
    public String path;
    public String title;
    public String artist;
    public String album;
    public Uri uri;
    public long duration;
    /**
     * Album art is held as a string, unlike uri, which is a Uri.
     */
    public String albumArt;
    /**
     * Written by setSelected and read by isChecked; both use this one flag.
     */
    public boolean selected;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getAlbum() {
        return album;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setAlbumArt(String albumArt) {
        this.albumArt = albumArt;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Reads the same selected flag that setSelected writes.
     */
    public boolean isChecked() {
        return selected;
    }
}
