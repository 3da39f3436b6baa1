/*
 * Robolectric tests of the settings screen that the home screen opens. Each test stores some
 * preferences, opens the screen through ProjectMain, clicks rows, switches and dialog buttons, and
 * then checks both the views and the stored preferences. Small helpers read text, colour and
 * switch state by id, click views and move seek bars, so each test reads as a series of user
 * actions. Flash timing is read from the shared FlashManager instance while a dialog's test button
 * keeps a blink running. Ad shows are counted from the log lines that InterstitialAd.show()
 * writes.
 */
package com.norsaZa.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norsaZa.AppTestCase;
import com.norsaZa.R;
import com.norsaZa.alert.FlashManager;
import com.norsaZa.dialog.BatterySettingDialog;
import com.norsaZa.dialog.CallSettingDialog;
import com.norsaZa.dialog.SmsSettingDialog;
import com.norsaZa.utils.SharePreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsScreenTest extends AppTestCase {

    private SharePreferenceUtils prefs() {
        return SharePreferenceUtils.getInstance(app);
    }

    /** The settings screen as the home screen's settings row opens it. */
    private MainActivity open() {
        // setup() takes the home activity through create, start and resume before openSettings
        // drives it on to the settings screen.
        return openSettings(Robolectric.buildActivity(ProjectMain.class).setup().get());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int color(View root, int id) {
        return ((TextView) root.findViewById(id)).getCurrentTextColor();
    }

    private static boolean checked(MainActivity settings, int id) {
        return ((SwitchCompat) settings.findViewById(id)).isChecked();
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
    }

    /**
     * setProgress fires the bar's change listener when the value changes, so the dialog updates
     * its count label at once; the label asserts right after each slide depend on that.
     */
    private static void slide(Dialog dialog, int id, int progress) {
        ((SeekBar) dialog.findViewById(id)).setProgress(progress);
    }

    /** The second press often comes before the blink's thread has begun; the blink ends all the same. */
    private void pressTestTwiceAtOnce(View panel, int test) throws InterruptedException {
        // Twenty rounds give the race many chances to happen; join waits on the threads that
        // blinks gathered, so a blink the second press failed to stop would hold the test here.
        for (int i = 0; i < 20; i++) {
            join(blinks(() -> {
                click(panel, test);
                click(panel, test);
            }));
        }
    }

    private static int shownInterstitials() {
        // InterstitialAd.show() logs one line under this tag only while an ad is loaded, and then
        // clears that flag, so the size counts real shows, not calls.
        return ShadowLog.getLogsForTag("InterstitialAd").size();
    }

    @Test
    public void showsTheStoredSettingsAndGreysRowsWhenTheMasterSwitchIsOff() {
        // The call switch is left unset and the screen shows it on, as checked below; with the
        // master switch off, every alert row must still be greyed and unclickable.
        prefs().setFlashOnOff(false);
        prefs().setSMS(false);
        prefs().setBattery(35);
        prefs().setDNDStartTime(2230);
        prefs().setDNDStopTime(705);
        MainActivity settings = open();
        View screen = settings.getWindow().getDecorView();

        assertFalse(checked(settings, R.id.ivFlashOnOff));
        assertTrue(checked(settings, R.id.ivCallOnOff));
        assertFalse(checked(settings, R.id.ivSMSOnOff));
        // Times are stored as hours times one hundred plus minutes: 2230 reads 22:30, and 705 is
        // zero-padded to 07:05.
        assertEquals("35 %", text(screen, R.id.tvBatteryPercent));
        assertEquals("22:30", text(screen, R.id.tvDNDStartTime));
        assertEquals("07:05", text(screen, R.id.tvDNDEndTime));

        int disabled = ContextCompat.getColor(settings, R.color.lollipop_light_text_disable);
        assertFalse(settings.findViewById(R.id.rlCallOnOff).isClickable());
        assertFalse(settings.findViewById(R.id.ivCallOnOff).isEnabled());
        assertEquals(disabled, color(screen, R.id.tvCallOnOff));
        assertEquals(disabled, color(screen, R.id.tvBattery));

        // Turning the master switch on re-enables the rows, but each row still follows its own
        // switch, so the SMS row stays unclickable.
        click(screen, R.id.ivFlashOnOff);
        assertTrue(prefs().isFlashOnOff());
        assertTrue(settings.findViewById(R.id.rlCallOnOff).isClickable());
        assertFalse("its own switch is off", settings.findViewById(R.id.rlSMSOnOff).isClickable());
        assertEquals(ContextCompat.getColor(settings, R.color.lollipop_light_text_normal),
                color(screen, R.id.tvBattery));
    }

    @Test
    public void eachSwitchStoresItsValueAndGatesItsRow() {
        MainActivity settings = open();
        View screen = settings.getWindow().getDecorView();

        click(screen, R.id.ivCallOnOff);
        assertFalse(prefs().isCall());
        assertFalse(settings.findViewById(R.id.rlCallOnOff).isClickable());
        click(screen, R.id.ivSMSOnOff);
        assertFalse(prefs().isSMS());
        assertFalse(settings.findViewById(R.id.rlSMSOnOff).isClickable());
        click(screen, R.id.ivSMSOnOff);
        assertTrue(settings.findViewById(R.id.rlSMSOnOff).isClickable());

        // Each mode row toggles its switch when the whole row is clicked; turning a mode off shows
        // no ad, so the count stays at one.
        click(screen, R.id.rlVibrateMode);
        assertFalse(prefs().isVibrateMode());
        assertFalse(checked(settings, R.id.ivVibrateMode));
        click(screen, R.id.rlNormalMode);
        assertFalse(prefs().isNormalMode());
        click(screen, R.id.rlSilentMode);
        assertFalse(prefs().isSilentMode());
        assertEquals("the one that opening the screen showed", 1, shownInterstitials());

        // Turning a mode on shows an interstitial, and that show clears the ad's loaded flag.
        click(screen, R.id.rlNormalMode);
        assertTrue(prefs().isNormalMode());
        assertEquals(2, shownInterstitials());
        // Running the main looper delivers the answer to the next ad load; without it the third
        // show would find no loaded ad and log nothing.
        idle();
        click(screen, R.id.rlSilentMode);
        assertTrue(prefs().isSilentMode());
        assertEquals(3, shownInterstitials());
    }

    @Test
    public void callDialogStoresOnOkKeepsOnCancelAndTestBlinksUntilPressedAgain() throws Exception {
        MainActivity settings = open();
        View screen = settings.getWindow().getDecorView();
        click(screen, R.id.rlCallOnOff);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View panel = dialog.getWindow().getDecorView();
        assertTrue(dialog instanceof CallSettingDialog);
        // A fresh call dialog starts the on-length bar at progress 9.
        assertEquals(9, ((SeekBar) dialog.findViewById(R.id.call_setting_onlength_seekbar)).getProgress());

        // As the label assert shows, on-length progress 5 reads 300 ms, and off-length progress 1
        // gives the 100 ms checked below; the test button uses these values before OK is pressed.
        slide(dialog, R.id.call_setting_onlength_seekbar, 5);
        slide(dialog, R.id.call_setting_offlength_seekbar, 1);
        assertEquals("300 ms", text(panel, R.id.call_setting_onlength_count));
        Set<Thread> blink = blinks(() -> click(panel, R.id.call_setting_bt_test));
        // Two torch events prove the blink is running before its timings are read from the shared
        // FlashManager.
        waitFor(() -> torchCount() >= 2);
        assertEquals(300, FlashManager.instance.getTime_on());
        assertEquals(100, FlashManager.instance.getTime_off());
        // A second press on the test button stops the running blink, so joining its threads
        // returns and the button's label goes back to the test-on text.
        click(panel, R.id.call_setting_bt_test);
        join(blink);
        assertEquals(settings.getString(R.string.test_on), text(panel, R.id.call_setting_bt_test));
        pressTestTwiceAtOnce(panel, R.id.call_setting_bt_test);

        // Only OK writes the lengths to preferences and closes the dialog.
        click(panel, R.id.call_setting_bt_ok);
        assertFalse(dialog.isShowing());
        assertEquals(300, prefs().getCallOnLength());
        assertEquals(100, prefs().getCallOffLength());

        // Reopening, sliding to zero and cancelling leaves the stored 300 ms untouched.
        click(screen, R.id.rlCallOnOff);
        Dialog again = ShadowDialog.getLatestDialog();
        slide(again, R.id.call_setting_onlength_seekbar, 0);
        again.findViewById(R.id.call_setting_bt_cancel).performClick();
        assertEquals(300, prefs().getCallOnLength());
    }

    @Test
    public void smsDialogStoresLengthsAndCountOnOkAndItsTestStopsWhenItCloses() throws Exception {
        MainActivity settings = open();
        View screen = settings.getWindow().getDecorView();
        click(screen, R.id.rlSMSOnOff);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View panel = dialog.getWindow().getDecorView();
        assertTrue(dialog instanceof SmsSettingDialog);
        // The count bar starts at progress 2; progress 4 reads "5 time(s)", so the shown count is
        // progress plus one.
        assertEquals(2, ((SeekBar) dialog.findViewById(R.id.sms_setting_times_seekbar)).getProgress());

        slide(dialog, R.id.sms_setting_times_seekbar, 4);
        assertEquals("5 time(s)", text(panel, R.id.sms_setting_times_count));
        // On-length progress 3 gives the 200 ms checked below; the off length is never slid, so
        // its 500 ms comes from the dialog's starting value.
        slide(dialog, R.id.sms_setting_onlength_seekbar, 3);
        pressTestTwiceAtOnce(panel, R.id.sms_setting_bt_test);
        Set<Thread> blink = blinks(() -> click(panel, R.id.sms_setting_bt_test));
        waitFor(() -> torchCount() >= 2);
        assertEquals(200, FlashManager.instance.getTime_on());

        // Closing with OK must end this blink: idle() runs the posted main-looper work, and join
        // then waits on the blink's threads.
        click(panel, R.id.sms_setting_bt_ok);
        idle();
        join(blink);
        assertFalse(dialog.isShowing());
        assertEquals(5, prefs().getTimes());
        assertEquals(200, prefs().getSMSOnLength());
        assertEquals(500, prefs().getSMSOffLength());

        click(screen, R.id.rlSMSOnOff);
        Dialog again = ShadowDialog.getLatestDialog();
        slide(again, R.id.sms_setting_times_seekbar, 0);
        again.findViewById(R.id.sms_setting_bt_cancel).performClick();
        assertEquals(5, prefs().getTimes());
    }

    @Test
    public void batteryDialogStoresTheThresholdInStepsOfFiveAndUpdatesTheLabel() {
        // A stored threshold of 20 shows as progress 4, so each bar step is five percent.
        prefs().setBattery(20);
        MainActivity settings = open();
        View screen = settings.getWindow().getDecorView();
        click(screen, R.id.rlBattery);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View panel = dialog.getWindow().getDecorView();
        assertTrue(dialog instanceof BatterySettingDialog);
        assertEquals(4, ((SeekBar) dialog.findViewById(R.id.battery_setting_onlength_seekbar)).getProgress());

        // Progress 7 times five gives the 35 % label, which OK stores and copies to the battery
        // row on the settings screen.
        slide(dialog, R.id.battery_setting_onlength_seekbar, 7);
        assertEquals("35 %", text(panel, R.id.battery_setting_onlength_count));
        click(panel, R.id.battery_setting_bt_ok);
        assertEquals(35, prefs().getBattery());
        assertEquals("35 %", text(screen, R.id.tvBatteryPercent));
    }

    @Test
    public void quietHoursSwitchGatesTheTimeRowsAndThePickersStoreHhmm() {
        MainActivity settings = open();
        View screen = settings.getWindow().getDecorView();
        // Quiet hours start switched off, so both time rows begin unclickable.
        assertFalse(settings.findViewById(R.id.rlDNDStart).isClickable());
        click(screen, R.id.ivDNDTitle);
        assertTrue(prefs().isDNDOnOff());
        assertTrue(settings.findViewById(R.id.rlDNDStart).isClickable());
        assertTrue(settings.findViewById(R.id.rlDNDEnd).isClickable());

        click(screen, R.id.rlDNDStart);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The picker's positive button returns 21:45, which is stored as 21 * 100 + 45 = 2145;
        // idle() runs the work the button posts before the asserts.
        picker.updateTime(21, 45);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(2145, prefs().getDNDStartTime());
        assertEquals("21:45", text(screen, R.id.tvDNDStartTime));

        click(screen, R.id.rlDNDEnd);
        picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 6:05 is stored as 605 and shown zero-padded as 06:05.
        picker.updateTime(6, 5);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(605, prefs().getDNDStopTime());
        assertEquals("06:05", text(screen, R.id.tvDNDEndTime));
    }

    @Test
    public void appRowAndSwitchOpenThePickerBackClosesAndRateOpensShare() {
        MainActivity settings = open();
        View screen = settings.getWindow().getDecorView();
        click(screen, R.id.rlAppSetting);
        // getNextStartedActivity takes the intent off the queue, so each assert sees only the
        // start that the click just before it caused.
        assertEquals(ManageAppActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        click(screen, R.id.ivAppSetting);
        assertEquals(ManageAppActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        click(screen, R.id.rateApp_btn);
        assertEquals(ShareActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        // The back arrow finishes the settings screen rather than starting another one.
        click(screen, R.id.ivBack);
        assertTrue(settings.isFinishing());
    }
}
