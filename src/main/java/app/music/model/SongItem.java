package app.music.model;

/**
 * One song of an online catalogue category: its title, download url, the file it is saved to
 * and its download state (downloading with progress 0-100, downloaded = on the device).
 */
public class SongItem {
    public String title;
    public String url;
    public boolean isPlaying;
    public boolean downloading;
    public boolean downloaded;
    /**
     * Progress runs 0 to 100 and is read together with downloading.
     */
    public long progress;
    public long size;
    public String localPath;
    /**
     * localPath and path are separate fields; getPath and setPath touch only path.
     */
    public String path;

    /** A song is local once its file is on the device. */
    public boolean isLocal() {
        return downloaded;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
