/*
 * Wraps one SharedPreferences file as a process-wide singleton with typed getters and setters.
 * Each getter supplies its own default when a key was never saved: alert and ringer-mode switches
 * default on, quiet hours default off, blink lengths default to 500, the repeat count to 3, and
 * the battery minimum and quiet-hour bounds to 0. Every setter writes through one shared editor
 * and commits synchronously before returning. The app list is kept as a single JSON string through
 * Gson.
 */
package com.norsaZa.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.norsaZa.datamodel.ApplicationInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class SharePreferenceUtils {
    /**
     * Shared by the call receiver, the SMS receiver and any other caller in the same process.
     */
    private static SharePreferenceUtils sharePreferenceUtils;
    private Context context;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    private SharePreferenceUtils(Context context) {
        this.context = context;
        this.sharedPreferences = context.getSharedPreferences(SharePreferenceConstant.KEY_DATA,
                Context.MODE_MULTI_PROCESS);
        // One editor serves every setter, and each setter commits at once, so changes reach the
        // file in call order.
        this.editor = this.sharedPreferences.edit();
    }

    /**
     * Returns the same object on every call after the first; later context arguments are ignored,
     * so the first caller's context decides which file is opened.
     */
    public static SharePreferenceUtils getInstance(Context context) {
        if (sharePreferenceUtils == null) {
            sharePreferenceUtils = new SharePreferenceUtils(context);
        }
        return sharePreferenceUtils;
    }

    /**
     * Serialises the whole list under one key, replacing any earlier list.
     */
    public void saveAppList(ArrayList<ApplicationInfo> apps){
        Gson gson = new Gson();
        String json = gson.toJson(apps);
        editor.putString(SharePreferenceConstant.KEY_APPS_LIST, json);
        editor.commit();
    }
    /**
     * Returns an empty list when nothing was saved. Otherwise Gson rebuilds ApplicationInfo
     * elements from the TypeToken, which keeps the element type that a plain ArrayList class would
     * lose.
     */
    public ArrayList<ApplicationInfo> getAppList(){
        ArrayList<ApplicationInfo> appList = new ArrayList<>();

        Type type = new TypeToken<ArrayList<ApplicationInfo>>() {}.getType();
        String json = sharedPreferences.getString(SharePreferenceConstant.KEY_APPS_LIST, null);
        if(json!=null){
            appList = new Gson().fromJson(json, type);
        }
        return appList;
    }
    /**
     * Generic accessors for boolean keys that have no dedicated method, with the caller choosing
     * the default.
     */
    public boolean getBoolean(String key,boolean defaultValue){
        return sharedPreferences.getBoolean(key, defaultValue);
    }
    public void setBoolean(String key, boolean value){
        editor.putBoolean(key, value);
        editor.commit();
    }
    /**
     * Defaults to true, so flash alerts are on until turned off.
     */
    public boolean isFlashOnOff() {
        return sharedPreferences.getBoolean(SharePreferenceConstant.KEY_FLASH_ALERT,true);
    }
    public void setFlashOnOff(boolean isFlashOnOff) {
        editor.putBoolean(SharePreferenceConstant.KEY_FLASH_ALERT, isFlashOnOff);
        editor.commit();
    }
    public boolean isCall() {
        return sharedPreferences.getBoolean(SharePreferenceConstant.KEY_CALL, true);
    }
    public void setCall(boolean call) {
        editor.putBoolean(SharePreferenceConstant.KEY_CALL, call);
        editor.commit();
    }
    public boolean isSMS() {
        return sharedPreferences.getBoolean(SharePreferenceConstant.KEY_SMS, true);
    }
    public void setSMS(boolean SMS) {
        editor.putBoolean(SharePreferenceConstant.KEY_SMS, SMS);
        editor.commit();
    }
    /**
     * The receivers read this switch and the two below according to the current ringer mode; each
     * defaults to true.
     */
    public boolean isNormalMode() {
        return sharedPreferences.getBoolean(SharePreferenceConstant.KEY_NORMAL_MODE, true);
    }
    public void setNormalMode(boolean normalMode) {
        editor.putBoolean(SharePreferenceConstant.KEY_NORMAL_MODE, normalMode);
        editor.commit();
    }
    public boolean isVibrateMode() {
        return sharedPreferences.getBoolean(SharePreferenceConstant.KEY_VIBRATE_MODE, true);
    }
    public void setVibrateMode(boolean vibrateMode) {
        editor.putBoolean(SharePreferenceConstant.KEY_VIBRATE_MODE, vibrateMode);
        editor.commit();
    }
    public boolean isSilentMode() {
        return sharedPreferences.getBoolean(SharePreferenceConstant.KEY_SILENT_MODE, true);
    }
    public void setSilentMode(boolean silentMode) {
        editor.putBoolean(SharePreferenceConstant.KEY_SILENT_MODE, silentMode);
        editor.commit();
    }
    /**
     * Call blink on and off lengths, default 500 each, passed as FlashManager's first two
     * arguments.
     */
    public int getCallOnLength() {
        return sharedPreferences.getInt(SharePreferenceConstant.KEY_CALL_ON_LENGTH,500);
    }
    public void setCallOnLength(int call_on_length) {
        editor.putInt(SharePreferenceConstant.KEY_CALL_ON_LENGTH, call_on_length);
        editor.commit();
    }
    public int getCallOffLength() {
        return sharedPreferences.getInt(SharePreferenceConstant.KEY_CALL_OFF_LENGTH,500);
    }
    public void setCallOffLength(int call_off_length) {
        editor.putInt(SharePreferenceConstant.KEY_CALL_OFF_LENGTH, call_off_length);
        editor.commit();
    }
    public int getSMSOnLength() {
        return sharedPreferences.getInt(SharePreferenceConstant.KEY_SMS_ON_LENGTH,500);
    }
    public void setSMSOnLength(int sms_on_length){
        editor.putInt(SharePreferenceConstant.KEY_SMS_ON_LENGTH, sms_on_length);
        editor.commit();
    }
    public int getSMSOffLength() {
        return sharedPreferences.getInt(SharePreferenceConstant.KEY_SMS_OFF_LENGTH,500);
    }
    public void setSMSOffLength(int sms_off_length){
        editor.putInt(SharePreferenceConstant.KEY_SMS_OFF_LENGTH, sms_off_length);
        editor.commit();
    }
    /**
     * Repeat count passed to FlashManager for SMS only.
     */
    public int getTimes() {
        return sharedPreferences.getInt(SharePreferenceConstant.KEY_TIME,3);
    }
    public void setTimes(int time) {
        editor.putInt(SharePreferenceConstant.KEY_TIME, time);
        editor.commit();
    }
    /**
     * Minimum battery percentage. The receivers flash only when the level is strictly above it, so
     * the default of 0 allows any level above 0.
     */
    public int getBattery() {
        return sharedPreferences.getInt(SharePreferenceConstant.KEY_BATTERY,0);
    }
    public void setBattery(int battery) {
        editor.putInt(SharePreferenceConstant.KEY_BATTERY, battery);
        editor.commit();
    }
    /**
     * Quiet hours default to off, which skips the time-window check entirely.
     */
    public boolean isDNDOnOff() {
        return sharedPreferences.getBoolean(SharePreferenceConstant.KEY_DND,false);
    }
    public void setDNDOnOff(boolean DNDOnOff) {
        editor.putBoolean(SharePreferenceConstant.KEY_DND, DNDOnOff);
        editor.commit();
    }
    /**
     * Compared with the receivers' hours-times-100-plus-minutes values, so 22:30 must be stored as
     * 2230.
     */
    public int getDNDStartTime() {
        return sharedPreferences.getInt(SharePreferenceConstant.KEY_DND_START,0);
    }
    public void setDNDStartTime(int DNDStartTime) {
        editor.putInt(SharePreferenceConstant.KEY_DND_START, DNDStartTime);
        editor.commit();
    }
    public int getDNDStopTime() {
        return sharedPreferences.getInt(SharePreferenceConstant.KEY_DND_STOP,0);
    }
    public void setDNDStopTime(int DNDStopTime) {
        editor.putInt(SharePreferenceConstant.KEY_DND_STOP, DNDStopTime);
        editor.commit();
    }
}
