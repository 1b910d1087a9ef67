package com.ixlelio.openbible.theword2.activity;

import android.content.DialogInterface;

class StoriesDialogClickListener implements DialogInterface.OnClickListener {
	final StoriesActivity activity;
	
	StoriesDialogClickListener(StoriesActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Any dialog button returns the pager to its first page.
		activity.viewPager.setCurrentItem(0);
	}
}
