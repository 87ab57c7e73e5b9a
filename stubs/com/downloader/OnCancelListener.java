// Stand-in for PRDownloader (package com.downloader; no package registry serves it), written from
// the app's callers.
package com.downloader;

/**
 * Told when a download is cancelled. This stand-in has no cancel call, so it is never told.
 */
public interface OnCancelListener {

    void onCancel();
}
