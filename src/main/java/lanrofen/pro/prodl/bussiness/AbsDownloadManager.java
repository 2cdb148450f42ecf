/*
 * Defines the base type for download back ends. Subclasses must implement executeDownload. Cancel,
 * resume, pause, status query and release have default bodies that either do nothing or return a
 * fixed code, so callers get an answer even from back ends without those features. Progress and
 * outcome reach the caller through one listener stored here.
 */
package lanrofen.pro.prodl.bussiness;

import android.content.Context;

import lanrofen.pro.prodl.Constant;
import lanrofen.pro.prodl.database.model.VideoModel;

public abstract class AbsDownloadManager {


    protected Context mContext;
    /**
     * Only one listener is held, so setting a new one replaces the old one. It may be null, and
     * the subclasses shown check for null before each callback.
     */
    protected AbsDownloadManagerListener mListener;

    public void addAbsDownloadManagerListener(AbsDownloadManagerListener listener) {
        mListener = listener;
    }

    public AbsDownloadManager(Context context) {
        mContext=context;
    }

    public abstract long executeDownload(VideoModel videoModel);

    public int cancelDownloading(long downloadId, long videoId) {
        return Constant.FEATURE_NOT_IMPLEMENTED_YET;
    }

    public void cancelAllDownloading() {

    }

    public long resumeDownloading(long downloadId, long videoId) {
        return Constant.FEATURE_NOT_IMPLEMENTED_YET;
    }

    public int pauseDownloading(long downloadId) {
        return Constant.FEATURE_NOT_IMPLEMENTED_YET;
    }

    /**
     * The default returns -1 for any id. Only subclasses that override this report a real status.
     */
    public int queryStatus(long downloadId) {
        return -1;
    }
    public void releaseResource() {

    }

    /**
     * These are the events a back end raises for a download. In the subclasses shown, the int type
     * arguments carry a DMFactory DM_TYPE value.
     */
    public interface AbsDownloadManagerListener {
        void onPreparing(int downloadManagerType);
        void onDownloadStart(long downloadId);
        void onDownloadComplete(long downloadId, int downloadManagerType);
        void onDownloadFailed(long downloadId, int errorCode, String errorMsg, Object... objects);
        void onProgress(long downloadId, long totalBytes, long downloadedBytes, int progress);

        void onDownloadPaused(long downloadId, long downloadedBytes, long totalBytes, int downloaderType);
        void onDownloadResumed(long downloadId, long videoId);
        void onDownloadCanceled(long downloadId, long videoId);

    }
}
