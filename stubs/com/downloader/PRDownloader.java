// Stand-in for PRDownloader (package com.downloader; no package registry serves it), written from
// the app's callers.
package com.downloader;

/**
 * Entry point: PRDownloader.download(url, dirPath, fileName).build() gives a DownloadRequest whose
 * start(listener) saves url to dirPath/fileName. Needs no initialisation.
 */
public class PRDownloader {

    private PRDownloader() {
    }

    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }
}
