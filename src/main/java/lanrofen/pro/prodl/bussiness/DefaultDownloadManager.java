/*
 * Runs downloads through the platform DownloadManager held in CustomApp. executeDownload enqueues
 * a request for the video's stream URL and records the system's id in the downloading table with
 * DM_TYPE_DEFAULT. It then reports preparing and start to the listener. No progress or completion
 * callbacks are wired here, and cancel, pause, resume and query fall back to the base defaults.
 * getInstance builds one instance lazily and reuses it.
 */
package lanrofen.pro.prodl.bussiness;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

import com.brivotra.mysdk.tracking.Logging;

import lanrofen.pro.prodl.CustomApp;
import lanrofen.pro.prodl.R;
import lanrofen.pro.prodl.database.dao.DaoFactory;
import lanrofen.pro.prodl.database.dao.DownloadingDao;
import lanrofen.pro.prodl.database.model.DownloadingModel;
import lanrofen.pro.prodl.database.model.VideoModel;

public class DefaultDownloadManager extends AbsDownloadManager {
    public static final String TAG = DefaultDownloadManager.class.getSimpleName();

    private static DefaultDownloadManager mInstance;
    /**
     * Obtained once in the constructor and used for every download this instance records.
     */
    private DownloadingDao mDownloadingDao;

    public static DefaultDownloadManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DefaultDownloadManager(context);
        }
        return mInstance;
    }

    private DefaultDownloadManager(Context context) {
        super(context);
        mDownloadingDao = (DownloadingDao) DaoFactory.getDao(DaoFactory.TYPE_DOWNLOADING);
    }

    @Override
    public long executeDownload(VideoModel videoModel) {
        // Stays -1 if an exception occurs before enqueue returns. In that case both the failure
        // callback and the return value carry -1.
        long downloadId = -1;
        try {

            if (mListener != null) {
                mListener.onPreparing(DMFactory.DM_TYPE_DEFAULT);
            }

            Uri downloadUri = Uri.parse(videoModel.getUrlStreaming());
            DownloadManager.Request request = new DownloadManager.Request(downloadUri);
            // Allows Wi-Fi or mobile data, but not mobile data while roaming.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
                    | DownloadManager.Request.NETWORK_MOBILE);
            request.setAllowedOverRoaming(false);
            // The system shows this title and description for the download, taken from the app
            // name and the video title.
            request.setTitle(mContext.getResources().getString(R.string.app_name));
            request.setDescription(videoModel.getTitle());
            Uri destinationUri = Uri.parse("file://" + videoModel.getFilePath());
            request.setDestinationUri(destinationUri);
            downloadId = CustomApp.mDownloadManager.enqueue(request);
            // This DAO call gets the new id and the default type before the row below is inserted,
            // so whatever it removes cannot include that row.
            mDownloadingDao.deleteAllObsoleteDownloadingId(downloadId, DMFactory.DM_TYPE_DEFAULT);

            // The row links the system's id to the video id and file details. The stored
            // downloader type shows later lookups which back end owns the id.
            DownloadingModel downloadingModel = new DownloadingModel();
            downloadingModel.setDownloadId(downloadId);
            downloadingModel.setUrlStreaming(videoModel.getUrlStreaming());
            downloadingModel.setLocation(videoModel.getLocation());
            downloadingModel.setFileName(videoModel.getFileName());
            downloadingModel.setVideoId(videoModel.getId());
            downloadingModel.setDownloaderType(DMFactory.DM_TYPE_DEFAULT);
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
}
