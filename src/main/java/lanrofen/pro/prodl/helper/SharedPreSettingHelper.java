package lanrofen.pro.prodl.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.preference.PreferenceManager;

/**
 * All values live in the default shared preferences file, keyed by the constants below. An unset
 * string reads back as "", never as null.
 */
public class SharedPreSettingHelper {
    public static final String PREF_PRIVATE_PASSWORD_KEY = "pref_private_password_key";
    public static final String PREF_AUTO_BACKUP_KEY = "pref_auto_backup_key";
    public static final String PREF_CLEAR_QUERY_KEY = "pref_clear_query_key";
    public static final String PREF_LOCATION_KEY = "pref_location_key";
    public static final String PREF_USERNAME_KEY = "pref_username_key";

    /**
     * commit() writes synchronously on the calling thread, and its success result is ignored.
     */
    public static void setSavedLocation(Context context, String location) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPref.edit().putString(SharedPreSettingHelper.PREF_LOCATION_KEY, location).commit();
    }

    public static String getSavedLocation(Context context) {
        String savedLocation = PreferenceManager.getDefaultSharedPreferences(context).getString(SharedPreSettingHelper.PREF_LOCATION_KEY, "");

        return savedLocation;
    }

    /**
     * With no saved value, auto backup counts as enabled.
     */
    public static boolean isAutoBackup(Context context) {
        boolean autoBackup = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(SharedPreSettingHelper.PREF_AUTO_BACKUP_KEY, true);

        return autoBackup;
    }

    public static void setUsername(Context context, String username) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPref.edit().putString(SharedPreSettingHelper.PREF_USERNAME_KEY, username).commit();
    }

    public static String getUsername(Context context) {
        String username = PreferenceManager.getDefaultSharedPreferences(context).getString(SharedPreSettingHelper.PREF_USERNAME_KEY, "");

        return username;
    }

    /**
     * Stored as given, in the same default file as the other settings.
     */
    public static void setPrivatePassword(Context context, String password) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPref.edit().putString(SharedPreSettingHelper.PREF_PRIVATE_PASSWORD_KEY, password).commit();
    }

    public static String getPrivatePassword(Context context) {
        String password = PreferenceManager.getDefaultSharedPreferences(context).getString(SharedPreSettingHelper.PREF_PRIVATE_PASSWORD_KEY, "");

        return password;
    }
}
