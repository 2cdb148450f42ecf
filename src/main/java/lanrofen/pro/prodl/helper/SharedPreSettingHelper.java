/*
 * Reads and writes app settings kept in the default SharedPreferences file: a saved location, a
 * username, an auto-backup flag and a private password. The password is never stored as given: it
 * is salted and hashed with PBKDF2, and the check rehashes a candidate with the salt parsed back
 * out of the stored string. Setters use commit(), so each write finishes on the calling thread
 * before the method returns.
 */
package lanrofen.pro.prodl.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.preference.PreferenceManager;
import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class SharedPreSettingHelper {
    public static final String PREF_PRIVATE_PASSWORD_KEY = "pref_private_password_key";
    public static final String PREF_AUTO_BACKUP_KEY = "pref_auto_backup_key";
    public static final String PREF_CLEAR_QUERY_KEY = "pref_clear_query_key";
    public static final String PREF_LOCATION_KEY = "pref_location_key";
    public static final String PREF_USERNAME_KEY = "pref_username_key";
    private static final String PASSWORD_HASH_PREFIX = "pbkdf2:";

    public static void setSavedLocation(Context context, String location) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPref.edit().putString(SharedPreSettingHelper.PREF_LOCATION_KEY, location).commit();
    }

    public static String getSavedLocation(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(SharedPreSettingHelper.PREF_LOCATION_KEY, "");
    }

    public static boolean isAutoBackup(Context context) {
        // Defaults to true when the key has never been written.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(SharedPreSettingHelper.PREF_AUTO_BACKUP_KEY, true);
    }

    public static void setUsername(Context context, String username) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPref.edit().putString(SharedPreSettingHelper.PREF_USERNAME_KEY, username).commit();
    }

    public static String getUsername(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(SharedPreSettingHelper.PREF_USERNAME_KEY, "");
    }

    /**
     * Stored as a salted PBKDF2 hash, never as given, in the same default file as the other settings.
     */
    public static void setPrivatePassword(Context context, String password) {
        // A fresh 16-byte salt on every call means saving the same password twice gives two
        // different stored strings.
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // The stored value has the form "pbkdf2:<base64 salt>:<base64 hash>".
        sharedPref.edit().putString(SharedPreSettingHelper.PREF_PRIVATE_PASSWORD_KEY, hashPassword(password, Base64.encodeToString(salt, Base64.NO_WRAP))).commit();
    }

    /**
     * True when password is the saved one. A password saved before hashing is compared as it is.
     */
    public static boolean isPrivatePassword(Context context, String password) {
        String saved = getPrivatePassword(context);
        // Any value without the prefix is compared directly, including "" when nothing is set, so
        // then only an empty candidate matches.
        if (!saved.startsWith(PASSWORD_HASH_PREFIX)) {
            return saved.equals(password);
        }
        // Standard Base64 without wrapping never contains ':', so the last colon is the one that
        // separates salt from hash.
        return saved.equals(hashPassword(password, saved.substring(PASSWORD_HASH_PREFIX.length(), saved.lastIndexOf(':'))));
    }

    private static String hashPassword(String password, String salt) {
        try {
            // 10000 iterations and a 256-bit key length give a 32-byte hash.
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), Base64.decode(salt, Base64.NO_WRAP), 10000, 256);
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
            return PASSWORD_HASH_PREFIX + salt + ":" + Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // A missing PBKDF2 provider is rethrown unchecked, so callers do not declare it.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The saved hash, or "" when no password is set.
     */
    public static String getPrivatePassword(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(SharedPreSettingHelper.PREF_PRIVATE_PASSWORD_KEY, "");
    }
}
