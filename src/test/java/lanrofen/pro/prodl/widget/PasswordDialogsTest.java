/*
 * Tests the private space and the three password dialogs against a real MainActivity. The first
 * two tests go through the saved list reached from drawer row 4: the private button on a row
 * either offers to create a password or moves the video between public and private, renaming its
 * file on disk, and the private list opens only after the password is confirmed, also across an
 * activity recreation. The other three tests open one dialog fragment each through show and drive
 * it through the Shown wrapper, typing into fields, pressing the positive button and reading the
 * hint text. Every test gets a fresh activity from setUp, which runs before each test.
 */
package lanrofen.pro.prodl.widget;

import lanrofen.pro.prodl.Host;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static lanrofen.pro.prodl.Host.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import lanrofen.pro.prodl.Constant;
import lanrofen.pro.prodl.R;
import lanrofen.pro.prodl.database.dao.DaoFactory;
import lanrofen.pro.prodl.database.dao.VideoDao;
import lanrofen.pro.prodl.database.model.VideoModel;
import lanrofen.pro.prodl.helper.SharedPreSettingHelper;
import lanrofen.pro.prodl.ui.activity.MainActivity;

/**
 * The private space through the saved list, then the three password dialogs' branches.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordDialogsTest {
    @Before
    public void freshLocalBroadcasts() throws Exception {
        Host.freshLocalBroadcasts();
    }

    /**
     * Rebuilt before each test by setUp, so no activity is shared between tests.
     */
    private MainActivity mActivity;

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void privateSpace_createPassword_moveVideo_switchList() throws Exception {
        File dir = new File(mActivity.getFilesDir(), "videos");
        dir.mkdirs();
        // An empty file is enough; the test only checks that it is renamed and named back.
        new FileOutputStream(new File(dir, "clip.mp4")).close();
        VideoModel video = new VideoModel();
        video.setTitle("clip");
        video.setLocation(dir.getAbsolutePath());
        video.setFileName("clip.mp4");
        video.setStatus(Constant.DownloadStatus.COMPLETED.getValue());
        VideoDao videoDao = (VideoDao) DaoFactory.getDao(0);
        // The id returned by insert is kept as a string because getItem looks rows up by string.
        String id = String.valueOf(videoDao.insert(video));

        // Drawer row 4: the saved list, public at first.
        shadowOf((ListView) mActivity.findViewById(R.id.list_view_drawer)).performItemClick(4);
        Fragment saved = mActivity.getSupportFragmentManager().findFragmentByTag("4");
        final ViewFlipper flipper = saved.getView().findViewById(R.id.view_flipper);
        final ListView list = saved.getView().findViewById(R.id.list_view);
        // Child 0 with one adapter row means the list is showing the single video inserted above.
        waitFor(() -> flipper.getDisplayedChild() == 0 && list.getAdapter().getCount() == 1);

        // No password yet: the private button offers to create one.
        clickPrivateButton(list);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Dialog create = ShadowDialog.getLatestDialog();
        ((EditText) create.findViewById(R.id.edit_text_password)).setText("1234");
        ((android.support.v7.app.AlertDialog) create).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(SharedPreSettingHelper.isPrivatePassword(mActivity, "1234"));

        // Now the video goes private: renamed on disk, gone from the public list.
        clickPrivateButton(list);
        // The flipper moving to child 2 is the sign that the public list has lost its only row.
        waitFor(() -> flipper.getDisplayedChild() == 2);
        VideoModel row = videoDao.getItem(id);
        assertEquals(Constant.PrivateStatus.PRIVATE.getValue(), row.getIsPrivate());
        // The original name is kept in its own column while the file on disk takes the new name
        // held in getFileName.
        assertEquals("clip.mp4", row.getFileNameOrigin());
        assertFalse(new File(dir, "clip.mp4").exists());
        assertTrue(new File(dir, row.getFileName()).exists());

        // The private list opens behind the password.
        shadowOf(mActivity).clickMenuItem(R.id.action_private_space);
        // Idling lets the confirm dialog appear before it is fetched as the latest dialog.
        ShadowLooper.idleMainLooper();
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((EditText) confirm.findViewById(R.id.edit_text_password)).setText("1234");
        ((android.support.v7.app.AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> flipper.getDisplayedChild() == 0 && list.getAdapter().getCount() == 1);
        shadowOf(list).populateItems();
        // The private list still shows the original file name, not the name the file has on disk.
        assertEquals("clip.mp4", ((TextView) list.getChildAt(0).findViewById(R.id.text_view_file_name)).getText().toString());

        // While the original name is taken the file can't get it back: the row keeps the file's name.
        File taken = new File(dir, "clip.mp4");
        // A directory named clip.mp4 now occupies the name the file would need to go back to.
        assertTrue(taken.mkdir());
        clickPrivateButton(list);
        // The progress dialog is captured straight after the click, so the wait can end once it
        // closes.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
        assertEquals(Constant.PrivateStatus.PRIVATE.getValue(), videoDao.getItem(id).getIsPrivate());
        // The row keeps its private status and its on-disk file name because the rename back could
        // not happen.
        assertEquals(row.getFileName(), videoDao.getItem(id).getFileName());
        assertTrue(taken.delete());
        // Once the blocking directory is removed, the private list shows the one row again.
        waitFor(() -> flipper.getDisplayedChild() == 0 && list.getAdapter().getCount() == 1);

        // Back to public: the file gets its name again and the private list empties.
        clickPrivateButton(list);
        waitFor(() -> flipper.getDisplayedChild() == 2);
        assertEquals(Constant.PrivateStatus.PUBLIC.getValue(), videoDao.getItem(id).getIsPrivate());
        // Back in public, the file sits under its original name once more.
        assertTrue(new File(dir, "clip.mp4").exists());

        shadowOf(mActivity).clickMenuItem(R.id.action_public_space);
        // Switching to the public space shows the video there again as the list's only row.
        waitFor(() -> flipper.getDisplayedChild() == 0 && list.getAdapter().getCount() == 1);
    }

    @Test
    public void privateListOpensWhenThePasswordFollowsARotation() throws Exception {
        SharedPreSettingHelper.setPrivatePassword(mActivity, "1234");
        VideoModel video = new VideoModel();
        video.setFileName("hidden.mp4");
        video.setStatus(Constant.DownloadStatus.COMPLETED.getValue());
        video.setIsPrivate(Constant.PrivateStatus.PRIVATE.getValue());
        ((VideoDao) DaoFactory.getDao(0)).insert(video);
        // A separate controller is built so the activity can be recreated; mActivity from setUp
        // serves only as the context for the saved password.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf((ListView) controller.get().findViewById(R.id.list_view_drawer)).performItemClick(4);
        shadowOf(controller.get()).clickMenuItem(R.id.action_private_space);
        // Idles so the confirm dialog is shown before the activity is recreated.
        ShadowLooper.idleMainLooper();

        MainActivity rotated = controller.recreate().get();
        ShadowLooper.idleMainLooper();
        // After recreation the confirm dialog is found among the restored fragments by its type,
        // not as the latest dialog.
        Dialog confirm = ((DialogFragment) rotated.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DialogConfirmPassword).findFirst().get()).getDialog();
        ((EditText) confirm.findViewById(R.id.edit_text_password)).setText("1234");
        ((android.support.v7.app.AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final ListView list = rotated.getSupportFragmentManager().findFragmentByTag("4").getView().findViewById(R.id.list_view);
        // Entering the password in the restored dialog opens the private list in the new activity,
        // showing the one private row.
        waitFor(() -> list.getAdapter().getCount() == 1);
        // Takes the recreated activity through pause, stop and destroy.
        controller.pause().stop().destroy();
    }

    @Test
    public void createPassword_emptyKeepsOpen_valueSaves() {
        // A one-element array lets the callback lambda record that it ran.
        final boolean[] created = {false};
        Shown d = show(DialogCreatePassword.newInstance(() -> created[0] = true));
        d.type(R.id.edit_text_password, "");
        d.positive();
        // An empty password shows the empty-field hint, keeps the dialog open, stores nothing and
        // does not run the callback.
        assertEquals(mActivity.getString(R.string.dialog_create_password_empty_pas), d.hint());
        assertTrue(d.dialog.isShowing());
        assertEquals("", SharedPreSettingHelper.getPrivatePassword(mActivity));
        assertFalse(created[0]);

        d.type(R.id.edit_text_password, "pw");
        d.positive();
        // Saved hashed: the settings file never holds the password itself.
        assertNotEquals("pw", SharedPreSettingHelper.getPrivatePassword(mActivity));
        assertTrue(SharedPreSettingHelper.isPrivatePassword(mActivity, "pw"));
        assertFalse(SharedPreSettingHelper.isPrivatePassword(mActivity, "pw2"));
        assertTrue(created[0]);
        assertFalse(d.dialog.isShowing());
    }

    /**
     * Covers the empty, wrong, right and cancel paths of the confirm dialog.
     */
    @Test
    public void confirmPassword_emptyWrongRightCancel() {
        SharedPreSettingHelper.setPrivatePassword(mActivity, "secret");
        // Each callback appends a marker, so both the order and the number of calls can be
        // checked.
        final StringBuilder calls = new StringBuilder();
        DialogConfirmPassword.DialogConfirmPasswordListener listener = new DialogConfirmPassword.DialogConfirmPasswordListener() {
            public void onPasswordSuccess() {
                calls.append("ok;");
            }

            public void onPasswordCancel() {
                calls.append("cancel;");
            }
        };
        Shown d = show(DialogConfirmPassword.newInstance(listener));
        d.positive();
        assertEquals(mActivity.getString(R.string.dialog_confirm_password_empty_pas), d.hint());
        d.type(R.id.edit_text_password, "Secret");
        d.positive();
        // "Secret" is rejected while "secret" was stored, so the comparison is case-sensitive.
        assertEquals(mActivity.getString(R.string.dialog_confirm_password_invalid_password), d.hint());
        assertTrue(d.dialog.isShowing());
        assertEquals("", calls.toString());
        d.type(R.id.edit_text_password, "secret");
        d.positive();
        assertEquals("ok;", calls.toString());
        assertFalse(d.dialog.isShowing());

        // A second instance is shown to check the cancel path separately from the success path.
        Shown again = show(DialogConfirmPassword.newInstance(listener));
        again.dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Cancel reports through onPasswordCancel after the idle, appended after the earlier
        // success.
        assertEquals("ok;cancel;", calls.toString());
    }

    @Test
    public void changePassword_emptyWrongRight() {
        // As an earlier version saved it, before passwords were hashed.
        PreferenceManager.getDefaultSharedPreferences(mActivity).edit()
                .putString(SharedPreSettingHelper.PREF_PRIVATE_PASSWORD_KEY, "old").commit();
        // The raw string stored under the key is still accepted by isPrivatePassword before the
        // change.
        Shown d = show(new DialogChangePassword());
        d.type(R.id.edit_text_password_old, "old");
        d.positive();
        // Only the old field is filled, so the empty-field hint appears even though the old
        // password is right.
        assertEquals(mActivity.getString(R.string.dialog_change_password_empty_password), d.hint());
        d.type(R.id.edit_text_password_old, "bad");
        d.type(R.id.edit_text_password_new, "new");
        d.positive();
        assertEquals(mActivity.getString(R.string.dialog_change_password_invalid_password), d.hint());
        // A wrong old password leaves the stored password as it was and keeps the dialog open.
        assertTrue(SharedPreSettingHelper.isPrivatePassword(mActivity, "old"));
        assertTrue(d.dialog.isShowing());
        d.type(R.id.edit_text_password_old, "old");
        d.positive();
        assertTrue(SharedPreSettingHelper.isPrivatePassword(mActivity, "new"));
        // After the change only the new password matches, and the dialog closes.
        assertFalse(SharedPreSettingHelper.isPrivatePassword(mActivity, "old"));
        assertFalse(d.dialog.isShowing());
    }

    /**
     * Shows the fragment with no tag, idles so its dialog is created, then wraps it; every
     * fragment passed in must build a support-library AlertDialog or the cast fails.
     */
    private Shown show(DialogFragment fragment) {
        fragment.show(mActivity.getSupportFragmentManager(), null);
        ShadowLooper.idleMainLooper();
        return new Shown((android.support.v7.app.AlertDialog) fragment.getDialog());
    }

    /**
     * Wraps one shown dialog, so tests can type, press and read the hint without repeating the
     * view lookups.
     */
    private static class Shown {
        final android.support.v7.app.AlertDialog dialog;

        Shown(android.support.v7.app.AlertDialog dialog) {
            this.dialog = dialog;
        }

        void type(int id, String text) {
            ((EditText) dialog.findViewById(id)).setText(text);
        }

        void positive() {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Idles after the click so the dialog's handling of the press has run before the
            // caller checks its state.
            ShadowLooper.idleMainLooper();
        }

        /**
         * Fails unless the hint view is visible, then returns its text so callers can compare it
         * with the expected message.
         */
        String hint() {
            TextView hint = dialog.findViewById(R.id.text_view_password_tut);
            assertEquals(View.VISIBLE, hint.getVisibility());
            return hint.getText().toString();
        }
    }

    /**
     * Lays out the list's rows so getChildAt(0) exists, then clicks the private button on the
     * first row after asserting it is visible; idling afterwards lets the dialog or move that
     * follows get under way.
     */
    private static void clickPrivateButton(ListView list) {
        shadowOf(list).populateItems();
        View button = list.getChildAt(0).findViewById(R.id.image_button_private);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        ShadowLooper.idleMainLooper();
    }
}
