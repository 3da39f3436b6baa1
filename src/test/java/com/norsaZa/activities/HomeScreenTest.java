/*
 * Tests the home screen: the splash followed by the stored flash state, the big button with its
 * interstitials, the settings, share, rate, more and gift rows, the back-press close dialog, the
 * rate prompt driven by the apprater launch count, and ShareActivity's chooser. Each test launches
 * fresh activities and reads results from started intents, the latest alert dialog, log lines
 * tagged InterstitialAd, and the data1 and apprater preferences. AppTestCase resets static state
 * per test, so a launch count carries across launches only through preferences.
 */
package com.norsaZa.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import com.norsaZa.AppTestCase;
import com.norsaZa.R;
import com.norsaZa.utils.SharePreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeScreenTest extends AppTestCase {

    private ActivityController<ProjectMain> launch() {
        // setup drives the activity through create, start and resume, so the controller holds a
        // resumed screen.
        return Robolectric.buildActivity(ProjectMain.class).setup();
    }

    /** The splash hides after 5 s; then the rate prompt may show. */
    private static void afterSplash() {
        // Moves the paused main looper's clock 5 s ahead and runs whatever falls due, including
        // work posted with that delay.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    private SharedPreferences apprater() {
        // Mode 0 is MODE_PRIVATE; this is the same file where rateDialog keeps launch_count and
        // dontshowagain.
        return app.getSharedPreferences("apprater", 0);
    }

    private static void assertFlashShown(ProjectMain home, int drawable, int text) {
        // Compares the resource the background was inflated from, so any other drawable fails the
        // check.
        assertEquals(drawable, shadowOf(home.findViewById(R.id.onBtn).getBackground()).getCreatedFromResId());
        assertEquals(home.getString(text), ((TextView) home.findViewById(R.id.onText)).getText().toString());
    }

    /** An alert dialog's buttons answer through the main looper. */
    private static void press(int button) {
        // Takes the dialog shown last, so a test must press before another dialog opens.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    private static String nextStarted(ProjectMain home) {
        Intent next = shadowOf(home).getNextStartedActivity();
        return next.getComponent() != null ? next.getComponent().getClassName() : next.getDataString();
    }

    private static int shownInterstitials() {
        // Each log line with this tag is counted as one shown ad.
        return ShadowLog.getLogsForTag("InterstitialAd").size();
    }

    @Test
    public void openingShowsTheSplashThenTheStoredFlashStateOnEveryResume() {
        ActivityController<ProjectMain> controller = launch();
        ProjectMain home = controller.get();
        View splash = home.findViewById(R.id.splashLayout);
        assertEquals(View.VISIBLE, splash.getVisibility());
        afterSplash();
        // On a fresh install the stored switch reads as on, so the first screen shows the on
        // drawable and the turn-off text.
        assertEquals(View.GONE, splash.getVisibility());
        assertFlashShown(home, R.drawable.on, R.string.flash_turn_off);

        SharePreferenceUtils.getInstance(app).setFlashOnOff(false);
        // The stored switch is read again on resume, so a change made outside the screen shows
        // after pause/resume.
        controller.pause().resume();
        assertFlashShown(home, R.drawable.off, R.string.flash_turn_on);
    }

    @Test
    public void bigButtonFlipsTheStoredSwitchAndShowsAnInterstitialWhenSwitchingOn() {
        ProjectMain home = launch().get();
        View button = home.findViewById(R.id.onBtn);

        button.performClick();
        // The first click switches off and stores false; no ad is shown when switching off.
        assertFalse(app.getSharedPreferences("data1", 0).getBoolean("flash_alert", true));
        assertFlashShown(home, R.drawable.off, R.string.flash_turn_on);
        assertEquals(0, shownInterstitials());

        // Switching back on stores true and shows the first interstitial.
        button.performClick();
        assertTrue(app.getSharedPreferences("data1", 0).getBoolean("flash_alert", false));
        assertFlashShown(home, R.drawable.on, R.string.flash_turn_off);
        assertEquals(1, shownInterstitials());

        // the next one was preloaded
        idle();
        // The off click adds nothing and the on click shows the second ad, taking the count from 1
        // to 2.
        button.performClick();
        button.performClick();
        assertEquals(2, shownInterstitials());
    }

    @Test
    public void settingsAndShareRowsOpenTheirScreens() {
        ProjectMain home = launch().get();
        home.findViewById(R.id.settingLayout).performClick();
        // Started intents are drained from the shadow in order, so the next check sees the share
        // start and not the settings one.
        assertEquals(MainActivity.class.getName(), nextStarted(home));
        home.findViewById(R.id.shareLayout).performClick();
        assertEquals(ShareActivity.class.getName(), nextStarted(home));
    }

    @Test
    public void rateAndMoreRowsOpenTheStoreOrTheWebWithoutAStoreApp() {
        ProjectMain home = launch().get();
        home.findViewById(R.id.rateLayout).performClick();
        // By default Robolectric starts any intent without checking for a handler, so the market:
        // link is what gets started.
        assertEquals("market://details?id=com.norsaZa", nextStarted(home));
        home.findViewById(R.id.moreLayout).performClick();
        assertEquals("market://details?id=ExampleDeveloper", nextStarted(home));

        // no store app: only a browser handles the links
        shadowOf(app).checkActivities(true);
        // After checkActivities(true), startActivity throws ActivityNotFoundException for intents
        // that nothing resolves, so market: links now fail.
        String web = "http://play.google.com/store/apps/details?id=com.norsaZa";
        String developer = "https://play.google.com/store/apps/developer?id=ExampleDeveloper";
        for (String page : Arrays.asList(web, developer)) {
            ResolveInfo browser = new ResolveInfo();
            browser.activityInfo = new ActivityInfo();
            browser.activityInfo.packageName = "com.browser";
            browser.activityInfo.name = "Browser";
            // Only the two web pages get a handler, so only the fallback starts can succeed.
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(page)), browser);
        }
        home.findViewById(R.id.rateLayout).performClick();
        // Rate falls back to the http store page, and more falls back to the https developer page.
        assertEquals(web, nextStarted(home));
        home.findViewById(R.id.moreLayout).performClick();
        assertEquals(developer, nextStarted(home));
    }

    @Test
    public void backShowsTheCloseDialogOnOddPressesAndAnInterstitialOnEvenOnes() {
        ProjectMain home = launch().get();
        // back_count in apprater counts the presses; press 1 is odd and opens the close dialog.
        home.onBackPressed();
        AlertDialog close = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(close.isShowing());
        assertEquals(1, apprater().getLong("back_count", 0));
        // No closes the dialog only.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(close.isShowing());
        assertFalse(home.isFinishing());

        // Press 2 is even: an interstitial shows and no new dialog opens, so the latest dialog is
        // still the first one.
        home.onBackPressed();
        assertEquals(1, shownInterstitials());
        assertEquals(close, ShadowAlertDialog.getLatestAlertDialog());

        home.onBackPressed();
        // Press 3 is odd again, and Yes finishes the activity.
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(home.isFinishing());
    }

    @Test
    public void dueRatePromptShowsAfterTheSplashAndRateNowOpensTheStoreForGood() {
        // This launch turns 1 into 2, below LAUNCHES_UNTIL_PROMPT of 3, so no prompt follows the
        // splash.
        apprater().edit().putLong("launch_count", 1).commit();
        launch();
        afterSplash();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // This launch makes the count 3, so the prompt is due and appears once the splash ends.
        ProjectMain home = launch().get();
        afterSplash();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        press(AlertDialog.BUTTON_POSITIVE);
        // Rate now stores dontshowagain and opens the store through the market: link.
        assertEquals("market://details?id=com.norsaZa", nextStarted(home));
        assertTrue(apprater().getBoolean("dontshowagain", false));

        launch();
        afterSplash();
        // With dontshowagain set, app_launched returns before counting, so no new dialog opens and
        // the latest is still the prompt.
        assertEquals(prompt, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void ratePromptLaterCountsAgainAndNoThanksEndsIt() {
        // This launch turns 2 into 3, so the prompt shows.
        apprater().edit().putLong("launch_count", 2).commit();
        launch();
        afterSplash();
        press(AlertDialog.BUTTON_NEUTRAL);
        // Later resets the count to 0 but still allows the prompt.
        assertEquals(0, apprater().getLong("launch_count", -1));
        assertFalse(apprater().getBoolean("dontshowagain", false));

        // Set back to 2 so the next launch reaches 3 again.
        apprater().edit().putLong("launch_count", 2).commit();
        launch();
        afterSplash();
        press(AlertDialog.BUTTON_NEGATIVE);
        // No thanks ends the prompt for good, as Rate now does, but without opening the store.
        assertTrue(apprater().getBoolean("dontshowagain", false));
    }

    @Test
    public void giftButtonPulsesAndOpensOneOfTheThreeGiftApps() {
        ProjectMain home = launch().get();
        View gift = home.findViewById(R.id.gift_btn);
        assertEquals(View.VISIBLE, gift.getVisibility());
        // An INFINITE repeat count means the pulse never stops on its own.
        assertEquals(Animation.INFINITE, gift.getAnimation().getRepeatCount());

        gift.performClick();
        // Any of the three gift links is accepted, since the test does not fix which one is
        // opened.
        assertTrue(Arrays.asList("market://details?id=com.example.gift.one", "market://details?id=com.example.gift.two",
                "market://details?id=com.example.gift.three").contains(nextStarted(home)));
    }

    @Test
    public void shareActivitySharesTheStoreLinkThroughTheShareSheetAndCloses() {
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class).setup().get();
        // The started intent is the chooser, and the send intent it wraps is read from
        // EXTRA_INTENT.
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("http://play.google.com/store/apps/details?id=com.norsaZa", sent.getStringExtra(Intent.EXTRA_TEXT));
        // finish ran in onCreate right after the chooser was started.
        assertTrue(share.isFinishing());
    }
}
