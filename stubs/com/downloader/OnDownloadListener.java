// Stand-in for PRDownloader (package com.downloader; no package registry serves it), written from
// the app's callers.
package com.downloader;

/**
 * Told, on the main thread, when a download has finished writing its file or has failed.
 */
public interface OnDownloadListener {

    void onDownloadComplete();

    void onError(Error error);
}
