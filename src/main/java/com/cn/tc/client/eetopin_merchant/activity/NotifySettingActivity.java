/*
 * Lets the user switch notifications, notification sound and vibration on or off. The state lives
 * in static fields of EETOPINApplication, with sound and vibration packed as bits 0x01 and 0x02 of
 * notifyMode. Each tap flips one flag, redraws all three switches and writes every value back,
 * both to those static fields and to the "sharedpref_others" preferences.
 */
package com.cn.tc.client.eetopin_merchant.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.cn.tc.client.eetopin_merchant.R;
import com.cn.tc.client.eetopin_merchant.storage.SharedPrefs;

public class NotifySettingActivity extends TitleBarActivity {
	private View openLayout, audioLayout, vibrateLayout;

	private ImageView openSwitch, audioSwitch, vibrateSwitch;
	/**
	 * Local working copies of the settings; loadSettings fills them before any switch is drawn.
	 */
	private boolean notifyEnabled = false, soundEnabled = false, vibrateEnabled = false;

	private SharedPrefs prefs;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.notify_setting_activity);

		initViews();
		loadSettings();
		updateSwitches();
	}

	private void loadSettings() {
		prefs = SharedPrefs.getInstance("sharedpref", this);
		notifyEnabled = EETOPINApplication.notifyEnabled;
		// Example: a notifyMode of 3 turns on both sound and vibration, 2 turns on vibration only,
		// and 0 turns on neither.
		soundEnabled = (EETOPINApplication.notifyMode & 0x01) != 0;
		vibrateEnabled = (EETOPINApplication.notifyMode & 0x02) != 0;
	}

	private void initViews(){
		openLayout = findViewById(R.id.notify_setting_layout_open);
		audioLayout = findViewById(R.id.notify_setting_layout_audio);
		vibrateLayout = findViewById(R.id.notify_setting_layout_vibrate);

		openSwitch = (ImageView) findViewById(R.id.notify_setting_imageview_open);
		audioSwitch = (ImageView) findViewById(R.id.notify_setting_imageview_audio);
		vibrateSwitch = (ImageView) findViewById(R.id.notify_setting_imageview_vibrate);

		// The activity is the click listener, so every tap lands in onClick below.
		openSwitch.setOnClickListener(this);
		audioSwitch.setOnClickListener(this);
		vibrateSwitch.setOnClickListener(this);
	}

	private void updateSwitches() {
		// When notifications are off, the sound and vibration rows are made INVISIBLE, so they
		// keep their space in the layout. Their own flags are kept and come back unchanged when
		// notifications are turned on again.
		audioLayout.setVisibility(notifyEnabled ? View.VISIBLE : View.INVISIBLE);
		vibrateLayout.setVisibility(notifyEnabled ? View.VISIBLE : View.INVISIBLE);

		openSwitch.setImageResource(notifyEnabled ? R.drawable.switch_on : R.drawable.switch_off);
		audioSwitch.setImageResource(soundEnabled ? R.drawable.switch_on : R.drawable.switch_off);
		vibrateSwitch.setImageResource(vibrateEnabled ? R.drawable.switch_on : R.drawable.switch_off);
	}

	private void saveSettings() {
		EETOPINApplication.notifyEnabled = notifyEnabled;
		// Packs the flags back into the same bits loadSettings reads: sound on and vibrate off
		// gives 1, and both on gives 3.
		EETOPINApplication.notifyMode = (soundEnabled ? 1 : 0) + (vibrateEnabled ? 2 : 0);
		new SharedPrefs("sharedpref_others", this).putBoolean("notify_enable", notifyEnabled);

		new SharedPrefs("sharedpref_others", this).putInt("notify_mode", EETOPINApplication.notifyMode);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.notify_setting_imageview_audio:
				soundEnabled = !soundEnabled;
				updateSwitches();
				saveSettings();
				break;
			case R.id.notify_setting_imageview_open:
				notifyEnabled = !notifyEnabled;
				updateSwitches();
				saveSettings();
				break;
			case R.id.notify_setting_imageview_vibrate:
				vibrateEnabled = !vibrateEnabled;
				updateSwitches();
				saveSettings();
				break;
			default:
				break;
		}
		// Every click, including ones that match none of the cases above, is then passed on to
		// TitleBarActivity's handler.
		super.onClick(v);
	}

	@Override
	protected void onTitleLeftClick() {
		finish();
	}

	@Override
	protected void onTitleRightClick() {

	}

	@Override
	protected String getTitleText() {
		return getString(R.string.setting_nofity);
	}

	@Override
	protected void setupTitleButtons(ImageView leftImageView, ImageView rightImageView) {
		leftImageView.setVisibility(View.VISIBLE);
		rightImageView.setVisibility(View.GONE);
	}
}
