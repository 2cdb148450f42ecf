/*
 * Delivers JSON payloads as Parse push broadcasts to this package and checks what results: posted
 * notifications in the shadow NotificationManager, raw payloads saved under the app's files
 * directory, and ConfigAds statics reloaded by SettingHelper.initAds. The ConfigAds fields are
 * captured when each test instance is built and restored after every test, because the ad payload
 * rewrites them.
 */
package lanrofen.pro.prodl.receiver;

import org.junit.Before;
import lanrofen.pro.prodl.Host;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.brivotra.mysdk.ads.ConfigAds;
import com.brivotra.mysdk.helper.SettingHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import lanrofen.pro.prodl.ui.activity.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A pushed JSON, delivered the way Parse's push service broadcasts it, becomes a notice,
 * an upgrade notice, stored ad settings or a plain alert.
 */
@RunWith(RobolectricTestRunner.class)
public class ParseReceiverTest {
    @Before
    public void freshLocalBroadcasts() throws Exception {
        Host.freshLocalBroadcasts();
    }

    private static final String PKG = "lanrofen.pro.prodl";
    private final Context mApp = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager mNotifications =
            shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE));
    /**
     * These field initialisers run when JUnit constructs the instance, before any test body, so
     * they hold the values from before initAds changed them.
     */
    private final boolean mHasAd = ConfigAds.hasAd;
    private final boolean mStartAppBanner = ConfigAds.startAppBannerOn;
    private final int mRate = ConfigAds.interstitialRate;

    @After
    public void restoreConfigAds() {
        ConfigAds.hasAd = mHasAd;
        ConfigAds.startAppBannerOn = mStartAppBanner;
        ConfigAds.interstitialRate = mRate;
    }

    @Test
    public void appNoticeBecomesNotificationOpeningTheStore() throws Exception {
        // showType 1 posts at once, and the HTML in msgShort must reach the notification as plain
        // text. bitmapSmall is empty.
        String json = "{\"msgType\":1,\"showType\":1,\"appId\":\"com.other.app\",\"title\":\"New app\","
                + "\"msgShort\":\"<b>Try</b> it\",\"bitmapSmall\":\"\"}";
        push(json);

        Notification notification = mNotifications.getAllNotifications().get(0);
        assertEquals("New app", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Try it", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Tapping the notification opens the store entry for appId through a market URI.
        assertEquals("market://details?id=com.other.app",
                shadowOf(notification.contentIntent).getSavedIntent().getDataString());
        // The payload is saved byte for byte in the AppNotiItem file.
        assertEquals(json, stored("AppNotiItem"));
    }

    @Test
    public void payloadTypeAndUpgradeVersionDecideWhatIsShown() throws Exception {
        // Unparseable JSON must post nothing and must not stop later pushes from being handled.
        push("not json");
        // showType 2 saves the item but posts no notification.
        push("{\"msgType\":1,\"showType\":2,\"appId\":\"a\",\"title\":\"Quiet\",\"msgShort\":\"m\"}");
        assertTrue(new File(mApp.getFilesDir(), "AppNotiItem").exists());
        assertEquals(0, mNotifications.size());

        // "forceUpgrade" wins over "msgType"; this app's own upgrade needs a version above 105.
        String upgrade = "{\"forceUpgrade\":true,\"msgType\":1,\"appId\":\"" + PKG + "\",\"showType\":1,"
                + "\"title\":\"Update\",\"msgShort\":\"m\",\"version\":";
        // 105 is not above 105, so the upgrade is only saved, not shown.
        push(upgrade + "105}");
        assertEquals(upgrade + "105}", stored("UpgradeAppItem"));
        assertEquals(0, mNotifications.size());
        push(upgrade + "106}");
        List<Notification> shown = mNotifications.getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Update", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("market://details?id=" + PKG,
                shadowOf(shown.get(0).contentIntent).getSavedIntent().getDataString());

        // Another app's upgrade qualifies at any version and is posted after its icon fetch.
        push("{\"forceUpgrade\":false,\"appId\":\"com.other.app\",\"showType\":3,\"title\":\"Other\","
                + "\"msgShort\":\"m\",\"version\":1,\"bitmapSmall\":\"\"}");
        // The other app's notice appears only after the icon fetch. The loop polls for up to ten
        // seconds and idles the main looper each pass so that work posted back to it runs.
        long deadline = System.currentTimeMillis() + 10_000;
        while (mNotifications.size() < 2 && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(2, mNotifications.size());

        // Ad settings are only stored, then read back at the next start.
        push("{\"startAppBanner\":true,\"hasAd\":false,\"interstitialRate\":3}");
        // The ad payload posts nothing, so the count stays at two.
        assertEquals(2, mNotifications.size());
        // initAds reads the stored values into the ConfigAds statics, standing in for the next
        // start.
        SettingHelper.initAds(mApp);
        assertFalse(ConfigAds.hasAd);
        assertTrue(ConfigAds.startAppBannerOn);
        assertEquals(3, ConfigAds.interstitialRate);

        push("{\"alert\":\"Hello <i>there</i>\"}");
        // The alert is found by its title because the earlier notifications are still present. Its
        // content intent must open MainActivity.
        Notification alert = shown("Pro Downloader");
        assertEquals("Hello there", alert.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(MainActivity.class.getName(),
                shadowOf(alert.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    private void push(String json) {
        // setPackage limits delivery to this app's receivers.
        mApp.sendBroadcast(new Intent("com.parse.push.intent.RECEIVE").setPackage(PKG)
                .putExtra("com.parse.Data", json));
        // Idling the main looper runs the receiver, so its effects are visible as soon as push
        // returns.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Returns the first notification with that title, or fails the test if there is none.
     */
    private Notification shown(String title) {
        for (Notification notification : mNotifications.getAllNotifications()) {
            if (title.equals(notification.extras.getString(Notification.EXTRA_TITLE))) {
                return notification;
            }
        }
        throw new AssertionError("no notification " + title);
    }

    /**
     * Reads the whole saved file as UTF-8 text.
     */
    private String stored(String name) throws Exception {
        return new String(Files.readAllBytes(new File(mApp.getFilesDir(), name).toPath()), StandardCharsets.UTF_8);
    }
}
