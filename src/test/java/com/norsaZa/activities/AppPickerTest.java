/*
 * Tests the app picker screen, reached from the home screen through settings, against three extra
 * launcher apps. AsyncTask work goes to a paused executor, so each test decides when the
 * background listing runs and when its result reaches the main looper: start stops between the
 * two, and open goes on through both. Helpers read the list's adapter, tap rows by package name,
 * and read back both the picks saved through SharePreferenceUtils and the count shown on screen.
 */
package com.norsaZa.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.norsaZa.AppTestCase;
import com.norsaZa.NotificationService;
import com.norsaZa.R;
import com.norsaZa.datamodel.ApplicationInfo;
import com.norsaZa.datamodel.ApplicationInfoToShow;
import com.norsaZa.utils.SharePreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppPickerTest extends AppTestCase {
    /**
     * Holds AsyncTask work until the test calls runAll.
     */
    private final PausedExecutorService background = new PausedExecutorService();

    @Before
    public void installLauncherApps() {
        // Each package gets a .Main activity with a MAIN/LAUNCHER filter, so a launcher-intent
        // query finds it.
        for (String packageName : Arrays.asList("com.chat", "com.mail", "com.news")) {
            ComponentName activity = new ComponentName(packageName, packageName + ".Main");
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(activity);
            IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
            launcher.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(activity, launcher);
        }
        // This is set before any activity is built, so the picker's AsyncTask queues on background
        // instead of running at once.
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    /** The picker as the settings screen's app row opens it, its launcher apps found but not listed yet. */
    private ActivityController<ManageAppActivity> start() {
        // Home, then settings, then the picker; each screen is built from the intent the previous
        // one started.
        MainActivity settings = openSettings(Robolectric.buildActivity(ProjectMain.class).setup().get());
        settings.findViewById(R.id.rlAppSetting).performClick();
        ActivityController<ManageAppActivity> picker =
                Robolectric.buildActivity(ManageAppActivity.class, shadowOf(settings).getNextStartedActivity()).setup();
        // Runs the queued listing; its result is then posted to the main looper but has not yet
        // run.
        background.runAll();
        return picker;
    }

    /** The picker with the launcher apps listed. */
    private ActivityController<ManageAppActivity> open() {
        ActivityController<ManageAppActivity> picker = start();
        // Running the posted result fills the adapter.
        idle();
        return picker;
    }

    private static ListView list(ManageAppActivity picker) {
        return picker.findViewById(R.id.manage_app_listview);
    }

    private static String packageAt(ManageAppActivity picker, int position) {
        // The row has no package getter, so the package is read through toApplicationInfo.
        return ((ApplicationInfoToShow) list(picker).getAdapter().getItem(position)).toApplicationInfo().getPackageName();
    }

    private static boolean checkedAt(ManageAppActivity picker, int position) {
        ListView list = list(picker);
        // getView with no view to reuse inflates a new row, so the checkbox shows the item's
        // current selected flag.
        return ((CheckBox) list.getAdapter().getView(position, null, list).findViewById(R.id.item_application_check)).isChecked();
    }

    private static void tap(ManageAppActivity picker, String packageName) {
        ListView list = list(picker);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (packageAt(picker, i).equals(packageName)) {
                // performItemClick fires the list's item-click listener with a freshly built row,
                // as a real tap would.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
    }

    private List<String> saved() {
        List<String> packages = new ArrayList<>();
        // Reads back through SharePreferenceUtils, so the check covers what a later screen would
        // load, in saved order.
        for (ApplicationInfo app : SharePreferenceUtils.getInstance(app).getAppList()) {
            packages.add(app.getPackageName());
        }
        return packages;
    }

    private static String count(ManageAppActivity picker) {
        // The tests expect an empty string here when nothing is picked, not 0.
        return ((TextView) picker.findViewById(R.id.tvCount)).getText().toString();
    }

    @Test
    public void listsLauncherAppsWithSavedPicksFirstAndDropsUninstalledPicks() {
        // com.mail is installed above and com.gone is not.
        SharePreferenceUtils.getInstance(app).saveAppList(new ArrayList<>(Arrays.asList(
                new ApplicationInfo("com.gone"), new ApplicationInfo("com.mail"))));
        ManageAppActivity picker = open().get();

        // Four rows: the three packages added above plus one more launcher entry that the package
        // manager reports; com.gone gets no row.
        assertEquals(4, list(picker).getAdapter().getCount());
        assertEquals("com.mail", packageAt(picker, 0));
        assertTrue(checkedAt(picker, 0));
        for (int i = 1; i < 4; i++) {
            assertFalse(checkedAt(picker, i));
        }
        // Opening the picker rewrites the saved list, so the uninstalled pick is dropped from
        // storage and not just hidden.
        assertEquals(Arrays.asList("com.mail"), saved());
        assertEquals("1", count(picker));
    }

    @Test
    public void tappingARowPicksOrUnpicksItAndSavesAtOnce() {
        ManageAppActivity picker = open().get();
        // With no picks the count is blank.
        assertEquals("", count(picker));

        tap(picker, "com.chat");
        tap(picker, "com.news");
        // Each tap saves at once, so no pause or back press is needed before reading.
        assertEquals(2, saved().size());
        // The size check plus containsAll avoids relying on the saved order.
        assertTrue(saved().containsAll(Arrays.asList("com.chat", "com.news")));
        assertEquals("2", count(picker));

        tap(picker, "com.chat");
        assertEquals(Arrays.asList("com.news"), saved());
        tap(picker, "com.news");
        // Unpicking the last app leaves no apps_list key at all, not an empty list.
        assertNull(app.getSharedPreferences("data1", 0).getString("apps_list", null));
        assertEquals("", count(picker));
    }

    @Test
    public void aTapWhileTheAppsAreStillListedKeepsTheSavedPicksNotListedYet() {
        SharePreferenceUtils.getInstance(app).saveAppList(new ArrayList<>(Arrays.asList(new ApplicationInfo("com.news"))));
        ManageAppActivity picker = start().get();
        // Runs a single main-looper task: rows exist, yet the first is not com.news, so the saved
        // pick has not been moved to the top yet.
        shadowOf(android.os.Looper.getMainLooper()).runOneTask();
        String first = packageAt(picker, 0);
        assertFalse(first.equals("com.news"));
        tap(picker, first);
        // The rest of the listing runs after the tap, and the saved com.news must survive beside
        // the new pick, giving a count of 2.
        idle();

        assertTrue(saved().containsAll(Arrays.asList("com.news", first)));
        assertEquals("2", count(picker));
    }

    @Test
    public void showsWhetherTheListenerRunsAndOpensNotificationAccessSettings() {
        ActivityController<ManageAppActivity> controller = open();
        ManageAppActivity picker = controller.get();
        TextView status = picker.findViewById(R.id.manage_app_active_text_status);
        assertEquals("OFF", status.getText().toString());

        NotificationService.isActive = true;
        // The status is read again on resume, so a pause/resume cycle is needed to see the changed
        // flag.
        controller.pause().resume();
        assertEquals("ON", status.getText().toString());
        assertEquals(picker.getString(R.string.tab_to_turn_off),
                ((TextView) picker.findViewById(R.id.manage_app_active_text_title)).getText().toString());

        picker.findViewById(R.id.manage_app_active_text_title).performClick();
        // Tapping the title opens the system's notification-listener access settings.
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(picker).getNextStartedActivity().getAction());
        picker.findViewById(R.id.manage_app_title_container_up).performClick();
        // The up arrow finishes the picker.
        assertTrue(picker.isFinishing());
    }
}
