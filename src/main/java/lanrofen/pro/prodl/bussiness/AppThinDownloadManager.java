/*
 * Runs downloads through ThinDownloadManager. executeDownload turns a VideoModel into a library
 * request, queues it and records the returned id in the downloading table. It then relays the
 * library's complete, failed and progress callbacks to the shared listener, tagged with
 * DM_TYPE_THIN. getInstance builds one instance lazily and reuses it, so every caller shares the
 * same listener and library queue. Cancel, query and release pass the id straight to the library
 * after narrowing it to int.
 */
package lanrofen.pro.prodl.bussiness;

import android.content.Context;
import android.net.Uri;

import com.brivotra.mysdk.tracking.Logging;
import com.thin.downloadmanager.DefaultRetryPolicy;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListenerV1;
import com.thin.downloadmanager.ThinDownloadManager;

import lanrofen.pro.prodl.R;
import lanrofen.pro.prodl.database.dao.DaoFactory;
import lanrofen.pro.prodl.database.dao.DownloadingDao;
import lanrofen.pro.prodl.database.model.DownloadingModel;
import lanrofen.pro.prodl.database.model.VideoModel;

public class AppThinDownloadManager extends AbsDownloadManager {
    public static final String TAG = AppThinDownloadManager.class.getSimpleName();

    private ThinDownloadManager mDownloadManager;
    private DownloadingDao mDownloadingDao;
    /**
     * Created on the first getInstance call. The context passed then is kept for all later string
     * lookups.
     */
    private static AppThinDownloadManager instance;

    public static AppThinDownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new AppThinDownloadManager(context);
        }
        return instance;
    }

    private AppThinDownloadManager(Context context) {
        super(context);
        mDownloadManager = new ThinDownloadManager();
        mDownloadingDao = (DownloadingDao) DaoFactory.getDao(DaoFactory.TYPE_DOWNLOADING);
    }

    @Override
    public long executeDownload(VideoModel videoModel) {
        // Stays -1 if anything throws before add returns. In that case the failure callbacks and
        // the return value both carry -1.
        long downloadId = -1;
        try {
            if (mListener != null) {
                mListener.onPreparing(DMFactory.DM_TYPE_THIN);
            }
            Uri downloadUri = Uri.parse(videoModel.getUrlStreaming());

            Uri destinationUri = Uri.parse("file://" + videoModel.getFilePath());
            // The status callbacks below may run after this method has returned. They report the
            // library's own id for the request, taken from downloadRequest.
            final DownloadRequest downloadRequest = new DownloadRequest(downloadUri)
                    .setRetryPolicy(new DefaultRetryPolicy())
                    .setDestinationURI(destinationUri)
                    .setPriority(DownloadRequest.Priority.HIGH)
                    .setStatusListener(new DownloadStatusListenerV1() {
                        @Override
                        public void onDownloadComplete(DownloadRequest downloadRequest) {
                            if (mListener != null) {
                                mListener.onDownloadComplete(downloadRequest.getDownloadId(), DMFactory.DM_TYPE_THIN);
                            }
                        }

                        @Override
                        public void onDownloadFailed(DownloadRequest downloadRequest, int errorCode, String errorMessage) {
                            if (mListener != null) {
                                // videoModel is passed as an extra argument so the receiver knows
                                // which video failed.
                                mListener.onDownloadFailed(downloadRequest.getDownloadId(), errorCode, errorMessage, videoModel);
                            }
                        }

                        @Override
                        public void onProgress(DownloadRequest downloadRequest, long totalBytes, long downloadedBytes, int progress) {
                            if (mListener != null) {
                                mListener.onProgress(downloadRequest.getDownloadId(), totalBytes, downloadedBytes, progress);
                            }
                        }
                    });
            downloadId = mDownloadManager.add(downloadRequest);
            // This DAO call gets the new id and the thin type before the row below is inserted, so
            // whatever it removes cannot include that new row.
            mDownloadingDao.deleteAllObsoleteDownloadingId(downloadId, DMFactory.DM_TYPE_THIN);

            // The row links the library id to the video id and file details. It also stores the
            // downloader type, so a later lookup can tell which back end owns the id.
            DownloadingModel downloadingModel = new DownloadingModel();
            downloadingModel.setDownloadId(downloadId);
            downloadingModel.setUrlStreaming(videoModel.getUrlStreaming());
            downloadingModel.setLocation(videoModel.getLocation());
            downloadingModel.setFileName(videoModel.getFileName());
            downloadingModel.setVideoId(videoModel.getId());
            downloadingModel.setDownloaderType(DMFactory.DM_TYPE_THIN);
            mDownloadingDao.insert(downloadingModel);

            if (mListener != null) {
                mListener.onDownloadStart(downloadId);
            }
        } catch (SecurityException e) {
            if (mListener != null) {
                mListener.onDownloadFailed(downloadId, 0, mContext.getString(R.string.download_location_wrong_msg), videoModel);
            }
        } catch (Exception ex) {
            Logging.writeErrorLog(TAG, ex.getMessage());
            if (mListener != null) {
                mListener.onDownloadFailed(downloadId, 0, ex.getMessage(), videoModel);
            }
        }
        return downloadId;
    }

    @Override
    public int cancelDownloading(long downloadId, long videoId) {
        // The library takes int ids, so the long is narrowed here. The listener is told the
        // download was canceled whatever the library did, and 1 is always returned.
        mDownloadManager.cancel((int) downloadId);
        if (mListener != null) {
            mListener.onDownloadCanceled(downloadId, videoId);
        }

        return 1;
    }

    @Override
    public void cancelAllDownloading() {
        mDownloadManager.cancelAll();
    }

    @Override
    public int queryStatus(long downloadId) {
        // Returns the library's status code for the id unchanged.
        return mDownloadManager.query((int) downloadId);
    }

    @Override
    public void releaseResource() {
        mDownloadManager.release();
    }
}
