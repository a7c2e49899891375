// Stand-in for PRDownloader's DownloadRequest: start() fetches the url on a background thread into
// fileName + ".temp", renames it to fileName when complete, and calls the listeners on the main thread.
package com.downloader.request;

import android.os.Handler;
import android.os.Looper;

import com.downloader.Error;
import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.Progress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadRequest {
    static final AtomicInteger ids = new AtomicInteger();

    final String url;
    final String dirPath;
    final String fileName;
    final Handler main = new Handler(Looper.getMainLooper());
    OnStartOrResumeListener startListener;
    OnProgressListener progressListener;

    DownloadRequest(DownloadRequestBuilder builder) {
        url = builder.url;
        dirPath = builder.dirPath;
        fileName = builder.fileName;
    }

    public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener listener) {
        startListener = listener;
        return this;
    }

    /** Never paused here. */
    public DownloadRequest setOnPauseListener(OnPauseListener listener) {
        // Nothing here can pause the download, unlike PRDownloader, whose pause call stops it and
        // tells this listener.
        return this;
    }

    /** Never cancelled here. */
    public DownloadRequest setOnCancelListener(OnCancelListener listener) {
        return this;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        progressListener = listener;
        return this;
    }

    public int start(final OnDownloadListener listener) {
        new Thread(() -> download(listener)).start();
        // Each call takes the next number from one shared counter, so repeating a url, folder and
        // name gives a new id, unlike PRDownloader, which derives the id from those three.
        return ids.incrementAndGet();
    }

    void download(OnDownloadListener listener) {
        File file = new File(dirPath, fileName);
        File temp = new File(dirPath, fileName + ".temp");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection.getResponseCode() / 100 != 2) {
                throw new java.io.IOException("HTTP " + connection.getResponseCode());
            }
            final long total = connection.getContentLengthLong();
            if (startListener != null) {
                main.post(startListener::onStartOrResume);
            }
            new File(dirPath).mkdirs();
            long done = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[16384];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (progressListener != null) {
                        final Progress progress = new Progress(done, total);
                        main.post(() -> progressListener.onProgress(progress));
                    }
                }
            }
            if (!temp.renameTo(file)) {
                throw new java.io.IOException("cannot rename " + temp);
            }
            main.post(listener::onDownloadComplete);
        } catch (Exception e) {
            temp.delete();
            final Error error = new Error(String.valueOf(e));
            main.post(() -> listener.onError(error));
        }
    }
}
