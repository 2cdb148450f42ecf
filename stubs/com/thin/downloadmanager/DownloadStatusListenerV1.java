// Stand-in for ThinDownloadManager (not served): download callbacks, called on the main thread.
package com.thin.downloadmanager;

public interface DownloadStatusListenerV1 {
    void onDownloadComplete(DownloadRequest downloadRequest);

    /**
     * errorCode is the HTTP status for an unexpected response, else ThinDownloadManager.ERROR_IO.
     */
    void onDownloadFailed(DownloadRequest downloadRequest, int errorCode, String errorMessage);

    void onProgress(DownloadRequest downloadRequest, long totalBytes, long downloadedBytes, int progress);
}
