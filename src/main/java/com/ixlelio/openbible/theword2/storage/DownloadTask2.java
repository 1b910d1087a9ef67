/*
 * Carries one language pack from the first request to an unpacked folder. start runs
 * ContentLengthThread; startDownload then splits fileLength into at most three byte ranges and
 * runs one DownloadTask per range on the shared AsyncTask pool. The range tasks report back
 * through the synchronized updateProgress and resetDownload, which keep downloadedLength and the
 * count of completed ranges. The last complete range starts unzip on its own thread. Progress goes
 * to DownloadFileDao and out in a broadcast, and the unzip state is kept in shared preferences
 * under a key built from index.
 */
package com.ixlelio.openbible.theword2.storage;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.ixlelio.openbible.theword2.bean.AppContent;
import com.ixlelio.openbible.theword2.download.DownloadFileDao;
import com.ixlelio.openbible.theword2.download.DownloadQueue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads one language pack in a few byte ranges at once, keeps its progress, and unpacks the
 * finished archive. Must be made on the main thread, where its handler starts the ranges.
 */
public class DownloadTask2 {
	/**
	 * The most ranges a download is split into; a small file may get fewer.
	 */
	private static final int RANGES = 3;
	AppContent appContent;
	Context context;
	DownloadHandler handler;
	long fileLength;
	/**
	 * Total bytes counted so far across all ranges; only updateProgress adds to it and only
	 * resetDownload clears it.
	 */
	long downloadedLength;
	int rangeCount;
	private final int index;
	private final List<DownloadTask> ranges = new ArrayList<DownloadTask>();
	/**
	 * cancel() is not synchronized, so it takes effect even while unzip holds the lock inside
	 * updateProgress; volatile lets the range and unzip threads see the change.
	 */
	private volatile boolean cancelled;
	private int completeRanges;
	private boolean resetDone;

	public DownloadTask2(Context context, AppContent appContent, int index) {
		this.context = context;
		this.appContent = appContent;
		this.index = index;
		handler = new DownloadHandler(this);
	}

	public void start() {
		new ContentLengthThread(this).start();
	}

	/**
	 * Stops the ranges so that each saves its progress at its next chunk, and stops an unpacking.
	 */
	public void cancel() {
		// Set before the loop, so a startDownload that has not run yet returns without starting
		// any range.
		cancelled = true;
		for (DownloadTask task : ranges) {
			// cancel(false) marks the task cancelled without interrupting its thread.
			task.cancel(false);
		}
	}

	/**
	 * Runs one DownloadTask per range, each with the URL and the unzip state stored for this index.
	 * Range bounds depend on fileLength alone, so a resumed run finds the same ranges.
	 */
	void startDownload() {
		if (cancelled) {
			return;
		}
		if (fileLength <= 0) {
			Log.e("DownloadTask2", "no length for " + appContent.getUrl());
			return;
		}
		String unzipState = context.getSharedPreferences("openbible", Context.MODE_PRIVATE)
				.getString("unzip_status" + index, null);
		// Ceiling division: 10 bytes give a block of 4 and three ranges, 0-3, 4-7 and 8-9; 2 bytes
		// give a block of 1 and only two ranges, 0-0 and 1-1.
		long block = (fileLength + RANGES - 1) / RANGES;
		rangeCount = (int) ((fileLength + block - 1) / block);
		for (int taskId = 0; taskId < rangeCount; taskId++) {
			// Because block is a long, taskId * block is computed in long and a large file does
			// not overflow it.
			long first = taskId * block;
			long last = Math.min(first + block, fileLength) - 1;
			DownloadTask task = new DownloadTask(taskId, first, last, this, context);
			ranges.add(task);
			// Every range gets the same URL and the same unzip state, read once above; the state
			// is null when none has been stored.
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, appContent.getUrl(), unzipState);
		}
	}

	String getDownloadDir() {
		return StoragePaths.getDownloadDir();
	}

	/**
	 * Called from the range threads: n > 0 counts bytes, -3 means a range is saved complete and
	 * not unpacked, 0 means the pack is already unpacked.
	 */
	synchronized void updateProgress(long n) {
		if (cancelled) {
			return;
		}
		// For example, with fileLength 1000, adding 250 bytes to 500 gives 750, which shows as 75
		// percent.
		if (n > 0) {
			downloadedLength = downloadedLength + n;
			// >= rather than ==, so a count that goes past fileLength still finishes the pack.
			if (downloadedLength >= fileLength) {
				appContent.setStatus(AppContent.Status.FINISHED);
				appContent.setDownloadPercent(100);
				appContent.setUzipStatus(AppContent.UzipStatus.UNZIP_PENDING);
				storeUnzipStatus("UNZIP_PENDING");
			} else {
				appContent.setStatus(AppContent.Status.DOWNLOADING);
				appContent.setDownloadPercent((int) (downloadedLength * 100 / fileLength));
			}
		} else if (n == -3) {
			// Each range deletes the unpacked folder before it reports, and a range finished before
			// a pause is simply done: unpack once, when the last range reports and every byte is in.
			if (++completeRanges != rangeCount || downloadedLength < fileLength) {
				return;
			}
			// unzip runs on the reporting range's thread while this method holds the lock, so
			// other ranges' reports wait until it ends.
			unzip();
			return;
		} else {
			appContent.setStatus(AppContent.Status.FINISHED);
			appContent.setDownloadPercent(100);
		}
		// Reached for byte counts and for the already-unpacked case, never for -3, which returns
		// above.
		DownloadFileDao.getInstance(context.getApplicationContext()).update(appContent);
		sendStatus();
	}

	/**
	 * The archive or its folder is gone: forget the saved ranges and count from zero, once per
	 * task so that later calls keep what other ranges counted.
	 */
	synchronized void resetDownload() {
		if (resetDone) {
			return;
		}
		resetDone = true;
		DownloadQueue.getInstance(context.getApplicationContext()).deleteByUrl(appContent.getUrl());
		downloadedLength = 0;
	}

	private void unzip() {
		String url = appContent.getUrl();
		// The archive name is the URL's last path segment, and the folder name drops its last four
		// characters, so a URL ending in en.zip gives the archive en.zip and the folder en.
		File zipFile = new File(getDownloadDir() + File.separator + url.substring(url.lastIndexOf("/") + 1));
		File target = new File(getDownloadDir() + File.separator
				+ url.substring(url.lastIndexOf("/") + 1, url.length() - 4));
		// Stored and saved before any file is written, so the preferences and the database show
		// UNZIPING for the whole extraction.
		appContent.setUzipStatus(AppContent.UzipStatus.UNZIPING);
		storeUnzipStatus("UNZIPING");
		DownloadFileDao.getInstance(context.getApplicationContext()).update(appContent);
		boolean done = false;
		ZipInputStream in = null;
		try {
			in = new ZipInputStream(new FileInputStream(zipFile));
			byte[] buffer = new byte[64 * 1024];
			ZipEntry entry;
			while ((entry = in.getNextEntry()) != null) {
				// Checked only between entries, so a cancel takes effect after the current file is
				// written.
				if (cancelled) {
					break;
				}
				File file = new File(target, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				// Creates the parent folders for entries whose directory entry comes later or not
				// at all.
				file.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(file);
				try {
					int count;
					while ((count = in.read(buffer)) != -1) {
						out.write(buffer, 0, count);
					}
				} finally {
					// Each entry's file is closed even when a write fails; the IOException then
					// ends the whole unpack.
					out.close();
				}
			}
			// A cancel that arrives after the last entry still counts as not done.
			done = !cancelled;
		} catch (IOException e) {
			Log.e("DownloadTask2", "unzip " + zipFile + ": " + e.getMessage());
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				Log.e("DownloadTask2", e.getMessage());
			}
		}
		// A stopped or failed unpack leaves the pack to be unpacked again by the next tap.
		String state = done ? "UNZIP_FINISHED" : "UNZIP_PENDING";
		// valueOf maps the string to the enum constant of the same name, so the preference and the
		// enum stay in step.
		appContent.setUzipStatus(AppContent.UzipStatus.valueOf(state));
		storeUnzipStatus(state);
		DownloadFileDao.getInstance(context.getApplicationContext()).update(appContent);
		if (done) {
			sendStatus();
		}
	}

	private void storeUnzipStatus(String state) {
		// commit() writes synchronously, so a startDownload that follows reads the new state.
		context.getSharedPreferences("openbible", Context.MODE_PRIVATE).edit()
				.putString("unzip_status" + index, state).commit();
	}

	/**
	 * The broadcast DownBookReceiver copies into the row with the same URL.
	 */
	private void sendStatus() {
		Intent intent = new Intent("com.ixlelio.openbible.theword2.download_msg");
		Bundle bundle = new Bundle();
		bundle.putParcelable("book2-appContent", appContent);
		intent.putExtra("book2-bundle", bundle);
		context.sendBroadcast(intent);
	}
}
