/*
 * Checks that the ConfigAds flags, set by CustomApp at start, decide which ads the helpers ask
 * for. The constructor saves every public field of ConfigAds, and the @After puts the saved values
 * back and clears CustomApp.mFullFeatures, so flag changes in one test do not reach the next. The
 * @Before clears the broadcast manager so only screens started here receive broadcasts. The first
 * test runs through a sideloaded start, a store start, the StartApp banner switches and a pushed
 * settings file, in that order, each step building on the state the step before left.
 */
package com.brivotra.mysdk.ads;

import org.junit.Before;
import lanrofen.pro.prodl.Host;
import android.app.Activity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.google.android.gms.ads.AdView;
import com.ironsource.mobilcore.AdUnitEventListener;
import com.ironsource.mobilcore.MobileCore;
import com.startapp.android.publish.banner.Banner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lanrofen.pro.prodl.CustomApp;
import lanrofen.pro.prodl.ui.activity.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The ConfigAds flags, as CustomApp sets them from the install source and pushed settings,
 * decide which ads the helpers ask the (ad-less) networks for.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    @Before
    public void freshLocalBroadcasts() throws Exception {
        Host.freshLocalBroadcasts();
    }

    /**
     * The Robolectric application is the manifest's Application; the cast throws if that is not
     * CustomApp.
     */
    private final CustomApp mApp = (CustomApp) RuntimeEnvironment.getApplication();
    private final Map<Field, Object> mConfigAds = new HashMap<>();

    /**
     * JUnit makes a new instance for each test, so the values are saved before every test body
     * runs; get(null) reads them as static fields.
     */
    public AdsTest() throws IllegalAccessException {
        for (Field field : ConfigAds.class.getFields()) {
            mConfigAds.put(field, field.get(null));
        }
    }

    @After
    public void restoreConfigAds() throws IllegalAccessException {
        // mFullFeatures is a CustomApp field, not a ConfigAds one, so the saved values do not
        // cover it and it is cleared by hand.
        CustomApp.mFullFeatures = false;
        for (Map.Entry<Field, Object> entry : mConfigAds.entrySet()) {
            entry.getKey().set(null, entry.getValue());
        }
    }

    @Test
    public void flagsDecideWhatIsRequested() throws Exception {
        // Sideloaded: no ad at all.
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        // With no installer package set, the start leaves hasAd off and the first interstitial is
        // never created.
        assertFalse(ConfigAds.hasAd);
        assertNull(CustomApp.mAd1);
        AdView adView = new AdView(mApp);
        adView.setVisibility(View.GONE);
        // With hasAd off, showBanner leaves a hidden AdView hidden.
        AdmobHelper.showBanner(adView);
        assertEquals(View.GONE, adView.getVisibility());
        first.pause().stop().destroy();

        // A store install, started afresh: the three interstitials are requested, none is ready.
        mApp.getPackageManager().setInstallerPackageName(mApp.getPackageName(), "com.android.vending");
        // The flag is set before onCreate is run again by hand, which stands for a new start as a
        // store install.
        ConfigAds.hasAd = true;
        mApp.onCreate();
        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).setup();
        assertNotNull(CustomApp.mAd1);
        assertNotNull(CustomApp.mAd2);
        assertNotNull(CustomApp.mAd3);
        // Returns false because an interstitial has been requested but none has loaded.
        assertFalse(AdmobHelper.showInterstitial(second.get(), 9, CustomApp.mAd1, null));
        AdmobHelper.showBanner(adView);
        assertEquals(View.VISIBLE, adView.getVisibility());
        assertNull(AdmobHelper.loadInterstitial(mApp, "id", -1, null));
        second.pause().stop().destroy();

        // StartApp banners follow their own switches.
        FrameLayout holder = new FrameLayout(mApp);
        // The holder starts hidden because StartAppHelper.showBanner changes the banner's parent,
        // so the assertions read the holder.
        holder.setVisibility(View.GONE);
        Banner banner = new Banner(mApp);
        holder.addView(banner);
        ConfigAds.startAppOn = true;
        StartAppHelper.showBanner(banner);
        // startAppOn alone leaves the banner hidden; startAppBannerOn must be on too.
        assertEquals(View.GONE, holder.getVisibility());
        ConfigAds.startAppBannerOn = true;
        StartAppHelper.showBanner(banner);
        assertEquals(View.VISIBLE, holder.getVisibility());

        // Pushed settings that switch ads off win at the next start.
        try (OutputStream out = mApp.openFileOutput("AdConfigItem", 0)) {
            // Written to the app's private files as AdConfigItem (mode 0), where the next onCreate
            // reads it.
            out.write("{\"hasAd\":false,\"startAppBanner\":true}".getBytes("UTF-8"));
        }
        mApp.onCreate();
        // The pushed "hasAd":false wins over the store install and the true set above, and
        // "startAppBanner" sets startAppBannerOn.
        assertFalse(ConfigAds.hasAd);
        assertTrue(ConfigAds.startAppBannerOn);
        CustomApp.loadAdInterstitial1();
        // With hasAd off, loading the first interstitial creates nothing.
        assertNull(CustomApp.mAd1);
    }

    /** Native ads asked for after the interstitial's init keep its events, and rows keep their clicks. */
    @Test
    public void mobileCoreNativeAdsKeepInterstitialEventsAndRowClicks() throws Exception {
        ConfigAds.hasAd = true;
        ConfigAds.mobileCoreOn = true;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The interstitial is set up first, so the native request below comes after the
        // interstitial's listener is in place.
        MobileCoreHelper.init(activity, "hash");
        ListView list = new ListView(activity);
        List<Integer> clicked = new ArrayList<>();
        new MobileCoreNativeHelper().requestNativeAd(activity, list,
                new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[]{"row"}), 0,
                (parent, view, position, id) -> clicked.add(position));
        // The network's events go to the one listener it holds.
        Field held = MobileCore.class.getDeclaredField("mAdUnitEventListener");
        held.setAccessible(true);
        // The single listener MobileCore holds after both calls; both events below are sent to it.
        AdUnitEventListener listener = (AdUnitEventListener) held.get(null);
        listener.onAdUnitEvent(MobileCore.AD_UNITS.INTERSTITIAL, AdUnitEventListener.EVENT_TYPE.AD_UNIT_READY, MobileCore.AD_UNIT_TRIGGER.BUTTON_CLICK);
        listener.onAdUnitEvent(MobileCore.AD_UNITS.NATIVE_ADS, AdUnitEventListener.EVENT_TYPE.AD_UNIT_READY, MobileCore.AD_UNIT_TRIGGER.DEFAULT);

        Field ready = MobileCoreHelper.class.getDeclaredField("mAdAlready");
        ready.setAccessible(true);
        // mAdAlready is true only if the interstitial event still reached MobileCoreHelper after
        // the native request.
        assertTrue((Boolean) ready.get(null));
        list.performItemClick(null, 0, 0);
        // A click on row 0 reaches the row listener given to requestNativeAd.
        assertEquals(Collections.singletonList(0), clicked);
    }
}
