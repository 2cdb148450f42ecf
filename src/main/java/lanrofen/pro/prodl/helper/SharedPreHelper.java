package lanrofen.pro.prodl.helper;

import android.content.Context;
import android.content.SharedPreferences;

import lanrofen.pro.prodl.Constant;

/**
 * App state that is not a user setting: the install's app id, the default album folder, the plan
 * value and the download id of each video. All values live in one private preferences file. An
 * unset string reads back as "", never as null.
 */
public class SharedPreHelper {
    private static final String PREFERENCE_NAME = "SharedPreHelper";
    private static final String PREF_DEFAULT_ALBUM_DIR_KEY = "prefDefaultAlbumDirKey";
    private static final String PREF_FULL_COURSE_PLAN_KEY = "prefFullCoursePlanKey";
    /**
     * Followed by the video's _id, one key per video.
     */
    private static final String PREF_DOWNLOAD_ID_KEY = "prefDownloadIdKey_";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static void setAppId(Context context, String appId) {
        getPreferences(context).edit().putString(Constant.PREF_APP_ID_KEY, appId).commit();
    }

    public static String getAppId(Context context) {
        return getPreferences(context).getString(Constant.PREF_APP_ID_KEY, "");
    }

    public static void setDefaultAlbumDir(Context context, String albumDir) {
        getPreferences(context).edit().putString(PREF_DEFAULT_ALBUM_DIR_KEY, albumDir).commit();
    }

    public static String getDefaultAlbumDir(Context context) {
        return getPreferences(context).getString(PREF_DEFAULT_ALBUM_DIR_KEY, "");
    }

    /**
     * One of the Constant.PrePlaPreVal values; NC until a plan value has been stored.
     */
    public static String getFullCoursePlan(Context context) {
        return getPreferences(context).getString(PREF_FULL_COURSE_PLAN_KEY, Constant.PrePlaPreVal.NC.getValue());
    }

    /**
     * The downloader's id stored for a video, or -1 when none is stored.
     */
    public static long getDownloadId(Context context, long videoId) {
        return getPreferences(context).getLong(PREF_DOWNLOAD_ID_KEY + videoId, -1);
    }
}
