/*
 * Listens for posted notifications and, when the posting app is in the stored app list and the
 * saved settings allow it, starts a FlashManager runnable on a new thread. onBind loads the
 * SharePreferenceUtils instance and the app list, so onNotificationPosted depends on onBind having
 * run first. Each posted notification re-reads the app list, ringer mode and battery level. It
 * then checks them, together with the do-not-disturb window from isTimeNowDND, against the stored
 * preferences. The static isActive flag is true from onCreate or onBind until onDestroy.
 */
package com.norsaZa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.norsaZa.alert.FlashManager;
import com.norsaZa.datamodel.ApplicationInfo;
import com.norsaZa.utils.SharePreferenceUtils;

import java.util.ArrayList;
import java.util.Calendar;

public class NotificationService extends NotificationListenerService {

    private String TAG = this.getClass().getSimpleName();

    /**
     * Public and static, so it can be read without an instance; set true in onCreate and onBind
     * and false in onDestroy.
     */
    public static boolean isActive = false;
    private Context context;

    private FlashManager flashManager;

    private String appPackageName;

    private int battery;

    private AudioManager audioManager;

    private boolean isOnThisRingerMode;
    private SharePreferenceUtils sharePreferenceUtils;

    private boolean isAppSelected = false;

    public ArrayList<ApplicationInfo> appList;


    @Override
    public void onCreate() {
        super.onCreate();


        context = getApplicationContext();
        isActive = true;


    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {

        // Reads through the sharePreferenceUtils set in onBind, because the reassignment further
        // down only runs after this call.
        appList = sharePreferenceUtils.getAppList();

        // Reset for each notification so that a match from an earlier call cannot carry over.
        isAppSelected = false;
        for(ApplicationInfo app : appList){
            if(app.getPackageName().equals(getStatusPackageName(sbn))) {
                isAppSelected = true;
                break;
            }
        }
        sharePreferenceUtils = SharePreferenceUtils.getInstance(context);

        audioManager = (AudioManager) context.getSystemService(AUDIO_SERVICE);

        //get battery level of device
        battery = getBatteryLevel(context);

        // Check with which ringer mode are we now and if it is possible to process notification with this ringer mode
        switch (audioManager.getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT: {
                if (sharePreferenceUtils.isSilentMode()) {
                    isOnThisRingerMode = true;
                } else {
                    isOnThisRingerMode = false;
                }
                break;
            }
            case AudioManager.RINGER_MODE_VIBRATE: {
                if (sharePreferenceUtils.isVibrateMode()) {
                    isOnThisRingerMode = true;
                } else {
                    isOnThisRingerMode = false;
                }
                break;
            }
            case AudioManager.RINGER_MODE_NORMAL: {
                if (sharePreferenceUtils.isNormalMode()) {
                isOnThisRingerMode = true;
                } else {
                    isOnThisRingerMode = false;
                }
                break;
            }
            // Any ringer mode other than the three handled above blocks flashing.
            default:
                isOnThisRingerMode = false;
                break;
        }

        // All of these must hold: flash enabled, battery strictly above the stored threshold (at a
        // threshold of 20, a level of 20 fails and 21 passes), ringer mode allowed, app listed,
        // and DND either off or the current time outside its window.
        if (sharePreferenceUtils.isFlashOnOff() &&
                battery > sharePreferenceUtils.getBattery() &&
                 isOnThisRingerMode && isAppSelected &&
                (!sharePreferenceUtils.isDNDOnOff() ||
                        sharePreferenceUtils.isDNDOnOff() && !isTimeNowDND())) {
            // FlashManager runs on its own thread, so the notification callback returns without
            // waiting for it.
            flashManager = FlashManager.getInstance(500, 500, 5, isOnThisRingerMode);
            new Thread(flashManager).start();
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        isActive = true;
        sharePreferenceUtils = SharePreferenceUtils.getInstance(this);
        appList = sharePreferenceUtils.getAppList();
        return super.onBind(intent);
    }



    @Override
    public void onDestroy() {
        isActive = false;
        super.onDestroy();
    }

    /**
     * return currentBatteryLevel [0,100]
     */
    public int getBatteryLevel(Context context){

        // Passing a null receiver returns the current sticky battery intent without registering
        // anything.
        Intent batteryIntent =
                context.getApplicationContext().registerReceiver(null,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        // Fall back to 50 when level or scale is unknown.
        if(level == -1 || scale == -1) {
            return 50;
        }

        // Converts to a percentage with float division and truncates on the cast, e.g. level 37 of
        // scale 100 gives 37 and level 3 of scale 4 gives 75.
        return (int)(((float)level / (float)scale) * 100.0f);
    }

    /**
     * returns current time of the device as HHMM
     */
    public int getTimeNow(){
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        // For example, 14:05 becomes 1405, so the time compares as a plain integer against the
        // stored DND start and stop values.
        return hour*100 + minute;
    }

    /**
     * Returns whether now lies in the window from start f to stop t, with both ends inclusive.
     */
    private boolean isTimeNowDND(){
        int f = sharePreferenceUtils.getDNDStartTime();
        int t = sharePreferenceUtils.getDNDStopTime();
        int now = getTimeNow();
        boolean isNow = false;

        if(now >= 2400 || now < 0) isNow = false;

        // Same-day window, e.g. f=900 and t=1700 put now=1200 inside and now=1800 outside.
        if( f < t){
            if(now <= t && now >= f){
                isNow = true;
            }
            else{
                isNow = false;
            }
        }
        else if(f > t){
            // interval wraps around midnight
            if(now < f && now > t){
                // With f=2200 and t=700, now=1200 falls strictly between them and is outside,
                // while now=2330 or now=300 is inside.
                isNow = false;
            }
            else{
                isNow = true;
            }
        }
        else if(f == t){
            // Equal bounds make the window a single minute.
            if(now == f) {
                isNow = true;
            }
            else
                isNow = false;
        }
        return isNow;
    }


    /**
     * Gives the source app's package, which is compared with the stored package names.
     */
    private String getStatusPackageName(StatusBarNotification sbn){
        return sbn.getPackageName();
    }


    class NLServiceReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {

        }
    }
}
