// Stand-in for PRDownloader's OnCancelListener: told when the download cancelled.
package com.downloader;

public interface OnCancelListener {
    void onCancel();
}
