/*
 * Stores and looks up the progress of each download range in the download_info table of the
 * database that DownloadFileDao opens. Each public method opens its own database handle and closes
 * it before it returns, so no two calls share a connection. Lookups go through getDownloadInfos,
 * which reads every row for a url. getDownloadInfo filters that list by task id, and
 * saveDownloadInfo uses getDownloadInfo to choose between update and insert. Failures are logged
 * and swallowed, so a caller gets an empty list, a null or no change, never an exception.
 */
package com.ixlelio.openbible.theword2.download;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.ixlelio.openbible.theword2.bean.DownloadInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved progress of each download range, one download_info row per task id and url.
 */
public class DownloadQueue {
	/**
	 * The one shared instance; the context passed on the first call is the one every later call
	 * uses.
	 */
	private static DownloadQueue instance = null;
	private Context context;

	private DownloadQueue(Context context) {
		this.context = context;
	}

	public static synchronized DownloadQueue getInstance(Context context) {
		if (instance == null) {
			instance = new DownloadQueue(context);
		}
		return instance;
	}

	/**
	 * Columns: _id 0, task_id 1, download_length 2, url 3, is_success 4.
	 */
	private DownloadInfo read(Cursor cursor) {
		DownloadInfo info = new DownloadInfo();
		info.setTaskId(cursor.getInt(1));
		info.setDownloadLength(cursor.getLong(2));
		info.setUrl(cursor.getString(3));
		info.setDownloadSuccess(cursor.getInt(4));
		return info;
	}

	/**
	 * Returns an empty list, never null, when nothing is saved or the query fails.
	 */
	public List<DownloadInfo> getDownloadInfos(String url) {
		List<DownloadInfo> infos = new ArrayList<DownloadInfo>();
		SQLiteDatabase db = DownloadFileDao.getInstance(context).openDatabase();
		Cursor cursor = null;
		try {
			// Matches the url exactly and returns the rows of every task id saved for that url.
			cursor = db.rawQuery("select * from download_info where url=?", new String[] { url });
			while (cursor.moveToNext()) {
				infos.add(read(cursor));
			}
		} catch (Exception e) {
			Log.e("DownloadQueue", e.getMessage());
		} finally {
			// Runs after success and failure alike, and closes the cursor before the database it
			// reads from.
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return infos;
	}

	/**
	 * Null when that task has no saved progress for the url.
	 */
	public DownloadInfo getDownloadInfo(int taskId, String url) {
		for (DownloadInfo info : getDownloadInfos(url)) {
			if (info.getTaskId() == taskId) {
				return info;
			}
		}
		return null;
	}

	/**
	 * Updates the row of the info's task and url, or inserts one when there is none.
	 */
	public void saveDownloadInfo(DownloadInfo info) {
		// Decided before this method opens its own handle, because the lookup opens and closes a
		// handle of its own.
		boolean saved = getDownloadInfo(info.getTaskId(), info.getUrl()) != null;
		SQLiteDatabase db = DownloadFileDao.getInstance(context).openDatabase();
		try {
			if (saved) {
				// An update changes only the length and the success flag; task id and url pick the
				// row and stay as they are.
				db.execSQL("update download_info set download_length=?, is_success=? where task_id=? and url=?",
						new Object[] { info.getDownloadLength(), info.getDownloadSuccess(), info.getTaskId(), info.getUrl() });
			} else {
				db.execSQL("insert into download_info(task_id, download_length, url, is_success) values (?,?,?,?)",
						new Object[] { info.getTaskId(), info.getDownloadLength(), info.getUrl(), info.getDownloadSuccess() });
			}
		} catch (Exception e) {
			Log.e("DownloadQueue", e.getMessage());
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * A null or empty url does nothing; otherwise every range saved for it is removed.
	 */
	public void deleteByUrl(String url) {
		if (!TextUtils.isEmpty(url)) {
			SQLiteDatabase db = DownloadFileDao.getInstance(context).openDatabase();
			try {
				db.delete("download_info", "url=?", new String[] { url });
			} catch (Exception e) {
				Log.e("DownloadQueue", e.getMessage());
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}
	}
}
