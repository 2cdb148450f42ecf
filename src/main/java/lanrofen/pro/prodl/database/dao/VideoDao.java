/*
 * Stores and reads video download rows in one table, through the mDB handle that this class
 * inherits from BaseDao rather than declares. Each update method changes a single column of the
 * row whose _id matches and returns the int that mDB.update reports. Each query method builds a
 * filter with bound arguments, reads every column, turns each cursor row into a VideoModel and
 * closes the cursor in a finally block. An exception thrown while rows are being mapped is printed
 * and swallowed, so callers get whatever rows were built before it.
 */
package lanrofen.pro.prodl.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.brivotra.mysdk.database.DatabaseConnection;
import com.brivotra.mysdk.database.dao.BaseDao;

import lanrofen.pro.prodl.Constant;
import lanrofen.pro.prodl.database.dao.DaoDefinition.VideoEntry;
import lanrofen.pro.prodl.database.model.VideoModel;

import java.util.ArrayList;

/**
 * A data access object for video records whose query methods differ only in their filter and sort
 * order; the column-by-column mapping is written out again in every query and must be edited in
 * each copy when a column is added.
 */
public class VideoDao extends BaseDao<VideoModel> {

    /**
     * All three arguments go straight to BaseDao, which supplies the mDB used by every method
     * here, so no query or update can run before this constructor finishes.
     */
    public VideoDao(Class<VideoModel> tClass, DatabaseConnection dbConnection, Context context) {
        super(tClass, dbConnection, context);
    }

    // UPDATE //
    public synchronized int updatePrivate(long id, int value) {
        // A fresh ContentValues holding one entry, so the update writes only the private flag and
        // leaves every other column of the row as it was.
        ContentValues values = new ContentValues();
        values.put(VideoEntry.COLUMN_NAME_IS_PRIVATE, value);
        // The id is bound as a string argument to the "_id=?" placeholder rather than pasted into
        // the SQL text; an id that matches no row changes nothing, and the result from mDB.update
        // is passed back unchanged.
        return mDB.update(VideoEntry.TABLE_NAME, values, "_id=?", new String[] {String.valueOf(id)});
    }
    /**
     * Every update method is synchronized on this DAO, so two writes through the same instance
     * never overlap; the query methods are not synchronized and can run while a write is in
     * progress.
     */
    public synchronized int updateFileSize(long id, long fileSize) {
        ContentValues values = new ContentValues();
        // The size is stored as a long, matching the getLong read in the query methods.
        values.put(VideoEntry.COLUMN_NAME_FILE_SIZE, fileSize);
        return mDB.update(VideoEntry.TABLE_NAME, values, "_id=?", new String[] {String.valueOf(id)});
    }

    /**
     * Writes only the text form of the length; the numeric length column that the queries read
     * with getFloat is not touched here.
     */
    public synchronized int updateLengthText(long id, String lengthText) {
        ContentValues values = new ContentValues();
        values.put(VideoEntry.COLUMN_NAME_LENGTH_TEXT, lengthText);
        return mDB.update(VideoEntry.TABLE_NAME, values, "_id=?", new String[] {String.valueOf(id)});
    }

    /**
     * Changes only the stored file name; the file-name-origin column is kept separately and
     * changed by updateFileNameOrigin.
     */
    public synchronized int updateFileName(long id, String fileName) {
        ContentValues values = new ContentValues();
        values.put(VideoEntry.COLUMN_NAME_FILE_NAME, fileName);
        return mDB.update(VideoEntry.TABLE_NAME, values, "_id=?", new String[] {String.valueOf(id)});
    }

    /**
     * Sets the file-name-origin column on its own, so a later updateFileName call leaves this
     * value in place.
     */
    public synchronized int updateFileNameOrigin(long id, String fileNameOrigin) {
        ContentValues values = new ContentValues();
        values.put(VideoEntry.COLUMN_NAME_FILE_NAME_ORIGIN, fileNameOrigin);
        return mDB.update(VideoEntry.TABLE_NAME, values, "_id=?", new String[] {String.valueOf(id)});
    }

    /**
     * Replaces the stored location string for the row; no check is made on the string's contents.
     */
    public synchronized int updateLocation(long id, String location) {
        ContentValues values = new ContentValues();
        values.put(VideoEntry.COLUMN_NAME_LOCATION, location);
        return mDB.update(VideoEntry.TABLE_NAME, values, "_id=?", new String[] {String.valueOf(id)});
    }

    /**
     * Writes the status column, which getDownloadingLatest, getGettingLatest and getAllCompleted
     * filter on, so a change here moves the row between their result lists.
     */
    public synchronized int updateStatus(long id, int newStatus) {
        ContentValues values = new ContentValues();
        values.put(VideoEntry.COLUMN_NAME_STATUS, newStatus);
        return mDB.update(VideoEntry.TABLE_NAME, values, "_id=?", new String[] {String.valueOf(id)});
    }

    /**
     * Despite sharing the parameter name with updateStatus, this writes the separate new-status
     * column, which no query in this class filters on.
     */
    public synchronized int updateNewStatus(long id, int newStatus) {
        ContentValues values = new ContentValues();
        values.put(VideoEntry.COLUMN_NAME_NEW_STATUS, newStatus);
        return mDB.update(VideoEntry.TABLE_NAME, values, "_id=?", new String[] {String.valueOf(id)});
    }

    // QUERY //
    public ArrayList<VideoModel> getAllLatest(boolean isPrivate, boolean isPublic) {
        // A null where clause together with null arguments makes the query return every row of the
        // table.
        String where = null;
        String[] arg = null;
        // Sorting by _id descending puts the most recently inserted rows first.
        String orderBy = "_id DESC";
        ArrayList<VideoModel> result = new ArrayList<>();
        Cursor c;

        // No filter when neither flag is set; otherwise isPrivate decides which records are returned
        if (isPrivate || isPublic) {
            where = "is_private=?";
            // isPrivate takes priority: (true, false) and (true, true) both bind the PRIVATE
            // value, and only (false, true) binds the PUBLIC value.
            int intPrivateStatus = isPrivate ? Constant.PrivateStatus.PRIVATE.getValue() : Constant.PrivateStatus.PUBLIC.getValue();
            arg = new String[] {String.valueOf(intPrivateStatus)};
        }

        // A null column list selects all columns, and the two nulls before orderBy mean no GROUP
        // BY and no HAVING clause.
        c = mDB.query(
                VideoEntry.TABLE_NAME,
                null,
                where,
                arg,
                null, null, orderBy
        );
        try {
            // moveToFirst returns false when nothing matched, and the method then returns an empty
            // list rather than null.
            if (c.moveToFirst()) {
                do {
                    VideoModel item = new VideoModel();

                    // getColumnIndexOrThrow throws if a column is missing from the result, and
                    // that exception is caught below, ending the loop early.
                    item.setId(c.getInt(c.getColumnIndexOrThrow(VideoEntry.COLUMN_NAME_ENTRY_ID)));
                    item.setYoutubeVideoId(c.getString(c.getColumnIndexOrThrow(VideoEntry.COLUMN_NAME_YOUTUBE_VIDEO_ID)));
                    item.setVideoUrl(c.getString(c.getColumnIndexOrThrow(VideoEntry.COLUMN_NAME_VIDEO_URL)));
                    item.setDownloadCode(c.getString(c.getColumnIndexOrThrow(VideoEntry.COLUMN_NAME_DOWNLOAD_CODE)));
                    item.setFormatName(c.getString(c.getColumnIndexOrThrow(VideoEntry.COLUMN_NAME_FORMAT_NAME)));
                    item.setUrlStreaming(c.getString(c.getColumnIndexOrThrow(VideoEntry.COLUMN_NAME_URL_STREAMING)));
                    item.setFormatResolution(c.getString(c.getColumnIndexOrThrow(VideoEntry.COLUMN_NAME_FORMAT_RESOLUTION)));
                    item.setTitle(c.getString(c.getColumnIndexOrThrow(VideoEntry.COLUMN_NAME_TITLE)));
                    item.setDesc(c.getString(c.getColumnIndexOrThrow(VideoEntry.COLUMN_NAME_DESC)));
                    item.setDuration(c.getString(c.getColumnIndexOrThrow(VideoEntry.COLUMN_NAME_DURATION)));
                    item.setThumbnailURL(c.getString(c.getColumnIndexOrThrow(VideoEntry.COLUMN_NAME_THUMBNAIL)));
                    // File size is read as a long and length as a float, so these two columns must
                    // hold numeric values for the model to get meaningful numbers.
                    item.setFileSize(c.getLong(c.getColumnIndexOrThrow(VideoEntry.COLUMN_NAME_FILE_SIZE)));
                    item.setLength(c.getFloat(c.getColumnIndexOrThrow(VideoEntry.COLUMN_NAME_LENGTH)));
                    item.setLengthText(c.getString(c.getColumnIndexOrThrow(VideoEntry.COLUMN_NAME_LENGTH_TEXT)));
                    item.setLocation(c.getString(c.getColumnIndexOrThrow(VideoEntry.COLUMN_NAME_LOCATION)));
                    item.setUrlStreaming(c.getString(c.getColumnIndexOrThrow(VideoEntry.COLUMN_NAME_URL_STREAMING)));
                    item.setFileName(c.getString(c.getColumnIndexOrThrow(VideoEntry.COLUMN_NAME_FILE_NAME)));
                    item.setStatus(c.getInt(c.getColumnIndexOrThrow(VideoEntry.COLUMN_NAME_STATUS)));
                    item.setNewStatus(c.getInt(c.getColumnIndexOrThrow(VideoEntry.COLUMN_NAME_NEW_STATUS)));
                    // The private flag comes back as a raw int, the same form that getAllLatest
                    // compares against the PrivateStatus values.
                    item.setIsPrivate(c.getInt(c.getColumnIndexOrThrow(VideoEntry.COLUMN_NAME_IS_PRIVATE)));
                    item.setFileNameOrigin(c.getString(c.getColumnIndexOrThrow(VideoEntry.COLUMN_NAME_FILE_NAME_ORIGIN)));

                    // Each item is added only after all of its columns have been read, so an
                    // exception partway through a row leaves that row out of the list.
                    result.add(item);
                }
                while (c.moveToNext());
            }
        }
        catch (Exception ex)
        {
            // The exception is only printed; the caller cannot tell a complete result from one cut
            // short.
            ex.printStackTrace();
        }
        finally {
            // Runs on both normal and exceptional exit from the loop; an exception thrown by
            // mDB.query itself happens before the try and reaches the caller with no cursor to
            // close.
            c.close();
        }
        return result;
    }


    /**
     * Returns only rows whose status equals the DOWNLOADING value, newest first; paused rows are
     * left out, unlike getGettingLatest.
     */
    public ArrayList<VideoModel> getDownloadingLatest() {
        String where = "status=?";
        String[] arg = new String[] {String.valueOf(Constant.DownloadStatus.DOWNLOADING.getValue())};
        String orderBy = "_id DESC";
        ArrayList<VideoModel> result = new ArrayList<>();
        Cursor c;

        // Same query shape as getAllLatest, but the filter is always present here.
        c = mDB.query(
                VideoEntry.TABLE_NAME,
                null,
                where,
                arg,
                null, null, orderBy
        );
        try {
            // An empty match again yields an empty list.
            if (c.moveToFirst()) {
                do {
                    VideoModel item = new VideoModel();

                    // The mapping below matches getAllLatest column for column.
                    item.setId(c.getInt(c.getColumnIndexOrThrow(VideoEntry.COLUMN_NAME_ENTRY_ID)));
                    item.setYoutubeVideoId(c.getString(c.getColumnIndexOrThrow(VideoEntry.COLUMN_NAME_YOUTUBE_VIDEO_ID)));
                    item.setVideoUrl(c.getString(c.getColumnIndexOrThrow(VideoEntry.COLUMN_NAME_VIDEO_URL)));
                    item.setDownloadCode(c.getString(c.getColumnIndexOrThrow(VideoEntry.COLUMN_NAME_DOWNLOAD_CODE)));
                    item.setFormatName(c.getString(c.getColumnIndexOrThrow(VideoEntry.COLUMN_NAME_FORMAT_NAME)));
                    item.setUrlStreaming(c.getString(c.getColumnIndexOrThrow(VideoEntry.COLUMN_NAME_URL_STREAMING)));
                    item.setFormatResolution(c.getString(c.getColumnIndexOrThrow(VideoEntry.COLUMN_NAME_FORMAT_RESOLUTION)));
                    item.setTitle(c.getString(c.getColumnIndexOrThrow(VideoEntry.COLUMN_NAME_TITLE)));
                    item.setDesc(c.getString(c.getColumnIndexOrThrow(VideoEntry.COLUMN_NAME_DESC)));
                    item.setDuration(c.getString(c.getColumnIndexOrThrow(VideoEntry.COLUMN_NAME_DURATION)));
                    item.setThumbnailURL(c.getString(c.getColumnIndexOrThrow(VideoEntry.COLUMN_NAME_THUMBNAIL)));
                    item.setFileSize(c.getLong(c.getColumnIndexOrThrow(VideoEntry.COLUMN_NAME_FILE_SIZE)));
                    item.setLength(c.getFloat(c.getColumnIndexOrThrow(VideoEntry.COLUMN_NAME_LENGTH)));
                    item.setLengthText(c.getString(c.getColumnIndexOrThrow(VideoEntry.COLUMN_NAME_LENGTH_TEXT)));
                    item.setLocation(c.getString(c.getColumnIndexOrThrow(VideoEntry.COLUMN_NAME_LOCATION)));
                    item.setUrlStreaming(c.getString(c.getColumnIndexOrThrow(VideoEntry.COLUMN_NAME_URL_STREAMING)));
                    item.setFileName(c.getString(c.getColumnIndexOrThrow(VideoEntry.COLUMN_NAME_FILE_NAME)));
                    item.setStatus(c.getInt(c.getColumnIndexOrThrow(VideoEntry.COLUMN_NAME_STATUS)));
                    item.setNewStatus(c.getInt(c.getColumnIndexOrThrow(VideoEntry.COLUMN_NAME_NEW_STATUS)));
                    item.setIsPrivate(c.getInt(c.getColumnIndexOrThrow(VideoEntry.COLUMN_NAME_IS_PRIVATE)));
                    item.setFileNameOrigin(c.getString(c.getColumnIndexOrThrow(VideoEntry.COLUMN_NAME_FILE_NAME_ORIGIN)));

                    result.add(item);
                }
                while (c.moveToNext());
            }
        }
        catch (Exception ex)
        {
            // As in getAllLatest, a failure here is only printed and the partial list is returned.
            ex.printStackTrace();
        }
        finally {
            // Closes the cursor whether the loop finished or stopped on an exception.
            c.close();
        }
        return result;
    }


    /**
     * Returns rows that are either downloading or paused, newest first; completed rows and rows
     * with any other status are excluded.
     */
    public ArrayList<VideoModel> getGettingLatest() {
        String where = "status=? OR status=?";
        // The first argument binds to the first "status=?" and the second to the second, so the
        // two values are DOWNLOADING and PAUSED in that order.
        String[] arg = new String[] {String.valueOf(Constant.DownloadStatus.DOWNLOADING.getValue()), String.valueOf(Constant.DownloadStatus.PAUSED.getValue())};
        String orderBy = "_id DESC";
        ArrayList<VideoModel> result = new ArrayList<>();
        Cursor c;

        // Both statuses share one query, so the two groups come back interleaved by _id rather
        // than grouped by status.
        c = mDB.query(
                VideoEntry.TABLE_NAME,
                null,
                where,
                arg,
                null, null, orderBy
        );
        try {
            // With no downloading or paused rows the loop is skipped and the empty list is
            // returned.
            if (c.moveToFirst()) {
                do {
                    VideoModel item = new VideoModel();

                    item.setId(c.getInt(c.getColumnIndexOrThrow(VideoEntry.COLUMN_NAME_ENTRY_ID)));
                    item.setYoutubeVideoId(c.getString(c.getColumnIndexOrThrow(VideoEntry.COLUMN_NAME_YOUTUBE_VIDEO_ID)));
                    item.setVideoUrl(c.getString(c.getColumnIndexOrThrow(VideoEntry.COLUMN_NAME_VIDEO_URL)));
                    item.setDownloadCode(c.getString(c.getColumnIndexOrThrow(VideoEntry.COLUMN_NAME_DOWNLOAD_CODE)));
                    item.setFormatName(c.getString(c.getColumnIndexOrThrow(VideoEntry.COLUMN_NAME_FORMAT_NAME)));
                    item.setUrlStreaming(c.getString(c.getColumnIndexOrThrow(VideoEntry.COLUMN_NAME_URL_STREAMING)));
                    item.setFormatResolution(c.getString(c.getColumnIndexOrThrow(VideoEntry.COLUMN_NAME_FORMAT_RESOLUTION)));
                    item.setTitle(c.getString(c.getColumnIndexOrThrow(VideoEntry.COLUMN_NAME_TITLE)));
                    item.setDesc(c.getString(c.getColumnIndexOrThrow(VideoEntry.COLUMN_NAME_DESC)));
                    item.setDuration(c.getString(c.getColumnIndexOrThrow(VideoEntry.COLUMN_NAME_DURATION)));
                    item.setThumbnailURL(c.getString(c.getColumnIndexOrThrow(VideoEntry.COLUMN_NAME_THUMBNAIL)));
                    item.setFileSize(c.getLong(c.getColumnIndexOrThrow(VideoEntry.COLUMN_NAME_FILE_SIZE)));
                    item.setLength(c.getFloat(c.getColumnIndexOrThrow(VideoEntry.COLUMN_NAME_LENGTH)));
                    item.setLengthText(c.getString(c.getColumnIndexOrThrow(VideoEntry.COLUMN_NAME_LENGTH_TEXT)));
                    item.setLocation(c.getString(c.getColumnIndexOrThrow(VideoEntry.COLUMN_NAME_LOCATION)));
                    item.setUrlStreaming(c.getString(c.getColumnIndexOrThrow(VideoEntry.COLUMN_NAME_URL_STREAMING)));
                    item.setFileName(c.getString(c.getColumnIndexOrThrow(VideoEntry.COLUMN_NAME_FILE_NAME)));
                    item.setStatus(c.getInt(c.getColumnIndexOrThrow(VideoEntry.COLUMN_NAME_STATUS)));
                    item.setNewStatus(c.getInt(c.getColumnIndexOrThrow(VideoEntry.COLUMN_NAME_NEW_STATUS)));
                    item.setIsPrivate(c.getInt(c.getColumnIndexOrThrow(VideoEntry.COLUMN_NAME_IS_PRIVATE)));
                    item.setFileNameOrigin(c.getString(c.getColumnIndexOrThrow(VideoEntry.COLUMN_NAME_FILE_NAME_ORIGIN)));

                    result.add(item);
                }
                while (c.moveToNext());
            }
        }
        catch (Exception ex)
        {
            // Mapping errors are printed and the rows built so far are kept.
            ex.printStackTrace();
        }
        finally {
            // The cursor is closed here on every path that passed the query call.
            c.close();
        }
        return result;
    }

    /**
     * Returns every row whose status equals the COMPLETED value.
     */
    public ArrayList<VideoModel> getAllCompleted() {
        String where = "status = ?";
        String[] arg = new String[] {String.valueOf(Constant.DownloadStatus.COMPLETED.getValue())};
        // Unlike the other queries this one sorts ascending, so the oldest completed row comes
        // first; for _id values 3, 7 and 5 the list order is 3, 5, 7.
        String orderBy = "_id ASC";
        ArrayList<VideoModel> result = new ArrayList<>();
        Cursor c;

        c = mDB.query(
                VideoEntry.TABLE_NAME,
                null,
                where,
                arg,
                null, null, orderBy
        );
        try {
            // No completed rows means an empty list.
            if (c.moveToFirst()) {
                do {
                    VideoModel item = new VideoModel();

                    item.setId(c.getInt(c.getColumnIndexOrThrow(VideoEntry.COLUMN_NAME_ENTRY_ID)));
                    item.setYoutubeVideoId(c.getString(c.getColumnIndexOrThrow(VideoEntry.COLUMN_NAME_YOUTUBE_VIDEO_ID)));
                    item.setVideoUrl(c.getString(c.getColumnIndexOrThrow(VideoEntry.COLUMN_NAME_VIDEO_URL)));
                    item.setDownloadCode(c.getString(c.getColumnIndexOrThrow(VideoEntry.COLUMN_NAME_DOWNLOAD_CODE)));
                    item.setFormatName(c.getString(c.getColumnIndexOrThrow(VideoEntry.COLUMN_NAME_FORMAT_NAME)));
                    item.setUrlStreaming(c.getString(c.getColumnIndexOrThrow(VideoEntry.COLUMN_NAME_URL_STREAMING)));
                    item.setFormatResolution(c.getString(c.getColumnIndexOrThrow(VideoEntry.COLUMN_NAME_FORMAT_RESOLUTION)));
                    item.setTitle(c.getString(c.getColumnIndexOrThrow(VideoEntry.COLUMN_NAME_TITLE)));
                    item.setDesc(c.getString(c.getColumnIndexOrThrow(VideoEntry.COLUMN_NAME_DESC)));
                    item.setDuration(c.getString(c.getColumnIndexOrThrow(VideoEntry.COLUMN_NAME_DURATION)));
                    item.setThumbnailURL(c.getString(c.getColumnIndexOrThrow(VideoEntry.COLUMN_NAME_THUMBNAIL)));
                    item.setFileSize(c.getLong(c.getColumnIndexOrThrow(VideoEntry.COLUMN_NAME_FILE_SIZE)));
                    item.setLength(c.getFloat(c.getColumnIndexOrThrow(VideoEntry.COLUMN_NAME_LENGTH)));
                    item.setLengthText(c.getString(c.getColumnIndexOrThrow(VideoEntry.COLUMN_NAME_LENGTH_TEXT)));
                    item.setLocation(c.getString(c.getColumnIndexOrThrow(VideoEntry.COLUMN_NAME_LOCATION)));
                    item.setUrlStreaming(c.getString(c.getColumnIndexOrThrow(VideoEntry.COLUMN_NAME_URL_STREAMING)));
                    item.setFileName(c.getString(c.getColumnIndexOrThrow(VideoEntry.COLUMN_NAME_FILE_NAME)));
                    item.setStatus(c.getInt(c.getColumnIndexOrThrow(VideoEntry.COLUMN_NAME_STATUS)));
                    item.setNewStatus(c.getInt(c.getColumnIndexOrThrow(VideoEntry.COLUMN_NAME_NEW_STATUS)));
                    item.setIsPrivate(c.getInt(c.getColumnIndexOrThrow(VideoEntry.COLUMN_NAME_IS_PRIVATE)));
                    item.setFileNameOrigin(c.getString(c.getColumnIndexOrThrow(VideoEntry.COLUMN_NAME_FILE_NAME_ORIGIN)));

                    result.add(item);
                }
                while (c.moveToNext());
            }
        }
        catch (Exception ex)
        {
            // A failure while mapping leaves a shorter list.
            ex.printStackTrace();
        }
        finally {
            // Releases the cursor before the result is returned.
            c.close();
        }
        // The list is built fresh on each call.
        return result;
    }
}
