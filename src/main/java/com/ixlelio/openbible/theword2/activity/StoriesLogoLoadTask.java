package com.ixlelio.openbible.theword2.activity;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import com.ixlelio.openbible.theword2.storage.StoragePaths;
import com.ixlelio.openbible.theword2.util.BitmapCache;
import com.ixlelio.openbible.theword2.util.BitmapCompressor;

import java.io.File;

class StoriesLogoLoadTask extends AsyncTask <String, Integer, Bitmap> {
	final StoriesActivity activity;
	
	StoriesLogoLoadTask(StoriesActivity activity) {
		this.activity = activity;
	}
	
	@Override
	protected Bitmap doInBackground(String... urls) {
		// Only the first argument is used. A null logo URL gives a null bitmap.
		String logoUrl = activity.fetchLogoUrl(urls[0]);
		if (logoUrl != null) {
			return activity.downloadBitmap(logoUrl);
		} else {
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		super.onPostExecute(result);
		Log.e("linnea", "dddddddddkkkkkkkkk");
		// The dialog is closed even when no bitmap came back, so a failed load does not leave it
		// on screen.
		if (activity.progressDialog != null) {
			activity.progressDialog.dismiss();
		}
		if (result != null) {
			BitmapCache.cachedLogo = BitmapCompressor.compressBitmap(result);
			File picFile = new File(StoragePaths.rootPath + "/" + activity.languageName + ".jpg");
			// Any old file is removed before saveBitmap writes the new one.
			if (picFile.exists()) {
				picFile.delete();
			}
			activity.saveBitmap(BitmapCache.cachedLogo, "/" + activity.languageName + ".jpg");
			activity.sponsorPage.setImageBitmap(BitmapCache.cachedLogo);
		}
	}

}
