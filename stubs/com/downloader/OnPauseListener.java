// Stand-in for PRDownloader (package com.downloader; no package registry serves it), written from
// the app's callers.
package com.downloader;

/**
 * Told when a download pauses. This stand-in has no pause call, so it is never told.
 */
public interface OnPauseListener {

    void onPause();
}
