package com.ixlelio.openbible.theword2.activity;

import android.util.Log;
import android.widget.CompoundButton;

class SettingAudioCheckListener implements CompoundButton.OnCheckedChangeListener { 
	final SettingActivity activity;
	
	SettingAudioCheckListener(SettingActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) { 
		Log.e("harlow","isChecked ==" +isChecked);
		// The value is only staged on activity.editor. Nothing here commits it.
		activity.editor.putBoolean("audio", isChecked);
	}
}
