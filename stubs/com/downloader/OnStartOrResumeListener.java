// Stand-in for PRDownloader (package com.downloader; no package registry serves it), written from
// the app's callers.
package com.downloader;

/**
 * Told when a download starts, on the main thread.
 */
public interface OnStartOrResumeListener {

    void onStartOrResume();
}
