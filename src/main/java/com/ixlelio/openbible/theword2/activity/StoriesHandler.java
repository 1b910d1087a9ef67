package com.ixlelio.openbible.theword2.activity;

import android.os.Handler;
import android.os.Message;

class StoriesHandler extends Handler {
	final StoriesActivity activity;
	
	StoriesHandler(StoriesActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message message) {
		// Message what 1 shows the rating prompt. Every other code is ignored.
		switch (message.what) {
		case 1:
			activity.rateHelper.showPopup();
			break;
		}
	}
}
