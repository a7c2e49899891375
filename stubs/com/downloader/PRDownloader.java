// Stand-in for PRDownloader: download(url, dirPath, fileName) builds a request that fetches the url
// over HTTP into dirPath/fileName and tells its listeners on the main thread.
package com.downloader;

import com.downloader.request.DownloadRequestBuilder;

public class PRDownloader {
    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }
}
