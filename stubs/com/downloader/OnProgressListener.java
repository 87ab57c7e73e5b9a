// Stand-in for PRDownloader (package com.downloader; no package registry serves it), written from
// the app's callers.
package com.downloader;

/**
 * Told, on the main thread, how many bytes have been written so far.
 */
public interface OnProgressListener {

    void onProgress(Progress progress);
}
