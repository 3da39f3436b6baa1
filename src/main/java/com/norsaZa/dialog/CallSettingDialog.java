/*
 * Lets the user pick torch on and off lengths for calls in 50 ms steps, save them, and preview the
 * blinking. Seekbar progress p stands for (p + 1) × 50 ms, so progress 0 means 50 ms, and stored
 * values are mapped back with / 50 − 1. The Test button toggles a preview. The first press
 * configures the shared FlashManager with the current lengths and an endless repeat and runs it on
 * a new thread. The second press stops it. While a preview runs, moving a bar retimes it, and
 * dismissing the dialog stops it.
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

public class CallSettingDialog extends Dialog {
	private TextView tvOnLengthCount;
	private TextView tvOffLengthCount;
	private TextView tvOk;
	private TextView tvCancel;
	private TextView tvTest;
	private SeekBar sbOnLength;
	private SeekBar sbOffLength;
	/**
	 * Non-null exactly while a preview is toggled on; the Test button uses it as its toggle state.
	 */
	private FlashManager flashManager;
	private MainActivity main;

	public CallSettingDialog(MainActivity mainActivity,
			int theme) {
		super(mainActivity, theme);
		AdmobUtils.loadAdsFull(mainActivity, false);
		main = mainActivity;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(false);
		setContentView(R.layout.dialog_call_setting);
		tvOnLengthCount = findViewById(R.id.call_setting_onlength_count);
		tvOffLengthCount = findViewById(R.id.call_setting_offlength_count);
		tvOk = findViewById(R.id.call_setting_bt_ok);
		tvCancel = findViewById(R.id.call_setting_bt_cancel);
		tvTest = findViewById(R.id.call_setting_bt_test);
		sbOnLength = findViewById(R.id.call_setting_onlength_seekbar);
		sbOffLength = findViewById(R.id.call_setting_offlength_seekbar);
		sbOnLength.setOnSeekBarChangeListener(onSeekBarChangeListener);
		sbOffLength.setOnSeekBarChangeListener(onSeekBarChangeListener);
		tvOk.setOnClickListener(onClickListener);
		tvCancel.setOnClickListener(onClickListener);
		tvTest.setOnClickListener(onClickListener);
		// Example: a stored 300 ms gives progress 5, and saving gives (5 + 1) × 50 = 300 again;
		// stored values that are not multiples of 50 round down.
		sbOnLength.setProgress(mainActivity.getSharePreferenceUtils()
				.getCallOnLength() / 50 - 1);
		sbOffLength.setProgress(mainActivity.getSharePreferenceUtils()
				.getCallOffLength() / 50 - 1);
		tvOnLengthCount.setText(mainActivity.getSharePreferenceUtils()
				.getCallOnLength() + " ms");
		tvOffLengthCount.setText(mainActivity.getSharePreferenceUtils()
				.getCallOffLength() + " ms");
		// Both OK and Cancel end in dismiss(), so the dismiss listener is what stops a running
		// preview; stopping keeps the torch thread from outliving the dialog.
		setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (flashManager != null) {
					flashManager.stop();
				}
			}
		});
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
			case R.id.call_setting_bt_ok:
				AdmobUtils.showAdsFull();
				// Saving does not change a running preview; the dismiss that follows stops it.
				main.getSharePreferenceUtils().setCallOnLength(
						(sbOnLength.getProgress() + 1) * 50);
				main.getSharePreferenceUtils().setCallOffLength(
						(sbOffLength.getProgress() + 1) * 50);
				dismiss();
				break;
			case R.id.call_setting_bt_cancel:
				AdmobUtils.showAdsFull();
				dismiss();
				break;
			case R.id.call_setting_bt_test:
				if (flashManager == null) {
					tvTest.setText(main.getResources().getString(
							R.string.test_off));
					// Repeat 0 makes the preview blink until Test is pressed again; the shared
					// instance keeps these settings afterward.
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
			case R.id.call_setting_onlength_seekbar:
				// The running preview picks up the new length at its next sleep.
				if (flashManager != null)
					flashManager.setTime_on((progress + 1) * 50);
				tvOnLengthCount.setText(((progress + 1) * 50) + " ms");
				break;
			case R.id.call_setting_offlength_seekbar:
				if (flashManager != null)
					flashManager.setTime_off((progress + 1) * 50);
				tvOffLengthCount.setText(((progress + 1) * 50) + " ms");
				break;
			default:
				break;
			}
		}
	};
}
