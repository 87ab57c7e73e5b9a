// Stand-in for PRDownloader (package com.downloader; no package registry serves it), written from
// the app's callers.
package com.downloader;

/**
 * Why a download failed: the server answered with an error status, or the connection or file
 * write failed. Shadows java.lang.Error inside this package, so callers name it com.downloader.Error.
 */
public class Error {

    private final boolean serverError;
    private final boolean connectionError;

    public Error(boolean serverError, boolean connectionError) {
        this.serverError = serverError;
        this.connectionError = connectionError;
    }

    public boolean isServerError() {
        return serverError;
    }

    public boolean isConnectionError() {
        return connectionError;
    }
}
