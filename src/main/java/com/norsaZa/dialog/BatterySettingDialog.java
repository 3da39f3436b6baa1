/*
 * Shows a non-cancelable dialog for choosing a battery percentage in steps of 5, where seekbar
 * progress p stands for p × 5 percent. The constructor loads an interstitial ad, places the
 * seekbar from the stored percentage divided by 5, and shows the stored value. Moving the bar
 * relabels it live. OK stores p × 5 and passes the same text to MainActivity. Both buttons show
 * the ad and dismiss.
 */
package com.norsaZa.dialog;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norsaZa.R;
import com.norsaZa.activities.MainActivity;
import com.norsaZa.utils.AdmobUtils;

public class BatterySettingDialog extends Dialog {
	private SeekBar sbBattery;
	private TextView tvBatteryPercent;
	private TextView tvOk, tvCancel;
	private MainActivity mainActivity;
	
	public BatterySettingDialog(MainActivity mainActivity, int theme) {
		super(mainActivity, theme);
		AdmobUtils.loadAdsFull(mainActivity, false);
		this.mainActivity = mainActivity;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Not cancelable, so the dialog closes only through the OK and Cancel buttons.
		setCancelable(false);
		setContentView(R.layout.dialog_battery_setting);
		tvBatteryPercent = findViewById(R.id.battery_setting_onlength_count);
		tvOk = findViewById(R.id.battery_setting_bt_ok);
		tvCancel = findViewById(R.id.battery_setting_bt_cancel);
		sbBattery = findViewById(R.id.battery_setting_onlength_seekbar);
		sbBattery.setOnSeekBarChangeListener(onSeekBarChangeListener);
		tvOk.setOnClickListener(onClickListener);
		tvCancel.setOnClickListener(onClickListener);
		// Integer division: a stored 37 places the bar at 7, while the label still reads "37 %"
		// until the bar moves; OK would then save 35.
		sbBattery.setProgress(mainActivity.getSharePreferenceUtils()
				.getBattery() / 5);
		tvBatteryPercent.setText(mainActivity.getSharePreferenceUtils().getBattery() + " %");
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.battery_setting_bt_ok:
				AdmobUtils.showAdsFull();
				mainActivity.getSharePreferenceUtils().setBattery(
						sbBattery.getProgress() * 5);
				

				// The activity receives the formatted text, not the number, so its display matches
				// the label here.
				mainActivity.updateBattery(sbBattery.getProgress() * 5 + " %");

				dismiss();
				break;
			case R.id.battery_setting_bt_cancel:
				AdmobUtils.showAdsFull();
				dismiss();
			default:
				break;
			}
		}
	};
	private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Only the battery seekbar uses this listener; the id check keeps other bars from
			// changing this label.
			switch (seekBar.getId()) {
			case R.id.battery_setting_onlength_seekbar:
				tvBatteryPercent.setText((progress * 5) + " %");
				break;
			default:
				break;
			}
		}
	};
}
