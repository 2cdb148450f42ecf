/*
 * Builds the settings screen from a preferences resource and wires four of its entries to dialogs
 * that edit values held through SharedPreSettingHelper: a username, a download location, the
 * search suggestion history and a private password. onAttach stores the host activity in mContext,
 * which every other method uses. onCreatePreferences looks each entry up by key before init
 * attaches the click listeners. After a dialog saves, the matching update method rereads the
 * stored value so the entry's summary or title shows it. The location result arrives later through
 * onResultAlready, because this fragment registers itself as the file browser's listener.
 */
package lanrofen.pro.prodl.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.ViewGroup;
import android.widget.EditText;

import lanrofen.pro.prodl.R;
import lanrofen.pro.prodl.helper.GGAnalyticsManager;
import lanrofen.pro.prodl.helper.SharedPreSettingHelper;
import lanrofen.pro.prodl.provider.SearchSuggestionProvider;
import lanrofen.pro.prodl.widget.DialogChangePassword;
import lanrofen.pro.prodl.widget.DialogCreatePassword;
import lanrofen.pro.prodl.widget.FileBrowserDialog;

public class SettingsFragment extends PreferenceFragmentCompat implements FileBrowserDialog.FileBrowserDialogListener {
    public static final String TAG = SettingsFragment.class.getSimpleName();

    /**
     * Host activity, set in onAttach; it is cast to AppCompatActivity when the password dialogs
     * need the support fragment manager, so the host must be one.
     */
    private Activity mContext;

    //preference
    private Preference mUsernamePrefs;
    private Preference mClearPrefs;
    private Preference mLocationPrefs;
    private Preference mChangePasswordPrefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // mContext is already set here because onAttach runs before onCreate in the fragment
        // lifecycle.
        GGAnalyticsManager.getInstance(mContext).trackScreen(TAG);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing removes items the host activity added, so this screen shows an empty menu under
        // the settings title.
        menu.clear();
        mContext.setTitle(R.string.action_settings);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.preferences);
        // Each lookup needs a matching key in R.xml.preferences, since init uses all four fields
        // without a null check.
        mUsernamePrefs = findPreference(SharedPreSettingHelper.PREF_USERNAME_KEY);
        mClearPrefs = findPreference(SharedPreSettingHelper.PREF_CLEAR_QUERY_KEY);
        mLocationPrefs = findPreference(SharedPreSettingHelper.PREF_LOCATION_KEY);
        mChangePasswordPrefs = findPreference(SharedPreSettingHelper.PREF_PRIVATE_PASSWORD_KEY);
        // Runs after the lookups because each setup method uses the fields just filled.
        init();
    }

    private void init() {
        this.setupPrefUsername();
        this.setupPrefLocation();
        this.setupPrefClearQuery();
        this.setupPrefPrivatePassword();
    }

    private void setupPrefUsername() {
        // Fills the summary once up front; the OK handler calls it again so the new name shows
        // without reopening the screen.
        updatePrefUsername();
        mUsernamePrefs.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                final EditText editText = new EditText(mContext);
                editText.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                editText.setHint(R.string.prefs_username_dialog_hint);
                // Prefills the current name, so pressing OK without edits saves the same value
                // back.
                editText.setText(SharedPreSettingHelper.getUsername(mContext));
                new AlertDialog.Builder(mContext)
                        .setTitle(R.string.prefs_username)
                        .setView(editText)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Saves whatever was typed, empty text included; an empty name
                                // makes the summary fall back to the default string.
                                SharedPreSettingHelper.setUsername(mContext, editText.getText().toString());
                                updatePrefUsername();
                            }
                        })
                        .setNegativeButton(R.string.close, null)
                        .show();
                return true;
            }
        });
    }

    private void setupPrefLocation() {
        mLocationPrefs.setSummary(SharedPreSettingHelper.getSavedLocation(mContext));
        mLocationPrefs.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The browser opens at the saved location; the chosen path comes back through
                // onResultAlready, not from this call.
                FileBrowserDialog fileBrowserDialog = new FileBrowserDialog(mContext, SharedPreSettingHelper.getSavedLocation(mContext));
                fileBrowserDialog.addFileBrowserDialogListener(SettingsFragment.this);
                fileBrowserDialog.show();
                return true;
            }
        });
    }

    private void setupPrefClearQuery() {
        mClearPrefs.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                new AlertDialog.Builder(mContext)
                        .setTitle(R.string.prefs_clear_history)
                        .setMessage(R.string.prefs_clear_history_sum)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                SearchRecentSuggestions searchRecentSuggestions = new SearchRecentSuggestions(mContext
                                        , SearchSuggestionProvider.AUTHORITY, SearchSuggestionProvider.MODE);
                                // Removes the saved queries behind the search suggestions; the
                                // authority and mode passed above must match the provider's so the
                                // right history is cleared.
                                searchRecentSuggestions.clearHistory();
                            }
                        })
                        .setNegativeButton(android.R.string.no, null)
                        .show();
                return true;
            }
        });
    }

    private void setupPrefPrivatePassword() {
        updatePrefPrivatePassword();
        mChangePasswordPrefs.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // No stored password means none has been set, so the create dialog opens;
                // otherwise the change dialog asks for the old one first.
                if (TextUtils.isEmpty(SharedPreSettingHelper.getPrivatePassword(mContext))) {
                    DialogCreatePassword dialogCreatePassword = DialogCreatePassword.newInstance(new DialogCreatePassword.DialogCreatePasswordListener() {
                        @Override
                        public void onCreatePasswordSuccess() {
                            // Retitles the entry from create to change once a password exists.
                            updatePrefPrivatePassword();
                        }
                    });
                    dialogCreatePassword.show(((AppCompatActivity) mContext).getSupportFragmentManager(), null);
                } else {
                    // No callback is needed here: the password stays non-empty, so the title
                    // already reads change.
                    DialogChangePassword dialogChangePassword = new DialogChangePassword();
                    dialogChangePassword.show(((AppCompatActivity) mContext).getSupportFragmentManager(), null);
                }
                return true;
            }
        });
    }

    private void updatePrefUsername() {
        String username = SharedPreSettingHelper.getUsername(mContext);
        // Example: an empty stored name shows prefs_username_summary_default, while a stored name
        // such as guest shows guest.
        mUsernamePrefs.setSummary(TextUtils.isEmpty(username) ? getString(R.string.prefs_username_summary_default) : username);
    }

    private void updatePrefPrivatePassword() {
        if (TextUtils.isEmpty(SharedPreSettingHelper.getPrivatePassword(mContext))) {
            mChangePasswordPrefs.setTitle(R.string.prefs_create_private_password);
        } else {
            mChangePasswordPrefs.setTitle(R.string.prefs_change_private_password);
        }
    }//updatePrefPrivatePassword

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is not an Activity; every dialog in this class is
        // built on this reference.
        this.mContext = (Activity) context;
    }//onAttach

    @Override
    public void onResultAlready(String result) {
        // Shows the chosen path right away and persists it, so the next browser opens there.
        mLocationPrefs.setSummary(result);
        SharedPreSettingHelper.setSavedLocation(mContext, result);
    }//onResultAlready
}
