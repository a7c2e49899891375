/*
 * Checks how TabFragment tracks the download state of its song rows. Each test builds a fragment
 * with tabWith and drives the fragment's url-keyed callbacks or its folder check. It then reads
 * the downloading, progress and local state back off the same SongItem objects it created. The
 * last test runs a real download against a local CatalogueServer and lets the main looper deliver
 * the result.
 */
package app.music.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import app.locale.FileUtils;
import app.music.adapter.SongListAdapter2;
import app.music.model.SongItem;
import app.music.online.sound.server.CatalogueServer;
import app.music.sound.SongPlayer;

@RunWith(RobolectricTestRunner.class)
public class TabFragmentTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Items go into the fragment's own songs list before the adapter is built over that list, so
     * url lookups inside the fragment change the very objects the test holds and asserts on.
     */
    TabFragment tabWith(SongItem... items) {
        TabFragment tab = new TabFragment();
        for (SongItem item : items) {
            tab.songs.add(item);
        }
        tab.adapter = new SongListAdapter2(tab.songs, RuntimeEnvironment.getApplication(), tab, null);
        return tab;
    }

    /**
     * Only url and size are set; size is the catalogue byte count that checkDownloadedSongs
     * compares with the file on disk.
     */
    static SongItem song(String url, long size) {
        SongItem item = new SongItem();
        item.url = url;
        item.size = size;
        return item;
    }

    @Test
    public void downloadStateFollowsTheCallbacksOfTheMatchingUrl() {
        // Both urls differ only in the file name, so the assertion on b shows that a callback
        // changes only the row whose url matches.
        SongItem a = song("http://h/files/a.mp3", 0), b = song("http://h/files/b.mp3", 0);
        TabFragment tab = tabWith(a, b);
        tab.markDownloading(a.url);
        assertTrue(a.downloading && !a.isLocal());
        assertFalse(b.downloading);
        tab.updateProgress(a.url, 40);
        assertEquals(40, a.progress);
        tab.onDownloadComplete(a.url);
        assertTrue(a.isLocal());
        assertFalse(a.downloading);
        // Marking b and then resetting it must end with b neither downloading nor local, the same
        // state a failed download leaves.
        tab.markDownloading(b.url);
        tab.resetState(b.url);
        assertFalse(b.downloading || b.isLocal());
    }

    @Test
    public void onlyAFileOfTheCatalogueSizeCountsAsDownloaded() throws Exception {
        // Files are written into the directory SongPlayer reports, under the last segment of each
        // url, which is where the check looks.
        FileUtils.init();
        String dir = new SongPlayer().getTheamSongDir();
        Files.write(new File(dir, "full.mp3").toPath(), new byte[10]);
        Files.write(new File(dir, "part.mp3").toPath(), new byte[4]);
        // full has 10 bytes on disk against a size of 10 and counts; part has 4 of 10 and does
        // not; none has no file at all.
        SongItem full = song("http://h/files/full.mp3", 10), part = song("http://h/files/part.mp3", 10),
                none = song("http://h/files/none.mp3", 10);
        TabFragment tab = tabWith(full, part, none);
        tab.checkDownloadedSongs();
        assertTrue(full.isLocal());
        assertFalse(part.isLocal());
        assertFalse(none.isLocal());
    }

    @Test
    public void failedDownloadResetsTheRow() throws Exception {
        FileUtils.init();
        // The served folder is a fresh empty temp folder, so the request for missing.mp3 finds
        // nothing to send.
        CatalogueServer server = new CatalogueServer(tmp.newFolder(), 0).start();
        try {
            String url = server.baseUrl() + "files/Calm/missing.mp3";
            SongItem missing = song(url, 10);
            // Set by hand as markDownloading would set it, so the wait loop below has a flag to
            // watch.
            missing.downloading = true;
            TabFragment tab = tabWith(missing);
            tab.startDownload(url, url);
            // At most 100 rounds of 20 ms real sleep plus 20 ms of looper time, about two seconds.
            // The result only reaches the row once the main looper runs.
            for (int i = 0; i < 100 && missing.downloading; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            }
            assertFalse(missing.downloading || missing.isLocal());
            // A failed download must leave no partial file behind in the song folder.
            assertFalse(new File(new SongPlayer().getTheamSongDir(), "missing.mp3").exists());
        } finally {
            // Stopped in finally so the server does not outlive a failing assertion.
            server.stop();
        }
    }
}
