// Stand-in for ThinDownloadManager (not served): one download, from a URI to a file:// destination.
package com.thin.downloadmanager;

import android.net.Uri;

/**
 * Built with fluent setters and handed to {@link ThinDownloadManager#add}, which sets its id.
 */
public class DownloadRequest {
    /**
     * Only HIGH is used; with one worker thread requests simply run in the order they were added.
     */
    public enum Priority {
        HIGH
    }

    private final Uri mUri;
    private Uri mDestinationURI;
    private Priority mPriority;
    private RetryPolicy mRetryPolicy = new DefaultRetryPolicy();
    private DownloadStatusListenerV1 mStatusListener;
    private int mDownloadId;
    volatile int mStatus = ThinDownloadManager.STATUS_PENDING;
    volatile boolean mCancelled;

    public DownloadRequest(Uri uri) {
        mUri = uri;
    }

    public DownloadRequest setDestinationURI(Uri destinationURI) {
        mDestinationURI = destinationURI;
        return this;
    }

    public DownloadRequest setPriority(Priority priority) {
        mPriority = priority;
        return this;
    }

    public DownloadRequest setRetryPolicy(RetryPolicy retryPolicy) {
        mRetryPolicy = retryPolicy;
        return this;
    }

    public DownloadRequest setStatusListener(DownloadStatusListenerV1 statusListener) {
        mStatusListener = statusListener;
        return this;
    }

    public int getDownloadId() {
        return mDownloadId;
    }

    void setDownloadId(int downloadId) {
        mDownloadId = downloadId;
    }

    Uri getUri() {
        return mUri;
    }

    Uri getDestinationURI() {
        return mDestinationURI;
    }

    RetryPolicy getRetryPolicy() {
        return mRetryPolicy;
    }

    DownloadStatusListenerV1 getStatusListener() {
        return mStatusListener;
    }
}
