package com.ixlelio.openbible.theword2.activity;

import android.os.Handler;
import android.os.Message;

class TurnPageHandler extends Handler {
	final TurnPageActivity activity;
	
	TurnPageHandler(TurnPageActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		// Message 4, sent 500 ms after a touch is lifted, starts page audio. Message 1 shows the
		// popup controller.
		case 4:
			activity.bookReader.mediaPlayer.start();
			break;
		case 1:
			activity.popupController.showPopup();
			break;
		}
	}
}
