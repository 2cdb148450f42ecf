/*
 * Drives GetLinkActivity under Robolectric against two local servers. The page server's clip.html
 * holds a titled video tag and clip.mp4 holds its bytes, while an InfoServer stands behind
 * DownloadData. open() launches the activity with the page URL and waits until a format row or an
 * alert dialog appears, because the lookup finishes off the test thread. download() then steps
 * through the confirm dialog and the downloader list. The tests check the listed row, the
 * name-clash warning, the service intent and stored VideoModel, the rename dialog's folder, the
 * native-ad gate on Download, and the cache kept in CustomApp.mDownloadMap.
 */
package lanrofen.pro.prodl.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivotra.mysdk.ads.ConfigAds;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.NativeExpressAdView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import infoserver.InfoServer;
import lanrofen.pro.prodl.Constant;
import lanrofen.pro.prodl.CustomApp;
import lanrofen.pro.prodl.Host;
import lanrofen.pro.prodl.R;
import lanrofen.pro.prodl.database.dao.DaoFactory;
import lanrofen.pro.prodl.database.dao.VideoDao;
import lanrofen.pro.prodl.database.model.VideoModel;
import lanrofen.pro.prodl.helper.SharedPreSettingHelper;
import lanrofen.pro.prodl.model.DownloadFormatResponse;
import lanrofen.pro.prodl.model.DownloadInfoResponse;
import lanrofen.pro.prodl.model.DownloadResponse;
import lanrofen.pro.prodl.service.DownloadService;
import lanrofen.pro.prodl.ui.fragment.GetLinkFragment2;
import lanrofen.pro.prodl.widget.FileBrowserDialog;
import lanrofen.pro.prodl.widget.RenameDialog;

/**
 * The get-link screen lists a page's formats from the download-info server (both on
 * 127.0.0.1), warns on a name clash and otherwise stores the video and hands it to DownloadService.
 */
@RunWith(RobolectricTestRunner.class)
public class GetLinkActivityTest {
    @Before
    public void freshLocalBroadcasts() throws Exception {
        Host.freshLocalBroadcasts();
    }

    private final Application mApp = RuntimeEnvironment.getApplication();
    private final Map<String, String> mPages = new HashMap<>();
    private HttpServer mPageServer;
    private InfoServer mInfoServer;
    private String mPage;

    @Before
    public void setUp() throws Exception {
        // The title "My Clip: one" becomes the file name "My-Clip--one.mp4": the space, the colon
        // and the next space each turn into a hyphen. The video tag's 640 and 360 give the row's
        // description "640x360".
        mPages.put("/clip.html", "<html><head><title>My Clip: one</title></head><body>"
                + "<video src=\"/clip.mp4\" width=\"640\" height=\"360\"></video></body></html>");
        mPages.put("/clip.mp4", "0123456789");
        mPageServer = Host.serve(mPages);
        mPage = "http://127.0.0.1:" + mPageServer.getAddress().getPort() + "/clip.html";
        // Port 0 binds a free port, and getBaseUrl reports the address actually used.
        mInfoServer = InfoServer.start(0);
        Host.pointDownloadDataAt(mInfoServer.getBaseUrl());
        ((CustomApp) mApp).initAlbumDir(); // as MainActivity does at start: the save folder
    }

    @After
    public void tearDown() {
        mPageServer.stop(0);
        mInfoServer.stop();
    }

    private GetLinkActivity open() throws InterruptedException {
        // The page URL travels in the streamingUrlKey extra.
        Intent intent = new Intent(mApp, GetLinkActivity.class).putExtra("streamingUrlKey", mPage);
        GetLinkActivity activity = Robolectric.buildActivity(GetLinkActivity.class, intent).setup().get();
        // Waiting for either a row or a dialog lets both the found and the nothing-found cases
        // share open().
        Host.waitFor(() -> ((LinearLayout) activity.findViewById(R.id.linear_list_view_link)).getChildCount() > 0
                || ShadowAlertDialog.getLatestAlertDialog() != null);
        return activity;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** Taps the format row, confirms and picks the downloader in the list. */
    private static void download(View row, int downloader) {
        row.performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The confirm message is the title, a newline, then the ext and resolution of the tapped
        // format.
        assertEquals("My Clip: one\nmp4 640x360", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The positive button opens a second dialog listing downloaders, and clickOnItem picks one
        // by list position.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(downloader);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void formatsListedAndPickedFormatQueued() throws Exception {
        GetLinkActivity activity = open();
        assertEquals("My Clip: one", text(activity.findViewById(R.id.text_view_title)));
        LinearLayout rows = (LinearLayout) activity.findViewById(R.id.linear_list_view_link);
        assertEquals(1, rows.getChildCount());
        View row = rows.getChildAt(0);
        assertEquals("mp4", text(row.findViewById(R.id.text_view_name)));
        assertEquals("640x360", text(row.findViewById(R.id.text_view_des)));

        String location = SharedPreSettingHelper.getSavedLocation(mApp);
        // A file already named as the download would be named creates the clash.
        File clash = new File(location, "My-Clip--one.mp4");
        assertTrue(clash.createNewFile());
        download(row, 1);
        // On a clash, the existed-name message shows, no service starts and the activity stays
        // open.
        assertEquals(mApp.getString(R.string.existed_name_msg), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(mApp).getNextStartedService());
        assertFalse(activity.isFinishing());

        // With the file gone, the same steps go on to queue the download.
        assertTrue(clash.delete());
        download(row, 1);
        Intent service = shadowOf(mApp).getNextStartedService();
        assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
        assertEquals("lanrofen.pro.prodl.ADD_TO_DOWNLOAD_ACTION", service.getAction());
        // Picking list position 1 gives fileDownloaderTypeKey 2.
        assertEquals(2, service.getIntExtra("fileDownloaderTypeKey", 0));
        VideoModel sent = service.getParcelableExtra("videoObjectKey");
        // The id of the parcelled model finds the row written to DaoFactory's dao 0, so these
        // checks are on the stored copy rather than the one in the intent.
        VideoModel stored = (VideoModel) ((VideoDao) DaoFactory.getDao(0)).getItem(String.valueOf(sent.getId()));
        assertEquals("My-Clip--one.mp4", stored.getFileName());
        assertEquals(location, stored.getLocation());
        // The streaming URL is the video tag's src resolved against the page URL.
        assertEquals(mPage.replace("clip.html", "clip.mp4"), stored.getUrlStreaming());
        assertEquals(Constant.DownloadStatus.DOWNLOADING.getValue(), stored.getStatus());
        // Once the download is queued, the activity finishes.
        assertTrue(activity.isFinishing());
    }

    /** The rename dialog shows a folder the folder browser hands it. */
    @Test
    public void renameDialogShowsPickedFolder() throws Exception {
        GetLinkActivity activity = open();
        // Tapping the title opens a RenameDialog under RenameDialog.TAG.
        activity.findViewById(R.id.text_view_title).performClick();
        ShadowLooper.idleMainLooper();
        RenameDialog rename = (RenameDialog) activity.getSupportFragmentManager().findFragmentByTag(RenameDialog.TAG);
        String location = SharedPreSettingHelper.getSavedLocation(mApp);
        // The folder browser is built directly at the saved location, with the rename dialog
        // registered as its listener.
        FileBrowserDialog browser = new FileBrowserDialog(activity, location);
        browser.addFileBrowserDialogListener(rename);
        browser.show();
        // The positive button hands the browser's current folder to its listener.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(location, text(rename.getDialog().findViewById(R.id.text_view)));
    }

    /** With native ads on, the second get-link screen's Download waits for the ad, and a failed ad frees it. */
    @Test
    public void failedNativeAdFreesDownload() throws Exception {
        // These three static flags are process-wide, so their old values are kept and restored in
        // finally.
        boolean hasAd = ConfigAds.hasAd, admob = ConfigAds.admobOn, admobNative = ConfigAds.admobNativeOn;
        ConfigAds.hasAd = ConfigAds.admobOn = ConfigAds.admobNativeOn = true;
        try {
            GetLinkActivity activity = open();
            VideoModel video = new VideoModel();
            video.setVideoUrl(mPage);
            // Replaces the container with GetLinkFragment2 for the same page, which is the second
            // get-link screen.
            activity.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container_link, GetLinkFragment2.newInstance(video, null)).commitNow();
            Host.waitFor(() -> ((LinearLayout) activity.findViewById(R.id.linear_list_view_link)).getChildCount() > 0);
            ((LinearLayout) activity.findViewById(R.id.linear_list_view_link)).getChildAt(0).performClick();
            AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
            Button download = confirm.getButton(AlertDialog.BUTTON_POSITIVE);
            // While the native ad is pending, Download stays disabled.
            assertFalse(download.isEnabled());
            // What the network tells the ad view's listener when it has no ad (no fill).
            Field listener = NativeExpressAdView.class.getDeclaredField("mAdListener");
            listener.setAccessible(true);
            ((AdListener) listener.get(((ViewGroup) confirm.findViewById(android.R.id.custom)).getChildAt(0))).onAdFailedToLoad(3);
            assertTrue(download.isEnabled());
            // After the failure, the button is enabled and shows its normal download label again.
            assertEquals(mApp.getString(R.string.request_download_video_positive), download.getText().toString());
        } finally {
            ConfigAds.hasAd = hasAd;
            ConfigAds.admobOn = admob;
            ConfigAds.admobNativeOn = admobNative;
        }
    }

    /** Rule: a page the browser already looked up comes from the cache; one with nothing found says so and closes. */
    @Test
    public void cachedPageNeedsNoServerAndNothingFoundCloses() throws Exception {
        // With the info server stopped, the first lookup finds nothing and shows the no-video
        // dialog.
        mInfoServer.stop();
        GetLinkActivity activity = open();
        AlertDialog nothing = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(mApp.getString(R.string.no_video_found_msg), shadowOf(nothing).getMessage().toString());
        // The dialog's positive button closes the activity.
        nothing.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());

        // What the browser keeps for a page it looked up (SearchFragment.onResultAlready).
        DownloadFormatResponse format = new DownloadFormatResponse();
        // No width or height is set, so the description comes from the three-character format:
        // "480" gives "480p".
        format.setUrl(mPage.replace("clip.html", "clip.mp4"));
        format.setExt("mp4");
        format.setFormat("480");
        DownloadInfoResponse info = new DownloadInfoResponse();
        info.setTitle("Kept");
        info.setFormats(new ArrayList<>(List.of(format)));
        DownloadResponse kept = new DownloadResponse();
        kept.setInfo(info);
        // The entry is keyed by the page URL. With the server still stopped, the second open() can
        // only list formats from this cache.
        CustomApp.mDownloadMap.put(mPage, kept);
        // Clears the recorded dialogs, so a null below means the second open showed none.
        ShadowAlertDialog.reset();
        activity = open();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Kept", text(activity.findViewById(R.id.text_view_title)));
        View row = ((LinearLayout) activity.findViewById(R.id.linear_list_view_link)).getChildAt(0);
        assertEquals("480p", text(row.findViewById(R.id.text_view_des)));
    }
}
