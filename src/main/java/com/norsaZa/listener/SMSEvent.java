/*
 * Flashes the camera light when this receiver gets a broadcast, using the same battery,
 * ringer-mode and quiet-hours checks as the call receiver. Each broadcast re-reads the settings
 * store, the battery level and the ringer mode into fields. If every condition holds, it starts a
 * FlashManager built from the SMS on and off lengths and the stored repeat count on a new thread.
 * No code here stops that blink; ending it is left to FlashManager.
 */
package com.norsaZa.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.BatteryManager;

import com.norsaZa.alert.FlashManager;
import com.norsaZa.utils.SharePreferenceUtils;

import java.util.Calendar;

public class SMSEvent extends BroadcastReceiver {
    private Context context;
    private FlashManager flashManager;
    private AudioManager audioManager;
    private int battery;
    private boolean isOnThisRingerMode;
    private SharePreferenceUtils sharePreferenceUtils;

    @Override
    public void onReceive(Context context, Intent intent) {
        sharePreferenceUtils = SharePreferenceUtils.getInstance(context);
        this.context = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // get battery level
        battery = getBatteryLevel(context);
        // check whether flashing is enabled for the current ringer mode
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

        // Same rule as for calls, but gated by the SMS switch: battery must be strictly above the
        // stored minimum, and quiet hours must be off or the time must fall outside them.
        if (sharePreferenceUtils.isFlashOnOff() && sharePreferenceUtils.isSMS() && battery > sharePreferenceUtils.getBattery() && isOnThisRingerMode
                && (!sharePreferenceUtils.isDNDOnOff() || (sharePreferenceUtils.isDNDOnOff() && !isTimeNowDND()))) {
            // The third argument is the stored repeat count, default 3, where the call receiver
            // passes 0.
            flashManager = FlashManager.getInstance(sharePreferenceUtils.getSMSOnLength(),
                    sharePreferenceUtils.getSMSOffLength(), sharePreferenceUtils.getTimes(), isOnThisRingerMode);
            // Started on a new thread so onReceive returns at once.
            new Thread(flashManager).start();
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
        // Truncated percentage: level 45 of scale 50 gives 90.
        return ((int) (((float) level / (float) scale) * 100.0f));
    }
    /**
     * Time as hours times 100 plus minutes, e.g. 21:40 gives 2140.
     */
    public int getTimeNow(){
        Calendar timeDND = Calendar.getInstance();
        int timeHOURDND = timeDND.get(Calendar.HOUR_OF_DAY) * 100;
        int timeMINUTEDND = timeDND.get(Calendar.MINUTE);
        return timeHOURDND + timeMINUTEDND;
    }
    private boolean isTimeNowDND(){
        boolean isOnDND = false;
        int start = sharePreferenceUtils.getDNDStartTime();
        int stop = sharePreferenceUtils.getDNDStopTime();
        int timeNow = getTimeNow();

        if(timeNow >= 2400 || timeNow < 0){
            isOnDND = false;
        }
        // Inclusive same-day window: for 800 to 1800, both 800 and 1800 are quiet.
        if (start < stop) {
            if (timeNow <= stop && timeNow >= start){
                isOnDND = true;
            }else {
                isOnDND = false;
            }
        }
        else if (start > stop){
            // Overnight window: for 2300 to 700, the times 2330 and 630 are quiet and 1200 is not.
            if (timeNow < start && timeNow > stop){
                isOnDND = false;
            }
            else {
                isOnDND = true;
            }
        }
        else if (start == stop){
            // Equal bounds mark a single minute as quiet.
            if (timeNow == start){
                isOnDND = true;
            }else {
                isOnDND =false;
            }
        }

        return isOnDND;
    }

}
