package core.music.app.download;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Downloads for FileDownloadService. Items before position have been started; an item leaves the
 * list when its download ends, so an empty list means nothing is left to do.
 */
public class DownloadQueue {
    /**
     * Lock this list when changing position too, as DownloadItem does.
     */
    public static List<DownloadItem> items = Collections.synchronizedList(new ArrayList<DownloadItem>());
    public static int position;
}
