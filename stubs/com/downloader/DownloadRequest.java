// Stand-in for PRDownloader (package com.downloader; no package registry serves it), written from
// the app's callers.
package com.downloader;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One download: an HTTP GET of the URL written to dirPath/fileName (dirPath is created if
 * missing). start() runs it on a single background thread shared by all requests, so downloads
 * run and finish in the order they were started; every listener is called on the main thread.
 * The body goes to fileName + ".temp" first and replaces fileName only when complete.
 */
public class DownloadRequest {

    private static final int TIMEOUT_MS = 15000;
    private static final long PROGRESS_INTERVAL_MS = 100;
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "PRDownloader");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final String url;
    private final String dirPath;
    private final String fileName;
    private OnStartOrResumeListener onStartOrResumeListener;
    private OnProgressListener onProgressListener;

    DownloadRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener listener) {
        this.onStartOrResumeListener = listener;
        return this;
    }

    /**
     * Kept for the caller's chain; nothing pauses a download here, so the listener is never called.
     */
    public DownloadRequest setOnPauseListener(OnPauseListener listener) {
        return this;
    }

    /**
     * Kept for the caller's chain; nothing cancels a download here, so the listener is never called.
     */
    public DownloadRequest setOnCancelListener(OnCancelListener listener) {
        return this;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        this.onProgressListener = listener;
        return this;
    }

    /**
     * Queues the download and returns its id (1, 2, 3, ... per process).
     */
    public int start(final OnDownloadListener listener) {
        final int id = NEXT_ID.incrementAndGet();
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (onStartOrResumeListener != null) {
                            onStartOrResumeListener.onStartOrResume();
                        }
                    }
                });
                final Error error = download(main);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener == null) {
                            return;
                        }
                        if (error == null) {
                            listener.onDownloadComplete();
                        } else {
                            listener.onError(error);
                        }
                    }
                });
            }
        });
        return id;
    }

    /**
     * Runs on the background thread; returns null on success.
     */
    private Error download(Handler main) {
        File dir = new File(dirPath);
        File target = new File(dir, fileName);
        File temp = new File(dir, fileName + ".temp");
        HttpURLConnection connection = null;
        try {
            if (!dir.isDirectory() && !dir.mkdirs()) {
                return new Error(false, false);
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                return new Error(true, false);
            }
            long total = connection.getContentLength();
            long written = 0;
            long lastReport = 0;
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(temp);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    written += read;
                    long now = SystemClock.uptimeMillis();
                    if (now - lastReport >= PROGRESS_INTERVAL_MS) {
                        lastReport = now;
                        postProgress(main, written, total);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            postProgress(main, written, total);
            if (target.exists() && !target.delete() || !temp.renameTo(target)) {
                temp.delete();
                return new Error(false, false);
            }
            return null;
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            temp.delete();
            return new Error(false, true);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void postProgress(Handler main, long written, long total) {
        final Progress progress = new Progress(written, total);
        main.post(new Runnable() {
            @Override
            public void run() {
                if (onProgressListener != null) {
                    onProgressListener.onProgress(progress);
                }
            }
        });
    }
}
