// Stand-in for PRDownloader's OnStartOrResumeListener: told when the download started or resumed.
package com.downloader;

public interface OnStartOrResumeListener {
    void onStartOrResume();
}
