/*
 * Tests the browser fragment in MainActivity against a local HTTP server for pages and a local
 * info server for video lookups. setUp records a store installer, sets the full-features flag from
 * the same store check the app uses, serves the page map, points download lookups at the info
 * server, launches the activity and opens the browser fragment, tagged "2". Robolectric's WebView
 * loads nothing, so pageLoaded acts out a finished load by pushing a history entry and calling the
 * client's start and finish callbacks. The tests call the `android` JavaScript bridge directly as
 * a page script would, and tearDown restores the flag and stops both servers.
 */
package lanrofen.pro.prodl.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.brivotra.mysdk.util.SystemUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import infoserver.InfoServer;
import lanrofen.pro.prodl.CustomApp;
import lanrofen.pro.prodl.Host;
import lanrofen.pro.prodl.R;
import lanrofen.pro.prodl.database.dao.DaoFactory;
import lanrofen.pro.prodl.database.dao.HistoryDao;
import lanrofen.pro.prodl.database.model.HistoryModel;
import lanrofen.pro.prodl.provider.SearchSuggestionProvider;
import lanrofen.pro.prodl.ui.activity.GetLinkActivity;
import lanrofen.pro.prodl.ui.activity.MainActivity;
import lanrofen.pro.prodl.widget.URLInput;

/**
 * Jobs 3 and 4 in MainActivity's browser screen. The test plays the WebView (history entry, client
 * callbacks, the page script's calls to the `android` bridge); pages and the info server run on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {
    @Before
    public void freshLocalBroadcasts() throws Exception {
        Host.freshLocalBroadcasts();
    }

    private final Application mApp = RuntimeEnvironment.getApplication();
    private final Map<String, String> mPages = new HashMap<>();
    /**
     * Holds the static flag's value from before the test so tearDown can put it back.
     */
    private boolean mFullFeatures;
    private HttpServer mPageServer;
    private InfoServer mInfoServer;
    private String mBase;
    private MainActivity mActivity;
    private SearchFragment mFragment;
    private WebView mWebView;

    @Before
    public void setUp() throws Exception {
        mFullFeatures = CustomApp.mFullFeatures;
        mApp.getPackageManager().setInstallerPackageName(mApp.getPackageName(), "com.android.vending");
        // The installer must be recorded first, since the check reads it from the package manager.
        CustomApp.mFullFeatures = SystemUtils.isInstalledViaStore(mApp);
        String video = "<html><head><title>Clip page</title></head><body><video src=\"/clip.mp4\"></video></body></html>";
        mPages.put("/text.html", "<html><head><title>Text</title></head><body>no video</body></html>");
        mPages.put("/video.html", video);
        // The video page is also served under this path; videoPageLeadsToDownloadDialog loads it
        // as the page to look up on the info server.
        mPages.put("/a/youtube.com/watch", video);
        mPages.put("/clip.mp4", "0123456789");
        mPageServer = Host.serve(mPages);
        // The server's own port goes into the base that every page URL in the tests is built on.
        mBase = "http://127.0.0.1:" + mPageServer.getAddress().getPort();
        // Port 0 lets the system choose a free port; getBaseUrl gives the address the app is
        // pointed at.
        mInfoServer = InfoServer.start(0);
        Host.pointDownloadDataAt(mInfoServer.getBaseUrl());

        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(mActivity).getNextStartedActivity(); // the intro
        mActivity.runSearch(); // drawer row 2
        // Idling commits the fragment transaction started by runSearch, so findFragmentByTag("2")
        // finds the browser fragment.
        ShadowLooper.idleMainLooper();
        mFragment = (SearchFragment) mActivity.getSupportFragmentManager().findFragmentByTag("2");
        mWebView = (WebView) mFragment.getView().findViewById(R.id.web_view);
    }

    @After
    public void tearDown() {
        CustomApp.mFullFeatures = mFullFeatures;
        mPageServer.stop(0);
        mInfoServer.stop();
    }

    private void pageLoaded(String url) {
        // The history entry comes first so getUrl and Back see the page; then onPageStarted and
        // onPageFinished run, the point where the fragment may inject its scan script.
        shadowOf(mWebView).pushEntryToHistory(url);
        WebViewClient client = shadowOf(mWebView).getWebViewClient();
        client.onPageStarted(mWebView, url, null);
        client.onPageFinished(mWebView, url);
    }

    private SearchFragment.MyJavaScriptInterface bridge() {
        // The object registered under "android" is the bridge a page script would call; the tests
        // call its methods on it directly.
        return (SearchFragment.MyJavaScriptInterface) shadowOf(mWebView).getJavascriptInterface("android");
    }

    private static AlertDialog shownDialog() throws InterruptedException {
        // Dialogs come from background lookups, so the latest dialog is polled until it exists and
        // is showing.
        Host.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Depth-first search of the view tree: children are checked before the view itself, and null
     * comes back when no view is a URLInput.
     */
    private static URLInput urlInput(View view) {
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            URLInput found = urlInput(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return view instanceof URLInput ? (URLInput) view : null;
    }

    private void popup(URLInput input, int title) {
        input.findViewById(R.id.image_button_menu).performClick();
        // The menu opens in a new window; the last view the window manager shadow holds is
        // searched for a view whose content description equals the given string, and the first
        // match is clicked.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(mActivity.getSystemService(Context.WINDOW_SERVICE))).getViews();
        ArrayList<View> found = new ArrayList<>();
        windows.get(windows.size() - 1).findViewsWithText(found, mApp.getString(title), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
    }

    private List<String> recentQueries() {
        List<String> queries = new ArrayList<>();
        // Reads back the queries the suggestion provider has stored; the cursor is closed once all
        // rows are read.
        Cursor cursor = mApp.getContentResolver().query(
                Uri.parse("content://" + SearchSuggestionProvider.AUTHORITY + "/suggestions"), null, null, null, null);
        while (cursor.moveToNext()) {
            queries.add(cursor.getString(cursor.getColumnIndex("query")));
        }
        cursor.close();
        return queries;
    }

    /** The URL bar loads or searches and keeps the queries; popup and Back walk the pages; pages go to history. */
    @Test
    public void urlBarLoadsOrSearchesAndBackWalksPages() throws Exception {
        URLInput input = urlInput(mActivity.getWindow().getDecorView());
        String page1 = mBase + "/text.html";
        String page2 = mBase + "/video.html";
        // setQuery with submit true fires the submit; a full URL is loaded as typed.
        input.getSearchView().setQuery(page1, true);
        assertEquals(page1, shadowOf(mWebView).getLastLoadedUrl());
        pageLoaded(page1);
        input.getSearchView().setQuery("funny cats", true);
        // Text that is not a URL becomes a search, with the space encoded as +.
        assertEquals("https://www.google.com/search?q=funny+cats", shadowOf(mWebView).getLastLoadedUrl());
        input.getSearchView().setQuery(page2.substring("http://".length()), true);
        assertEquals(page2, shadowOf(mWebView).getLastLoadedUrl());
        pageLoaded(page2);
        assertEquals(page2, input.getSearchView().getQuery().toString());
        // Queries are saved asynchronously; both the typed URL and the search text must end up in
        // the provider.
        Host.waitFor(() -> recentQueries().containsAll(Arrays.asList(page1, "funny cats")));

        // Back first walks the WebView history; only at the first page does it finish the
        // activity.
        mActivity.onBackPressed();
        assertEquals(page1, mWebView.getUrl());
        popup(input, R.string.url_input_forward);
        assertEquals(page2, mWebView.getUrl());
        popup(input, R.string.url_input_refresh);
        // Refresh from the menu calls reload exactly once.
        assertEquals(1, shadowOf(mWebView).getReloadInvocations());
        popup(input, R.string.url_input_backward);
        assertEquals(page1, mWebView.getUrl());
        assertFalse(mActivity.isFinishing());
        mActivity.onBackPressed();
        assertTrue(mActivity.isFinishing());

        List<String> history = new ArrayList<>();
        for (Object item : ((HistoryDao) DaoFactory.getDao(2)).getAll(true)) {
            history.add(((HistoryModel) item).getUrl());
        }
        // Only URLs passed through pageLoaded are listed; the search URL was loaded but never
        // finished, so it is absent.
        assertEquals(Arrays.asList(page1, page2), history);
    }

    /** A page's video, looked up on the info server, leads to the Play / Download dialog and the get-link screen. */
    @Test
    public void videoPageLeadsToDownloadDialog() throws Exception {
        String page = mBase + "/a/youtube.com/watch?v=1";
        mFragment.loadUrl(page);
        pageLoaded(page);
        // Finishing the page injects the script that reports its videos back through
        // notifyVideoEnd, here with 0 as its second argument.
        assertTrue(shadowOf(mWebView).getLastLoadedUrl().contains("android.notifyVideoEnd( listsrc , 0 )"));
        // The lookup on the info server stores its result in CustomApp.mDownloadMap under the page
        // URL; the first format points at the served clip.
        bridge().onUrlChange(page);
        AlertDialog dialog = shownDialog();
        ArrayList<View> title = new ArrayList<>();
        // The dialog shows the title taken from the page's HTML, exactly once.
        dialog.getWindow().getDecorView().findViewsWithText(title, "Clip page", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, title.size());
        assertEquals(mBase + "/clip.mp4", CustomApp.mDownloadMap.get(page).getInfo().getFormats().get(0).getUrl());

        // The positive button opens GetLinkActivity with the page URL as extra.
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        Intent getLink = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(GetLinkActivity.class.getName(), getLink.getComponent().getClassName());
        assertEquals(page, getLink.getStringExtra("streamingUrlKey"));
    }

    /** Rule: a stopped server or no network give the error dialog; its Retry scans the page, which has no video. */
    @Test
    public void failedLookupsOfferRetryAndNotFound() throws Exception {
        pageLoaded(mBase + "/text.html");
        // With the info server stopped the lookup gives the parse-failed message; with no active
        // network it gives cannot-connect with a Retry button.
        mInfoServer.stop();
        bridge().onUrlChange(mBase + "/a/youtube.com/watch?v=1");
        AlertDialog error = shownDialog();
        assertEquals(mApp.getString(R.string.parse_link_failed), message(error));
        error.dismiss();

        shadowOf((ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        bridge().onUrlChange(mBase + "/a/youtube.com/watch?v=1");
        error = shownDialog();
        assertEquals(mApp.getString(R.string.cant_connect_to_server), message(error));
        assertEquals(mApp.getString(R.string.retry), error.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        click(error, AlertDialog.BUTTON_POSITIVE);
        // Retry scans the page again, this time with 1 as the script's second argument.
        assertTrue(shadowOf(mWebView).getLastLoadedUrl().contains("android.notifyVideoEnd( listsrc , 1 )"));

        // An empty list from the scan gives the not-detected dialog; its negative button opens the
        // report dialog.
        bridge().notifyVideoEnd(new String[0], 1);
        AlertDialog notFound = shownDialog();
        assertEquals(mApp.getString(R.string.download_alert_not_detect_message), message(notFound));
        click(notFound, AlertDialog.BUTTON_NEGATIVE); // Report
        assertEquals(mApp.getString(R.string.dialog_report_message), message(shownDialog()));
    }

    /** Rule: only with full features is a finished page scanned; an .mp4 found is looked up locally, Play hands it to a player. */
    @Test
    public void scannedMp4IsDetectedLocallyWithFullFeatures() throws Exception {
        String page = mBase + "/video.html";
        String mp4 = mBase + "/clip.mp4";
        CustomApp.mFullFeatures = false;
        pageLoaded(page);
        // Without full features nothing is injected, and since setUp nothing was loaded, the last
        // loaded URL stays null.
        assertNull(shadowOf(mWebView).getLastLoadedUrl());

        CustomApp.mFullFeatures = true;
        pageLoaded(page);
        assertTrue(shadowOf(mWebView).getLastLoadedUrl().contains("android.notifyVideoEnd( listsrc , 0 )"));
        // The list mixes a blob: URL with the plain .mp4 URL; one dialog appears, whose negative
        // button plays.
        bridge().notifyVideoEnd(new String[]{"blob:" + mp4, mp4}, 0);
        AlertDialog dialog = shownDialog();
        click(dialog, AlertDialog.BUTTON_NEGATIVE); // Play
        Intent play = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        // The play intent carries the plain .mp4 URL, not the blob one.
        assertEquals(Uri.parse(mp4), play.getData());
        assertEquals("video/*", play.getType());
    }

    /** A tapped page video, handed to the bridge on WebView's own thread, leads to the Play / Download dialog. */
    @Test
    public void tappedPageVideoFromBridgeThreadLeadsToDownloadDialog() throws Exception {
        CustomApp.mFullFeatures = true;
        pageLoaded(mBase + "/video.html");
        // Idling first runs the work posted by the page load, so it does not mix with the bridge
        // call.
        ShadowLooper.idleMainLooper();
        // WebView calls bridge methods off the main thread, so processDownload runs on its own
        // thread; join waits for the call and shownDialog then polls until the dialog shows.
        Thread webViewThread = new Thread(() -> bridge().processDownload(mBase + "/clip.mp4"));
        webViewThread.start();
        webViewThread.join();
        AlertDialog dialog = shownDialog();
        assertEquals(mApp.getString(R.string.dialog_detect_download_button_play), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
    }
}
