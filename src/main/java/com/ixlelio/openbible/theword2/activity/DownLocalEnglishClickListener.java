package com.ixlelio.openbible.theword2.activity;

import android.content.Context;
import android.view.View;

class DownLocalEnglishClickListener implements View.OnClickListener {
	final DownFromLocalActivity activity;

	DownLocalEnglishClickListener(DownFromLocalActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.englishSelect.setVisibility(View.VISIBLE);
		activity.vietnamSelect.setVisibility(View.GONE);
		// commit writes synchronously, so the value is stored before onClick returns.
		activity.getSharedPreferences("openbible",
				Context.MODE_PRIVATE).edit().putString("language_name", "English").commit();
	}
}
