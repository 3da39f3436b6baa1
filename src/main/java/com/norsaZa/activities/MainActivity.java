/*
 * A settings screen that mirrors on/off choices stored in SharePreferenceUtils into SwitchCompat
 * toggles and writes every change back through a single checked-change listener. onCreate stores
 * the preference helper, sets the layout, starts banner and full-screen ad loading, then calls
 * initView, which binds views, attaches listeners, restores saved states and finally calls
 * flash(). flash() uses the master toggle to enable or disable the other toggles, make their rows
 * clickable, and grey out their labels. Row clicks toggle switches, open one settings dialog at a
 * time, or pick the DND start and end times, which are stored as hour * 100 + minute.
 */
package com.norsaZa.activities;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.norsaZa.R;
import com.norsaZa.dialog.BatterySettingDialog;
import com.norsaZa.dialog.CallSettingDialog;
import com.norsaZa.dialog.SmsSettingDialog;
import com.norsaZa.rateDialog;
import com.norsaZa.utils.AdmobUtils;
import com.norsaZa.utils.SharePreferenceUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.ads.banner.BannerListener;
import com.startapp.android.publish.adsCommon.StartAppAd;

public class MainActivity extends AppCompatActivity {

    private ImageView ivBack;
    private RelativeLayout relativeCallOnOff;
    private RelativeLayout relativeSmsOnOff;
    private RelativeLayout relativeNormal;
    private RelativeLayout relativeVibrate;
    private RelativeLayout relativeSilent;
    private RelativeLayout relativeAppSetting;
    private RelativeLayout relativeBattery;
    private RelativeLayout relativeDNDStart;
    private RelativeLayout relativeDNDEnd;
    private TextView tvCallOnOff;
    private TextView tvCallOnOff_2nd;
    private TextView tvSmsOnOff;
    private TextView tvSmsOnOff_2nd;
    private TextView tvNormalMode;
    private TextView tvVibrateMode;
    private TextView tvSilentMode;
    private TextView tvAppSetting;
    private TextView tvBattery;
    private TextView tvBatteryPercent;
    private TextView tvDNDStart;
    private TextView tvDNDEnd;
    private TextView tvDNDStartTime;
    private TextView tvDNDEndTime;

    /**
     * ivFlashOnOff is the master toggle: flash() enables or disables every other switch and row
     * according to its state.
     */
    private SwitchCompat ivFlashOnOff;
    private SwitchCompat ivCallOnOff;
    private SwitchCompat ivSMSOnOff;
    private SwitchCompat ivNormalMode;
    private SwitchCompat ivVibrateMode;
    private SwitchCompat ivSilentMode;
    private SwitchCompat ivAppSetting;
    private SwitchCompat ivDNDTitle;

    private Button rateAppBtn;

    /**
     * Set first in onCreate; initView and both listeners read this field directly, so it must be
     * assigned before initView runs.
     */
    private SharePreferenceUtils sharePreferenceUtils;

    private LinearLayout linearDNDSetting;

    /**
     * Holds the call, SMS or battery dialog last opened, so only one of them is shown at a time
     * and onDestroy can dismiss it.
     */
    private Dialog dialog;

    private MainActivity mainActivity;

    public StartAppAd startAppAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.sharePreferenceUtils = SharePreferenceUtils.getInstance(this);

        setContentView(R.layout.activity_setting);
        // Must follow setContentView because both banner paths look up adViewBanner or adContainer
        // in the inflated layout.
        loadBannerAd();
        rateDialog.loadInterstitialAD(true);

        // Preload the Admob full-screen ad
        AdmobUtils.loadAdsFull(this, false);
        // Runs last because it needs both the inflated views and the already assigned
        // sharePreferenceUtils field.
        initView();
    }

    /**
     * Sets the text exactly as given, so the caller supplies any suffix; initView builds its own
     * text with " %" appended.
     */
    public void updateBattery(String battery) {
        this.tvBatteryPercent.setText(battery);
    }

    /**
     * Falls back to a fresh getInstance lookup while the field is still null, such as before
     * onCreate has assigned it.
     */
    public SharePreferenceUtils getSharePreferenceUtils() {
        if (sharePreferenceUtils != null) {
            return sharePreferenceUtils;
        }
        return SharePreferenceUtils.getInstance(this);
    }

    /**
     * Order matters here: click listeners, then checked-change listeners, then restored states,
     * then flash(), because each later step overrides clickable and colour state set by an earlier
     * one.
     */
    public void initView() {
        this.ivBack = findViewById(R.id.ivBack);
        this.relativeCallOnOff = findViewById(R.id.rlCallOnOff);
        this.relativeSmsOnOff = findViewById(R.id.rlSMSOnOff);
        this.relativeNormal = findViewById(R.id.rlNormalMode);
        this.relativeVibrate = findViewById(R.id.rlVibrateMode);
        this.relativeSilent = findViewById(R.id.rlSilentMode);
        this.relativeAppSetting = findViewById(R.id.rlAppSetting);
        this.relativeBattery = findViewById(R.id.rlBattery);
        this.relativeDNDStart = findViewById(R.id.rlDNDStart);
        this.relativeDNDEnd = findViewById(R.id.rlDNDEnd);
        this.linearDNDSetting = findViewById(R.id.llDNDSetting);

        this.tvCallOnOff = findViewById(R.id.tvCallOnOff);
        this.tvCallOnOff_2nd = findViewById(R.id.tvCallOnOff_2nd);
        this.tvSmsOnOff = findViewById(R.id.tvSMSOnOff);
        this.tvSmsOnOff_2nd = findViewById(R.id.tvSMSOnOff_2nd);
        this.tvNormalMode = findViewById(R.id.tvNormalMode);
        this.tvVibrateMode = findViewById(R.id.tvVibrateMode);
        this.tvSilentMode = findViewById(R.id.tvSilentMode);
        this.tvAppSetting = findViewById(R.id.tvAppSetting);
        this.tvBattery = findViewById(R.id.tvBattery);
        this.tvBatteryPercent = findViewById(R.id.tvBatteryPercent);
        this.tvDNDStart = findViewById(R.id.tvDNDStart);
        this.tvDNDEnd = findViewById(R.id.tvDNDEnd);
        this.tvDNDStartTime = findViewById(R.id.tvDNDStartTime);
        this.tvDNDEndTime = findViewById(R.id.tvDNDEndTime);

        this.ivFlashOnOff = findViewById(R.id.ivFlashOnOff);
        this.ivCallOnOff = findViewById(R.id.ivCallOnOff);
        this.ivSMSOnOff = findViewById(R.id.ivSMSOnOff);
        this.ivNormalMode = findViewById(R.id.ivNormalMode);
        this.ivVibrateMode = findViewById(R.id.ivVibrateMode);
        this.ivSilentMode = findViewById(R.id.ivSilentMode);
        this.ivAppSetting = findViewById(R.id.ivAppSetting);
        this.ivDNDTitle = findViewById(R.id.ivDNDTitle);

        // setOnClickListener also makes a view clickable, which is why flash() has to run after
        // these calls to apply the real clickable state.
        ivBack.setOnClickListener(onClickListener);
        relativeCallOnOff.setOnClickListener(onClickListener);
        relativeSmsOnOff.setOnClickListener(onClickListener);
        relativeNormal.setOnClickListener(onClickListener);
        relativeVibrate.setOnClickListener(onClickListener);
        relativeSilent.setOnClickListener(onClickListener);
        relativeAppSetting.setOnClickListener(onClickListener);
        relativeBattery.setOnClickListener(onClickListener);
        relativeDNDStart.setOnClickListener(onClickListener);
        relativeDNDEnd.setOnClickListener(onClickListener);
        ivAppSetting.setOnClickListener(onClickListener);

        // Shows the stored battery value followed by " %"; for example, a stored 20 shows as "20
        // %".
        tvBatteryPercent.setText(sharePreferenceUtils.getBattery() + " %");

        // The stored time packs hours and minutes into one number: 2230 gives hour 2230 / 100 = 22
        // and minute 2230 % 100 = 30, shown as "22:30".
        int time = sharePreferenceUtils.getDNDStartTime();
        int hour = time / 100;
        int minute = time % 100;

        tvDNDStartTime.setText(String.format("%02d", hour) + ":" + String.format("%02d", minute));

        time = sharePreferenceUtils.getDNDStopTime();
        hour = time / 100;
        minute = time % 100;
        tvDNDEndTime.setText(String.format("%02d", hour) + ":" + String.format("%02d", minute));

        // Listeners are attached before the setChecked calls below, so any stored true value fires
        // onCheckedChangeListener. That writes the same value back and runs its side effects:
        // flash for the master, row and colour updates for call, SMS and DND, and the full-screen
        // ad calls for normal and silent mode.
        ivFlashOnOff.setOnCheckedChangeListener(onCheckedChangeListener);
        ivCallOnOff.setOnCheckedChangeListener(onCheckedChangeListener);
        ivSMSOnOff.setOnCheckedChangeListener(onCheckedChangeListener);
        ivNormalMode.setOnCheckedChangeListener(onCheckedChangeListener);
        ivVibrateMode.setOnCheckedChangeListener(onCheckedChangeListener);
        ivSilentMode.setOnCheckedChangeListener(onCheckedChangeListener);
        ivDNDTitle.setOnCheckedChangeListener(onCheckedChangeListener);

        ivFlashOnOff.setChecked(sharePreferenceUtils.isFlashOnOff());
        ivCallOnOff.setChecked(sharePreferenceUtils.isCall());
        ivSMSOnOff.setChecked(sharePreferenceUtils.isSMS());
        ivNormalMode.setChecked(sharePreferenceUtils.isNormalMode());
        ivVibrateMode.setChecked(sharePreferenceUtils.isVibrateMode());
        ivSilentMode.setChecked(sharePreferenceUtils.isSilentMode());
        ivDNDTitle.setChecked(sharePreferenceUtils.isDNDOnOff());

        // Called after the restores so its clickable and colour results win over what the listener
        // set during them, for example a call row made clickable while the master is off.
        flash(sharePreferenceUtils.isFlashOnOff());

        ((ImageView) findViewById(R.id.imageSms))
                .setColorFilter(ContextCompat.getColor(this, R.color.lollipop_light_icon_2), PorterDuff.Mode.MULTIPLY);
        ((ImageView) findViewById(R.id.imageAppSetting))
                .setColorFilter(ContextCompat.getColor(this, R.color.lollipop_light_icon_2), PorterDuff.Mode.MULTIPLY);
        ((ImageView) findViewById(R.id.imageDNDStart))
                .setColorFilter(ContextCompat.getColor(this, R.color.lollipop_light_icon_2), PorterDuff.Mode.MULTIPLY);
        ((ImageView) findViewById(R.id.imageDNDEnd))
                .setColorFilter(ContextCompat.getColor(this, R.color.lollipop_light_icon_2), PorterDuff.Mode.MULTIPLY);

        rateAppBtn = findViewById(R.id.rateApp_btn);
        // Opens ShareActivity without extras.
        rateAppBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this,ShareActivity.class);
                startActivity(intent);
            }
        });
    }

    // Enables or disables all settings depending on the flash master switch
    private void flash(boolean isChecked) {
        // Switch enabling follows only the master state, so a switch stays usable while the master
        // is on even when its own feature is off.
        ivCallOnOff.setEnabled(isChecked);
        ivSMSOnOff.setEnabled(isChecked);
        ivNormalMode.setEnabled(isChecked);
        ivVibrateMode.setEnabled(isChecked);
        ivSilentMode.setEnabled(isChecked);
        ivAppSetting.setEnabled(isChecked);
        ivDNDTitle.setEnabled(isChecked);

        // Rows first take the master state, and then the call, SMS and DND rows are narrowed by
        // their own toggles. For example, master on and SMS off leaves the SMS row not clickable,
        // so its dialog cannot open.
        relativeCallOnOff.setClickable(isChecked);
        relativeSmsOnOff.setClickable(isChecked);
        relativeNormal.setClickable(isChecked);
        relativeVibrate.setClickable(isChecked);
        relativeSilent.setClickable(isChecked);
        relativeAppSetting.setClickable(isChecked);
        relativeBattery.setClickable(isChecked);
        relativeDNDStart.setClickable(isChecked);
        relativeDNDEnd.setClickable(isChecked);
        // flash true
        if (isChecked) {
            relativeCallOnOff.setClickable(sharePreferenceUtils.isCall());
            relativeSmsOnOff.setClickable(sharePreferenceUtils.isSMS());
            relativeDNDStart.setClickable(sharePreferenceUtils.isDNDOnOff());
            relativeDNDEnd.setClickable(sharePreferenceUtils.isDNDOnOff());
        }

        // Two colours are used for labels: normal for usable rows and disable for greyed rows.
        int color_normal = ContextCompat.getColor(this, R.color.lollipop_light_text_normal);
        int color_disable = ContextCompat.getColor(this, R.color.lollipop_light_text_disable);
        // title
        if (isChecked) {
            tvNormalMode.setTextColor(color_normal);
            tvVibrateMode.setTextColor(color_normal);
            tvSilentMode.setTextColor(color_normal);
            tvAppSetting.setTextColor(color_normal);
            tvBattery.setTextColor(color_normal);
            tvDNDStart.setTextColor(color_normal);
            tvDNDEnd.setTextColor(color_normal);
        } else {
            tvNormalMode.setTextColor(color_disable);
            tvVibrateMode.setTextColor(color_disable);
            tvSilentMode.setTextColor(color_disable);
            tvAppSetting.setTextColor(color_disable);
            tvBattery.setTextColor(color_disable);
            tvDNDStart.setTextColor(color_disable);
            tvDNDEnd.setTextColor(color_disable);
        }
        // These colours are read back from the clickable flags set above, so they must come after
        // them. The DND titles coloured in the block above are overwritten here by their rows' own
        // state.
        if (relativeCallOnOff.isClickable()) {
            tvCallOnOff.setTextColor(color_normal);
            tvCallOnOff_2nd.setTextColor(ContextCompat.getColor(this, R.color.lollipop_seekbar_text_title));
        } else {
            tvCallOnOff.setTextColor(color_disable);
            tvCallOnOff_2nd.setTextColor(color_disable);
        }

        if (relativeSmsOnOff.isClickable()) {
            tvSmsOnOff.setTextColor(color_normal);
            tvSmsOnOff_2nd.setTextColor(ContextCompat.getColor(this, R.color.lollipop_seekbar_text_title));
        } else {
            tvSmsOnOff.setTextColor(color_disable);
            tvSmsOnOff_2nd.setTextColor(color_disable);
        }

        if (relativeDNDStart.isClickable()) {
            tvDNDStart.setTextColor(color_normal);
        } else {
            tvDNDStart.setTextColor(color_disable);
        }

        if (relativeDNDEnd.isClickable()) {
            tvDNDEnd.setTextColor(color_normal);
        } else {
            tvDNDEnd.setTextColor(color_disable);
        }
    }

    /**
     * One listener serves all seven toggles, keyed by view id. Each case persists the new value
     * first and then updates the dependent rows; the vibrate case only persists.
     */
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.ivFlashOnOff:
                    // The master toggle persists its value and then reapplies the whole enabled,
                    // clickable and colour state through flash().
                    if (isChecked) {
                        sharePreferenceUtils.setFlashOnOff(true);
                        flash(true);
                    } else {
                        sharePreferenceUtils.setFlashOnOff(false);
                        flash(false);
                    }
                    break;
                case R.id.ivCallOnOff:
                    // Only this row and its labels change here; the master gate is not consulted,
                    // which works because the switch is disabled whenever the master is off.
                    if (isChecked) {
                        sharePreferenceUtils.setCall(true);
                        relativeCallOnOff.setClickable(true);
                        tvCallOnOff.setTextColor(ContextCompat.getColor(MainActivity.this,
                                R.color.lollipop_light_text_normal));
                        tvCallOnOff_2nd.setTextColor(ContextCompat.getColor(MainActivity.this,
                                R.color.lollipop_seekbar_text_title));
                    } else {
                        sharePreferenceUtils.setCall(false);
                        relativeCallOnOff.setClickable(false);
                        tvCallOnOff.setTextColor(ContextCompat.getColor(MainActivity.this,
                                R.color.lollipop_light_text_disable));
                        tvCallOnOff_2nd.setTextColor(ContextCompat.getColor(MainActivity.this,
                                R.color.lollipop_light_text_disable));
                    }
                    break;
                case R.id.ivSMSOnOff:
                    if (isChecked) {
                        sharePreferenceUtils.setSMS(true);
                        relativeSmsOnOff.setClickable(true);
                        tvSmsOnOff.setTextColor(ContextCompat.getColor(MainActivity.this,
                                R.color.lollipop_light_text_normal));
                        tvSmsOnOff_2nd.setTextColor(ContextCompat.getColor(MainActivity.this,
                                R.color.lollipop_seekbar_text_title));
                    } else {
                        sharePreferenceUtils.setSMS(false);
                        relativeSmsOnOff.setClickable(false);
                        tvSmsOnOff.setTextColor(ContextCompat.getColor(MainActivity.this,
                                R.color.lollipop_light_text_disable));
                        tvSmsOnOff_2nd.setTextColor(ContextCompat.getColor(MainActivity.this,
                                R.color.lollipop_light_text_disable));
                    }
                    break;
                case R.id.ivNormalMode:
                    // Turning normal mode on calls AdmobUtils.showAdsFull and then loadAdsFull to
                    // request the next full-screen ad; turning it off only persists.
                    if (isChecked) {
                        sharePreferenceUtils.setNormalMode(true);
                        AdmobUtils.showAdsFull();
                        AdmobUtils.loadAdsFull(MainActivity.this, false);
                    } else {
                        sharePreferenceUtils.setNormalMode(false);
                    }
                    break;
                case R.id.ivVibrateMode:
                    if (isChecked) {
                        sharePreferenceUtils.setVibrateMode(true);
                    } else {
                        sharePreferenceUtils.setVibrateMode(false);
                    }
                    break;
                // Silent mode follows the same pattern as normal mode: the ad calls happen only
                // when it is turned on.
                case R.id.ivSilentMode:
                    if (isChecked) {
                        sharePreferenceUtils.setSilentMode(true);
                        AdmobUtils.showAdsFull();
                        AdmobUtils.loadAdsFull(MainActivity.this, false);
                    } else {
                        sharePreferenceUtils.setSilentMode(false);
                    }
                    break;
                // The DND toggle gates both time rows together, so the start and end rows are
                // always clickable or not as a pair.
                case R.id.ivDNDTitle:
                    if (isChecked) {
                        sharePreferenceUtils.setDNDOnOff(true);
                        relativeDNDStart.setClickable(true);
                        relativeDNDEnd.setClickable(true);
                        tvDNDStart.setTextColor(ContextCompat.getColor(MainActivity.this,
                                R.color.lollipop_light_text_normal));
                        tvDNDEnd.setTextColor(ContextCompat.getColor(MainActivity.this,
                                R.color.lollipop_light_text_normal));
                    } else {
                        sharePreferenceUtils.setDNDOnOff(false);
                        relativeDNDStart.setClickable(false);
                        relativeDNDEnd.setClickable(false);
                        tvDNDStart.setTextColor(ContextCompat.getColor(MainActivity.this,
                                R.color.lollipop_light_text_disable));
                        tvDNDEnd.setTextColor(ContextCompat.getColor(MainActivity.this,
                                R.color.lollipop_light_text_disable));
                    }
                    break;
            }
        }
    };

    /**
     * One click listener handles every row plus the back icon and the app-setting switch. Rows can
     * only reach it while flash() or the checked-change listener has left them clickable.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ivBack:
                    finish();
                    break;
                case R.id.rlCallOnOff:
                    // Opens a new dialog only when none is showing; a second tap while a dialog is
                    // open does nothing, and after it is dismissed a new instance replaces the
                    // reference.
                    if (dialog == null || !dialog.isShowing()) {
                        dialog = new CallSettingDialog(MainActivity.this,
                                android.R.style.Theme_Holo_Dialog_NoActionBar);
                        dialog.show();
                    }
                    break;
                case R.id.rlSMSOnOff:
                    if (dialog == null || !dialog.isShowing()) {
                        dialog = new SmsSettingDialog(MainActivity.this,
                                android.R.style.Theme_Holo_Dialog_NoActionBar);
                        dialog.show();
                    }
                    break;
                case R.id.rlNormalMode:
                    // The row flips its switch, and persistence then happens in
                    // onCheckedChangeListener, which setChecked triggers.
                    if (ivNormalMode.isChecked()) {
                        ivNormalMode.setChecked(false);
                    } else {
                        AdmobUtils.showAdsFull();
                        AdmobUtils.loadAdsFull(MainActivity.this, false);

                        ivNormalMode.setChecked(true);
                    }
                    break;
                case R.id.rlVibrateMode:
                    if (ivVibrateMode.isChecked()) {
                        ivVibrateMode.setChecked(false);
                    } else {
                        ivVibrateMode.setChecked(true);
                    }
                    break;
                case R.id.rlSilentMode:
                    if (ivSilentMode.isChecked()) {
                        ivSilentMode.setChecked(false);
                    } else {
                        ivSilentMode.setChecked(true);
                        AdmobUtils.showAdsFull();
                        AdmobUtils.loadAdsFull(MainActivity.this, false);
                    }
                    break;
                // The row and the switch view both open ManageAppActivity. The switch's checked
                // state is neither restored nor persisted in this class.
                case R.id.rlAppSetting:
                case R.id.ivAppSetting:
                    startActivity(new Intent(MainActivity.this, ManageAppActivity.class));
                    break;
                case R.id.rlBattery:
                    if (dialog == null || !dialog.isShowing()) {
                        dialog = new BatterySettingDialog(MainActivity.this,
                                android.R.style.Theme_Holo_Dialog_NoActionBar);
                        dialog.show();
                    }
                    break;
                case R.id.rlDNDStart:

                    // Decodes the stored start time the same way as initView, so the picker opens
                    // at the saved time.
                    int time = sharePreferenceUtils.getDNDStartTime();
                    int hour = time / 100;
                    int minute = time % 100;

                    // The final true selects 24-hour mode, so hour ranges 0 to 23, as the encoding
                    // expects.
                    TimePickerDialog timePickerDialog = new TimePickerDialog(MainActivity.this,
                            new TimePickerDialog.OnTimeSetListener() {
                                @Override
                                public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                                    // Re-encodes the picked time; for example, 7:05 stores 705 and
                                    // shows "07:05".
                                    sharePreferenceUtils.setDNDStartTime(hour * 100 + minute);
                                    tvDNDStartTime
                                            .setText(String.format("%02d", hour) + ":" + String.format("%02d", minute));
                                }
                            }, hour, minute, true);
                    timePickerDialog.setTitle(getString(R.string.start_time));
                    timePickerDialog.show();
                    break;
                case R.id.rlDNDEnd:

                    // time, hour, minute and timePickerDialog are declared in the rlDNDStart case.
                    // A switch body is a single scope, so this case reassigns them, and wrapping
                    // the previous case in braces would stop this one from compiling.
                    time = sharePreferenceUtils.getDNDStopTime();
                    hour = time / 100;
                    minute = time % 100;

                    timePickerDialog = new TimePickerDialog(MainActivity.this,
                            new TimePickerDialog.OnTimeSetListener() {
                                @Override
                                public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                                    // Stored with the same hour * 100 + minute encoding; for
                                    // example, 23:45 stores 2345.
                                    sharePreferenceUtils.setDNDStopTime(hour * 100 + minute);
                                    tvDNDEndTime
                                            .setText(String.format("%02d", hour) + ":" + String.format("%02d", minute));
                                }
                            }, hour, minute, true);
                    timePickerDialog.setTitle(getString(R.string.end_time));
                    timePickerDialog.show();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // A settings dialog left open would leak its window; dismissing it also ends its test blink.
        if (dialog != null) {
            dialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * The rateDialog.showStartApp flag chooses which network is tried first; the other one only
     * serves as the failure fallback.
     */
    public void loadBannerAd() {
        if (rateDialog.showStartApp) {
            loadStartAppBanner();
        } else {
            loadAdmobBanner();
        }
    }

    /**
     * The AdMob banner stays hidden until an ad has loaded, so a failed request leaves no empty
     * space. A failure falls back to the StartApp banner when AdMob was asked first.
     */
    public void loadAdmobBanner() {
        // Expects adViewBanner in the current layout; a missing view would make the calls below
        // fail.
        final AdView mAdView = findViewById(R.id.adViewBanner);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // The view stays hidden until onAdLoaded, so it takes no space while loading or after a
        // failure.
        mAdView.setVisibility(View.GONE);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                mAdView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // The fallback runs only when AdMob was tried first, so it cannot bounce back to
                // StartApp a second time.
                if (!rateDialog.showStartApp) {
                    loadStartAppBanner();
                }
            }
        });
    }

    /**
     * Adds a new Banner view to adContainer on every call. Each fallback that ends here therefore
     * inserts another child.
     */
    public void loadStartAppBanner() {
        // The banner is added to adContainer, which is separate from the AdMob view, so both can
        // exist in the layout.
        RelativeLayout adsLayout = findViewById(R.id.adContainer);
        // Create a special parameters for the banner
        RelativeLayout.LayoutParams bannerParameters = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        // The banner matches the parent's width and is centred horizontally within adContainer.
        bannerParameters.addRule(RelativeLayout.CENTER_HORIZONTAL);

        Banner startAppBanner = new Banner(this, new BannerListener() {
            @Override
            public void onReceiveAd(View view) {
                // Each received StartApp ad calls rateDialog.startAppCount.
                rateDialog.startAppCount();
            }

            @Override
            public void onFailedToReceiveAd(View view) {
                // Falls back to AdMob only when StartApp was asked first, so the tries end once both
                // networks have failed.
                if (rateDialog.showStartApp) {
                    loadAdmobBanner();
                }
            }

            @Override
            public void onClick(View view) {

            }
        });
        // The banner is attached to the container with the parameters built above.
        adsLayout.addView(startAppBanner, bannerParameters);
    }
}
