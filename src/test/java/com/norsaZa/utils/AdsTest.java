/*
 * Robolectric tests of how the app's screens load ads: banners and full-screen ads are asked from
 * AdMob first and fall back to StartApp when a load fails. AdRequest.failLoads and
 * StartAppAd.failLoads make every load from that network fail. Ad shows are counted from the log
 * lines that the two full-screen ad classes write under their tags. Once an AdMob banner fails,
 * rateDialog.showStartApp is set and later screens ask StartApp first.
 */
package com.norsaZa.utils;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.norsaZa.AppTestCase;
import com.norsaZa.R;
import com.norsaZa.activities.MainActivity;
import com.norsaZa.activities.ManageAppActivity;
import com.norsaZa.activities.ProjectMain;
import com.norsaZa.rateDialog;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.adsCommon.StartAppAd;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AdsTest extends AppTestCase {

    private static ProjectMain launch() {
        return Robolectric.buildActivity(ProjectMain.class).setup().get();
    }

    private static ViewGroup container(android.app.Activity screen) {
        return screen.findViewById(R.id.adContainer);
    }

    private static int shown(String tag) {
        return ShadowLog.getLogsForTag(tag).size();
    }

    @Test
    public void bannersAskAdmobFirstAndFallBackToStartAppWhichLaterScreensThenAskFirst() {
        ProjectMain home = launch();
        assertEquals(View.VISIBLE, home.findViewById(R.id.adViewBanner).getVisibility());
        // AdMob's banner loaded, so nothing was added to the container.
        assertEquals(0, container(home).getChildCount());
        assertFalse(rateDialog.showStartApp);

        AdRequest.failLoads = true;
        // With AdMob failing, its banner view is hidden and a StartApp Banner goes into the
        // container.
        home = launch();
        assertEquals(View.GONE, home.findViewById(R.id.adViewBanner).getVisibility());
        assertTrue(container(home).getChildAt(0) instanceof Banner);
        assertTrue(rateDialog.showStartApp);

        AdRequest.failLoads = false;
        // The settings screen shows a StartApp banner even though AdMob no longer fails, because
        // showStartApp stays set.
        assertTrue(container(openSettings(home)).getChildAt(0) instanceof Banner);
    }

    @Test
    public void openingTheSettingsScreenShowsAnAdAndFallsBackToStartApp() {
        openSettings(launch());
        assertEquals(1, shown("InterstitialAd"));

        AdRequest.failLoads = true;
        // With AdMob failing, the settings screen shows a StartApp ad instead, and the AdMob count
        // stays at one.
        openSettings(launch());
        assertEquals(1, shown("StartAppAd"));
        assertEquals(1, shown("InterstitialAd"));

        // the ad that the settings screen preloaded for its switches falls back the same way
        AdmobUtils.showAdsFull();
        assertEquals(2, shown("StartAppAd"));
    }

    @Test
    public void loadingOverlayShowsUntilTheAdHasLoaded() {
        ProjectMain home = launch();
        home.loadInterstitial();
        idle();

        // A paused executor holds AsyncTask work back until something runs it, so the picker's
        // background task does not run during setup.
        ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService());
        ManageAppActivity picker = Robolectric.buildActivity(ManageAppActivity.class).setup().get();
        AdRequest.failLoads = true;
        picker.loadInterstitial();
        // The loading overlay stays up while the load waits on the main looper; idle() delivers
        // AdMob's failure and then the StartApp fallback, which shows one ad and closes the
        // overlay.
        Dialog overlay = ShadowDialog.getLatestDialog();
        assertTrue(overlay.isShowing());
        idle();
        assertFalse(overlay.isShowing());
        assertEquals(1, shown("StartAppAd"));

        // With both networks failing, the overlay must still close once the answers arrive.
        StartAppAd.failLoads = true;
        picker.loadInterstitial();
        overlay = ShadowDialog.getLatestDialog();
        idle();
        assertFalse("both ads failed", overlay.isShowing());
    }

    @Test
    public void bannerTriesEndOnceBothNetworksFail() {
        ProjectMain home = launch();
        MainActivity settings = openSettings(home);
        ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService());
        ManageAppActivity picker = Robolectric.buildActivity(ManageAppActivity.class).setup().get();
        AdRequest.failLoads = true;
        StartAppAd.failLoads = true;
        assertOneStartAppBannerTried(home, home::loadBannerAd);
        assertOneStartAppBannerTried(settings, settings::loadBannerAd);
        assertOneStartAppBannerTried(picker, picker::loadBannerAd);

        // Forcing StartApp first checks that this path also stops after one banner.
        rateDialog.showStartApp = true;
        assertOneStartAppBannerTried(home, home::loadBannerAd);
    }

    private static void assertOneStartAppBannerTried(android.app.Activity screen, Runnable load) {
        int banners = container(screen).getChildCount();
        load.run();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // At most ten main-looper tasks are run, so a retry loop that kept posting would leave the
        // looper busy and fail the assert below instead of hanging.
        for (int i = 0; i < 10 && !looper.isIdle(); i++) {
            looper.runOneTask();
        }
        assertTrue("the tries end", looper.isIdle());
        // Exactly one banner is added per call, even when both networks fail.
        assertEquals(banners + 1, container(screen).getChildCount());
    }
}
