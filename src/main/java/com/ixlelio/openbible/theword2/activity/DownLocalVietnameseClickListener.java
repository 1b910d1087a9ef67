package com.ixlelio.openbible.theword2.activity;

import android.content.Context;
import android.view.View;

class DownLocalVietnameseClickListener implements View.OnClickListener {
	final DownFromLocalActivity activity;

	DownLocalVietnameseClickListener(DownFromLocalActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.englishSelect.setVisibility(View.GONE);
		activity.vietnamSelect.setVisibility(View.VISIBLE);
		// commit writes synchronously, so the value is stored before onClick returns.
		activity.getSharedPreferences("openbible",
				Context.MODE_PRIVATE).edit().putString("language_name", "Vietnamese").commit();
	}
}
