/*
 * Holds the key names under which SharePreferenceUtils stores each setting, plus the name of the
 * preferences file itself.
 */
package com.norsaZa.utils;

public class SharePreferenceConstant {
    public static final String KEY_APPS_LIST = "apps_list";
    // boolean settings
    public static final String KEY_FLASH_ALERT = "flash_alert";
    public static final String KEY_CALL = "call";
    public static final String KEY_SMS = "sms";
    /**
     * Stored keys are matched by exact text, so changing any value here leaves settings saved
     * under the old key unread.
     */
    public static final String KEY_NORMAL_MODE = "nomal";
    public static final String KEY_VIBRATE_MODE = "vibrate";
    public static final String KEY_SILENT_MODE = "silent";

    // int settings
    public static final String KEY_CALL_ON_LENGTH = "call_on";
    public static final String KEY_CALL_OFF_LENGTH = "call_off";
    public static final String KEY_SMS_ON_LENGTH = "sms_on";
    public static final String KEY_SMS_OFF_LENGTH = "sms_off";
    /**
     * Repeat count for SMS flashes.
     */
    public static final String KEY_TIME = "times";
    public static final String KEY_BATTERY = "battery";

    public static final String KEY_DND = "dnd";
    public static final String KEY_DND_START = "dnd_start";
    public static final String KEY_DND_STOP = "dnd_stop";

    /**
     * Names the preferences file rather than an entry in it.
     */
    public static final String KEY_DATA = "data1";
}
