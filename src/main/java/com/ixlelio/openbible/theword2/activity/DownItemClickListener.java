package com.ixlelio.openbible.theword2.activity;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.ixlelio.openbible.theword2.bean.AppContent;
import com.ixlelio.openbible.theword2.storage.DownloadTask2;
import com.ixlelio.openbible.theword2.storage.StoragePaths;

import java.io.File;
import java.util.HashMap;

class DownItemClickListener implements AdapterView.OnItemClickListener {
	final DownActivity activity;

	DownItemClickListener(DownActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> views, View view, int position,
			long id) {
		Log.e("linnea", "dddd-ttttt---" + position);
		// List positions sit one above appContents indices: tapping position 3 reads
		// appContents.get(2) and the preference key "unzip_status2".
		AppContent content = activity.appContents.get(position - 1);
		final String urlStr = content.getUrl();
		// Target folder: the URL's file name without its 4-character extension
		String path = StoragePaths.getRootPath() + File.separator
				+ urlStr.substring(urlStr.lastIndexOf("/") + 1, urlStr.length() - 4);
		activity.unzipStatus = activity
				.getSharedPreferences("openbible", Context.MODE_PRIVATE)
				.getString("unzip_status" + (position - 1), null);
		if (content.getStatus() != AppContent.Status.FINISHED) {
			// A task already stored for this URL means the download is under way, so the tap
			// cancels it, drops it from downloadTasks, marks the row PAUSED and records
			// UNZIP_PENDING.
			if (activity.downloadTasks != null
					&& activity.downloadTasks.containsKey(content.getUrl())) {
				DownloadTask2 downloadTask2 = activity.downloadTasks
						.get(content.getUrl());
				downloadTask2.cancel();
				activity.downloadTasks.remove(content.getUrl());
				content.setStatus(AppContent.Status.PAUSED);
				activity.getSharedPreferences("openbible",
						Context.MODE_PRIVATE).edit().putString("unzip_status" + (position - 1), "UNZIP_PENDING").commit();
				activity.adapter.notifyDataSetChanged();
			} else {
				// With no task yet, a new one starts and the same object is put in both maps under
				// the URL.
				DownloadTask2 downloadTask2 = new DownloadTask2(
						activity, content, position - 1);
				downloadTask2.start();
				content.setStatus(AppContent.Status.WAITING);
				activity.adapter.notifyDataSetChanged();
				if (activity.downloadTasks == null) {
					activity.downloadTasks = new HashMap<String, DownloadTask2>();
				}
				activity.downloadTasks.put(content.getUrl(), downloadTask2);
				if (activity.unzipTasks == null) {
					activity.unzipTasks = new HashMap<String, DownloadTask2>();
				}
				activity.unzipTasks.put(content.getUrl(), downloadTask2);
			}
		} else {
			// A finished book is reopened only when an unzip status was saved and it is not
			// "UNZIPING"; with no saved status the tap does nothing.
			if (activity.unzipStatus != null && !activity.unzipStatus.equals("UNZIPING")) {
				DownloadTask2 downloadTask2 = new DownloadTask2(
						activity, content, position - 1);
				downloadTask2.start();
				if (activity.downloadTasks == null) {
					activity.downloadTasks = new HashMap<String, DownloadTask2>();
				}
				activity.downloadTasks.put(content.getUrl(), downloadTask2);
				if (activity.unzipTasks == null) {
					activity.unzipTasks = new HashMap<String, DownloadTask2>();
				}
				activity.unzipTasks.put(content.getUrl(), downloadTask2);
				// Besides starting the task, the row becomes selected, its name and folder path
				// are committed as language_name and language_path, and the English check icon is
				// hidden.
				activity.adapter.setSelectedPosition(position - 1);
				activity.getSharedPreferences("openbible",
						Context.MODE_PRIVATE).edit().putString("language_name", content.getName()).commit();
				activity.getSharedPreferences("openbible",
						Context.MODE_PRIVATE).edit().putString("language_path", path).commit();
				activity.englishSelectIcon.setVisibility(View.INVISIBLE);
				activity.adapter.notifyDataSetChanged();
			}
		}
	}
}
