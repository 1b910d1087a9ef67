package com.ixlelio.openbible.theword2.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.support.v4.view.ViewPager;

import com.ixlelio.openbible.theword2.service.BookRepository;
import com.ixlelio.openbible.theword2.storage.StoragePaths;
import com.ixlelio.openbible.theword2.util.BitmapCache;
import com.ixlelio.openbible.theword2.util.BitmapCompressor;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

class StoriesPageChangeListener implements ViewPager.OnPageChangeListener {
	final StoriesActivity activity;

	StoriesPageChangeListener(StoriesActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Stores the page index that onPageScrolled reports.
		activity.currentPage = position;
	}

	@Override
	public void onPageSelected(int position) {
		// A null languageName, or "English", skips the logo step entirely.
		if (activity.languageName != null && !activity.languageName.equals("English")) {
			if (position == 1) {
				String path = null;
				File picFile = null;
				SharedPreferences preferences = activity.getSharedPreferences("openbible", Context.MODE_PRIVATE);
				// With no saved book_id the request carries an empty book_id value.
				String bookId = preferences.getString("book_id", "");
				if (BitmapCache.cachedLogo == null) {
					path = StoragePaths.rootPath + "/" + activity.languageName + ".jpg";
					picFile = new File(path);
					// The saved file is decoded and shown at once, so the page has a logo while
					// the fetch runs.
					if (picFile.exists()) {
						try{
							FileInputStream in = new FileInputStream(picFile);
							BitmapCache.cachedLogo = BitmapCompressor.compressBitmap(BitmapFactory.decodeStream(in));
							in.close();
							activity.sponsorPage.setImageBitmap(BitmapCache.cachedLogo);
							String url = BookRepository.backendUrl("http://203.0.113.10:8080") + "/Openbible-backend/service/GetLogoImages?book_id=" + bookId + "&language_name=" + activity.languageName;
							new StoriesLogoLoadTask(activity).execute(url);
						} catch (IOException e) {
							e.printStackTrace();
						}						
					} else {
						// With neither cache nor file there is nothing to show, so a progress
						// dialog covers the wait until StoriesLogoLoadTask.onPostExecute dismisses
						// it.
						activity.progressDialog = ProgressDialog.show(activity, null, "Loading...");
						String url = BookRepository.backendUrl("http://203.0.113.10:8080") + "/Openbible-backend/service/GetLogoImages?book_id=" + bookId + "&language_name=" + activity.languageName;
						new StoriesLogoLoadTask(activity).execute(url);
					}
				} else {
					activity.sponsorPage.setImageBitmap(BitmapCache.cachedLogo);
					String url = BookRepository.backendUrl("http://203.0.113.10:8080") + "/Openbible-backend/service/GetLogoImages?book_id=" + bookId + "&language_name=" + activity.languageName;
					new StoriesLogoLoadTask(activity).execute(url);
				}
			}
		}
	}
}
