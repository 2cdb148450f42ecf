/*
 * Tests the backup written on BACKUP_ACTION and the restore done on a fresh start. The @Before
 * clears the broadcast manager. start() builds MainActivity and keeps its controller, so the
 * @After can close every screen a test opened. mEncryption uses the same key and salt as
 * BackupRestoreFile, so the tests can read the backups the app writes and write backups the app
 * can read. A backup file is named "pdl_" plus an install's app id and is kept in the default
 * album folder.
 */
package lanrofen.pro.prodl.bussiness;

import org.junit.Before;
import lanrofen.pro.prodl.Host;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.brivotra.mysdk.helper.Encryption;
import com.brivotra.mysdk.helper.JsonHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import lanrofen.pro.prodl.Constant;
import lanrofen.pro.prodl.CustomApp;
import lanrofen.pro.prodl.database.dao.DaoFactory;
import lanrofen.pro.prodl.database.dao.VideoDao;
import lanrofen.pro.prodl.database.model.VideoModel;
import lanrofen.pro.prodl.helper.SharedPreHelper;
import lanrofen.pro.prodl.helper.SharedPreSettingHelper;
import lanrofen.pro.prodl.ui.activity.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The backup asked for by BACKUP_ACTION, the restore of another install's backup on a
 * fresh start, and the rules around them.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {
    @Before
    public void freshLocalBroadcasts() throws Exception {
        Host.freshLocalBroadcasts();
    }

    private final CustomApp mApp = (CustomApp) RuntimeEnvironment.getApplication();
    private final Encryption mEncryption = Encryption.getDefault(BackupRestoreFile.ENCRYPTION_KEY,
            BackupRestoreFile.ENCRYPTION_SALT, new byte[16]);
    private final ArrayList<ActivityController<MainActivity>> mStarted = new ArrayList<>();

    @After
    public void tearDown() {
        for (ActivityController<MainActivity> controller : mStarted) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void backupActionWritesEncryptedBackupWhenAutoBackupIsOn() throws Exception {
        start();
        VideoDao videoDao = (VideoDao) DaoFactory.getDao(DaoFactory.TYPE_VIDEO);
        // One finished and one unfinished video; the backup must hold only the finished one.
        videoDao.insert(video("Saved", Constant.DownloadStatus.COMPLETED.getValue()));
        videoDao.insert(video("Partial", Constant.DownloadStatus.DOWNLOADING.getValue()));
        File backup = new File(SharedPreHelper.getDefaultAlbumDir(mApp), "pdl_" + SharedPreHelper.getAppId(mApp));

        // With auto backup off the broadcast must be ignored.
        setAutoBackup(false);
        LocalBroadcastManager.getInstance(mApp).sendBroadcast(new Intent(Constant.BACKUP_ACTION));
        settle();
        // settle() waits about 300 ms; no file after it means the ignored broadcast wrote nothing.
        assertFalse(backup.exists());

        setAutoBackup(true);
        LocalBroadcastManager.getInstance(mApp).sendBroadcast(new Intent(Constant.BACKUP_ACTION));
        // Waits up to 10 s for the toast, since the backup may finish after the broadcast returns.
        Host.waitFor(() -> "Backup completed".equals(ShadowToast.getTextOfLatestToast()));
        String json = mEncryption.decryptOrNull(read(backup));
        ArrayList<VideoModel> saved = new JsonHelper(mApp).mapJsonToList(json, VideoModel.class);
        // Only the COMPLETED video is in the backup; the DOWNLOADING one is left out.
        assertEquals(1, saved.size());
        assertEquals("Saved", saved.get(0).getTitle());
    }

    @Test
    public void freshInstallRestoresAnotherInstallsBackup() throws Exception {
        // A fresh install: the database file is not there yet, which restore needs.
        assertFalse(CustomApp.mDatabaseExists);
        File other = writeForeignBackup("pdl_other-install", "Restored");

        start();
        // Restore starts from the activity launch; waits for its toast.
        Host.waitFor(() -> "Restore completed".equals(ShadowToast.getTextOfLatestToast()));
        ArrayList<VideoModel> videos = ((VideoDao) DaoFactory.getDao(DaoFactory.TYPE_VIDEO)).getAllCompleted();
        assertEquals(1, videos.size());
        assertEquals("Restored", videos.get(0).getTitle());
        // The foreign file is renamed to this install's name: the old name is gone and the new one
        // exists.
        assertFalse(other.exists());
        assertTrue(new File(other.getParent(), "pdl_" + SharedPreHelper.getAppId(mApp)).exists());
    }

    @Test
    public void restoreSkipsExistingDatabaseAndUnreadableFile() throws Exception {
        // A later launch: the database file is already there, so a foreign backup is left alone.
        mApp.onCreate();
        assertTrue(CustomApp.mDatabaseExists);
        File other = writeForeignBackup("pdl_other-install", "Foreign");
        start();
        settle();
        // The foreign backup is not touched and nothing is restored from it.
        assertTrue(other.exists());
        VideoDao videoDao = (VideoDao) DaoFactory.getDao(DaoFactory.TYPE_VIDEO);
        assertTrue(videoDao.getAll(true).isEmpty());

        // A file that does not decrypt fails and keeps its name.
        assertTrue(other.delete());
        File broken = new File(other.getParent(), "pdl_broken");
        Files.write(broken.toPath(), "not a backup".getBytes(StandardCharsets.UTF_8));
        BackupRestoreFile backupRestoreFile = new BackupRestoreFile(mApp);
        // The check finds a backup file by its name and does not read it, so a file that does not
        // decrypt is still found.
        assertEquals(broken.getAbsolutePath(), backupRestoreFile.checkBackupFileExists());
        assertEquals(BackupRestoreFile.FAIL, backupRestoreFile.doRestore(broken.getAbsolutePath()));
        // After a failed restore the file keeps its name, and the database stays empty.
        assertTrue(broken.exists());
        assertTrue(videoDao.getAll(true).isEmpty());
    }

    private void start() {
        // setup() runs create, start and resume; idling the main looper then runs any work those
        // steps posted.
        mStarted.add(Robolectric.buildActivity(MainActivity.class).setup());
        ShadowLooper.idleMainLooper();
    }

    /** The encrypted list of videos another install of the app left in the album folder. */
    private File writeForeignBackup(String name, String title) throws Exception {
        // Makes sure the album folder exists before the file is written into it.
        mApp.initAlbumDir();
        VideoModel video = video(title, Constant.DownloadStatus.COMPLETED.getValue());
        video.setId(5);
        // Wrapped in a list, the same form the first test reads back with mapJsonToList.
        String json = new JsonHelper(mApp).createJsonFromObject(new ArrayList<>(Collections.singletonList(video)));
        File file = new File(SharedPreHelper.getDefaultAlbumDir(mApp), name);
        // The encrypted text is stored as UTF-8, the same way read() decodes it.
        Files.write(file.toPath(), mEncryption.encryptOrNull(json).getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private static VideoModel video(String title, int status) {
        VideoModel video = new VideoModel();
        video.setTitle(title);
        video.setStatus(status);
        video.setLocation("/sdcard/Movies");
        video.setFileName(title + ".mp4");
        return video;
    }

    private void setAutoBackup(boolean on) {
        PreferenceManager.getDefaultSharedPreferences(mApp).edit()
                .putBoolean(SharedPreSettingHelper.PREF_AUTO_BACKUP_KEY, on).commit();
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static void settle() throws InterruptedException {
        // Five rounds of idling and 60 ms sleeps give work on other threads time to post results,
        // and the last idle runs what was posted during the final sleep.
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(60);
        }
        ShadowLooper.idleMainLooper();
    }
}
