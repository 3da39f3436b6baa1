/*
 * Turns phone broadcasts into camera-flash alerts for incoming calls. The first phone-state
 * broadcast registers one shared listener with the telephony service. When that listener sees
 * ringing, it checks the stored settings, the battery level, the ringer mode and the quiet-hours
 * window, and if all of them allow it, it starts a FlashManager on a new thread. Any later call
 * state stops that blink. A volume-change broadcast stops the shared FlashManager when it does not
 * report normal mode. The listener is an inner class, so it reads the fields of the receiver
 * instance that created it.
 */
package com.norsaZa.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.norsaZa.alert.FlashManager;
import com.norsaZa.utils.SharePreferenceUtils;

import java.util.Calendar;

public class CallEvent extends BroadcastReceiver {
    private Context context;
    /**
     * Set when ringing starts a blink or when a volume change fetches the singleton; the
     * listener's non-ringing branch stops whichever one is held here.
     */
    private FlashManager flashManager;
    private AudioManager audioManager;
    /**
     * Percentage from getBatteryLevel, compared strictly above the stored minimum, so a level
     * equal to the threshold gives no flash.
     */
    private int battery;
    private boolean isOnThisRingerMode;
    private SharePreferenceUtils sharePreferenceUtils;
    /** Registered once: it hears every later call state, so one per broadcast would repeat flashes. */
    private static PhoneListener phoneListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        // These assignments run before the action check, so the listener created below finds the
        // context, audio service and settings store already set.
        sharePreferenceUtils = SharePreferenceUtils.getInstance(context);
        this.context = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        String action = intent.getAction();
        if (action.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The first phone-state broadcast registers the listener. The flash decision happens in
            // its callback, which reads the battery level when the call rings.
            if (phoneListener == null) {
                phoneListener = new PhoneListener();
                telephony.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
            }

        } else if (action.equals("android.media.VOLUME_CHANGED_ACTION")) {
            flashManager = FlashManager.getInstance();
            // On a volume change the blink is left running only while FlashManager reports normal
            // mode.
            if (!flashManager.isNormalMode()) {
                flashManager.stop();
            }
        }
    }


    private class PhoneListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    battery = getBatteryLevel(context);
                    // Each ringer mode has its own user switch; a mode outside these three never
                    // flashes.
                    switch (audioManager.getRingerMode()) {
                        case AudioManager.RINGER_MODE_SILENT:
                            isOnThisRingerMode = sharePreferenceUtils.isSilentMode();
                            break;
                        case AudioManager.RINGER_MODE_VIBRATE:
                            isOnThisRingerMode = sharePreferenceUtils.isVibrateMode();
                            break;
                        case AudioManager.RINGER_MODE_NORMAL:
                            isOnThisRingerMode = sharePreferenceUtils.isNormalMode();
                            break;
                        default:
                            isOnThisRingerMode = false;
                            break;
                    }

                    // All of these must hold: flash alerts on, call alerts on, battery strictly
                    // above the stored minimum, the ringer-mode switch on, and either quiet hours
                    // off or the current time outside them. For example, battery 30 with a minimum
                    // of 30 fails, while 31 passes.
                    if (sharePreferenceUtils.isFlashOnOff() && sharePreferenceUtils.isCall() && battery > sharePreferenceUtils.getBattery() && isOnThisRingerMode
                            && (!sharePreferenceUtils.isDNDOnOff() || (
                            sharePreferenceUtils.isDNDOnOff() && !isTimeNowDND()))) {
                        // Passes 0 as the third argument, where SMSEvent passes the stored repeat
                        // count.
                        flashManager = FlashManager.getInstance(
                                sharePreferenceUtils.getCallOnLength(), sharePreferenceUtils.getCallOffLength(), 0, isOnThisRingerMode);
                        // Runs on its own thread so the callback returns while the blink goes on
                        // until a later call state stops it.
                        new Thread(flashManager).start();
                    }
                    break;
                // Any other call state ends the blink that ringing started.
                default:
                    if (flashManager != null && flashManager.isRunning()) {
                        flashManager.stop();
                    }
            }
        }
    }

    public int getBatteryLevel(Context context) {
        Intent batteryIntent = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        // fall back to 50% when the level is unknown
        if (level == -1 || scale == -1) {
            return 50;
        }
        // Scales the level to a percentage and truncates it: level 45 of scale 50 gives 90, and 1
        // of 3 gives 33.
        return ((int) (((float) level / (float) scale) * 100.0f));
    }

    /**
     * Encodes local time as hours times 100 plus minutes, so 9:05 gives 905 and 23:59 gives 2359;
     * the stored quiet-hour bounds are compared in the same form.
     */
    public int getTimeNow() {
        Calendar timeDND = Calendar.getInstance();
        int timeHOURDND = timeDND.get(Calendar.HOUR_OF_DAY) * 100;
        int timeMINUTEDND = timeDND.get(Calendar.MINUTE);
        return timeHOURDND + timeMINUTEDND;
    }

    private boolean isTimeNowDND() {
        boolean isOnDND = false;
        int start = sharePreferenceUtils.getDNDStartTime();
        int stop = sharePreferenceUtils.getDNDStopTime();
        int timeNow = getTimeNow();

        if (timeNow >= 2400 || timeNow < 0) {
            isOnDND = false;
        }
        // Same-day window with both ends inclusive: for 900 to 1700, both 900 and 1700 count as
        // quiet.
        if (start < stop) {
            if (timeNow <= stop && timeNow >= start) {
                isOnDND = true;
            } else {
                isOnDND = false;
            }
        } else if (start > stop) {
            if (timeNow < start && timeNow > stop) {
                isOnDND = false;
            } else {
                isOnDND = true;
            }
        } else if (start == stop) {
            // Equal bounds match only that single minute; with both stored defaults of 0, only
            // 0:00 is quiet.
            if (timeNow == start) {
                isOnDND = true;
            } else {
                isOnDND = false;
            }
        }

        return isOnDND;
    }
}
