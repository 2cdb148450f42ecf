// Stand-in for ThinDownloadManager (not served): 5 s timeout, one retry with the timeout doubled.
package com.thin.downloadmanager;

/**
 * Unlike the library, retry() reports exhaustion by returning false, not by throwing RetryError.
 */
public class DefaultRetryPolicy implements RetryPolicy {
    private static final int DEFAULT_TIMEOUT_MS = 5000;
    private static final int DEFAULT_MAX_RETRIES = 1;
    private static final float DEFAULT_BACKOFF_MULT = 1f;

    private int mCurrentTimeoutMs = DEFAULT_TIMEOUT_MS;
    private int mCurrentRetryCount;

    public DefaultRetryPolicy() {
    }

    @Override
    public int getCurrentTimeout() {
        return mCurrentTimeoutMs;
    }

    @Override
    public boolean retry() {
        if (mCurrentRetryCount >= DEFAULT_MAX_RETRIES) {
            return false;
        }
        mCurrentRetryCount++;
        mCurrentTimeoutMs += (int) (mCurrentTimeoutMs * DEFAULT_BACKOFF_MULT);
        return true;
    }
}
