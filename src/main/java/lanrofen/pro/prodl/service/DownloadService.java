/*
 * An Android started service that runs video downloads through three download managers from
 * DMFactory, one per downloader type, and listens to all of them. Requests arrive as intents in
 * onStartCommand: add, cancel, pause and resume, usually sent through addToDownload. Manager
 * callbacks update the downloading and video DAOs and send local broadcasts so the screens
 * refresh. onCreate resumes downloads that were in progress. When a file-downloader download
 * fails, it is queued again with the thin downloader.
 */
package lanrofen.pro.prodl.service;

import android.app.DownloadManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.brivotra.mysdk.helper.ToastHelper;
import com.brivotra.mysdk.tracking.Logging;

import lanrofen.pro.prodl.Constant;
import lanrofen.pro.prodl.R;
import lanrofen.pro.prodl.bussiness.AbsDownloadManager;
import lanrofen.pro.prodl.bussiness.DMFactory;
import lanrofen.pro.prodl.bussiness.FileDownloaderManager;
import lanrofen.pro.prodl.database.dao.DaoFactory;
import lanrofen.pro.prodl.database.dao.DownloadingDao;
import lanrofen.pro.prodl.database.dao.VideoDao;
import lanrofen.pro.prodl.database.model.DownloadingModel;
import lanrofen.pro.prodl.database.model.VideoModel;
import lanrofen.pro.prodl.widget.GettingItemView;

import java.util.ArrayList;

public class DownloadService extends Service implements AbsDownloadManager.AbsDownloadManagerListener {
    public static final String TAG = DownloadService.class.getSimpleName();
    /**
     * One manager per DMFactory type. For cancel, pause and resume, the manager is chosen by the
     * downloader type stored in the DownloadingModel record, not by anything in the intent.
     */
    private AbsDownloadManager mDownloadManagerFile;
    private AbsDownloadManager mDownloadManagerThin;
    private AbsDownloadManager mDownloadManagerDefault;
    private VideoDao mVideoDao;
    private DownloadingDao mDownloadingDao;

    /**
     * Binding is refused, so the service can only be used by starting it, as addToDownload does.
     */
    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * The order matters here. The DAOs and managers must exist before setupDownloadListener
     * registers this service. That must happen before resumeDownloadingItem, because resume
     * failures go through onDownloadFailed and retryDownload, which use mVideoDao and the
     * managers.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        mDownloadingDao = (DownloadingDao) DaoFactory.getDao(DaoFactory.TYPE_DOWNLOADING);
        mVideoDao = (VideoDao) DaoFactory.getDao(DaoFactory.TYPE_VIDEO);
        mDownloadManagerFile = DMFactory.getDM(DMFactory.DM_TYPE_FILE_DOWNLOADER, DownloadService.this);
        mDownloadManagerThin = DMFactory.getDM(DMFactory.DM_TYPE_THIN, DownloadService.this);
        mDownloadManagerDefault = DMFactory.getDM(DMFactory.DM_TYPE_DEFAULT, DownloadService.this);
        setupDownloadListener();
        resumeDownloadingItem();
    }

    /**
     * Only the file manager gets releaseResource, and only when it is a FileDownloaderManager. The
     * thin and default managers are not released here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Logging.writeLog(TAG, "destroyed");
        if (mDownloadManagerFile instanceof FileDownloaderManager) {
            FileDownloaderManager fileDownloaderManager = (FileDownloaderManager) mDownloadManagerFile;
            fileDownloaderManager.releaseResource();
        }
    }

    /**
     * Does the same release as onDestroy when the app's task is removed, before handing off to the
     * superclass.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Logging.writeLog(TAG, "TaskRemoved");
        if (mDownloadManagerFile instanceof FileDownloaderManager) {
            FileDownloaderManager fileDownloaderManager = (FileDownloaderManager) mDownloadManagerFile;
            fileDownloaderManager.releaseResource();
        }
        super.onTaskRemoved(rootIntent);
    }

    /**
     * A null intent or an intent with no action is ignored. This covers the null intent the system
     * delivers when it recreates a START_STICKY service.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
            if (Constant.ADD_TO_DOWNLOAD_ACTION.equals(intent.getAction())) {
                // Any downloader type other than the file or thin constant, including a value read
                // when the key is absent, goes to the default manager.
                Bundle bundle = intent.getExtras();
                VideoModel videoModel = bundle.getParcelable(Constant.VIDEO_OBJECT_KEY);
                int fileDownloaderType = bundle.getInt(Constant.FILE_DOWNLOADER_TYPE_KEY);
                if (fileDownloaderType == DMFactory.DM_TYPE_FILE_DOWNLOADER) {
                    mDownloadManagerFile.executeDownload(videoModel);
                } else if (fileDownloaderType == DMFactory.DM_TYPE_THIN) {
                    mDownloadManagerThin.executeDownload(videoModel);
                } else {
                    mDownloadManagerDefault.executeDownload(videoModel);
                }
            } else if (Constant.CANCEL_DOWNLOAD_ACTION.equals(intent.getAction())) {
                // The record is looked up by video ID alone. If no record exists, nothing happens.
                // A record of the default type leaves the code at FEATURE_NOT_IMPLEMENTED_YET, so
                // the toast is shown, and so is it when a manager itself returns that value.
                long downloadId = intent.getLongExtra(Constant.DOWNLOAD_ID_KEY, -1);
                long videoId = intent.getLongExtra(Constant.VIDEO_ID_KEY, -1);
                DownloadingModel downloadingModel = mDownloadingDao.getItemViaVideoId(videoId);
                if (downloadingModel != null) {
                    int code = Constant.FEATURE_NOT_IMPLEMENTED_YET;
                    if (downloadingModel.getDownloaderType() == DMFactory.DM_TYPE_FILE_DOWNLOADER) {
                        code = mDownloadManagerFile.cancelDownloading(downloadId, videoId);
                    } else if (downloadingModel.getDownloaderType() == DMFactory.DM_TYPE_THIN) {
                        code = mDownloadManagerThin.cancelDownloading(downloadId, videoId);
                    }
                    if (code == Constant.FEATURE_NOT_IMPLEMENTED_YET) {
                        ToastHelper.show(getApplicationContext(), Constant.FEATURE_NOT_IMPLEMENTED_YET_MESSAGE);
                    }
                }
            } else if (Constant.PAUSE_DOWNLOAD_ACTION.equals(intent.getAction())) {
                // Follows the same pattern as cancel, but only the download ID is passed to the
                // manager.
                long downloadId = intent.getLongExtra(Constant.DOWNLOAD_ID_KEY, -1);
                long videoId = intent.getLongExtra(Constant.VIDEO_ID_KEY, -1);
                DownloadingModel downloadingModel = mDownloadingDao.getItemViaVideoId(videoId);
                if (downloadingModel != null) {
                    int code = Constant.FEATURE_NOT_IMPLEMENTED_YET;
                    if (downloadingModel.getDownloaderType() == DMFactory.DM_TYPE_FILE_DOWNLOADER) {
                        code = mDownloadManagerFile.pauseDownloading(downloadId);
                    } else if (downloadingModel.getDownloaderType() == DMFactory.DM_TYPE_THIN) {
                        code = mDownloadManagerThin.pauseDownloading(downloadId);
                    }
                    if (code == Constant.FEATURE_NOT_IMPLEMENTED_YET) {
                        ToastHelper.show(getApplicationContext(), Constant.FEATURE_NOT_IMPLEMENTED_YET_MESSAGE);
                    }
                }
            } else if (Constant.RESUME_DOWNLOAD_ACTION.equals(intent.getAction())) {
                // Follows the same pattern as cancel. The manager receives both IDs so that its
                // onDownloadResumed callback can find the record by video ID.
                long downloadId = intent.getLongExtra(Constant.DOWNLOAD_ID_KEY, -1);
                long videoId = intent.getLongExtra(Constant.VIDEO_ID_KEY, -1);
                DownloadingModel downloadingModel = mDownloadingDao.getItemViaVideoId(videoId);
                if (downloadingModel != null) {
                    long code = Constant.FEATURE_NOT_IMPLEMENTED_YET;
                    if (downloadingModel.getDownloaderType() == DMFactory.DM_TYPE_FILE_DOWNLOADER) {
                        code = mDownloadManagerFile.resumeDownloading(downloadId, videoId);
                    } else if (downloadingModel.getDownloaderType() == DMFactory.DM_TYPE_THIN) {
                        code = mDownloadManagerThin.resumeDownloading(downloadId, videoId);
                    }
                    if (code == Constant.FEATURE_NOT_IMPLEMENTED_YET) {
                        ToastHelper.show(getApplicationContext(), Constant.FEATURE_NOT_IMPLEMENTED_YET_MESSAGE);
                    }
                }
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed. On recreation
        // onCreate runs resumeDownloadingItem, and the null intent is skipped above.
        return START_STICKY;
    }

    /**
     * For each video returned by getDownloadingLatest that has a downloading record, restarts it
     * with the stored download ID through the manager matching the stored type. A default-type
     * record, or a manager that returns FEATURE_NOT_IMPLEMENTED_YET, is handled as a failure. That
     * deletes the record, marks the video INTERRUPTED, and requeues it with the thin downloader
     * only if it was a file-downloader record.
     */
    private void resumeDownloadingItem() {
        VideoDao videoDao = (VideoDao) DaoFactory.getDao(DaoFactory.TYPE_VIDEO);
        ArrayList<VideoModel> downloadingList = videoDao.getDownloadingLatest();
        if (downloadingList != null) {
            for (VideoModel item : downloadingList) {
                if (item != null) {
                    DownloadingDao downloadingDao = (DownloadingDao) DaoFactory.getDao(DaoFactory.TYPE_DOWNLOADING);
                    DownloadingModel downloadingModel = downloadingDao.getItemViaVideoId(item.getId());
                    if (downloadingModel != null) {
                        long code = Constant.FEATURE_NOT_IMPLEMENTED_YET;
                        if (downloadingModel.getDownloaderType() == DMFactory.DM_TYPE_FILE_DOWNLOADER) {
                            code = mDownloadManagerFile.resumeDownloading(downloadingModel.getDownloadId(), item.getId());
                        } else if (downloadingModel.getDownloaderType() == DMFactory.DM_TYPE_THIN) {
                            code = mDownloadManagerThin.resumeDownloading(downloadingModel.getDownloadId(), item.getId());
                        }
                        if (code == Constant.FEATURE_NOT_IMPLEMENTED_YET) {
                            // The video is passed as the first varargs item because
                            // onDownloadFailed casts data[0] to VideoModel. The file name stands
                            // in as the error message, with -1 as the error code.
                            onDownloadFailed(downloadingModel.getDownloadId(), -1, item.getFileName(), item);
                        }
                    }
                }
            }
        }

    }


    /**
     * Registers this service with all three managers, so callbacks from any of them arrive here.
     */
    private void setupDownloadListener() {
        mDownloadManagerFile.addAbsDownloadManagerListener(this);
        mDownloadManagerThin.addAbsDownloadManagerListener(this);
        mDownloadManagerDefault.addAbsDownloadManagerListener(this);
    }

    /**
     * Only forwards progress to the UI; nothing is persisted here, and the percentage is not used.
     * Byte counts are written to the DAO only in onDownloadPaused.
     */
    @Override
    public void onProgress(long downloadId, long totalBytes, long downloadedBytes, int progress) {
        updateDownloadingItem(downloadId, downloadedBytes, totalBytes, Constant.DownloadStatus.DOWNLOADING.getValue());
    }

    @Override
    public void onDownloadComplete(long downloadId, int downloaderType) {
        // This callback writes nothing to the DAOs; it marks the item COMPLETED in the UI and then
        // notifies the receiver.
        Bundle bundle = new Bundle();
        bundle.putLong(Constant.DOWNLOAD_ID_KEY, downloadId);
        bundle.putInt(Constant.DOWNLOAD_STATUS_KEY, Constant.DownloadStatus.COMPLETED.getValue());
        Intent intent = new Intent(GettingItemView.UPDATE_GETTING_ITEM);
        intent.putExtras(bundle);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        // This global broadcast uses the app's own completion action (only the system may send the
        // platform's), which the receiver handles as well. The type extra lets it tell them apart.
        Intent completeIntent = new Intent(Constant.DOWNLOAD_COMPLETED_ACTION);
        // The ID goes under the platform DownloadManager's extra key, so the receiver can read it
        // the same way for both broadcasts.
        completeIntent.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, downloadId);
        completeIntent.putExtra(Constant.FILE_DOWNLOADER_TYPE_KEY, downloaderType);
        sendBroadcast(completeIntent);
    }

    /**
     * data must be non-empty and start with a VideoModel or null; anything else throws. The record
     * is deleted first, and the deleted record is kept so that retryDownload can still read which
     * downloader failed.
     */
    @Override
    public void onDownloadFailed(long downloadId, int errorCode, String errorMessage, Object... data) {
        VideoModel videoModel = (VideoModel) data[0];
        if (videoModel != null) {
            DownloadingModel downloadingModel = deleteItemFromDownloadingTask(downloadId, videoModel.getId());
            VideoDao videoDao = (VideoDao) DaoFactory.getDao(DaoFactory.TYPE_VIDEO);
            videoDao.updateStatus(videoModel.getId(), Constant.DownloadStatus.INTERRUPTED.getValue());
            sendBroadcastRefreshDownloadList();
            sendBroadcastRefreshGetting();
            // For failures raised from resumeDownloadingItem, errorMessage is the video's file
            // name.
            ToastHelper.show(DownloadService.this, getString(R.string.error) + ": " + errorMessage);
            retryDownload(downloadingModel, videoModel);
        }
    }

    /**
     * Only file-downloader failures are requeued, and thin or default failures stay INTERRUPTED.
     * For example, a file download fails, the status goes back to DOWNLOADING and an add intent
     * with the thin type is sent. If that attempt's record carries the thin type and it fails too,
     * no further retry happens.
     */
    private void retryDownload(DownloadingModel downloadingModel, VideoModel videoModel) {
        // a failed file download is retried with the thin downloader
        if (downloadingModel != null && downloadingModel.getDownloaderType() == DMFactory.DM_TYPE_FILE_DOWNLOADER) {
            // This resets the INTERRUPTED status that onDownloadFailed just wrote. The new attempt
            // runs on a later onStartCommand, because it goes through startService rather than an
            // inline call.
            mVideoDao.updateStatus(videoModel.getId(), Constant.DownloadStatus.DOWNLOADING.getValue());
            addToDownload(this, videoModel, DMFactory.DM_TYPE_THIN);
        }

    }

    /**
     * Entry point for starting a download from any Context: the video travels as a Parcelable, and
     * the type selects the manager in onStartCommand. startService creates the service first if it
     * is not running.
     */
    public static void addToDownload(Context context, VideoModel videoModel, int fileDownloaderType) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.setAction(Constant.ADD_TO_DOWNLOAD_ACTION);
        Bundle bundle = new Bundle();
        bundle.putParcelable(Constant.VIDEO_OBJECT_KEY, videoModel);
        bundle.putInt(Constant.FILE_DOWNLOADER_TYPE_KEY, fileDownloaderType);
        intent.putExtras(bundle);
        context.startService(intent);
    }

    @Override
    public void onDownloadStart(long downloadId) {
        sendBroadcastRefreshGetting();
        sendBroadcastRefreshDownloadList();
    }


    /**
     * A default-type download switches the UI to the saved screen, and every other type switches
     * it to the getting screen.
     */
    @Override
    public void onPreparing(int downloaderType) {
        if (downloaderType == DMFactory.DM_TYPE_DEFAULT) {
            sendBroadcastShowSaved();
        } else {
            sendBroadcastShowGetting();
        }

    }

    /**
     * The record is found by download ID together with downloader type, not by video ID. Stored
     * bytes and PAUSED status are updated only when the record exists, but the list refresh is
     * always sent.
     */
    @Override
    public void onDownloadPaused(long downloadId, long downloadedBytes, long totalBytes, int downloaderType) {
        DownloadingDao downloadingDao = (DownloadingDao) DaoFactory.getDao(DaoFactory.TYPE_DOWNLOADING);
        DownloadingModel downloadingModel = downloadingDao.getItemViaDownloadId(downloadId, downloaderType);
        if (downloadingModel != null) {
            downloadingDao.updateProgress(downloadingModel.getId(), downloadedBytes, totalBytes);
            VideoDao videoDao = (VideoDao) DaoFactory.getDao(DaoFactory.TYPE_VIDEO);
            videoDao.updateStatus(downloadingModel.getVideoId(), Constant.DownloadStatus.PAUSED.getValue());
            updateDownloadingItem(downloadId, downloadedBytes, totalBytes, Constant.DownloadStatus.PAUSED.getValue());
        }
        sendBroadcastRefreshDownloadList();
    }

    /**
     * The record must be looked up before deleteItemFromDownloadingTask removes it, because its
     * video ID is needed to delete the video row. If no record exists, the video row is kept.
     */
    @Override
    public void onDownloadCanceled(long downloadId, long videoId) {
        DownloadingDao downloadingDao = (DownloadingDao) DaoFactory.getDao(DaoFactory.TYPE_DOWNLOADING);
        DownloadingModel downloadingModel = downloadingDao.getItemViaVideoId(videoId);
        if (downloadingModel != null) {
            VideoDao videoDao = (VideoDao) DaoFactory.getDao(DaoFactory.TYPE_VIDEO);
            videoDao.delete(String.valueOf(downloadingModel.getVideoId()));
        }
        deleteItemFromDownloadingTask(downloadId, videoId);
        sendBroadcastRefreshDownloadList();
        sendBroadcastRefreshGetting();
    }

    /**
     * Only the list is refreshed, not the getting screen; the item view catches up on the next
     * onProgress.
     */
    @Override
    public void onDownloadResumed(long downloadId, long videoId) {
        DownloadingDao downloadingDao = (DownloadingDao) DaoFactory.getDao(DaoFactory.TYPE_DOWNLOADING);
        DownloadingModel downloadingModel = downloadingDao.getItemViaVideoId(videoId);
        if (downloadingModel != null) {
            VideoDao videoDao = (VideoDao) DaoFactory.getDao(DaoFactory.TYPE_VIDEO);
            videoDao.updateStatus(downloadingModel.getVideoId(), Constant.DownloadStatus.DOWNLOADING.getValue());
        }
        sendBroadcastRefreshDownloadList();
    }

    /**
     * Sends one local update for a single item, carrying its ID, byte counts and status, to
     * receivers of GettingItemView.UPDATE_GETTING_ITEM.
     */
    private void updateDownloadingItem(long downloadId, long downloadedBytes, long totalBytes, int status) {
        Bundle bundle = new Bundle();
        bundle.putLong(Constant.DOWNLOAD_ID_KEY, downloadId);
        bundle.putLong(Constant.DOWNLOADED_BYTES_KEY, downloadedBytes);
        bundle.putLong(Constant.TOTAL_BYTES_KEY, totalBytes);
        bundle.putInt(Constant.DOWNLOAD_STATUS_KEY, status);
        Intent intent = new Intent(GettingItemView.UPDATE_GETTING_ITEM);
        intent.putExtras(bundle);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

    }

    /**
     * Matches by video ID only. It returns the deleted record, or null if none was found, so
     * callers can still inspect it after deletion.
     */
    private DownloadingModel deleteItemFromDownloadingTask(long downloadId, long videoId) {
        DownloadingDao downloadingDao = (DownloadingDao) DaoFactory.getDao(DaoFactory.TYPE_DOWNLOADING);
        DownloadingModel downloadingModel = downloadingDao.getItemViaVideoId(videoId);
        if (downloadingModel != null) {
            downloadingDao.delete(downloadingModel);
        }
        return downloadingModel;
    }

    private void showDownloadingMessage() {
        ToastHelper.show(DownloadService.this, getString(R.string.downloading_message));
    }

    /**
     * This and the helpers below send local broadcasts with no extras, which reach only receivers
     * registered with LocalBroadcastManager in this app.
     */
    private void sendBroadcastRefreshDownloadList() {
        Intent intentRefresh = new Intent(Constant.REFRESH_DOWNLOAD_LIST_ACTION);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intentRefresh);
    }

    private void sendBroadcastRefreshGetting() {
        Intent intentRefresh = new Intent(Constant.REFRESH_GETTING_LIST_ACTION);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intentRefresh);
    }

    private void sendBroadcastShowGetting() {
        Intent intentRefresh = new Intent(Constant.SHOW_GETTING_SCREEN_ACTION);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intentRefresh);
    }

    private void sendBroadcastShowSaved() {
        Intent intentRefresh = new Intent(Constant.SHOW_SAVED_SCREEN_ACTION);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intentRefresh);
    }
}
