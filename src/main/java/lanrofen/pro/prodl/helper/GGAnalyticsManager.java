package lanrofen.pro.prodl.helper;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Stands in for the analytics service, which cannot be had here: screens, events and activity
 * starts and stops are written to the log, in every build, instead of being sent anywhere.
 */
public class GGAnalyticsManager {
    public static final String TAG = GGAnalyticsManager.class.getSimpleName();

    private static GGAnalyticsManager mInstance;

    /**
     * The event categories; getValue() is what trackEvent receives as its category.
     */
    public enum AnalyticsCategory {
        ACTION("Action"), FEEDBACK("Feedback"), LOAD("Load"), QUERY("Query"),
        REPORT_UNSUPPORT_SITE("Report unsupported site");

        private String value;

        AnalyticsCategory(String value) {
            this.value = value;
        }

        public String getValue() {
            return this.value;
        }
    }

    private GGAnalyticsManager() {

    }

    /**
     * One instance for the whole process; the context is not kept.
     */
    public static synchronized GGAnalyticsManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new GGAnalyticsManager();
        }
        return mInstance;
    }

    public void trackScreen(String screenName) {
        Log.d(TAG, "screen: " + screenName);
    }

    public void trackEvent(String category, String action) {
        Log.d(TAG, "event: " + category + ", " + action);
    }

    public static void reportActivityStart(Activity activity) {
        Log.d(TAG, "activity start: " + activity.getClass().getSimpleName());
    }

    public static void reportActivityStop(Activity activity) {
        Log.d(TAG, "activity stop: " + activity.getClass().getSimpleName());
    }
}
