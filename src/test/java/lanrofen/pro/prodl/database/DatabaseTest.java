/*
 * Runs three checks on the app's SQLite database, all sharing CustomApp.mDatabaseConnection and
 * the DAOs handed out by DaoFactory. The first check hand-builds the file as each schema version 1
 * to 10 laid it out, reruns the application's onCreate so the database is upgraded, and compares
 * the tables' columns and surviving rows with the freshly created schema. The second inserts fully
 * populated models through the DAOs, reads them back through their queries and compares every
 * non-static field by reflection. The third points BaseDao's private mDB at a second connection
 * whose cursor factory records every cursor, then checks that each lookup closed its cursor.
 */
package lanrofen.pro.prodl.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;

import com.brivotra.mysdk.database.dao.BaseDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lanrofen.pro.prodl.CustomApp;
import lanrofen.pro.prodl.database.dao.BookmarkDao;
import lanrofen.pro.prodl.database.dao.DaoFactory;
import lanrofen.pro.prodl.database.dao.DownloadingDao;
import lanrofen.pro.prodl.database.dao.VideoDao;
import lanrofen.pro.prodl.database.model.DownloadingModel;
import lanrofen.pro.prodl.database.model.SiteModel;
import lanrofen.pro.prodl.database.model.VideoModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * CustomApp's schema 11: every old version is stepped up to it, and BaseDao's generic mapping
 * agrees with the DAOs' own queries.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    /**
     * Only these tables are compared by schema(), so a table missing from this list goes unchecked
     * by the upgrade test.
     */
    private static final String[] TABLES = {"VideoModel", "SiteModel", "HistoryModel", "DownloadingModel"};

    @Test
    public void upgradesEveryOldVersionTo11() {
        CustomApp app = (CustomApp) RuntimeEnvironment.getApplication();
        String name = app.getPackageName() + ".db";
        // The schema the app created fresh at test start is the target that every upgraded
        // database must equal.
        Map<String, Set<String>> fresh = schema(CustomApp.mDatabaseConnection.getDatabase());

        for (int version = 1; version <= 10; version++) {
            // The open connection is closed before the file is deleted, so onCreate later opens
            // the rebuilt file instead of reusing a stale handle.
            CustomApp.mDatabaseConnection.close();
            app.deleteDatabase(name);
            // The path is the one the app uses, so the following onCreate finds this hand-built
            // file.
            SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath(name), null);
            // VideoModel columns grow with the version: new_status from 2, is_private from 8 and
            // file_name_origin from 10. For example, version 9 gets new_status and is_private but
            // not file_name_origin.
            old.execSQL("CREATE TABLE VideoModel (_id INTEGER PRIMARY KEY AUTOINCREMENT, youtube_video_id TEXT,"
                    + " video_url TEXT, download_code TEXT, format_name TEXT, url_streaming TEXT,"
                    + " format_resolution TEXT, title TEXT, \"desc\" TEXT, duration TEXT, thumbnail TEXT,"
                    + " file_size INTEGER, length REAL, length_text TEXT, location TEXT, file_name TEXT,"
                    + " status INTEGER" + (version >= 2 ? ", new_status TEXT" : "")
                    + (version >= 8 ? ", is_private INTEGER DEFAULT 0" : "")
                    + (version >= 10 ? ", file_name_origin TEXT" : "") + ")");
            // SiteModel exists from version 3, HistoryModel from 4 and DownloadingModel from 7, so
            // for earlier versions the upgrade must create these tables itself.
            if (version >= 3) {
                old.execSQL("CREATE TABLE SiteModel (_id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT,"
                        + " icon TEXT, name TEXT, url TEXT, text_color TEXT, bg_color TEXT)");
            }
            if (version >= 4) {
                old.execSQL("CREATE TABLE HistoryModel (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, url TEXT)");
            }
            if (version >= 7) {
                old.execSQL("CREATE TABLE DownloadingModel (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " downloading_id INTEGER, url_streaming TEXT, file_name TEXT, location TEXT,"
                        + " video_id INTEGER, downloaded_bytes INTEGER, file_size INTEGER)");
                // This row has no downloader type column. After the upgrade it must report type 3
                // and keep 77 as its download id.
                ContentValues row = new ContentValues();
                row.put("downloading_id", 77);
                row.put("video_id", 1);
                old.insert("DownloadingModel", null, row);
            }
            // One titled video row per version proves the data survives, rather than the table
            // being dropped and recreated empty.
            ContentValues video = new ContentValues();
            video.put("title", "old " + version);
            video.put("status", 0);
            old.insert("VideoModel", null, video);
            // The stamped version is where the upgrade path starts.
            old.setVersion(version);
            old.close();

            // Calling onCreate again reopens the database through CustomApp, which performs the
            // upgrade.
            app.onCreate();

            // Each assertion message names the starting version, so a failure shows which upgrade
            // path broke.
            String at = "from version " + version;
            assertTrue(at, CustomApp.mDatabaseExists);
            SQLiteDatabase db = CustomApp.mDatabaseConnection.getDatabase();
            assertEquals(at, 11, db.getVersion());
            assertEquals(at, fresh, schema(db));
            // Exactly the one old row must come back, still carrying its title.
            ArrayList<VideoModel> videos = ((VideoDao) DaoFactory.getDao(DaoFactory.TYPE_VIDEO)).getAllLatest(false, true);
            assertEquals(at, 1, videos.size());
            assertEquals(at, "old " + version, videos.get(0).getTitle());
            if (version >= 7) {
                DownloadingModel downloading = ((DownloadingDao) DaoFactory.getDao(DaoFactory.TYPE_DOWNLOADING))
                        .getItemViaVideoId(1);
                assertEquals(at, 3, downloading.getDownloaderType());
                assertEquals(at, 77, downloading.getDownloadId());
            }
        }
    }

    @Test
    public void baseDaoMapsEveryFieldBothWays() throws Exception {
        VideoDao videoDao = (VideoDao) DaoFactory.getDao(DaoFactory.TYPE_VIDEO);
        VideoModel video = new VideoModel();
        video.setYoutubeVideoId("yt1");
        video.setVideoUrl("http://127.0.0.1/page");
        video.setDownloadCode("18");
        video.setFormatName("MP4");
        video.setUrlStreaming("http://127.0.0.1/v.mp4");
        video.setFormatResolution("720p");
        video.setTitle("Title");
        video.setDesc("Desc");
        video.setDuration("01:02");
        video.setThumbnailURL("http://127.0.0.1/t.jpg");
        // 5_000_000_000 is above Integer.MAX_VALUE (2147483647), so it only round-trips if the
        // column is written and read as a long.
        video.setFileSize(5_000_000_000L);
        video.setLength(4.5f);
        video.setLengthText("4.5 GB");
        video.setLocation("/sdcard/Movies");
        video.setFileName("v.mp4");
        video.setStatus(4);
        video.setNewStatus(1);
        video.setIsPrivate(1);
        video.setFileNameOrigin("orig.mp4");
        // The id returned by insert is set on the model so that the field comparison covers it
        // too.
        video.setId(videoDao.insert(video));
        assertTrue(video.getId() > 0);
        // Three different queries must each map every field back identically.
        assertSameFields(video, videoDao.getGettingLatest().get(0));
        assertSameFields(video, videoDao.getAllLatest(true, false).get(0));
        assertSameFields(video, videoDao.getItem(String.valueOf(video.getId())));
        // The same row is absent with these flags, so the two boolean arguments change what
        // getAllLatest returns.
        assertTrue(videoDao.getAllLatest(false, true).isEmpty());

        DownloadingDao downloadingDao = (DownloadingDao) DaoFactory.getDao(DaoFactory.TYPE_DOWNLOADING);
        // Both rows share download id 11 and differ only in downloader type, so the lookup must
        // match on both values. Type 1, which has no row, must give null.
        DownloadingModel first = downloading(11, video.getId(), 2);
        first.setId(downloadingDao.insert(first));
        DownloadingModel second = downloading(11, video.getId() + 1, 3);
        second.setId(downloadingDao.insert(second));
        assertSameFields(first, downloadingDao.getItemViaDownloadId(11, 2));
        assertSameFields(second, downloadingDao.getItemViaDownloadId(11, 3));
        assertNull(downloadingDao.getItemViaDownloadId(11, 1));
        // getAll(false) is expected to list the rows in reverse insertion order: second, then
        // first.
        ArrayList<DownloadingModel> all = downloadingDao.getAll(false);
        assertSameFields(second, all.get(0));
        assertSameFields(first, all.get(1));

        BookmarkDao bookmarkDao = (BookmarkDao) DaoFactory.getDao(DaoFactory.TYPE_BOOKMARK);
        SiteModel site = new SiteModel();
        // Every SiteModel field is set, so a column missing from the mapping shows up as a null
        // mismatch.
        site.setType("bookmark");
        site.setIcon("12");
        site.setName("Site");
        site.setUrl("http://127.0.0.1/site");
        site.setText_color("#fff");
        site.setBg_color("#000");
        site.setId(bookmarkDao.insert(site));
        assertSameFields(site, bookmarkDao.getBookmarkViaURL("http://127.0.0.1/site"));
        assertSameFields(site, bookmarkDao.getAll().get(0));
    }

    /** Each lookup closes the cursor it opens, or every call would leak one and its window. */
    @Test
    public void lookupsCloseTheirCursors() throws Exception {
        // Collects each cursor the recording factory creates, in creation order.
        List<Cursor> opened = new ArrayList<>();
        // A second connection to the same file. Its cursor factory builds ordinary SQLiteCursors
        // but records each one.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(CustomApp.mDatabaseConnection.getDatabase().getPath(),
                (database, driver, table, query) -> {
                    Cursor cursor = new SQLiteCursor(driver, table, query);
                    opened.add(cursor);
                    return cursor;
                }, SQLiteDatabase.OPEN_READWRITE);
        // BaseDao keeps its database in the private field mDB. Replacing it on these DAO instances
        // routes their queries through the recording connection.
        Field field = BaseDao.class.getDeclaredField("mDB");
        field.setAccessible(true);
        BookmarkDao bookmarkDao = (BookmarkDao) DaoFactory.getDao(DaoFactory.TYPE_BOOKMARK);
        DownloadingDao downloadingDao = (DownloadingDao) DaoFactory.getDao(DaoFactory.TYPE_DOWNLOADING);
        field.set(bookmarkDao, db);
        field.set(downloadingDao, db);
        bookmarkDao.getBookmarkViaURL("http://127.0.0.1/site");
        bookmarkDao.getAll();
        downloadingDao.getItemViaDownloadId(11, 2);
        downloadingDao.getItemViaVideoId(1);
        // Four lookups must open exactly four cursors, one each, including lookups that find no
        // row.
        assertEquals(4, opened.size());
        for (Cursor cursor : opened) {
            assertTrue(cursor.isClosed());
        }
        // Only this test's extra connection is closed, and the app's connection stays open.
        db.close();
    }

    /**
     * Builds a downloading row whose byte counts exceed the int range, so the download-side long
     * mapping is exercised too.
     */
    private static DownloadingModel downloading(long downloadId, long videoId, int type) {
        DownloadingModel model = new DownloadingModel();
        model.setDownloadId(downloadId);
        model.setUrlStreaming("http://127.0.0.1/v.mp4");
        model.setFileName("v.mp4");
        model.setLocation("/sdcard/Movies");
        model.setVideoId(videoId);
        model.setDownloadedBytes(3_000_000_000L);
        model.setFileSize(4_000_000_000L);
        model.setDownloaderType(type);
        return model;
    }

    /**
     * Only fields declared on expected's own class are compared, not inherited ones, and statics
     * are skipped. The field name serves as the assertion message.
     */
    private static void assertSameFields(Object expected, Object actual) throws IllegalAccessException {
        for (Field field : expected.getClass().getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                assertEquals(field.getName(), field.get(expected), field.get(actual));
            }
        }
    }

    private static Map<String, Set<String>> schema(SQLiteDatabase db) {
        Map<String, Set<String>> tables = new HashMap<>();
        for (String table : TABLES) {
            Set<String> names = new HashSet<>();
            try (Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
                while (c.moveToNext()) {
                    names.add(c.getString(c.getColumnIndexOrThrow("name")));
                }
            }
            tables.put(table, names);
        }
        return tables;
    }
}
