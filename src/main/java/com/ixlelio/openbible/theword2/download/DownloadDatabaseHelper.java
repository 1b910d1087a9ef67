/*
 * Creates the version 1 SQLite schema for download records: download_info for per-task progress by
 * URL, and download_file with one row per downloadable item.
 */
package com.ixlelio.openbible.theword2.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DownloadDatabaseHelper extends SQLiteOpenHelper {

	public DownloadDatabaseHelper(Context context) {
		super(context, "download.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table download_info(_id INTEGER PRIMARY KEY AUTOINCREMENT, task_id INTEGER, download_length INTEGER, url VARCHAR(255), is_success INTEGER)");
		// Column order fixes the cursor indexes the DAO reads: 1 name, 2 url, 3 percent, 4
		// versionId, 5 publish_status, 6 status, 7 unzip_status.
		db.execSQL("create table download_file(_id INTEGER PRIMARY KEY AUTOINCREMENT, app_name VARCHAR(255), url VARCHAR(255), download_percent INTEGER,versionId VARCHAR(255),publish_status VARCHAR(255), status INTEGER,unzip_status INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
