package com.ixlelio.openbible.theword2.activity;

import android.content.Intent;
import android.view.View;

/**
 * Opens SettingActivity from the local download screen. No extras are passed.
 */
class DownLocalSettingClickListener implements View.OnClickListener {
	final DownFromLocalActivity activity;
	
	DownLocalSettingClickListener(DownFromLocalActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent(activity, SettingActivity.class);
		activity.startActivity(intent);
	}
}
