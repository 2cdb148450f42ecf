/*
 * Drives the settings screen end to end inside one activity: it opens the settings entry from the
 * navigation drawer and then works through the user name, save folder, search-history and
 * private-password preferences in turn. Each step clicks a preference, fills or picks in the
 * dialog it opens, presses the positive button, then checks both the stored value through
 * SharedPreSettingHelper and the text the preference shows. The main looper is idled after most
 * clicks so that posted dialog and summary updates land before the assertions run. The
 * search-history check counts rows through the suggestion provider.
 */
package lanrofen.pro.prodl.ui.fragment;

import org.junit.Before;
import lanrofen.pro.prodl.Host;
import static lanrofen.pro.prodl.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.provider.SearchRecentSuggestions;
import android.support.v7.preference.Preference;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Arrays;

import lanrofen.pro.prodl.R;
import lanrofen.pro.prodl.helper.SharedPreSettingHelper;
import lanrofen.pro.prodl.provider.SearchSuggestionProvider;
import lanrofen.pro.prodl.ui.activity.MainActivity;

/**
 * The settings screen sets the user name and the save folder, clears the search history,
 * and creates then changes the private password.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
    @Before
    public void freshLocalBroadcasts() throws Exception {
        // Runs before every test in this class.
        Host.freshLocalBroadcasts();
    }

    /**
     * Content URI under the suggestion provider's authority that suggestionCount queries to count
     * saved searches.
     */
    private static final Uri SUGGESTIONS = Uri.parse("content://" + SearchSuggestionProvider.AUTHORITY + "/suggestions");

    @Test
    public void userNameFolderClearHistoryPassword() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf((ListView) activity.findViewById(R.id.list_view_drawer)).performItemClick(5);
        // The fragment is looked up by the tag "5", matching drawer position 5 clicked just above.
        SettingsFragment settings = (SettingsFragment) activity.getSupportFragmentManager().findFragmentByTag("5");

        // User name.
        Preference username = settings.findPreference(SharedPreSettingHelper.PREF_USERNAME_KEY);
        // Before any name is set, the summary shows the default summary string rather than an
        // empty name.
        assertEquals(activity.getString(R.string.prefs_username_summary_default), username.getSummary().toString());
        username.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Alice");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the posted work from the button click run, so the saved name and the new summary
        // can be read.
        ShadowLooper.idleMainLooper();
        assertEquals("Alice", SharedPreSettingHelper.getUsername(activity));
        assertEquals("Alice", username.getSummary().toString());

        // Save folder: browse into a sub-folder and pick it.
        Preference location = settings.findPreference(SharedPreSettingHelper.PREF_LOCATION_KEY);
        // The summary starts as the absolute path of the saved location, so the sub-folder is
        // created under that same folder.
        File start = new File(SharedPreSettingHelper.getSavedLocation(activity));
        assertEquals(start.getAbsolutePath(), location.getSummary().toString());
        File clips = new File(start, "Clips");
        clips.mkdirs();
        location.performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Picks the list row whose label is "Clips"; this needs the folder made just above to be
        // listed.
        shadowOf(dialog).clickOnItem(Arrays.asList(shadowOf(dialog).getItems()).indexOf("Clips"));
        ShadowLooper.idleMainLooper();
        // Picking a folder leads to a fresh dialog, so the latest one is fetched again; its title
        // is the path browsed into.
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(clips.getAbsolutePath(), shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(clips.getAbsolutePath(), SharedPreSettingHelper.getSavedLocation(activity));
        assertEquals(clips.getAbsolutePath(), location.getSummary().toString());

        // Clear the search history the URL bar keeps.
        new SearchRecentSuggestions(activity, SearchSuggestionProvider.AUTHORITY, SearchSuggestionProvider.MODE)
                .saveRecentQuery("cats", null);
        // The count is checked through waitFor with a condition, not with a single assertion.
        waitFor(() -> suggestionCount(activity) == 1);
        settings.findPreference(SharedPreSettingHelper.PREF_CLEAR_QUERY_KEY).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the confirm, the count is again awaited until it drops from 1 to 0.
        ShadowLooper.idleMainLooper();
        waitFor(() -> suggestionCount(activity) == 0);

        // Private password: create it, then the same entry changes it.
        Preference password = settings.findPreference(SharedPreSettingHelper.PREF_PRIVATE_PASSWORD_KEY);
        // With no password stored, the entry's title offers to create one; after creation the same
        // entry's title changes to offer a change.
        assertEquals(activity.getString(R.string.prefs_create_private_password), password.getTitle().toString());
        password.performClick();
        ShadowLooper.idleMainLooper();
        // The password dialogs are support-library AlertDialogs, so they are fetched through
        // ShadowDialog rather than ShadowAlertDialog.
        android.support.v7.app.AlertDialog create = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) create.findViewById(R.id.edit_text_password)).setText("first");
        create.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Checked straight after the click with no looper idle, so the password is stored within
        // the click itself.
        assertTrue(SharedPreSettingHelper.isPrivatePassword(activity, "first"));
        assertEquals(activity.getString(R.string.prefs_change_private_password), password.getTitle().toString());

        password.performClick();
        ShadowLooper.idleMainLooper();
        // The second click on the same entry now opens the change dialog, with separate old and
        // new fields.
        android.support.v7.app.AlertDialog change = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) change.findViewById(R.id.edit_text_password_old)).setText("first");
        ((EditText) change.findViewById(R.id.edit_text_password_new)).setText("second");
        change.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(SharedPreSettingHelper.isPrivatePassword(activity, "second"));
    }

    /**
     * Queries the suggestions URI with no projection or filter, reads the row count and closes the
     * cursor before returning it.
     */
    private static int suggestionCount(MainActivity activity) {
        Cursor cursor = activity.getContentResolver().query(SUGGESTIONS, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
}
