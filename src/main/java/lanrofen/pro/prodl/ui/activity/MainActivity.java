/*
 * Hosts the app's main screens in one container, each as a fragment tagged with its drawer
 * position, and switches between them from the drawer, from local broadcasts and from incoming
 * intents. showScreen is the one path that adds, shows and hides these screens, and it records the
 * current screen in mCurrentFragment and mCurrentPos, which the back button, the menu pass and
 * state saving read. Searches and addresses meant for the browser wait in mPendingSearch or
 * mPendingUrl until onPrepareOptionsMenu hands them over. The theme read at creation is kept in
 * mTheme and compared on every resume, so a changed theme rebuilds the activity. On a fresh start
 * it also shows the intro once and may restore a backup.
 */
package lanrofen.pro.prodl.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brivotra.mysdk.ConstantSDK;
import com.brivotra.mysdk.ads.AdmobHelper;
import com.brivotra.mysdk.ads.StartAppHelper;
import com.brivotra.mysdk.util.SystemUtils;

import lanrofen.pro.prodl.Constant;
import lanrofen.pro.prodl.CustomApp;
import lanrofen.pro.prodl.R;
import lanrofen.pro.prodl.adapter.ActionLeftAdapter;
import lanrofen.pro.prodl.bussiness.BackupRestoreFile;
import lanrofen.pro.prodl.helper.GGAnalyticsManager;
import lanrofen.pro.prodl.helper.SharedPreSettingHelper;
import lanrofen.pro.prodl.task.DoBackupFileTask;
import lanrofen.pro.prodl.task.DoRestoreFileTask;
import lanrofen.pro.prodl.ui.fragment.BookmarkFragment;
import lanrofen.pro.prodl.ui.fragment.DownloadFragment;
import lanrofen.pro.prodl.ui.fragment.GettingFragment;
import lanrofen.pro.prodl.ui.fragment.SearchFragment;
import lanrofen.pro.prodl.ui.fragment.SettingsFragment;
import lanrofen.pro.prodl.util.WidgetUtils;
import lanrofen.pro.prodl.widget.FeedbackDialog;
import lanrofen.pro.prodl.widget.RatingDialog2;

/**
 * The launcher. It hosts the main screens (home, browser, downloading, saved, settings) in one
 * container, switched from the left drawer, and opens the other screens and dialogs from it. Each
 * screen is created on first use and then hidden and shown, so the browser keeps its page.
 */
public class MainActivity extends AppCompatActivity implements SearchFragment.SearchFragmentListener,
        BookmarkFragment.BookmarkFragmentListener {
    public static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Bundle key for mCurrentPos, so a rebuilt activity can find its visible screen again by tag.
     */
    private static final String CURRENT_POS_KEY = "currentPosKey";

    /**
     * Drawer rows: 0 and 7 are headers, 1 to 6 the main screens (with the indicator), 8 to 10
     * open other screens.
     */
    private static final int POS_HOME = 1;
    private static final int POS_BROWSER = 2;
    private static final int POS_DOWNLOADING = 3;
    private static final int POS_SAVED = 4;
    private static final int POS_SETTINGS = 5;
    private static final int POS_HISTORY = 6;
    private static final int POS_THEME = 8;
    private static final int POS_FEEDBACK = 9;
    private static final int POS_RATING = 10;

    /**
     * DRAWER_NAMES and DRAWER_ICONS are indexed by drawer position, so both must keep 11 entries
     * in the order of the POS_ constants; the 0 icons belong to the two header rows.
     */
    private static final Integer[] DRAWER_NAMES = {R.string.drawer_header_screens, R.string.drawer_home,
            R.string.drawer_browser, R.string.tab_downloading, R.string.tab_downloaded_public,
            R.string.action_settings, R.string.drawer_history, R.string.drawer_header_more,
            R.string.drawer_theme, R.string.drawer_feedback, R.string.drawer_rate};
    private static final Integer[] DRAWER_ICONS = {0, R.drawable.ic_nav_home, R.drawable.ic_nav_browser,
            R.drawable.ic_nav_downloading, R.drawable.ic_nav_saved, R.drawable.ic_nav_settings,
            R.drawable.ic_nav_history, 0, R.drawable.ic_nav_theme, R.drawable.ic_nav_feedback,
            R.drawable.ic_nav_rate};

    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private ActionLeftAdapter mActionLeftAdapter;
    /**
     * The visible screen; its fragment tag is always String.valueOf(mCurrentPos), for example "2"
     * for the browser.
     */
    private Fragment mCurrentFragment;
    private int mCurrentPos;
    /**
     * Theme value read in onCreate; onResume compares the stored value against it to decide
     * whether to recreate.
     */
    private int mTheme;

    /**
     * A search intent or an address waiting for the browser screen; handed over once its menu
     * (the URLInput) exists, see onPrepareOptionsMenu.
     */
    private Intent mPendingSearch;
    private String mPendingUrl;

    /**
     * Registered in onCreate and unregistered in onDestroy through LocalBroadcastManager, so it
     * only hears broadcasts sent inside this app.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Constant.SHOW_GETTING_SCREEN_ACTION.equals(action)) {
                showScreen(POS_DOWNLOADING);
            } else if (Constant.SHOW_SAVED_SCREEN_ACTION.equals(action)) {
                showScreen(POS_SAVED);
            } else if (Constant.BACKUP_ACTION.equals(action) && SharedPreSettingHelper.isAutoBackup(MainActivity.this)) {
                new DoBackupFileTask(MainActivity.this).execute();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The stored theme must be set before the views are built.
        WidgetUtils.setTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mTheme = getThemeValue();
        WidgetUtils.setActionBarTheme(this, mTheme);

        ((CustomApp) getApplication()).initAlbumDir();
        initAds();
        initDrawer();

        IntentFilter intentFilter = new IntentFilter(Constant.SHOW_GETTING_SCREEN_ACTION);
        intentFilter.addAction(Constant.SHOW_SAVED_SCREEN_ACTION);
        intentFilter.addAction(Constant.BACKUP_ACTION);
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, intentFilter);

        // Only a fresh start opens the home screen and reads the launch intent; after a rebuild
        // the screens already exist and the intent was handled before.
        if (savedInstanceState == null) {
            showScreen(POS_HOME);
            handleIntent(getIntent());
            showIntro();
            restoreBackup();
        } else {
            // The fragment manager has brought the screens back; only the current one is needed.
            mCurrentPos = savedInstanceState.getInt(CURRENT_POS_KEY, POS_HOME);
            // Works because showScreen tags every screen with its position; this can be null if
            // that screen was never added.
            mCurrentFragment = getSupportFragmentManager().findFragmentByTag(String.valueOf(mCurrentPos));
            mActionLeftAdapter.setActivatedPos(mCurrentPos);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mDrawerToggle.syncState();
    }

    /**
     * A theme picked in ThemeActivity takes effect here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mTheme != getThemeValue()) {
            recreate();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(CURRENT_POS_KEY, mCurrentPos);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
    }

    /**
     * Falls back to BLACK (value 0) when no theme has been stored yet.
     */
    private int getThemeValue() {
        return getSharedPreferences(getPackageName(), MODE_PRIVATE)
                .getInt(Constant.THEME_KEY, ThemeActivity.ThemeColorEnum.BLACK.getValue());
    }

    private void initAds() {
        AdmobHelper.init(this, "YOUR_ADMOB_APP_ID");
        StartAppHelper.init(this, "YOUR_STARTAPP_DEV_ID", "YOUR_STARTAPP_APP_ID");
        CustomApp.loadAdInterstitial1();
        CustomApp.loadAdInterstitial2();
        CustomApp.loadAdInterstitial3();
    }

    private void initDrawer() {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ListView drawerList = (ListView) findViewById(R.id.list_view_drawer);
        mActionLeftAdapter = new ActionLeftAdapter(this, DRAWER_NAMES, DRAWER_ICONS, false);
        drawerList.setAdapter(mActionLeftAdapter);
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onDrawerItemClick(position);
            }
        });
        // syncState in onPostCreate and onOptionsItemSelected below connect this toggle to the
        // home button, which then opens and closes the drawer.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close);
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    private void onDrawerItemClick(int position) {
        switch (position) {
            case POS_HISTORY:
                startActivity(new Intent(this, HistoryActivity.class));
                break;
            case POS_THEME:
                startActivity(new Intent(this, ThemeActivity.class));
                break;
            case POS_FEEDBACK:
                FeedbackDialog.newInstance(null, null).show(getSupportFragmentManager(), FeedbackDialog.TAG);
                break;
            case POS_RATING:
                showRating();
                break;
            // Row 6 has its own case above, so only rows 0, 1 to 5 and 7 reach here, and only 1 to
            // 5 switch screens.
            default:
                // Header rows do nothing.
                if (position > 0 && position < 7) {
                    showScreen(position);
                }
                break;
        }
        // The drawer closes after every row, including header rows that do nothing.
        mDrawerLayout.closeDrawers();
    }

    /**
     * Shows the screen of a drawer row, creating it the first time. The transaction runs at once
     * so the screen is added before the menu is rebuilt; state loss is allowed because broadcasts
     * may switch screens while another activity is on top.
     */
    private void showScreen(int position) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        String tag = String.valueOf(position);
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The old screen is hidden only when it differs, so picking the current row again just
        // shows it without hiding it first.
        if (mCurrentFragment != null && mCurrentFragment != fragment) {
            transaction.hide(mCurrentFragment);
        }
        if (fragment == null) {
            fragment = createScreen(position);
            transaction.add(R.id.fragment_container_main, fragment, tag);
        } else {
            transaction.show(fragment);
        }
        transaction.commitAllowingStateLoss();
        // Runs the transaction now so the new fragment is attached before callers such as
        // runSearch and runBookmark use mCurrentFragment right after this returns.
        fragmentManager.executePendingTransactions();
        mCurrentFragment = fragment;
        mCurrentPos = position;
        mActionLeftAdapter.setActivatedPos(position);
        setTitle(R.string.app_name);
        // Rebuilding the menu runs onPrepareOptionsMenu, which is where any pending search or
        // address reaches the browser.
        supportInvalidateOptionsMenu();
    }

    private Fragment createScreen(int position) {
        switch (position) {
            case POS_BROWSER:
                return SearchFragment.newInstance(null, null);
            case POS_DOWNLOADING:
                return GettingFragment.newInstance(null, null);
            case POS_SAVED:
                return DownloadFragment.newInstance(null, null);
            case POS_SETTINGS:
                return new SettingsFragment();
            default:
                // POS_HOME lands here, so the home screen is a BookmarkFragment.
                return BookmarkFragment.newInstance(null, null);
        }
    }

    /**
     * ACTION_SEARCH goes to the browser's onNewIntent, SHOW_SAVED_SCREEN_ACTION (the download
     * notification) shows the saved list, and an address under BROWSER_URL_KEY (history) is opened
     * in the browser.
     */
    private void handleIntent(Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_SEARCH.equals(action)) {
            // Stored before showScreen because showScreen triggers the menu pass that consumes it.
            mPendingSearch = intent;
            showScreen(POS_BROWSER);
        } else if (Constant.SHOW_SAVED_SCREEN_ACTION.equals(action)) {
            showScreen(POS_SAVED);
        } else if (intent.hasExtra(Constant.BROWSER_URL_KEY)) {
            runBookmark(intent.getStringExtra(Constant.BROWSER_URL_KEY));
        }
    }

    /**
     * SearchFragment needs its view and its URLInput (made in its onCreateOptionsMenu, which runs
     * before this) to take a search or an address, so pending ones are handed over here, after
     * the menu pass.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Hands over only while the browser is visible, has its view, and something is waiting;
        // otherwise the pending values stay for a later menu pass.
        if (mCurrentPos == POS_BROWSER && mCurrentFragment.getView() != null
                && (mPendingSearch != null || mPendingUrl != null)) {
            final SearchFragment searchFragment = (SearchFragment) mCurrentFragment;
            final Intent search = mPendingSearch;
            final String url = mPendingUrl;
            // Cleared before posting so a second menu pass cannot deliver the same search or
            // address twice.
            mPendingSearch = null;
            mPendingUrl = null;
            // Posted so the call runs after the current menu pass completes, when the fragment's
            // menu items exist.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    if (search != null) {
                        searchFragment.onNewIntent(search);
                    } else {
                        searchFragment.loadUrl(url);
                    }
                }
            });
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home button press to open or close the drawer.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawers();
        } else if (!(mCurrentPos == POS_BROWSER && ((SearchFragment) mCurrentFragment).onBackPress())) {
            // The browser goes back a page while it can; otherwise Back leaves as usual.
            super.onBackPressed();
        }
    }

    @Override
    public void onQuerySubmit() {
        mDrawerLayout.closeDrawers();
    }

    @Override
    public void runSearch() {
        showScreen(POS_BROWSER);
        ((SearchFragment) mCurrentFragment).focusSearch();
    }

    @Override
    public void runBookmark(String url) {
        showScreen(POS_BROWSER);
        // When the screen has no view yet, for example during onCreate, the address waits in
        // mPendingUrl until onPrepareOptionsMenu.
        if (mCurrentFragment.getView() != null) {
            ((SearchFragment) mCurrentFragment).loadUrl(url);
        } else {
            mPendingUrl = url;
        }
    }

    /**
     * The intro runs once, on the first launch ("isFirstLaunch" in the package-named preferences,
     * the flag IntroActivity uses).
     */
    private void showIntro() {
        SharedPreferences settings = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        if (settings.getBoolean(ConstantSDK.IS_FIRST_LAUNCH, true)) {
            // The flag is cleared before the intro starts, so the intro is not shown again even if
            // the user leaves it early.
            settings.edit().putBoolean(ConstantSDK.IS_FIRST_LAUNCH, false).commit();
            startActivity(new Intent(this, IntroActivity.class));
        }
    }

    /**
     * A new database with a backup file from an earlier install in the album folder gets that
     * backup back.
     */
    private void restoreBackup() {
        // Restores only when the database was freshly created and checkBackupFileExists returns a
        // non-empty path.
        if (!CustomApp.mDatabaseExists && !TextUtils.isEmpty(new BackupRestoreFile(this).checkBackupFileExists())) {
            new DoRestoreFileTask(this).execute();
        }
    }

    /**
     * High ratings open the store page; a lower rating with a review is sent like feedback.
     */
    private void showRating() {
        RatingDialog2 ratingDialog = new RatingDialog2(this);
        ratingDialog.addRatingDialog2Listener(new RatingDialog2.RatingDialog2Listener() {
            @Override
            public void onLaterRating() {
            }

            @Override
            public void onSubmitRating(String title, String des, float numberRating) {
                // The rating, title and review go out as one event joined by spaces, for example a
                // rating of 2 gives "2.0 Title text".
                GGAnalyticsManager.getInstance(MainActivity.this).trackEvent(GGAnalyticsManager.AnalyticsCategory.FEEDBACK.getValue(),
                        numberRating + " " + title + " " + des);
            }

            @Override
            public void onNeverRating() {
            }

            @Override
            public void onDismiss() {
            }

            @Override
            public void onGoAppStore() {
                // Opening the store page fails with ActivityNotFoundException when no installed
                // app handles the link; it is only printed.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(SystemUtils.getAppMarket(getPackageName()))));
                } catch (ActivityNotFoundException ex) {
                    ex.printStackTrace();
                }
            }
        });
        // All other rating choices have empty handlers, so they only close the dialog.
        ratingDialog.show();
    }
}
