/*
 * Launches MainActivity through launch(), which runs setup and then drains the main looper so
 * posted fragment work has finished. shown() finds the single visible fragment in the main
 * container, and clickDrawer() taps a drawer row using a view built by the adapter. primaryColor
 * and actionBarColor read the theme attribute and the action bar's private background. The tests
 * cover the first-launch intro, drawer navigation, the theme stored under "themeKey", the feedback
 * and rating dialogs, the drawer rows, WidgetUtils for every colour, and the intents and
 * broadcasts that switch screens or forward a search.
 */
package lanrofen.pro.prodl.ui.activity;

import org.junit.Before;
import lanrofen.pro.prodl.Host;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.ActionBarContainer;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

import lanrofen.pro.prodl.Constant;
import lanrofen.pro.prodl.CustomApp;
import lanrofen.pro.prodl.R;
import lanrofen.pro.prodl.helper.GGAnalyticsManager;
import lanrofen.pro.prodl.ui.fragment.BookmarkFragment;
import lanrofen.pro.prodl.ui.fragment.DownloadFragment;
import lanrofen.pro.prodl.ui.fragment.GettingFragment;
import lanrofen.pro.prodl.ui.fragment.SearchFragment;
import lanrofen.pro.prodl.ui.fragment.SettingsFragment;
import lanrofen.pro.prodl.ui.fragment.WelcomeFragment;
import lanrofen.pro.prodl.util.WidgetUtils;
import lanrofen.pro.prodl.widget.FeedbackDialog;
import me.zhanghai.android.materialratingbar.MaterialRatingBar;

/**
 * Jobs 1, 2, 13 and 17 through MainActivity, plus the drawer adapter's rows, WidgetUtils' theme
 * choice and the intents MainActivity answers.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Before
    public void freshLocalBroadcasts() throws Exception {
        Host.freshLocalBroadcasts();
    }

    /**
     * PKG serves as the package name, the shared preferences name and the database file prefix.
     */
    private static final String PKG = "lanrofen.pro.prodl";
    /** colorPrimary and action bar colour of each ThemeColorEnum, in enum order. */
    private static final int[] PRIMARY = {R.color.theme_black, R.color.theme_blue, R.color.theme_red,
            R.color.theme_red_deep, R.color.theme_green, R.color.theme_purple};
    /**
     * Indexed by ThemeColorEnum ordinal, in parallel with PRIMARY.
     */
    private static final int[] BAR = {android.R.color.black, android.R.color.holo_blue_dark,
            android.R.color.holo_red_light, android.R.color.holo_red_dark, android.R.color.holo_green_dark,
            android.R.color.holo_purple};

    private final Application mApp = RuntimeEnvironment.getApplication();

    private static ActivityController<MainActivity> launch(Intent intent) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    private static ActivityController<MainActivity> launch() {
        // An explicit ACTION_MAIN intent, as a launcher would send.
        return launch(new Intent(Intent.ACTION_MAIN).setClassName(PKG, MainActivity.class.getName()));
    }

    /** The screen shown in the container: the one visible fragment of the activity. */
    private static Fragment shown(MainActivity activity) {
        Fragment shown = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // The assert fails if two visible fragments share the container, so a screen switch
            // that left the old screen showing is caught.
            if (fragment.isVisible() && fragment.getId() == R.id.fragment_container_main) {
                assertNull("one screen at a time", shown);
                shown = fragment;
            }
        }
        return shown;
    }

    private static ListView drawer(MainActivity activity) {
        return (ListView) activity.findViewById(R.id.list_view_drawer);
    }

    private static void clickDrawer(MainActivity activity, int position) {
        ListView list = drawer(activity);
        // The adapter builds a fresh row for the position, and the position also serves as the
        // item id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        ShadowLooper.idleMainLooper();
    }

    private static int primaryColor(Context context) {
        TypedValue value = new TypedValue();
        // Passing true resolves references, so data holds the final colour value.
        assertTrue(context.getTheme().resolveAttribute(R.attr.colorPrimary, value, true));
        return value.data;
    }

    private static int actionBarColor(MainActivity activity) throws Exception {
        // mBackground is private in ActionBarContainer, so it is read by reflection.
        Field background = ActionBarContainer.class.getDeclaredField("mBackground");
        background.setAccessible(true);
        return ((ColorDrawable) background.get(activity.findViewById(R.id.action_bar_container))).getColor();
    }

    /** The application starts, the home grid shows, the intro opens on the first launch only. */
    @Test
    public void startShowsHomeAndIntroOnFirstLaunchOnly() {
        assertSame(mApp, CustomApp.mContext);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(mApp.getDatabasePath(PKG + ".db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        // Starting the application has created the database at version 11.
        assertEquals(11, db.getVersion());
        db.close();

        MainActivity first = launch().get();
        assertTrue(shown(first) instanceof BookmarkFragment);
        // The first launch starts IntroActivity. It has nine slides, and the first is a
        // WelcomeFragment whose view exists once setup runs.
        Intent intro = shadowOf(first).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), intro.getComponent().getClassName());
        IntroActivity introActivity = Robolectric.buildActivity(IntroActivity.class, intro).setup().get();
        Fragment welcome = introActivity.getSlides().get(0);
        assertTrue(welcome instanceof WelcomeFragment);
        assertEquals(9, introActivity.getSlides().size());
        assertTrue(welcome.getView() != null);

        // The second launch starts nothing, because the first-launch state has been kept.
        MainActivity second = launch().get();
        assertTrue(shown(second) instanceof BookmarkFragment);
        assertNull(shadowOf(second).getNextStartedActivity());
    }

    /** Drawer rows switch the screens and open History; header rows do nothing. */
    @Test
    public void drawerRowsSwitchScreens() {
        MainActivity activity = launch().get();
        // Drains the intro intent so later started-activity checks see only what the drawer
        // causes.
        shadowOf(activity).getNextStartedActivity(); // the intro
        clickDrawer(activity, 3);
        assertTrue(shown(activity) instanceof GettingFragment);
        clickDrawer(activity, 4);
        assertTrue(shown(activity) instanceof DownloadFragment);
        clickDrawer(activity, 0);
        // Rows 0 and 7 are headers, so tapping them leaves DownloadFragment showing.
        clickDrawer(activity, 7);
        assertTrue(shown(activity) instanceof DownloadFragment);
        clickDrawer(activity, 5);
        assertTrue(shown(activity) instanceof SettingsFragment);
        clickDrawer(activity, 1);
        assertTrue(shown(activity) instanceof BookmarkFragment);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Row 6 starts HistoryActivity without changing the shown fragment.
        clickDrawer(activity, 6);
        assertEquals(HistoryActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shown(activity) instanceof BookmarkFragment);
    }

    /** A colour picked in ThemeActivity is stored and MainActivity comes back in it. */
    @Test
    public void pickedThemeIsStoredAndApplied() throws Exception {
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        shadowOf(activity).getNextStartedActivity(); // the intro
        // With nothing stored yet, the theme is black.
        assertEquals(mApp.getColor(R.color.theme_black), primaryColor(activity));
        // Row 8 starts ThemeActivity.
        clickDrawer(activity, 8);
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(ThemeActivity.class.getName(), pick.getComponent().getClassName());

        // The main activity is paused and stopped as it would be behind ThemeActivity.
        // restart().resume() below brings it back with the stored theme.
        controller.pause().stop();
        ThemeActivity themeActivity = Robolectric.buildActivity(ThemeActivity.class, pick).setup().get();
        ListView list = (ListView) themeActivity.findViewById(R.id.list_view);
        // The stored theme, black by default, is the item checked in the list.
        assertTrue(list.isItemChecked(ThemeActivity.ThemeColorEnum.BLACK.ordinal()));
        int green = ThemeActivity.ThemeColorEnum.GREEN.ordinal();
        list.performItemClick(list.getAdapter().getView(green, null, list), green, green);
        assertTrue(themeActivity.isFinishing());
        // The preference holds the enum's getValue, which need not equal its ordinal.
        assertEquals(ThemeActivity.ThemeColorEnum.GREEN.getValue(),
                mApp.getSharedPreferences(PKG, Context.MODE_PRIVATE).getInt("themeKey", -1));

        controller.restart().resume();
        ShadowLooper.idleMainLooper();
        activity = controller.get();
        assertEquals(mApp.getColor(R.color.theme_green), primaryColor(activity));
        assertEquals(mApp.getColor(android.R.color.holo_green_dark), actionBarColor(activity));
    }

    private static boolean feedbackLogged(String text) {
        // The message prefix is "event: Feedback, " plus the text, so an empty text matches any
        // feedback event at all.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(GGAnalyticsManager.TAG)) {
            if (item.msg.startsWith("event: Feedback, " + text)) {
                return true;
            }
        }
        return false;
    }

    /** Feedback refuses an empty text, sends a written one to the analytics log and confirms. */
    @Test
    public void feedbackDialogChecksAndSends() {
        MainActivity activity = launch().get();
        clickDrawer(activity, 9);
        DialogFragment feedback = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(FeedbackDialog.TAG);
        Dialog dialog = feedback.getDialog();
        assertTrue(dialog.isShowing());
        TextView error = (TextView) dialog.findViewById(R.id.text_view_error_message);
        // Submitting with no text shows the error and keeps the dialog open.
        dialog.findViewById(R.id.button_submit).performClick();
        assertEquals(View.VISIBLE, error.getVisibility());
        assertTrue(dialog.isShowing());
        assertFalse(feedbackLogged("")); // no feedback event at all

        ((EditText) dialog.findViewById(R.id.edit_text_file_name)).setText("The player stutters on long clips");
        // A written text closes the dialog, logs the event and shows the sent confirmation.
        dialog.findViewById(R.id.button_submit).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertTrue(feedbackLogged("The player stutters on long clips"));
        AlertDialog sent = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(sent.isShowing());
        assertEquals(mApp.getString(R.string.feed_back_dialog_sent_message), shadowOf(sent).getMessage().toString());
    }

    /** The rating dialog's Submit, Later and Never buttons, and the store for high ratings. */
    @Test
    public void ratingDialogButtons() {
        MainActivity activity = launch().get();
        shadowOf(activity).getNextStartedActivity(); // the intro
        // Each button is tried in a fresh dialog opened from drawer row 10.
        int[] buttons = {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL};
        for (int button : buttons) {
            clickDrawer(activity, 10);
            AlertDialog rating = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(rating.isShowing());
            if (button == AlertDialog.BUTTON_POSITIVE) {
                // Submit stays disabled until a rating is set. A rating of 2 reveals the review
                // field and enables Submit.
                assertFalse(rating.getButton(button).isEnabled());
                ((MaterialRatingBar) rating.findViewById(R.id.rating_bar)).setRating(2);
                assertEquals(View.VISIBLE, rating.findViewById(R.id.review).getVisibility());
                assertTrue(rating.getButton(button).isEnabled());
            }
            rating.getButton(button).performClick();
            ShadowLooper.idleMainLooper();
            assertFalse(rating.isShowing());
        }
        // Neither a low rating nor the Later and Never buttons open the store.
        assertNull(shadowOf(activity).getNextStartedActivity());

        clickDrawer(activity, 10);
        AlertDialog rating = ShadowAlertDialog.getLatestAlertDialog();
        ((MaterialRatingBar) rating.findViewById(R.id.rating_bar)).setRating(5);
        // A rating of 5 closes the dialog by itself and opens the store page for PKG.
        assertFalse(rating.isShowing());
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + PKG, store.getDataString());
    }

    /** Rule: drawer rows 0 and 7 are headers, 1 to 6 carry the indicator of the shown screen only. */
    @Test
    public void drawerAdapterRowsAndIndicator() {
        MainActivity activity = launch().get();
        // Row 4 is made the shown screen, so the indicator is expected on row 4 and nowhere else.
        clickDrawer(activity, 4);
        ListView list = drawer(activity);
        ListAdapter adapter = list.getAdapter();
        // Each earlier row is passed back as the convertView, so a reused row must reset its
        // layouts and indicator.
        View recycled = null;
        for (int position = 0; position < adapter.getCount(); position++) {
            View row = adapter.getView(position, recycled, list);
            // Rows 0 and 7 use the header layout and rows 1 to 6 use layout_content_2. Rows after
            // 7 use layout_content_1, which is where their text is read from.
            boolean header = position == 0 || position == 7;
            boolean screen = position > 0 && position < 7;
            assertEquals(header, row.findViewById(R.id.layout_cate).getVisibility() == View.VISIBLE);
            assertEquals(screen, row.findViewById(R.id.layout_content_2).getVisibility() == View.VISIBLE);
            assertEquals(!header && !screen, row.findViewById(R.id.layout_content_1).getVisibility() == View.VISIBLE);
            assertEquals(position == 4, row.findViewById(R.id.indicator).getVisibility() == View.VISIBLE);
            int text = header ? R.id.text_view_cate_name : screen ? R.id.text_view_2 : R.id.text_view;
            // getItem returns a string resource id, which must match the row's text.
            assertEquals(mApp.getString((Integer) adapter.getItem(position)),
                    ((TextView) row.findViewById(text)).getText().toString());
            recycled = row;
        }
    }

    /** Rule: every stored theme value gives its own theme and action bar colour. */
    @Test
    public void widgetUtilsThemeForEachStoredValue() throws Exception {
        MainActivity activity = launch().get();
        for (ThemeActivity.ThemeColorEnum color : ThemeActivity.ThemeColorEnum.values()) {
            // commit writes synchronously, so setTheme reads the new value.
            mApp.getSharedPreferences(PKG, Context.MODE_PRIVATE).edit().putInt("themeKey", color.getValue()).commit();
            // Each pass uses a fresh wrapper, so the theme it resolves comes only from this
            // setTheme call.
            ContextThemeWrapper context = new ContextThemeWrapper(mApp, 0);
            WidgetUtils.setTheme(context);
            assertEquals(color.name(), mApp.getColor(PRIMARY[color.ordinal()]), primaryColor(context));
            WidgetUtils.setActionBarTheme(activity, color.getValue());
            assertEquals(color.name(), mApp.getColor(BAR[color.ordinal()]), actionBarColor(activity));
        }
    }

    /** The lists' actions (launch intent and local broadcast) and ACTION_SEARCH reach their screens. */
    @Test
    public void intentsShowListsAndForwardSearch() {
        // Launching with SHOW_SAVED_SCREEN_ACTION opens DownloadFragment directly.
        ActivityController<MainActivity> controller = launch(new Intent(Constant.SHOW_SAVED_SCREEN_ACTION)
                .setClassName(PKG, MainActivity.class.getName()));
        MainActivity activity = controller.get();
        assertTrue(shown(activity) instanceof DownloadFragment);
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(activity);
        // While the activity runs, local broadcasts with the same actions switch the screen.
        broadcasts.sendBroadcast(new Intent(Constant.SHOW_GETTING_SCREEN_ACTION));
        ShadowLooper.idleMainLooper();
        assertTrue(shown(activity) instanceof GettingFragment);
        broadcasts.sendBroadcast(new Intent(Constant.SHOW_SAVED_SCREEN_ACTION));
        ShadowLooper.idleMainLooper();
        assertTrue(shown(activity) instanceof DownloadFragment);

        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "http://127.0.0.1/cats"));
        ShadowLooper.idleMainLooper();
        // The looper is drained a second time to run work posted while the first pass ran.
        ShadowLooper.idleMainLooper();
        SearchFragment search = (SearchFragment) shown(activity);
        WebView webView = (WebView) search.getView().findViewById(R.id.web_view);
        // The query is loaded as a URL in the search screen's web view.
        assertEquals("http://127.0.0.1/cats", shadowOf(webView).getLastLoadedUrl());
    }
}
