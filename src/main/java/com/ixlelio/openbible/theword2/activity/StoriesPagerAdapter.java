package com.ixlelio.openbible.theword2.activity;

import android.support.v4.view.bt;
import android.view.View;
import android.view.ViewGroup;

class StoriesPagerAdapter extends bt {
	final StoriesActivity activity;
	
	StoriesPagerAdapter(StoriesActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public int a() {
		// The page count is the size of pageViews.
		return activity.pageViews.size();
	}

	@Override
	public Object a(ViewGroup arg0, int arg1) {
		// Adds the page view to the container and returns that same view as the key. a(View,
		// Object) compares it by identity.
		arg0.addView(activity.pageViews.get(arg1));
		return activity.pageViews.get(arg1);
	}

	@Override
	public void a(ViewGroup container, int position, Object object) {
		container.removeView(activity.pageViews.get(position));
	}

	@Override
	public boolean a(View arg0, Object arg1) {
		return arg0 == arg1;
	}
}
