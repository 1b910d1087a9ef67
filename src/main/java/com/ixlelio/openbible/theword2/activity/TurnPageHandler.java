package com.ixlelio.openbible.theword2.activity;

import android.os.Handler;
import android.os.Message;

import com.ixlelio.openbible.theword2.widget.StoryPageView;

class TurnPageHandler extends Handler {
	final TurnPageActivity activity;
	
	TurnPageHandler(TurnPageActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message message) {
		StoryPageView storyPageView;
		switch (message.what) {
		// Message 4, sent 500 ms after a touch is lifted, starts page audio. Message 1 shows the
		// popup controller.
		case 4:
			storyPageView = activity.bookReader;
			storyPageView.mediaPlayer.start();
			break;
		case 1:
			activity.popupController.showPopup();
			break;
		}
	}
}
