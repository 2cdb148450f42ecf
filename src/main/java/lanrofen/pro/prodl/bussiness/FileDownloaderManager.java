/*
 * Runs video downloads through the FileDownloader library and keeps the downloading table in step
 * with the library's task ids. executeDownload and resumeDownloading both go through
 * addToDownloading, which builds and starts a task and then inserts or re-points a row through
 * DownloadingDao. The task's callbacks forward progress, completion, pause and error to mListener.
 * Pause and cancel only pause the library task, and this class leaves the row alone. The single
 * shared instance binds the library service when it is built, and releaseResource pauses every
 * task and unbinds it.
 */
package lanrofen.pro.prodl.bussiness;

import android.content.Context;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.brivotra.mysdk.tracking.Logging;

import lanrofen.pro.prodl.R;
import lanrofen.pro.prodl.database.dao.DaoFactory;
import lanrofen.pro.prodl.database.dao.DownloadingDao;
import lanrofen.pro.prodl.database.dao.VideoDao;
import lanrofen.pro.prodl.database.model.DownloadingModel;
import lanrofen.pro.prodl.database.model.VideoModel;

public class FileDownloaderManager extends AbsDownloadManager {
    public static final String TAG = FileDownloaderManager.class.getSimpleName();
    private static FileDownloaderManager instance;
    private FileDownloader mDownloadManager;
    private DownloadingDao mDownloadingDao;
    private VideoDao mVideoDao;

    /**
     * Returns the shared manager and creates it on the first call; the context passed on any later
     * call is ignored.
     */
    public static FileDownloaderManager getInstance(Context context) {
        if (instance == null) {
            instance = new FileDownloaderManager(context);
        }
        return instance;
    }

    private FileDownloaderManager(Context context) {
        super(context);
        mDownloadManager = new FileDownloader();
        mDownloadingDao = (DownloadingDao) DaoFactory.getDao(DaoFactory.TYPE_DOWNLOADING);
        mVideoDao = (VideoDao) DaoFactory.getDao(DaoFactory.TYPE_VIDEO);
        // Binds the library's download service once, when the shared instance is built;
        // releaseResource is the matching unbind.
        FileDownloader.getImpl().bindService();
    }

    @Override
    public long executeDownload(VideoModel videoModel) {
        // Stays -1 if addToDownloading throws before returning, so a failure report can carry -1
        // rather than a task id.
        long downloadId = -1;
        try {
            if (mListener != null) {
                mListener.onPreparing(DMFactory.DM_TYPE_FILE_DOWNLOADER);
            }
            // Passing -1 as the previous id marks a fresh download, so addToDownloading inserts a
            // new row instead of updating one.
            downloadId = addToDownloading(videoModel, -1);
            if (mListener != null) {
                mListener.onDownloadStart(downloadId);
            }
        } catch (SecurityException e) {
            if (mListener != null) {
                mListener.onDownloadFailed(downloadId, 0, mContext.getString(R.string.download_location_wrong_msg), videoModel);
            }
        } catch (Exception e) {
            Logging.writeErrorLog(TAG, e.getMessage());
            if (mListener != null) {
                mListener.onDownloadFailed(downloadId, 0, e.getMessage(), videoModel);
            }
        }

        return downloadId;
    }

    @Override
    public int cancelDownloading(long downloadId, long videoId) {
        // The library identifies tasks by int, so the long id is narrowed. Cancel pauses the task
        // just as pause does and leaves the downloading row in place.
        FileDownloader.getImpl().pause((int) downloadId);
        FileDownloader.getImpl().stopForeground(true);
        if (mListener != null) {
            mListener.onDownloadCanceled(downloadId, videoId);
        }
        // Returns 1 whether or not a task with that id existed.
        return 1;
    }

    @Override
    public int pauseDownloading(long downloadId) {
        FileDownloader.getImpl().pause((int) downloadId);
        FileDownloader.getImpl().stopForeground(true);
        return 1;
    }

    @Override
    public long resumeDownloading(long downloadId, long videoId) {
        // The video is looked up by its id as a string. If none is found, addToDownloading returns
        // -1 and onDownloadResumed is still called with -1.
        VideoModel videoModel = mVideoDao.getItem(String.valueOf(videoId));
        downloadId = addToDownloading(videoModel, downloadId);
        if (mListener != null) {
            mListener.onDownloadResumed(downloadId, videoId);
        }
        return downloadId;
    }

    private long addToDownloading(final VideoModel videoModel, long pauseDownloadId) {
        long downloadId;
        if (videoModel != null) {
            // start() returns the library's int task id, which becomes the download id; progress
            // callbacks are throttled to at most one every 500 ms.
            downloadId = FileDownloader.getImpl().create(videoModel.getUrlStreaming())
                    .setPath(videoModel.getFilePath())
                    .setCallbackProgressMinInterval(500)
                    .setListener(new FileDownloadListener() {
                        @Override
                        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {}

                        @Override
                        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                            try {
                                if (mListener != null) {
                                    // The float division keeps the fraction, so 250 of 1000 bytes
                                    // gives 0.25 * 100 = 25. Exceptions thrown by the listener are
                                    // caught here.
                                    int completedPercentage = (int) ((float) soFarBytes / totalBytes * 100);
                                    mListener.onProgress(task.getId(), totalBytes, soFarBytes, completedPercentage);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        protected void completed(BaseDownloadTask task) {
                            if (mListener != null) {
                                mListener.onDownloadComplete(task.getId(), DMFactory.DM_TYPE_FILE_DOWNLOADER);
                            }
                        }

                        @Override
                        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                            if (mListener != null) {
                                mListener.onDownloadPaused(task.getId(), soFarBytes, totalBytes, DMFactory.DM_TYPE_FILE_DOWNLOADER);
                            }
                        }

                        @Override
                        protected void error(BaseDownloadTask task, Throwable e) {
                            if (mListener != null) {
                                // A null throwable is reported with an empty message, so a missing
                                // cause does not raise a NullPointerException.
                                mListener.onDownloadFailed(task.getId(), 0, e == null ? "" : e.getMessage(), videoModel);
                            }
                        }

                        @Override
                        protected void warn(BaseDownloadTask task) {}
                    })
                    .start();
            // For a fresh download, older rows with the same task id and downloader type are
            // deleted first, so a later lookup by task id finds only the new row.
            if (pauseDownloadId == -1) {
                mDownloadingDao.deleteAllObsoleteDownloadingId(downloadId, DMFactory.DM_TYPE_FILE_DOWNLOADER);
                DownloadingModel downloadingModel = new DownloadingModel();
                downloadingModel.setDownloadId(downloadId);
                downloadingModel.setUrlStreaming(videoModel.getUrlStreaming());
                downloadingModel.setLocation(videoModel.getLocation());
                downloadingModel.setFileName(videoModel.getFileName());
                downloadingModel.setVideoId(videoModel.getId());
                downloadingModel.setDownloaderType(DMFactory.DM_TYPE_FILE_DOWNLOADER);
                mDownloadingDao.insert(downloadingModel);
            } else if (downloadId != pauseDownloadId) {
                DownloadingModel downloadingModel = mDownloadingDao.getItemViaDownloadId(pauseDownloadId, DMFactory.DM_TYPE_FILE_DOWNLOADER);
                if (downloadingModel != null) {
                    mDownloadingDao.updateDownloadingId(downloadingModel.getId(), downloadId);
                }
            }

            Logging.writeLog(TAG, "downloadID: " + downloadId);
        } else {
            downloadId = -1;
        }

        return downloadId;
    }

    @Override
    public void releaseResource() {
        // Pauses all tasks, then unbinds the service bound in the constructor. The cached instance
        // is not cleared, so a later getInstance returns the same object.
        FileDownloader.getImpl().pauseAll();
        FileDownloader.getImpl().unBindService();
    }
}
