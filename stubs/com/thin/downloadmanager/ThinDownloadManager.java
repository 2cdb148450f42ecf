// Stand-in for ThinDownloadManager (not served): downloads over HTTP, one request at a time, on a worker thread.
package com.thin.downloadmanager;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Queues requests on one worker thread. Each one is fetched with HttpURLConnection into its
 * file:// destination; progress, completion and failure reach the request's listener on the main
 * thread. A cancelled or failed download leaves no file behind and a cancelled one reports nothing.
 */
public class ThinDownloadManager {
    public static final String TAG = ThinDownloadManager.class.getSimpleName();

    /**
     * Values returned by {@link #query(int)}; the numbers are those of android.app.DownloadManager.
     */
    public static final int STATUS_PENDING = 1;
    public static final int STATUS_RUNNING = 2;
    public static final int STATUS_SUCCESSFUL = 8;
    public static final int STATUS_FAILED = 16;
    public static final int STATUS_NOT_FOUND = -1;

    /**
     * Error code for a network or file error. An unexpected HTTP response reports its status code.
     */
    public static final int ERROR_IO = 1001;

    private static final int BUFFER_SIZE = 8192;
    // Without a Content-Length, progress is reported after every MiB.
    private static final long UNKNOWN_SIZE_STEP = 1 << 20;

    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<Integer, DownloadRequest> mRequests = new ConcurrentHashMap<>();
    private final AtomicInteger mNextId = new AtomicInteger(1);

    public ThinDownloadManager() {
    }

    /**
     * Queues the request and returns its id, which is also set on the request.
     */
    public int add(final DownloadRequest request) {
        int downloadId = mNextId.getAndIncrement();
        request.setDownloadId(downloadId);
        mRequests.put(downloadId, request);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                download(request);
            }
        });
        return downloadId;
    }

    /**
     * Stops a queued or running download; returns 1 if it was found, else 0.
     */
    public int cancel(int downloadId) {
        DownloadRequest request = mRequests.remove(downloadId);
        if (request == null) {
            return 0;
        }
        request.mCancelled = true;
        return 1;
    }

    public void cancelAll() {
        for (DownloadRequest request : mRequests.values()) {
            request.mCancelled = true;
        }
        mRequests.clear();
    }

    /**
     * One of the STATUS_ values; a cancelled or unknown id gives STATUS_NOT_FOUND.
     */
    public int query(int downloadId) {
        DownloadRequest request = mRequests.get(downloadId);
        return request == null ? STATUS_NOT_FOUND : request.mStatus;
    }

    /**
     * Cancels everything and stops the worker; no request can be added afterwards.
     */
    public void release() {
        cancelAll();
        mExecutor.shutdownNow();
    }

    private void download(DownloadRequest request) {
        if (request.mCancelled) {
            return;
        }
        request.mStatus = STATUS_RUNNING;
        File file = new File(request.getDestinationURI().getPath());
        RetryPolicy retryPolicy = request.getRetryPolicy();
        while (true) {
            try {
                int code = transfer(request, file, retryPolicy.getCurrentTimeout());
                if (request.mCancelled) {
                    file.delete();
                } else if (code / 100 == 2) {
                    finish(request, STATUS_SUCCESSFUL, 0, null);
                } else {
                    file.delete();
                    finish(request, STATUS_FAILED, code, "Unexpected HTTP response: " + code);
                }
                return;
            } catch (IOException | RuntimeException e) {
                if (!request.mCancelled && retryPolicy.retry()) {
                    Log.w(TAG, "Retrying download " + request.getDownloadId() + ": " + e);
                    continue;
                }
                file.delete();
                if (!request.mCancelled) {
                    finish(request, STATUS_FAILED, ERROR_IO, String.valueOf(e.getMessage()));
                }
                return;
            }
        }
    }

    /**
     * Copies the response body into the file and returns the HTTP status; a non-2xx status
     * writes nothing. Stops early, leaving a partial file, once the request is cancelled.
     */
    private int transfer(DownloadRequest request, File file, int timeoutMs) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUri().toString()).openConnection();
        connection.setConnectTimeout(timeoutMs);
        connection.setReadTimeout(timeoutMs);
        try {
            int code = connection.getResponseCode();
            if (code / 100 != 2) {
                return code;
            }
            long totalBytes = connection.getContentLengthLong();
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[BUFFER_SIZE];
                long downloadedBytes = 0;
                long reportedBytes = 0;
                int lastProgress = -1;
                int count;
                while (!request.mCancelled && (count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    downloadedBytes += count;
                    if (totalBytes > 0) {
                        int progress = (int) (downloadedBytes * 100 / totalBytes);
                        if (progress != lastProgress) {
                            lastProgress = progress;
                            postProgress(request, totalBytes, downloadedBytes, progress);
                        }
                    } else if (downloadedBytes - reportedBytes >= UNKNOWN_SIZE_STEP) {
                        reportedBytes = downloadedBytes;
                        postProgress(request, totalBytes, downloadedBytes, 0);
                    }
                }
            }
            return code;
        } finally {
            connection.disconnect();
        }
    }

    private void postProgress(final DownloadRequest request, final long totalBytes, final long downloadedBytes, final int progress) {
        final DownloadStatusListenerV1 listener = request.getStatusListener();
        if (listener == null) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!request.mCancelled) {
                    listener.onProgress(request, totalBytes, downloadedBytes, progress);
                }
            }
        });
    }

    private void finish(final DownloadRequest request, int status, final int errorCode, final String errorMessage) {
        request.mStatus = status;
        final DownloadStatusListenerV1 listener = request.getStatusListener();
        if (listener == null) {
            return;
        }
        final boolean successful = status == STATUS_SUCCESSFUL;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (request.mCancelled) {
                    return;
                }
                if (successful) {
                    listener.onDownloadComplete(request);
                } else {
                    listener.onDownloadFailed(request, errorCode, errorMessage);
                }
            }
        });
    }
}
