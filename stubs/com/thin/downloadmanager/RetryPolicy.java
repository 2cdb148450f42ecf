// Stand-in for ThinDownloadManager (not served): how long to wait and how often to retry.
package com.thin.downloadmanager;

public interface RetryPolicy {
    /**
     * Connect and read timeout in milliseconds for the next attempt.
     */
    int getCurrentTimeout();

    /**
     * Called after a failed attempt; returns true when another attempt may be made.
     */
    boolean retry();
}
