/*
 * Tests MainActivity's downloading list (drawer row 3) and saved list (drawer row 4) against rows
 * written straight into the video and downloading tables. store inserts a video and can write its
 * file under the app's files/saved/src; open launches the activity, picks a drawer row and waits
 * for the list to fill. The downloading-list test reads the service intents its buttons start from
 * the application shadow one at a time, in the order the clicks happened. The saved-list test
 * drives the bottom sheet's actions and the folder browser against real files. Each test opens its
 * own activity, and tearDown destroys the last one opened.
 */
package lanrofen.pro.prodl.ui.fragment;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import lanrofen.pro.prodl.Constant;
import lanrofen.pro.prodl.Host;
import lanrofen.pro.prodl.R;
import lanrofen.pro.prodl.database.dao.DaoFactory;
import lanrofen.pro.prodl.database.dao.DownloadingDao;
import lanrofen.pro.prodl.database.dao.VideoDao;
import lanrofen.pro.prodl.database.model.DownloadingModel;
import lanrofen.pro.prodl.database.model.VideoModel;
import lanrofen.pro.prodl.service.DownloadService;
import lanrofen.pro.prodl.ui.activity.MainActivity;
import lanrofen.pro.prodl.ui.activity.PlayVideoActivity;
import lanrofen.pro.prodl.widget.GettingItemView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 7 and 8: the downloading list and the saved list, shown from MainActivity's drawer.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadListsTest {
    private static final int DOWNLOADING = Constant.DownloadStatus.DOWNLOADING.getValue();
    private static final int PAUSED = Constant.DownloadStatus.PAUSED.getValue();
    private static final int COMPLETED = Constant.DownloadStatus.COMPLETED.getValue();
    private final Application mApp = RuntimeEnvironment.getApplication();
    private final VideoDao mVideoDao = (VideoDao) DaoFactory.getDao(0);
    /**
     * Saved files live under the app's files directory; dst is created only by the saved-list
     * test, as the target of copy and move.
     */
    private final File mSrc = new File(mApp.getFilesDir(), "saved/src");
    private final File mDst = new File(mApp.getFilesDir(), "saved/dst");
    private ActivityController<MainActivity> mController;

    @Before
    public void setUp() throws Exception {
        Host.freshLocalBroadcasts();
    }

    /** Closes the screens, so they stop listening to the app's broadcasts. */
    @After
    public void tearDown() {
        // mController is set by open, which each test calls; in the rebuilt-list test the first
        // activity is destroyed in the test and this destroys the second.
        mController.pause().stop().destroy();
    }

    private VideoModel store(String fileName, int status, boolean withFile) throws Exception {
        VideoModel video = new VideoModel();
        video.setTitle(fileName);
        // getFilePath is later used as the file to write, so location holds the folder and
        // fileName the name within it.
        video.setLocation(mSrc.getAbsolutePath());
        video.setFileName(fileName);
        video.setStatus(status);
        video.setNewStatus(Constant.DownloadNewStatus.NEW.getValue());
        // The generated id is stored back on the model, so lookups by id and the service intent
        // extras match the database row.
        video.setId(mVideoDao.insert(video));
        if (withFile) {
            mSrc.mkdirs();
            // mkdirs just above makes sure the folder exists before the stream opens; it does
            // nothing if the folder is already there.
            try (FileOutputStream out = new FileOutputStream(video.getFilePath())) {
                // Each file holds its own name in UTF-8, so "first.mp4" is 9 bytes, the length the
                // copy check waits for.
                out.write(fileName.getBytes("UTF-8"));
            }
        }
        return video;
    }

    /** Launches MainActivity and opens a drawer row; returns the list of the screen it shows. */
    private ListView open(int drawerRow) throws Exception {
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = mController.get();
        // The first launch also starts an intro activity; taking it off the queue here keeps
        // getNextStartedActivity free for the play intent later.
        shadowOf(activity).getNextStartedActivity(); // the intro of the first launch
        ListView drawer = (ListView) activity.findViewById(R.id.list_view_drawer);
        // The row view comes from the adapter and the row index doubles as the item id, so the
        // drawer's listener sees the same click a tap would give.
        drawer.performItemClick(drawer.getAdapter().getView(drawerRow, null, drawer), drawerRow, drawerRow);
        final ListView list = (ListView) activity.getSupportFragmentManager()
                .findFragmentByTag(String.valueOf(drawerRow)).getView().findViewById(R.id.list_view);
        // The list fills asynchronously; waiting for at least one row keeps the tests from reading
        // an empty adapter.
        Host.waitFor(() -> list.getAdapter().getCount() > 0);
        return list;
    }

    /**
     * Finds a video's adapter position by id; the AssertionError names the id so a missing row
     * fails the test clearly.
     */
    private static int position(ListView list, long videoId) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((VideoModel) list.getAdapter().getItem(i)).getId() == videoId) {
                return i;
            }
        }
        throw new AssertionError("no row for video " + videoId);
    }

    private static View row(ListView list, long videoId) {
        // Returns a fresh view built by the adapter, not an attached child, and the tests click
        // its buttons directly.
        return list.getAdapter().getView(position(list, videoId), null, list);
    }

    private void nextServiceIntent(String action, long videoId, long downloadId) {
        // The shadow queues started services in order and each call takes the next one, so checks
        // must follow the order of the clicks.
        Intent intent = shadowOf(mApp).getNextStartedService();
        assertEquals(DownloadService.class.getName(), intent.getComponent().getClassName());
        assertEquals(action, intent.getAction());
        // A default of 0 makes a missing extra fail against the real id.
        assertEquals(videoId, intent.getLongExtra("videoIDKey", 0));
        assertEquals(downloadId, intent.getLongExtra("downloadIdKey", 0));
    }

    private static void confirm() {
        // Clicks OK on the latest alert and idles the main looper so work posted by its listener
        // runs before the next assertion.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The downloading list shows downloading and paused videos; its buttons ask the service. */
    @Test
    public void gettingListButtonsSendPauseResumeAndCancel() throws Exception {
        VideoModel running = store("running.mp4", DOWNLOADING, false);
        VideoModel paused = store("paused.mp4", PAUSED, false);
        VideoModel waiting = store("waiting.mp4", DOWNLOADING, false);
        store("done.mp4", COMPLETED, false);
        // Only running and paused get downloading rows, with download ids 41 and 42; waiting gets
        // none, which the last cancel relies on.
        long[][] rows = {{running.getId(), 41}, {paused.getId(), 42}};
        for (long[] values : rows) {
            DownloadingModel model = new DownloadingModel();
            model.setVideoId(values[0]);
            model.setDownloadId(values[1]);
            model.setDownloaderType(3);
            ((DownloadingDao) DaoFactory.getDao(3)).insert(model);
        }
        ListView list = open(3);
        // done.mp4 is completed and left out, so the downloading list shows the other 3 videos.
        assertEquals(3, list.getAdapter().getCount());

        GettingItemView runningRow = (GettingItemView) row(list, running.getId());
        assertEquals("running.mp4", ((TextView) runningRow.findViewById(R.id.text_view_file_name)).getText().toString());
        // The pause button toggles: the first click sends pause, a second click on the same row
        // sends resume.
        runningRow.getButtonPause().performClick();
        nextServiceIntent(Constant.PAUSE_DOWNLOAD_ACTION, running.getId(), 41);
        runningRow.getButtonPause().performClick();
        nextServiceIntent(Constant.RESUME_DOWNLOAD_ACTION, running.getId(), 41);
        // A video stored as PAUSED starts in the resume state, so its first click sends resume
        // with download id 42.
        row(list, paused.getId()).findViewById(R.id.image_button_pause).performClick();
        nextServiceIntent(Constant.RESUME_DOWNLOAD_ACTION, paused.getId(), 42);

        // Cancel asks first; the service intent is started only once confirm() has clicked OK.
        runningRow.getButtonCancel().performClick();
        confirm();
        nextServiceIntent(Constant.CANCEL_DOWNLOAD_ACTION, running.getId(), 41);
        // A video not yet handed to a downloader is simply dropped.
        ((GettingItemView) row(list, waiting.getId())).getButtonCancel().performClick();
        confirm();
        // For a video with no downloading row no service is started and its video row is deleted
        // instead.
        assertNull(shadowOf(mApp).getNextStartedService());
        assertNull(mVideoDao.getItem(String.valueOf(waiting.getId())));
    }

    /** Rows of a destroyed list stop taking progress; the rebuilt list's rows take it. */
    @Test
    public void rebuiltGettingListAloneTakesProgress() throws Exception {
        VideoModel running = store("running.mp4", DOWNLOADING, false);
        DownloadingModel model = new DownloadingModel();
        model.setVideoId(running.getId());
        model.setDownloadId(43);
        model.setDownloaderType(3);
        ((DownloadingDao) DaoFactory.getDao(3)).insert(model);
        ListView list = open(3);
        // populateItems attaches the row views, so getChildAt(0) returns the row the list actually
        // shows.
        shadowOf(list).populateItems();
        TextView oldStatus = (TextView) list.getChildAt(0).findViewById(R.id.text_view_status);
        String before = oldStatus.getText().toString();
        // The first activity is destroyed while the test still holds its status view, so the
        // broadcast below can show whether a dead row still reacts.
        mController.pause().stop().destroy();

        list = open(3);
        shadowOf(list).populateItems();
        TextView status = (TextView) list.getChildAt(0).findViewById(R.id.text_view_status);
        // sendBroadcastSync delivers on this thread before returning, so the assertions right
        // after already see its effect.
        LocalBroadcastManager.getInstance(mApp).sendBroadcastSync(new Intent(GettingItemView.UPDATE_GETTING_ITEM)
                .putExtra("downloadIdKey", 43L).putExtra("downloadStatusKey", PAUSED));
        assertEquals("Paused", status.getText().toString());
        // The old row's text stays as it was, showing that its view no longer takes the broadcast.
        assertEquals(before, oldStatus.getText().toString());
    }

    /** Chooses an action of the saved list's sheet for a video, the way the sheet's grid does. */
    private static void sheet(ListView list, long videoId, int actionId) {
        // A row click opens a bottom sheet dialog whose grid items are MenuItems; the item whose
        // id matches actionId is clicked with that id as the click's id.
        int position = position(list, videoId);
        list.performItemClick(row(list, videoId), position, position);
        // The sheet is the latest dialog; its decor view holds the bottom sheet library's grid.
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        GridView grid = (GridView) sheet.findViewById(com.cocosw.bottomsheet.R.id.bottom_sheet_gridview);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((MenuItem) grid.getAdapter().getItem(i)).getItemId() == actionId) {
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, actionId);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** Picks the folder dst in the folder browser (it opens at the video's folder, src) and confirms. */
    private void pickDst() {
        // The browser opens in src, whose first entry is ".."; after going up, the parent's
        // listing must show dst as its second entry.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // ".."
        AlertDialog parent = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("dst", parent.getListView().getAdapter().getItem(1));
        shadowOf(parent).clickOnItem(1);
        confirm(); // the folder browser's OK
        confirm(); // the copy / move question
    }

    /** Play, details, copy, move, delete and missing-file clean-up from the saved list's sheet. */
    @Test
    public void savedListPlaysShowsCopiesMovesAndDeletes() throws Exception {
        final VideoModel first = store("first.mp4", COMPLETED, true);
        final VideoModel second = store("second.mp4", COMPLETED, true);
        VideoModel gone = store("gone.mp4", COMPLETED, false);
        VideoModel thumbed = store("thumbed.mp4", COMPLETED, false);
        thumbed.setThumbnailURL("http://127.0.0.1:1/thumbed.jpg");
        mVideoDao.update(thumbed);
        // dst must exist before the folder browser lists the saved folder.
        mDst.mkdirs();
        ListView list = open(4);
        // The list's context is the activity, on which the play intent and the details fragment
        // are looked up.
        MainActivity activity = (MainActivity) list.getContext();

        sheet(list, first.getId(), R.id.action_play);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        assertEquals(Uri.fromFile(new File(first.getFilePath())), play.getData());
        assertEquals(PlayVideoActivity.class.getName(),
                mApp.getPackageManager().resolveActivity(play, 0).activityInfo.name);
        // Playing also marks the video as no longer new in the table.
        assertEquals(Constant.DownloadNewStatus.OLD.getValue(), mVideoDao.getItem(String.valueOf(first.getId())).getNewStatus());

        sheet(list, first.getId(), R.id.action_details);
        DialogFragment details = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(DetailDialogFragment.TAG);
        String text = ((TextView) details.getView().findViewById(R.id.text_view_location)).getText().toString();
        assertTrue(text, text.contains(mSrc.getAbsolutePath()));
        details.dismiss();

        sheet(list, first.getId(), R.id.action_copy);
        pickDst();
        // The copy runs asynchronously; 9 bytes, the length of "first.mp4", means the content
        // arrived in full, and the source must still exist.
        Host.waitFor(() -> new File(mDst, "first.mp4").length() == 9);
        assertTrue(new File(first.getFilePath()).exists());

        sheet(list, second.getId(), R.id.action_move);
        pickDst();
        // The move is done once the row's location reads dst; then the file is in dst and gone
        // from src.
        Host.waitFor(() -> mDst.getAbsolutePath().equals(mVideoDao.getItem(String.valueOf(second.getId())).getLocation()));
        assertTrue(new File(mDst, "second.mp4").exists());
        assertFalse(new File(second.getFilePath()).exists());

        sheet(list, first.getId(), R.id.action_delete);
        confirm();
        // Delete acts at once on OK: both the file and the row are gone right after confirm().
        assertFalse(new File(first.getFilePath()).exists());
        assertNull(mVideoDao.getItem(String.valueOf(first.getId())));

        // A row with a remote thumbnail also offers the private action only for an existing file.
        assertEquals(View.GONE, row(list, thumbed.getId()).findViewById(R.id.image_button_private).getVisibility());
        // A video whose file is gone: any action offers to drop its row instead; OK does.
        sheet(list, gone.getId(), R.id.action_play);
        // For a video with no file, play starts nothing and a file-not-found alert appears
        // instead.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(mApp.getString(R.string.file_not_found_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        confirm();
        assertNull(mVideoDao.getItem(String.valueOf(gone.getId())));
    }
}
