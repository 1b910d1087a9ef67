package com.ixlelio.openbible.theword2.activity;

import android.content.Intent;
import android.view.View;

class DownButtonClickListener implements View.OnClickListener {
	final DownActivity activity;
	final String target;

	DownButtonClickListener(DownActivity activity, String target) {
		this.activity = activity;
		this.target = target;
	}

	@Override
	public void onClick(View view) {
		// A null target, or any other value, makes the click do nothing.
		if (target == null) {

		} else if (target.equals("splash")) {
			Intent intent = new Intent(activity, StoriesActivity.class);
			activity.startActivity(intent);
		} else if (target.equals("setting")) {
			Intent intent = new Intent(activity, SettingActivity.class);
			activity.startActivity(intent);
		}		
	}
}
