// Stand-in for PRDownloader's OnPauseListener: told when the download paused.
package com.downloader;

public interface OnPauseListener {
    void onPause();
}
