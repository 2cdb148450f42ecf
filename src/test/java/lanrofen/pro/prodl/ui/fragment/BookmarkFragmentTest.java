/*
 * Covers the bookmark flow across MainActivity's fragments, the installer check run by the
 * Application's onCreate, and the bookmark DAO's lookup by URL. startAppInstalledBy records an
 * installer and reruns onCreate, so the static full-features flag, the ad flag and the sample site
 * list are recomputed for that installer. These statics persist between tests in the same JVM, so
 * tearDown puts them back to a non-store start. The first test uses drawer row 2 (browser) to save
 * a bookmark through its name dialog, row 1 (home grid) to open it, and the star again to remove
 * it; fragments are found by tags equal to their drawer row.
 */
package lanrofen.pro.prodl.ui.fragment;

import org.junit.Before;
import lanrofen.pro.prodl.Host;
import static lanrofen.pro.prodl.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivotra.mysdk.ConstantSDK;
import com.brivotra.mysdk.ads.ConfigAds;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import lanrofen.pro.prodl.Constant;
import lanrofen.pro.prodl.CustomApp;
import lanrofen.pro.prodl.R;
import lanrofen.pro.prodl.database.dao.BookmarkDao;
import lanrofen.pro.prodl.database.dao.DaoFactory;
import lanrofen.pro.prodl.database.model.SiteModel;
import lanrofen.pro.prodl.ui.activity.MainActivity;

/**
 * Bookmarks and the home grid, the store-install check that gates the sample sites, and
 * BookmarkDao.getBookmarkViaURL.
 */
@RunWith(RobolectricTestRunner.class)
public class BookmarkFragmentTest {
    @Before
    public void freshLocalBroadcasts() throws Exception {
        Host.freshLocalBroadcasts();
    }

    /**
     * Nothing fetches these URLs: Robolectric's WebView only records what it is asked to load, so
     * no server has to listen on port 9.
     */
    private static final String PAGE = "http://127.0.0.1:9/page";
    private static final String OTHER = "http://127.0.0.1:9/other";

    /** The host's part: the app's installer, then the Application created as in a fresh process. */
    private static void startAppInstalledBy(String installer) {
        Application app = RuntimeEnvironment.getApplication();
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), installer);
        // Both flags are cleared before onCreate, so a non-store installer leaves them false
        // instead of keeping the previous call's values; the first loop of storeInstallCheck
        // depends on that.
        CustomApp.mFullFeatures = false;
        ConfigAds.hasAd = true;
        app.onCreate();
    }

    /** Statics outlive the test: leave them as a plain (non-store) start does. */
    @After
    public void tearDown() {
        CustomApp.mFullFeatures = false;
        ConfigAds.hasAd = false;
    }

    @Test
    public void starPage_homeGridShowsSamplesThenBookmark_opensAndRemoves() throws Exception {
        // A store installer is needed here, because for any other installer the sample list stays
        // empty and the grid would hold only bookmarks.
        startAppInstalledBy(ConstantSDK.StorePackageName.GOOGLE_PLAY.getValue());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        FragmentManager fm = activity.getSupportFragmentManager();
        ListView drawer = activity.findViewById(R.id.list_view_drawer);
        final GridView grid = fm.findFragmentByTag("1").getView().findViewById(R.id.grid_view);
        final int samples = CustomApp.mSiteList.size();
        assertTrue(samples > 0);
        // The grid's adapter fills asynchronously, so the count is polled until it equals the
        // sample list's size.
        waitFor(() -> grid.getAdapter().getCount() == samples);
        // populateItems lays out the grid's children, which getChildAt needs; without it there are
        // no child views to read.
        shadowOf(grid).populateItems();
        assertEquals(CustomApp.mSiteList.get(0).getName(),
                ((TextView) grid.getChildAt(0).findViewById(R.id.text_view)).getText().toString());

        // The browser's star names and stores the page.
        shadowOf(drawer).performItemClick(2);
        SearchFragment search = (SearchFragment) fm.findFragmentByTag("2");
        WebView webView = search.getView().findViewById(R.id.web_view);
        View star = search.getView().findViewById(R.id.image_view_bookmark);
        search.loadUrl(PAGE);
        star.performClick();
        // Idling the main looper runs the star's posted work, so the name dialog exists before
        // getLatestDialog reads it.
        ShadowLooper.idleMainLooper();
        Dialog nameDialog = ShadowDialog.getLatestDialog();
        ((EditText) nameDialog.findViewById(R.id.edit_text_file_name)).setText("Local page");
        nameDialog.findViewById(R.id.button_submit).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(star.isSelected());
        BookmarkDao bookmarkDao = (BookmarkDao) DaoFactory.getDao(1);
        // The stored name is the one typed into the dialog, not the page title.
        assertEquals("Local page", bookmarkDao.getBookmarkViaURL(PAGE).getName());

        // The home grid lists it after the samples; tapping it and proceeding opens it.
        waitFor(() -> grid.getAdapter().getCount() == samples + 1);
        shadowOf(grid).populateItems();
        // The avatar shows the first two letters of the name: "Local page" gives "Lo".
        assertEquals("Lo", ((TextView) grid.getChildAt(samples).findViewById(R.id.text_view_avatar)).getText().toString());
        // Loading another page first makes the later check meaningful: opening the bookmark must
        // replace OTHER with PAGE as the last loaded URL.
        search.loadUrl(OTHER);
        shadowOf(drawer).performItemClick(1);
        shadowOf(grid).performItemClick(samples);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(search.isHidden());
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());

        // A second tap on the star removes it, from the table and from the grid.
        star.performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(star.isSelected());
        // Removal deletes the table row, so the lookup now returns null rather than a stale entry.
        assertNull(bookmarkDao.getBookmarkViaURL(PAGE));
        waitFor(() -> grid.getAdapter().getCount() == samples);
    }

    @Test
    public void storeInstallCheck_onlyStoreInstallerTurnsFullFeaturesOn() {
        // A null installer, a package name that only starts like a store's, and the platform's
        // package installer must all count as non-store.
        for (String installer : new String[]{null, "com.android.vending.fake", "com.google.android.packageinstaller"}) {
            startAppInstalledBy(installer);
            assertFalse(installer, CustomApp.mFullFeatures);
            assertFalse(installer, ConfigAds.hasAd);
            assertTrue(installer, CustomApp.mSiteList.isEmpty());
        }
        // Every value of the store enum is tried, and each must turn on full features, ads and the
        // sample list.
        for (ConstantSDK.StorePackageName store : ConstantSDK.StorePackageName.values()) {
            startAppInstalledBy(store.getValue());
            assertTrue(store.name(), CustomApp.mFullFeatures);
            assertTrue(store.name(), ConfigAds.hasAd);
            assertFalse(store.name(), CustomApp.mSiteList.isEmpty());
        }
    }

    @Test
    public void getBookmarkViaURL_exactUrlFirstRowOrNull() {
        BookmarkDao bookmarkDao = (BookmarkDao) DaoFactory.getDao(1);
        // The single quotes are part of the URL the lookup must match exactly.
        String quoted = "http://127.0.0.1:9/?q='a'";
        bookmarkDao.insert(site("first", quoted));
        // Two rows share the URL; the lookup must return the first one inserted, named "first".
        bookmarkDao.insert(site("second", quoted));
        // The trailing slash makes a different URL, which must not be returned for the quoted one.
        bookmarkDao.insert(site("slash", quoted + "/"));
        SiteModel found = bookmarkDao.getBookmarkViaURL(quoted);
        assertEquals("first", found.getName());
        assertEquals(Constant.SiteType.BOOKMARK.getValue(), found.getType());
        assertEquals("#cacbcd", found.getText_color());
        assertEquals("#1eb2e8", found.getBg_color());
        // A URL that is only a prefix of the stored ones matches nothing and gives null.
        assertNull(bookmarkDao.getBookmarkViaURL("http://127.0.0.1:9/"));
    }

    /**
     * Builds a bookmark-type site with a fixed icon and colours, which the lookup test reads back
     * to check that all columns round-trip.
     */
    private static SiteModel site(String name, String url) {
        SiteModel site = new SiteModel();
        site.setName(name);
        site.setUrl(url);
        site.setType(Constant.SiteType.BOOKMARK.getValue());
        site.setIcon("0");
        site.setText_color("#cacbcd");
        site.setBg_color("#1eb2e8");
        return site;
    }
}
