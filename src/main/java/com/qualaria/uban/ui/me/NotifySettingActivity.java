/*
 * Holds three notification switches (notifications, sound, vibration) backed by UbanSp. initView
 * loads each checkbox from its stored value, and tapping a row flips its checkbox and writes the
 * new state back at once.
 */
package com.qualaria.uban.ui.me;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.qualaria.uban.R;
import com.qualaria.uban.sp.UbanSp;
import com.qualaria.uban.ui.base.BaseActivity;

public class NotifySettingActivity extends BaseActivity implements View.OnClickListener {

	private CheckBox chbNotifyOn;
	private CheckBox chbNotifyAudioOn;
	private CheckBox chbNotifyVibrateOn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notify_setting);

		getSupportActionBar().setTitle(R.string.notify_setting);
		initView();
	}

	private void initView() {
		chbNotifyOn = (CheckBox) findViewById(R.id.check_notify_on);
		chbNotifyAudioOn = (CheckBox) findViewById(R.id.check_notify_audio_on);
		chbNotifyVibrateOn = (CheckBox) findViewById(R.id.check_notify_vibrate_on);

		chbNotifyOn.setChecked(UbanSp.getInstance(this).isNotifyOn());
		chbNotifyAudioOn.setChecked(UbanSp.getInstance(this).isNotifyAudioOn());
		chbNotifyVibrateOn.setChecked(UbanSp.getInstance(this).isNotifyVibrateOn());

		// Clicks are taken on the surrounding rows rather than on the checkboxes, so the row tap
		// is what flips the state.
		findViewById(R.id.rl_notify_on).setOnClickListener(this);
		findViewById(R.id.rl_notify_audio_on).setOnClickListener(this);
		findViewById(R.id.rl_notify_vibrate_on).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_notify_on:
			// The box is flipped first and its new state read back, so the stored value matches
			// what is shown.
			chbNotifyOn.setChecked(!chbNotifyOn.isChecked());
			UbanSp.getInstance(this).setNotifyOn(chbNotifyOn.isChecked());
			break;
		case R.id.rl_notify_audio_on:
			chbNotifyAudioOn.setChecked(!chbNotifyAudioOn.isChecked());
			UbanSp.getInstance(this).setNotifyAudioOn(chbNotifyAudioOn.isChecked());
			break;
		case R.id.rl_notify_vibrate_on:
			chbNotifyVibrateOn.setChecked(!chbNotifyVibrateOn.isChecked());
			UbanSp.getInstance(this).setNotifyVibrateOn(chbNotifyVibrateOn.isChecked());
			break;
		}
	}

}
