/*
 * Reacts to a finished download only if a tracked in-progress row matches its id and downloader
 * type. It marks the linked video completed, fills in its size if unknown, removes the row and
 * posts a notification. It then sends three in-process broadcasts to refresh the lists and start a
 * backup. onReceive sets mContext and mFileName before updateFinishedNotification reads them.
 */
package lanrofen.pro.prodl.receiver;

import android.app.DownloadManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.brivotra.mysdk.tracking.Logging;
import com.brivotra.mysdk.util.DateTimeUtils;

import lanrofen.pro.prodl.Constant;
import lanrofen.pro.prodl.R;
import lanrofen.pro.prodl.bussiness.DMFactory;
import lanrofen.pro.prodl.database.dao.DaoFactory;
import lanrofen.pro.prodl.database.dao.DownloadingDao;
import lanrofen.pro.prodl.database.dao.VideoDao;
import lanrofen.pro.prodl.database.model.DownloadingModel;
import lanrofen.pro.prodl.database.model.VideoModel;
import lanrofen.pro.prodl.ui.activity.MainActivity;

/**
 * Handles the system download-complete broadcast, and the app's own for its other downloaders,
 * for downloads this app tracks. Ids with no matching row are ignored.
 */
public class DownloadCompletedReceiver extends BroadcastReceiver {

    public static final String TAG = DownloadCompletedReceiver.class.getSimpleName();
    /**
     * Set during onReceive and read by updateFinishedNotification, so they must be assigned before
     * it is called.
     */
    private Context mContext;
    private String mFileName;

    public DownloadCompletedReceiver() {

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logging.writeLog(TAG, "receive download completed action");
        // Both the system action and the app's own action take the same path.
        if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE) || intent.getAction().equals(Constant.DOWNLOAD_COMPLETED_ACTION)) {
            // -1 when the extra is missing.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // The system broadcast has no type extra, so it falls back to the default type; the
            // lookup keys on both id and type.
            int downloaderType = intent.getIntExtra(Constant.FILE_DOWNLOADER_TYPE_KEY, DMFactory.DM_TYPE_DEFAULT);

            DownloadingDao downloadingDao = (DownloadingDao) DaoFactory.getDao(DaoFactory.TYPE_DOWNLOADING);
            DownloadingModel downloadingModel = downloadingDao.getItemViaDownloadId(downloadId, downloaderType);

            if (downloadingModel != null) {
                mContext = context;
                VideoDao videoDao = (VideoDao) DaoFactory.getDao(DaoFactory.TYPE_VIDEO);
                videoDao.updateStatus(downloadingModel.getVideoId(), Constant.DownloadStatus.COMPLETED.getValue());

                VideoModel videoModel = videoDao.getItem(String.valueOf(downloadingModel.getVideoId()));
                // The row's size is only copied when the video has none (0 or less).
                if (videoModel != null && videoModel.getFileSize() <= 0) {
                    videoDao.updateFileSize(videoModel.getId(), downloadingModel.getFileSize());
                }

                // Taken before the delete below, which removes the row.
                mFileName = downloadingModel.getFileName();
                // With the row gone, a repeated broadcast for this id finds nothing and does
                // nothing.
                downloadingDao.delete(downloadingModel);

                updateFinishedNotification();

                //do refresh getting list action
                Intent intentRefreshGetting = new Intent(Constant.REFRESH_GETTING_LIST_ACTION);
                // LocalBroadcastManager delivers only to receivers registered in this process.
                LocalBroadcastManager.getInstance(context).sendBroadcast(intentRefreshGetting);

                //do refresh download list action
                Intent intentRefresh = new Intent(Constant.REFRESH_DOWNLOAD_LIST_ACTION);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intentRefresh);

                //do backup action
                Intent intentBackup = new Intent(Constant.BACKUP_ACTION);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intentBackup);
            }
        }
    }

    private void updateFinishedNotification() {
        NotificationManager notifyManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(this.mContext, MainActivity.class);
        // The action tells MainActivity to open the saved screen.
        intent.setAction(Constant.SHOW_SAVED_SCREEN_ACTION);

        // Request code 0 and flags 0 mean an equal intent reuses the same PendingIntent each time.
        PendingIntent pendingIntent = PendingIntent.getActivity(this.mContext, 0, intent, 0);

        NotificationCompat.Builder builderFinished = new NotificationCompat.Builder(this.mContext);
        builderFinished.setContentTitle(mFileName).setSmallIcon(R.drawable.ic_app_notification)
                .setContentText(Constant.DownloadStatusName.COMPLETED.getValue()).setAutoCancel(true)
                .setContentIntent(pendingIntent);

        notifyManager.notify(DateTimeUtils.getNotifyId(), builderFinished.build());
    }
}
