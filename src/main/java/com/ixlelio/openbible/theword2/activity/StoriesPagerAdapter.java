package com.ixlelio.openbible.theword2.activity;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

class StoriesPagerAdapter extends PagerAdapter {
	final StoriesActivity activity;
	
	StoriesPagerAdapter(StoriesActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public int getCount() {
		// The page count is the size of pages.
		return activity.pages.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Adds the page view to the container and returns that same view as the key.
		// isViewFromObject compares it by identity.
		container.addView(activity.pages.get(position));
		return activity.pages.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(activity.pages.get(position));
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
