/*
 * Lets the user pick torch on and off lengths for messages in 50 ms steps and a flash count, save
 * them, and preview the blinking. The length bars map progress p to (p + 1) × 50 ms, and the count
 * bar maps p to p + 1 times. Stored values are mapped back with / 50 − 1 and − 1. The Test button
 * toggles a preview on the shared FlashManager on a new thread, and a second press stops it. While
 * a preview runs, moving a length bar retimes it. Dismissing the dialog stops any preview.
 */
package com.norsaZa.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norsaZa.R;
import com.norsaZa.activities.MainActivity;
import com.norsaZa.alert.FlashManager;
import com.norsaZa.utils.AdmobUtils;

public class SmsSettingDialog extends Dialog {
	private TextView tvOnLengthCount;
	private TextView tvOffLengthCount;
	private TextView tvTimesCount;
	private TextView tvOk, tvCancel, tvTest;
	private SeekBar sbOnLength;
	private SeekBar sbOffLength;
	private SeekBar sbTimes;
	/**
	 * Non-null exactly while a preview is toggled on; the Test button uses it as its toggle state.
	 */
	private FlashManager flashManager;
	private MainActivity main;
	
	public SmsSettingDialog(MainActivity mainActivity, int theme) {
		super(mainActivity, theme);
		AdmobUtils.loadAdsFull(mainActivity, false);
		main = mainActivity;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(false);
		setContentView(R.layout.dialog_sms_setting);
		tvOnLengthCount = findViewById(R.id.sms_setting_onlength_count);
		tvOffLengthCount = findViewById(R.id.sms_setting_offlength_count);
		tvTimesCount = findViewById(R.id.sms_setting_times_count);
		tvOk = findViewById(R.id.sms_setting_bt_ok);
		tvCancel = findViewById(R.id.sms_setting_bt_cancel);
		tvTest = findViewById(R.id.sms_setting_bt_test);
		sbOnLength = findViewById(R.id.sms_setting_onlength_seekbar);
		sbOffLength = findViewById(R.id.sms_setting_offlength_seekbar);
		sbTimes = findViewById(R.id.sms_setting_times_seekbar);
		sbOnLength.setOnSeekBarChangeListener(onSeekBarChangeListener);
		sbOffLength.setOnSeekBarChangeListener(onSeekBarChangeListener);
		sbTimes.setOnSeekBarChangeListener(onSeekBarChangeListener);
		tvOk.setOnClickListener(onClickListener);
		tvCancel.setOnClickListener(onClickListener);
		tvTest.setOnClickListener(onClickListener);
		// Example: a stored 150 ms gives progress 2, and saving gives (2 + 1) × 50 = 150; lengths
		// that are not multiples of 50 round down.
		sbOnLength.setProgress(mainActivity.getSharePreferenceUtils()
				.getSMSOnLength() / 50 - 1);
		sbOffLength.setProgress(mainActivity.getSharePreferenceUtils()
				.getSMSOffLength() / 50 - 1);
		// A stored count of 3 gives progress 2; the lowest count the bar can save is 1.
		sbTimes.setProgress(mainActivity.getSharePreferenceUtils()
				.getTimes() - 1);

		tvOnLengthCount.setText(mainActivity.getSharePreferenceUtils()
				.getSMSOnLength() + " ms");
		tvOffLengthCount.setText(mainActivity.getSharePreferenceUtils()
				.getSMSOffLength() + " ms");
		tvTimesCount.setText(mainActivity.getSharePreferenceUtils()
				.getTimes() +" time(s)");
		setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (flashManager != null) {
					flashManager.stop();
				}
			}
		});
		// Both buttons end in dismiss(), so this listener is what halts a running preview and
		// keeps the torch thread from outliving the dialog.
		setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if (flashManager != null) {
					flashManager.stop();
				}
			}
		});
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.sms_setting_bt_ok:
				AdmobUtils.showAdsFull();
				// Saving leaves a running preview unchanged; the dismiss that follows stops it.
				main.getSharePreferenceUtils().setSMSOnLength(
						(sbOnLength.getProgress() + 1) * 50);
				main.getSharePreferenceUtils().setSMSOffLength(
						(sbOffLength.getProgress() + 1) * 50);
				main.getSharePreferenceUtils().setTimes(
						sbTimes.getProgress() + 1);
				dismiss();
				break;
			case R.id.sms_setting_bt_cancel:
				AdmobUtils.showAdsFull();
				dismiss();
				break;
			case R.id.sms_setting_bt_test:
				if (flashManager == null) {
					tvTest.setText(main.getResources().getString(
							R.string.test_off));
					// The preview ignores the count bar: repeat 0 blinks until Test is pressed
					// again, and the shared instance keeps these settings afterward.
					flashManager = FlashManager.getInstance(
							(sbOnLength.getProgress() + 1) * 50,
							(sbOffLength.getProgress() + 1) * 50, 0, false);
					// A fresh thread per press; run() returns immediately if another thread is
					// still blinking the same instance.
					new Thread(flashManager).start();
				} else {
					tvTest.setText(main.getResources()
							.getString(R.string.test_on));
					// A blink whose thread has not entered run() yet is not running and would miss
					// stop(), so it is given no cycles as well.
					flashManager.setRepeat(-1);
					// The ad is shown and reloaded only when a blink was actually stopped.
					if (flashManager.isRunning()) {
						flashManager.stop();
						AdmobUtils.showAdsFull();
						AdmobUtils.loadAdsFull(main, false);
					}
					// Cleared so the next press starts a new preview.
					flashManager = null;
				}
				break;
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
			switch (seekBar.getId()) {
			case R.id.sms_setting_onlength_seekbar:
				// The running preview uses the new length from its next sleep.
				if (flashManager != null)
					flashManager.setTime_on((progress + 1) * 50);
				tvOnLengthCount.setText((progress + 1) * 50 + " ms");
				break;
			case R.id.sms_setting_offlength_seekbar:
				if (flashManager != null)
					flashManager.setTime_off((progress + 1) * 50);
				tvOffLengthCount.setText((progress + 1) * 50 + " ms");
				break;
			case R.id.sms_setting_times_seekbar:
				// Only the label changes here; the count is never passed to a running preview.
				tvTimesCount.setText((progress + 1) + " time(s)");
				break;
			default:
				break;
			}
		}
	};
}
