/*
 * Holds one download's url, folder and file name, and an AsyncTask created with it that streams
 * the url into that folder and file. The task reads its inputs from its execute arguments in the
 * order url, folder, name, not from the fields. When it ends, on success or failure, it removes
 * its item from DownloadQueue and moves the queue position back by one.
 */
package core.music.app.download;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One queued download: url saved as name in the folder path. Its task (started with url, path,
 * name) takes the item off the DownloadQueue when it ends.
 */
public class DownloadItem {
    public String url;
    public String path;
    public String name;
    public DownloadTask task = new DownloadTask();

    public DownloadItem(String url, String path, String name) {
        this.url = url;
        this.path = path;
        this.name = name;
    }

    public class DownloadTask extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(String... args) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(args[0]).openConnection();
                // Creates the folder and any missing parents before the file is opened.
                new File(args[1]).mkdirs();
                try (InputStream in = connection.getInputStream();
                     OutputStream out = new FileOutputStream(new File(args[1], args[2]))) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure, network or file, ends as false after printing the stack trace.
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean done) {
            // Locking the list makes the removal and the position change one step for other code
            // that locks it.
            synchronized (DownloadQueue.items) {
                DownloadQueue.items.remove(DownloadItem.this);
                DownloadQueue.position--;
            }
        }
    }
}
