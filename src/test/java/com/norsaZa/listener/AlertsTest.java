/*
 * Robolectric tests of the alert paths: a phone-state broadcast, an SMS broadcast and a posted
 * notification each start a FlashManager blink. Each stored gate (battery threshold, master and
 * per-alert switches, ringer-mode options, quiet hours) can hold that blink back. The helpers set
 * the shadow telephony call state and the ringer mode, send broadcasts, and then run the main
 * looper so receivers act at once. Tests read the shared FlashManager.instance; callBlinks and
 * smsBlinks reset it to null first, so a non-null value afterwards shows that a blink began.
 */
package com.norsaZa.listener;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.norsaZa.AppTestCase;
import com.norsaZa.NotificationService;
import com.norsaZa.alert.FlashManager;
import com.norsaZa.datamodel.ApplicationInfo;
import com.norsaZa.utils.SharePreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AlertsTest extends AppTestCase {
    /**
     * The SMS broadcast action, sent with no message data.
     */
    private static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";

    private SharePreferenceUtils prefs() {
        return SharePreferenceUtils.getInstance(app);
    }

    private TelephonyManager telephony() {
        return (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private void callState(int state) {
        shadowOf(telephony()).setCallState(state);
    }

    private void ringerMode(int mode) {
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(mode);
    }

    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        // Receivers run on the main looper, so idle() delivers the broadcast before the caller
        // checks anything.
        idle();
    }

    @Test
    public void ringingCallBlinksWithCallLengthsUntilTheCallStateChanges() throws Exception {
        prefs().setCallOnLength(300);
        callState(TelephonyManager.CALL_STATE_RINGING);
        Set<Thread> blink = blinks(() -> broadcast(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        // Three torch events show the call blink is under way before its on length is read.
        waitFor(() -> torchCount() >= 3);
        assertEquals(300, FlashManager.instance.getTime_on());

        // another broadcast while it rings leaves the blink on, and adds no second listener
        PhoneStateListener listener = shadowOf(telephony()).getListener();
        join(blinks(() -> broadcast(TelephonyManager.ACTION_PHONE_STATE_CHANGED)));
        assertTrue(FlashManager.instance.isRunning());
        assertSame(listener, shadowOf(telephony()).getListener());

        // Going off-hook ends the ringing blink, and the last flash mode recorded must then be
        // off.
        callState(TelephonyManager.CALL_STATE_OFFHOOK);
        join(blink);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, RecordingCamera.flashModes.get(RecordingCamera.flashModes.size() - 1));
    }

    @Test
    public void smsBlinksTheStoredNumberOfTimesWithSmsLengths() throws Exception {
        prefs().setTimes(4);
        prefs().setSMSOffLength(150);
        join(blinks(() -> broadcast(SMS_RECEIVED)));
        assertEquals(4, torchCount());
        assertEquals(150, FlashManager.instance.getTime_off());
    }

    @Test
    public void notificationOfAPickedAppBlinksFiveTimes() throws Exception {
        prefs().saveAppList(new ArrayList<>(Arrays.asList(new ApplicationInfo("com.picked"))));
        // Creating and binding the service sets its static active flag.
        NotificationService service = Robolectric.buildService(NotificationService.class).create().bind().get();
        assertTrue(NotificationService.isActive);

        // A notification from a package that is not in the saved list creates no FlashManager at
        // all.
        service.onNotificationPosted(notificationFrom("com.other"));
        assertNull(FlashManager.instance);

        join(blinks(() -> service.onNotificationPosted(notificationFrom("com.picked"))));
        assertEquals(5, torchCount());
    }

    private static StatusBarNotification notificationFrom(String packageName) {
        // The package name fills both package fields; the notification itself is empty, since only
        // its source package is checked.
        return new StatusBarNotification(packageName, packageName, 1, null, Process.myUid(), 0,
                new Notification(), Process.myUserHandle(), null, 0);
    }

    @Test
    public void flashManagerRepeatsOnAndOffTheGivenNumberOfTimes() {
        // run() is called on the test thread, so it returns only after two on-off pairs: torch,
        // off, torch, off.
        FlashManager.getInstance(50, 50, 2, false).run();
        assertEquals(Arrays.asList("torch", "off", "torch", "off"), RecordingCamera.flashModes);
        assertFalse(FlashManager.instance.isRunning());
    }

    private boolean smsBlinks() throws InterruptedException {
        // Clearing the shared instance first means a non-null one afterwards shows that this
        // broadcast started a blink.
        FlashManager.instance = null;
        join(blinks(() -> broadcast(SMS_RECEIVED)));
        return FlashManager.instance != null;
    }

    @Test
    public void smsGatesHoldTheBlinkBack() throws Exception {
        prefs().setBattery(80);
        // As the message says, the battery sits at this threshold, which holds the blink back; 75
        // clears this gate for the checks below.
        assertFalse("battery at the threshold", smsBlinks());
        prefs().setBattery(75);

        prefs().setSilentMode(false);
        ringerMode(AudioManager.RINGER_MODE_SILENT);
        assertFalse("silent mode off", smsBlinks());
        ringerMode(AudioManager.RINGER_MODE_NORMAL);

        prefs().setSMS(false);
        assertFalse("SMS switch off", smsBlinks());
        prefs().setSMS(true);

        prefs().setDNDOnOff(true);
        // 0 to 2359 covers the whole day; a start of 1 after a stop of 0 below makes a window that
        // runs over midnight.
        prefs().setDNDStartTime(0);
        prefs().setDNDStopTime(2359);
        assertFalse("inside quiet hours", smsBlinks());
        prefs().setDNDStartTime(1);
        prefs().setDNDStopTime(0);
        assertFalse("inside quiet hours over midnight", smsBlinks());

        // Adding 200 to an HHMM time moves it two hours on and keeps the minutes, and % 2400 wraps
        // past midnight: 2315 becomes 2515, then 115. With start equal to stop at that time, now
        // falls outside quiet hours.
        int later = (new SMSEvent().getTimeNow() + 200) % 2400;
        prefs().setDNDStartTime(later);
        prefs().setDNDStopTime(later);
        assertTrue("outside quiet hours", smsBlinks());
    }

    private boolean callBlinks() throws InterruptedException {
        FlashManager.instance = null;
        // The state goes to idle first so that ringing is a new state to react to; it goes back to
        // idle afterwards so the blink ends before its threads are joined.
        callState(TelephonyManager.CALL_STATE_IDLE);
        Set<Thread> blink = blinks(() -> {
            callState(TelephonyManager.CALL_STATE_RINGING);
            broadcast(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        });
        boolean started = FlashManager.instance != null;
        callState(TelephonyManager.CALL_STATE_IDLE);
        join(blink);
        return started;
    }

    @Test
    public void callGatesHoldTheBlinkBack() throws Exception {
        // With a threshold of 20, the call blinks, as the first assert checks.
        prefs().setBattery(20);
        assertTrue(callBlinks());
        // the first call's listeners are asked again, and must read the battery anew
        setBattery(15);
        // A level of 15 is under the threshold of 20, so no blink starts.
        assertFalse("battery under the threshold", callBlinks());
        setBattery(80);

        prefs().setFlashOnOff(false);
        assertFalse("master switch off", callBlinks());
        prefs().setFlashOnOff(true);

        prefs().setCall(false);
        assertFalse("call switch off", callBlinks());
        prefs().setCall(true);

        // With the vibrate option off, a phone in vibrate ringer mode gets no call blink.
        prefs().setVibrateMode(false);
        ringerMode(AudioManager.RINGER_MODE_VIBRATE);
        assertFalse("vibrate mode off", callBlinks());
        ringerMode(AudioManager.RINGER_MODE_NORMAL);

        prefs().setDNDOnOff(true);
        prefs().setDNDStartTime(1);
        prefs().setDNDStopTime(0);
        assertFalse("inside quiet hours over midnight", callBlinks());
    }

    @Test
    public void volumeChangeStopsABlinkUnlessInNormalMode() throws Exception {
        // A count of 0 keeps this blink going until something stops it; the join after the volume
        // change relies on that.
        FlashManager test = FlashManager.getInstance(50, 50, 0, false);
        Set<Thread> blink = blinks(() -> new Thread(test).start());
        waitFor(test::isRunning);
        broadcast("android.media.VOLUME_CHANGED_ACTION");
        join(blink);

        // a ringing call's blink is in normal mode
        callState(TelephonyManager.CALL_STATE_RINGING);
        // These threads are not joined, because in normal mode the volume change must leave the
        // blink running.
        blinks(() -> broadcast(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        waitFor(test::isRunning);
        broadcast("android.media.VOLUME_CHANGED_ACTION");
        assertTrue(test.isRunning());
    }
}
