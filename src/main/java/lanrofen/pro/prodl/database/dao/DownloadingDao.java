/*
 * Reads and updates rows of the downloading table, which link a downloader's task id to a video
 * row and track byte progress. For a new download, FileDownloaderManager calls
 * deleteAllObsoleteDownloadingId and then insert. When a resumed task gets a new id, it calls
 * getItemViaDownloadId and then updateDownloadingId. The writing methods are synchronized on the
 * DAO object, so they are ordered only against each other on that same object.
 */
package lanrofen.pro.prodl.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.brivotra.mysdk.database.DatabaseConnection;
import com.brivotra.mysdk.database.dao.BaseDao;

import lanrofen.pro.prodl.database.model.DownloadingModel;

public class DownloadingDao extends BaseDao<DownloadingModel> {
    public DownloadingDao(Class<DownloadingModel> tClass, DatabaseConnection dbConnection, Context context) {
        super(tClass, dbConnection, context);
    }

    /**
     * Deletes every row whose task id and downloader type both match and returns how many were
     * removed, 0 when none. Both numbers are bound as strings: id 42 with type 1 binds "42" and
     * "1".
     */
    public synchronized int deleteAllObsoleteDownloadingId(long downloadId, int downloaderType) {
        String selection = DaoDefinition.DownloadingEntry.COLUMN_NAME_DOWNLOADING_ID + "=? AND " + DaoDefinition.DownloadingEntry.COLUMN_NAME_DOWNLOADER_TYPE + "=?";
        return mDB.delete(DaoDefinition.DownloadingEntry.TABLE_NAME, selection, new String[]{String.valueOf(downloadId), String.valueOf(downloaderType)});
    }

    /**
     * Here id is the row's _id, not a task id. Returns the number of rows changed, 0 if no row has
     * that _id.
     */
    public synchronized int updateDownloadingId(long id, long downloadingId) {
        ContentValues values = new ContentValues();
        values.put(DaoDefinition.DownloadingEntry.COLUMN_NAME_DOWNLOADING_ID, downloadingId);
        return mDB.update(DaoDefinition.DownloadingEntry.TABLE_NAME, values, DaoDefinition.DownloadingEntry.COLUMN_NAME_ENTRY_ID + "=?", new String[]{String.valueOf(id)});
    }

    /**
     * Overwrites both byte counters of the row with the given _id and stores the values as given,
     * with no check that downloadedBytes is at most fileSize.
     */
    public synchronized int updateProgress(long id, long downloadedBytes, long fileSize) {
        ContentValues values = new ContentValues();
        values.put(DaoDefinition.DownloadingEntry.COLUMN_NAME_DOWNLOADED_BYTES, downloadedBytes);
        values.put(DaoDefinition.DownloadingEntry.COLUMN_NAME_FILE_SIZE, fileSize);
        return mDB.update(DaoDefinition.DownloadingEntry.TABLE_NAME, values,  DaoDefinition.DownloadingEntry.COLUMN_NAME_ENTRY_ID + "=?", new String[]{String.valueOf(id)});
    }

    /**
     * Returns null when no row has this task id for this downloader type. When several rows match,
     * the one with the lowest _id is returned.
     */
    public DownloadingModel getItemViaDownloadId(long downloadId, int downloaderType) {
        DownloadingModel downloadingModel = null;
        String selection = DaoDefinition.DownloadingEntry.COLUMN_NAME_DOWNLOADING_ID + "=? AND " + DaoDefinition.DownloadingEntry.COLUMN_NAME_DOWNLOADER_TYPE + "=?";
        Cursor c = mDB.query(
                DaoDefinition.DownloadingEntry.TABLE_NAME,  // The table to query
                null,                               // The columns to return
                selection,                                // The columns for the WHERE clause
                new String[]{String.valueOf(downloadId), String.valueOf(downloaderType)},                            // The values for the WHERE clause
                null,                                     // don't group the rows
                null,                                     // don't filter by row groups
                DaoDefinition.DownloadingEntry.COLUMN_NAME_ENTRY_ID  + " ASC"         // The sort order
        );

        if (c.moveToFirst()) {
            downloadingModel = new DownloadingModel();
            // Every column is read by name through getColumnIndexOrThrow, so a missing column
            // throws IllegalArgumentException.
            downloadingModel.setId(c.getLong(c.getColumnIndexOrThrow(DaoDefinition.DownloadingEntry.COLUMN_NAME_ENTRY_ID)));
            downloadingModel.setDownloadId(c.getLong(c.getColumnIndexOrThrow(DaoDefinition.DownloadingEntry.COLUMN_NAME_DOWNLOADING_ID)));
            downloadingModel.setUrlStreaming(c.getString(c.getColumnIndexOrThrow(DaoDefinition.DownloadingEntry.COLUMN_NAME_URL_STREAMING)));
            downloadingModel.setLocation(c.getString(c.getColumnIndexOrThrow(DaoDefinition.DownloadingEntry.COLUMN_NAME_LOCATION)));
            downloadingModel.setFileName(c.getString(c.getColumnIndexOrThrow(DaoDefinition.DownloadingEntry.COLUMN_NAME_FILE_NAME)));
            downloadingModel.setVideoId(c.getLong(c.getColumnIndexOrThrow(DaoDefinition.DownloadingEntry.COLUMN_NAME_VIDEO_ID)));
            downloadingModel.setDownloadedBytes(c.getLong(c.getColumnIndexOrThrow(DaoDefinition.DownloadingEntry.COLUMN_NAME_DOWNLOADED_BYTES)));
            downloadingModel.setFileSize(c.getLong(c.getColumnIndexOrThrow(DaoDefinition.DownloadingEntry.COLUMN_NAME_FILE_SIZE)));
            downloadingModel.setDownloaderType(c.getInt(c.getColumnIndexOrThrow(DaoDefinition.DownloadingEntry.COLUMN_NAME_DOWNLOADER_TYPE)));
        }
        c.close();

        return downloadingModel;
    }

    /**
     * Matches on the video id alone, across all downloader types. The lowest _id wins, and null
     * means the video has no downloading row.
     */
    public DownloadingModel getItemViaVideoId(long videoId) {
        DownloadingModel downloadingModel = null;
        String selection = DaoDefinition.DownloadingEntry.COLUMN_NAME_VIDEO_ID + " = ?";
        Cursor c = mDB.query(
                DaoDefinition.DownloadingEntry.TABLE_NAME,  // The table to query
                null,                               // The columns to return
                selection,                                // The columns for the WHERE clause
                new String[]{String.valueOf(videoId)},                            // The values for the WHERE clause
                null,                                     // don't group the rows
                null,                                     // don't filter by row groups
                DaoDefinition.DownloadingEntry.COLUMN_NAME_ENTRY_ID  + " ASC"         // The sort order
        );

        if (c.moveToFirst()) {
            downloadingModel = new DownloadingModel();
            downloadingModel.setId(c.getLong(c.getColumnIndexOrThrow(DaoDefinition.DownloadingEntry.COLUMN_NAME_ENTRY_ID)));
            downloadingModel.setDownloadId(c.getLong(c.getColumnIndexOrThrow(DaoDefinition.DownloadingEntry.COLUMN_NAME_DOWNLOADING_ID)));
            downloadingModel.setUrlStreaming(c.getString(c.getColumnIndexOrThrow(DaoDefinition.DownloadingEntry.COLUMN_NAME_URL_STREAMING)));
            downloadingModel.setLocation(c.getString(c.getColumnIndexOrThrow(DaoDefinition.DownloadingEntry.COLUMN_NAME_LOCATION)));
            downloadingModel.setFileName(c.getString(c.getColumnIndexOrThrow(DaoDefinition.DownloadingEntry.COLUMN_NAME_FILE_NAME)));
            downloadingModel.setVideoId(c.getLong(c.getColumnIndexOrThrow(DaoDefinition.DownloadingEntry.COLUMN_NAME_VIDEO_ID)));
            downloadingModel.setDownloadedBytes(c.getLong(c.getColumnIndexOrThrow(DaoDefinition.DownloadingEntry.COLUMN_NAME_DOWNLOADED_BYTES)));
            downloadingModel.setFileSize(c.getLong(c.getColumnIndexOrThrow(DaoDefinition.DownloadingEntry.COLUMN_NAME_FILE_SIZE)));
            downloadingModel.setDownloaderType(c.getInt(c.getColumnIndexOrThrow(DaoDefinition.DownloadingEntry.COLUMN_NAME_DOWNLOADER_TYPE)));
        }
        c.close();

        return downloadingModel;
    }
}
