// Stand-in for PRDownloader (package com.downloader; no package registry serves it), written from
// the app's callers.
package com.downloader;

/**
 * Holds the source URL and destination of a download until build().
 */
public class DownloadRequestBuilder {

    private final String url;
    private final String dirPath;
    private final String fileName;

    DownloadRequestBuilder(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public DownloadRequest build() {
        return new DownloadRequest(url, dirPath, fileName);
    }
}
