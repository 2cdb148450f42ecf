/*
 * Drives DownloadService the way the system does. Each test stores a VideoModel row, queues it
 * through DownloadService.addToDownload with a downloader type, and hands the captured start
 * intent to a service built by Robolectric. Type 1 is the system DownloadManager, 2 the thin
 * downloader and 3 the file downloader. The outcome is read back from the video status, the
 * DownloadingModel row, the file in mFolder, notifications, toasts and recorded local broadcasts.
 * A local HTTP server supplies the clip, and pause, resume and cancel arrive as further
 * onStartCommand intents carrying the video and download ids.
 */
package lanrofen.pro.prodl.service;

import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

import com.brivotra.mysdk.util.ConvertUtils;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lanrofen.pro.prodl.Constant;
import lanrofen.pro.prodl.Host;
import lanrofen.pro.prodl.R;
import lanrofen.pro.prodl.bussiness.AppThinDownloadManager;
import lanrofen.pro.prodl.bussiness.DefaultDownloadManager;
import lanrofen.pro.prodl.bussiness.FileDownloaderManager;
import lanrofen.pro.prodl.database.dao.DaoFactory;
import lanrofen.pro.prodl.database.dao.DownloadingDao;
import lanrofen.pro.prodl.database.dao.VideoDao;
import lanrofen.pro.prodl.database.model.DownloadingModel;
import lanrofen.pro.prodl.database.model.VideoModel;
import lanrofen.pro.prodl.widget.GettingItemView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The download service with its three downloaders, driven the way the system drives it.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    /**
     * Bytes served for /clip.mp4, and the length the finished file must have.
     */
    private static final int SIZE = 200000;
    /**
     * Status codes are read from Constant so the assertions compare exactly what the DAO stores.
     */
    private static final int DOWNLOADING = Constant.DownloadStatus.DOWNLOADING.getValue();
    private static final int COMPLETED = Constant.DownloadStatus.COMPLETED.getValue();
    private static final int INTERRUPTED = Constant.DownloadStatus.INTERRUPTED.getValue();
    private static final int PAUSED = Constant.DownloadStatus.PAUSED.getValue();
    private Application mApp;
    private HttpServer mServer;
    private String mBase;
    private File mFolder;
    private VideoDao mVideoDao;
    private DownloadingDao mDownloadingDao;
    /**
     * Actions of the local broadcasts received, in arrival order.
     */
    private final List<String> mLocal = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // A new process: the managers are per-process singletons holding the database of their time.
        Host.freshLocalBroadcasts();
        // Any static field whose type is its own class is set to null, so that each manager is
        // created again for this test.
        for (Class<?> type : new Class<?>[]{FileDownloaderManager.class, AppThinDownloadManager.class, DefaultDownloadManager.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        mApp = RuntimeEnvironment.getApplication();
        // The host binds no FileDownloader service (Robolectric would hand the library a null binder).
        shadowOf(mApp).declareComponentUnbindable(new ComponentName(mApp, FileDownloadService.SeparateProcessService.class));
        shadowOf(mApp).declareComponentUnbindable(new ComponentName(mApp, FileDownloadService.SharedMainProcessService.class));
        Map<String, String> pages = new HashMap<>();
        // A string of 200000 'v' characters, made by replacing every NUL in a zero-filled char
        // array.
        pages.put("/clip.mp4", new String(new char[SIZE]).replace('\0', 'v'));
        mServer = Host.serve(pages);
        // The base URL uses the port the server actually bound, and each video's streaming URL is
        // built from it.
        mBase = "http://127.0.0.1:" + mServer.getAddress().getPort();
        mFolder = new File(mApp.getFilesDir(), "chosen");
        mVideoDao = (VideoDao) DaoFactory.getDao(0);
        mDownloadingDao = (DownloadingDao) DaoFactory.getDao(3);
        IntentFilter filter = new IntentFilter(Constant.SHOW_GETTING_SCREEN_ACTION);
        filter.addAction(Constant.SHOW_SAVED_SCREEN_ACTION);
        filter.addAction(Constant.REFRESH_GETTING_LIST_ACTION);
        filter.addAction(Constant.REFRESH_DOWNLOAD_LIST_ACTION);
        filter.addAction(Constant.BACKUP_ACTION);
        // Records the five local actions the service may send, so tests can check which ones
        // fired.
        LocalBroadcastManager.getInstance(mApp).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mLocal.add(intent.getAction());
            }
        }, filter);
    }

    @After
    public void tearDown() {
        // stop(0) shuts the server down at once, without waiting for open exchanges.
        mServer.stop(0);
    }

    /** A video row as GetLinkFragment stores it before handing it to the service. */
    private VideoModel storeVideo(String path, int status) {
        VideoModel video = new VideoModel();
        video.setTitle("Clip");
        video.setUrlStreaming(mBase + path);
        video.setLocation(mFolder.getAbsolutePath());
        // The file name comes from the path's hash, so different paths never share a file. Storing
        // the same path twice gives the same name.
        video.setFileName("clip" + path.hashCode() + ".mp4");
        video.setStatus(status);
        // The id returned by insert is kept because status() and the row lookups key on it.
        video.setId(mVideoDao.insert(video));
        return video;
    }

    /** The next intent started for DownloadService (the library's own service starts are skipped). */
    private Intent nextServiceIntent() {
        Intent intent;
        do {
            // getNextStartedService removes intents from the queue as it reads them. Starts of
            // other services are discarded, and null means the queue is empty.
            intent = shadowOf(mApp).getNextStartedService();
        } while (intent != null && !DownloadService.class.getName().equals(intent.getComponent().getClassName()));
        return intent;
    }

    /** Starts the service with the intent addToDownload sends; the main looper stays unrun. */
    private DownloadService startWith(VideoModel video, int type) {
        // Under Robolectric, addToDownload only records a start request. The service is built
        // separately and receives that recorded intent directly.
        DownloadService.addToDownload(mApp, video, type);
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        service.onStartCommand(nextServiceIntent(), 0, 1);
        return service;
    }

    private int status(VideoModel video) {
        // The status is re-read from the database, not from the in-memory model.
        return mVideoDao.getItem(String.valueOf(video.getId())).getStatus();
    }

    /** A row view as GettingAdapter makes it, in the app's theme. */
    private GettingItemView itemView() {
        return new GettingItemView(new ContextThemeWrapper(mApp, R.style.AppTheme));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static Intent control(String action, long videoId, long downloadId) {
        // These are the extra keys the service reads for the pause, resume and cancel actions.
        return new Intent(action).putExtra("videoIDKey", videoId).putExtra("downloadIdKey", downloadId);
    }

    @Test
    public void thinDownloadLandsInFolderReportsProgressAndCompletes() throws Exception {
        VideoModel video = storeVideo("/clip.mp4", DOWNLOADING);
        GettingItemView itemView = itemView();
        startWith(video, 2);
        DownloadingModel row = mDownloadingDao.getItemViaVideoId(video.getId());
        assertEquals(2, row.getDownloaderType());
        // The view listens for updates of this download id, so its texts show the final progress
        // and status.
        itemView.setDownloadID(row.getDownloadId());

        // The download runs off the test thread, so the test waits until the stored status becomes
        // COMPLETED.
        Host.waitFor(() -> status(video) == COMPLETED);
        assertEquals(SIZE, new File(mFolder, video.getFileName()).length());
        // The downloading row is deleted once the download completes.
        assertNull(mDownloadingDao.getItemViaVideoId(video.getId()));
        String total = ConvertUtils.convertByteToStr(SIZE);
        // Progress reads downloaded/total, and both equal SIZE formatted by ConvertUtils.
        assertEquals(total + "/" + total, text(itemView, R.id.text_view_progress));
        assertEquals("Completed", text(itemView, R.id.text_view_status));
        List<Notification> notices = shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, notices.size());
        assertEquals(video.getFileName(), notices.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertTrue(mLocal.toString(), mLocal.containsAll(Arrays.asList(Constant.SHOW_GETTING_SCREEN_ACTION,
                Constant.REFRESH_GETTING_LIST_ACTION, Constant.REFRESH_DOWNLOAD_LIST_ACTION, Constant.BACKUP_ACTION)));
        // Only the system may send the platform's completion action; a device refuses it from the app.
        for (Intent sent : shadowOf(mApp).getBroadcastIntents()) {
            assertNotEquals(DownloadManager.ACTION_DOWNLOAD_COMPLETE, sent.getAction());
        }
    }

    /** Type 1 goes to the system DownloadManager; its completion broadcast carries no downloader type. */
    @Test
    public void systemDownloadCompletesOnSystemBroadcastOfTypeOne() {
        VideoModel video = storeVideo("/clip.mp4", DOWNLOADING);
        startWith(video, 1);
        DownloadingModel row = mDownloadingDao.getItemViaVideoId(video.getId());
        assertEquals(1, row.getDownloaderType());
        // The shadow DownloadManager keeps the request under its id. Its destination must be the
        // video's file path as a file URI.
        DownloadManager.Request request = shadowOf((DownloadManager) mApp.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(row.getDownloadId());
        assertEquals("file://" + video.getFilePath(), shadowOf(request).getDestination().toString());
        // Idling the main looper delivers the SHOW_SAVED_SCREEN broadcast.
        ShadowLooper.idleMainLooper();
        assertTrue(mLocal.contains(Constant.SHOW_SAVED_SCREEN_ACTION));
        // A thin row that happens to have the same id must not be taken for it.
        VideoModel other = storeVideo("/other.mp4", DOWNLOADING);
        DownloadingModel otherRow = new DownloadingModel();
        otherRow.setDownloadId(row.getDownloadId());
        otherRow.setVideoId(other.getId());
        otherRow.setDownloaderType(2);
        mDownloadingDao.insert(otherRow);

        // The system broadcast carries only the id, so the service must pick the type 1 row and
        // leave the type 2 row with the same id alone.
        mApp.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, row.getDownloadId()));
        ShadowLooper.idleMainLooper();
        assertEquals(COMPLETED, status(video));
        assertEquals(DOWNLOADING, status(other));
        assertNotNull(mDownloadingDao.getItemViaVideoId(other.getId()));
    }

    @Test
    public void pauseResumeAndCancelFollowTheStoredDownloader() {
        VideoModel video = storeVideo("/clip.mp4", DOWNLOADING);
        DownloadService service = startWith(video, 3);
        long id = mDownloadingDao.getItemViaVideoId(video.getId()).getDownloadId();
        // The file downloader's id is derived from the URL and the path, so it can be predicted
        // here.
        assertEquals(FileDownloadUtils.generateId(video.getUrlStreaming(), video.getFilePath()), id);

        service.onStartCommand(control(Constant.PAUSE_DOWNLOAD_ACTION, video.getId(), id), 0, 2);
        // Pausing a type 3 download shows no toast.
        assertNull(ShadowToast.getTextOfLatestToast());
        // The library reports the pause back through the manager's listener.
        GettingItemView itemView = itemView();
        itemView.setDownloadID(id);
        // The 500 passed here is the byte count the row must then record.
        service.onDownloadPaused(id, 500, 1000, 3);
        ShadowLooper.idleMainLooper();
        assertEquals(PAUSED, status(video));
        assertEquals(500, mDownloadingDao.getItemViaVideoId(video.getId()).getDownloadedBytes());
        assertEquals("Paused", text(itemView, R.id.text_view_status));

        service.onStartCommand(control(Constant.RESUME_DOWNLOAD_ACTION, video.getId(), id), 0, 3);
        assertEquals(DOWNLOADING, status(video));
        // Resuming keeps the same download id, since it is derived from the same URL and path.
        assertEquals(id, mDownloadingDao.getItemViaVideoId(video.getId()).getDownloadId());

        // Cancel removes both the video row and its downloading row.
        service.onStartCommand(control(Constant.CANCEL_DOWNLOAD_ACTION, video.getId(), id), 0, 4);
        assertNull(mVideoDao.getItem(String.valueOf(video.getId())));
        assertNull(mDownloadingDao.getItemViaVideoId(video.getId()));

        // The thin downloader cannot pause: the user is told so and nothing changes.
        VideoModel thin = storeVideo("/clip.mp4", DOWNLOADING);
        DownloadService.addToDownload(mApp, thin, 2);
        // The same service instance takes the second download.
        service.onStartCommand(nextServiceIntent(), 0, 5);
        long thinId = mDownloadingDao.getItemViaVideoId(thin.getId()).getDownloadId();
        service.onStartCommand(control(Constant.PAUSE_DOWNLOAD_ACTION, thin.getId(), thinId), 0, 6);
        // A pause of a type 2 download is refused with this toast, and nothing is stored.
        assertEquals("Feature not implemented yet", ShadowToast.getTextOfLatestToast());
        service.onStartCommand(control(Constant.CANCEL_DOWNLOAD_ACTION, thin.getId(), thinId), 0, 7);
        assertNull(mVideoDao.getItem(String.valueOf(thin.getId())));
    }

    /** A file-downloader failure is retried once with the thin downloader; a thin failure is final. */
    @Test
    public void failureMarksInterruptedAndRetriesFileDownloadsWithThin() throws Exception {
        // /missing.mp4 is not served, so any real request for it gets a 404.
        VideoModel video = storeVideo("/missing.mp4", DOWNLOADING);
        DownloadService service = startWith(video, 3);
        long id = mDownloadingDao.getItemViaVideoId(video.getId()).getDownloadId();
        // What FileDownloaderManager's task listener reports when the library fails the task.
        service.onDownloadFailed(id, 0, "lost", video);
        assertEquals("Error: lost", ShadowToast.getTextOfLatestToast());
        // The downloading row is removed, but the video stays DOWNLOADING because a retry is
        // queued.
        assertNull(mDownloadingDao.getItemViaVideoId(video.getId()));
        assertEquals(DOWNLOADING, status(video));
        Intent retry = nextServiceIntent();
        assertEquals(Constant.ADD_TO_DOWNLOAD_ACTION, retry.getAction());
        // The retry asks for downloader type 2.
        assertEquals(2, retry.getIntExtra("fileDownloaderTypeKey", 0));

        service.onStartCommand(retry, 0, 2);
        assertEquals(2, mDownloadingDao.getItemViaVideoId(video.getId()).getDownloaderType());
        // The thin downloader also hits the 404, and that failure sets INTERRUPTED.
        Host.waitFor(() -> status(video) == INTERRUPTED);
        assertNull(mDownloadingDao.getItemViaVideoId(video.getId()));
        assertEquals("Error: Unexpected HTTP response: 404", ShadowToast.getTextOfLatestToast());
        // No further retry is queued after the thin failure.
        assertNull(nextServiceIntent());
        assertFalse(new File(mFolder, video.getFileName()).exists());
    }

    /** On start the service resumes DOWNLOADING rows; one its downloader cannot resume ends interrupted. */
    @Test
    public void resumesUnfinishedDownloadsWhenItStarts() {
        VideoModel file = storeVideo("/clip.mp4", DOWNLOADING);
        VideoModel thin = storeVideo("/thin.mp4", DOWNLOADING);
        // Pairs of video id and downloader type for the rows left behind by an earlier run.
        long[][] rows = {{file.getId(), 3}, {thin.getId(), 2}};
        for (long[] values : rows) {
            DownloadingModel row = new DownloadingModel();
            // An arbitrary stored id, so a different value after create shows that the download
            // was started again.
            row.setDownloadId(77 + values[0]);
            row.setVideoId(values[0]);
            row.setDownloaderType((int) values[1]);
            mDownloadingDao.insert(row);
        }

        // create() alone, with no start command, must pick up the DOWNLOADING rows.
        Robolectric.buildService(DownloadService.class).create();
        assertEquals(FileDownloadUtils.generateId(file.getUrlStreaming(), file.getFilePath()),
                mDownloadingDao.getItemViaVideoId(file.getId()).getDownloadId());
        assertEquals(DOWNLOADING, status(file));
        // The thin row cannot be resumed, so its video ends INTERRUPTED and its row is removed.
        assertEquals(INTERRUPTED, status(thin));
        assertNull(mDownloadingDao.getItemViaVideoId(thin.getId()));
        assertNull(nextServiceIntent());
    }
}
