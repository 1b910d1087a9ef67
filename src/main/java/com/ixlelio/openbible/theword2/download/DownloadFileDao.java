/*
 * Stores AppContent records in the download_file table, looked up by URL. One shared instance
 * opens a fresh database handle for each call and closes it before returning. insert updates
 * instead when a row with the same URL already exists, and reads turn the stored integers back
 * into the status enums. Failures are logged and swallowed, so reads return null or a partial
 * list.
 */
package com.ixlelio.openbible.theword2.download;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.ixlelio.openbible.theword2.bean.AppContent;
import com.ixlelio.openbible.theword2.bean.AppContent.Status;
import com.ixlelio.openbible.theword2.bean.AppContent.UzipStatus;

import java.util.ArrayList;
import java.util.List;

public class DownloadFileDao {
	private static DownloadFileDao instance = null;
	private Context context;
	
	private DownloadFileDao(Context context) {
		this.context = context;
	}
	
	/**
	 * Synchronized so that concurrent first calls create one instance; later calls ignore their
	 * context argument and keep the first one.
	 */
	public static synchronized DownloadFileDao getInstance(Context context){
		if(instance == null){
			instance = new DownloadFileDao(context);
		}
		return instance;
	}
	
	/**
	 * Returns null if the helper cannot open the database; callers then hit a null pointer inside
	 * their try block, which is logged like any other failure.
	 */
	public SQLiteDatabase openDatabase() {
	      SQLiteDatabase db = null;
	      try {

	        db = new DownloadDatabaseHelper(context).getReadableDatabase();
	      } catch (Exception e) {
	        Log.e("DownloadFileDAO", e.getMessage());
	      }
	      return db;

	    }
	
	public AppContent findByUrl(String url) {
	      AppContent appContent = null;

	      // A null or empty URL skips the query and returns null, the same result as no match.
	      if (!TextUtils.isEmpty(url)) {
	        SQLiteDatabase db = openDatabase();
	        Cursor cursor = null;
	        try {
	          cursor = db.rawQuery("select * from download_file where url=?", new String[] { url });
	          // Only the first matching row is read; if several rows share the URL, the rest are
	          // ignored.
	          if (cursor.moveToNext()) {
	            // Positions follow the download_file schema: 1 name, 2 url, 4 versionId, 5
	            // publish_status; 3 is the percent, and 6 and 7 are the status codes.
	            appContent = new AppContent(cursor.getString(1), cursor.getString(2),cursor.getString(4),cursor.getString(5));
	            appContent.setDownloadPercent(cursor.getInt(3));
	            appContent.setStatus(Status.getByValue(cursor.getInt(6)));
	            appContent.setUzipStatus(UzipStatus.getByValue(cursor.getInt(7)));
	          }
	        } catch (Exception e) {
	          Log.e("DownloadFileDAO", e.getMessage());
	        } finally {
	          if (db != null) {
	            db.close();
	          }
	          if (cursor != null) {
	            cursor.close();
	          }
	        }
	      }
	      return appContent;

	    }

	    public void insert(AppContent appContent) {
	      if (appContent != null) {
	        // if appContent has already exist in table,update it
	        if (findByUrl(appContent.getUrl()) != null) {
	          update(appContent);
	        } else {
	          SQLiteDatabase db = openDatabase();
	          try {
	            // Both statuses are stored as their integer values; a null enum throws here, which
	            // is caught and logged, so nothing is inserted.
	            db.execSQL(
	            	"insert into download_file(app_name, url, download_percent,versionId,publish_status,status,unzip_status) values (?,?,?,?,?,?,?)",
	                new Object[] { appContent.getName(), appContent.getUrl(), appContent.getDownloadPercent(),appContent.getVersionId(),appContent.getPublishStatus(),appContent.getStatus().getValue(),appContent.getUzipStatus().getValue()}
	            );
	          } catch (Exception e) {
	            Log.e("DownloadFileDAO", e.getMessage());
	          } finally {
	            if (db != null) {
	              db.close();
	            }
	          }
	        }
	      }
	    }

	    /**
	     * Returns an empty list, never null, when the table is empty or the query fails; rows come
	     * in SQLite's own order because no ORDER BY is given.
	     */
	    public List<AppContent> findAll() {
	      List<AppContent> appList = new ArrayList<AppContent>();

	      Cursor cursor = null;
	      SQLiteDatabase db = openDatabase();
	      try {
	        cursor = db.rawQuery("select * from download_file", null);
	        while (cursor.moveToNext()) {
	          AppContent app = new AppContent(cursor.getString(1), cursor.getString(2),cursor.getString(4),cursor.getString(5));
	          app.setDownloadPercent(cursor.getInt(3));
	          app.setStatus(Status.getByValue(cursor.getInt(6)));
	          app.setUzipStatus(UzipStatus.getByValue(cursor.getInt(7)));
	          appList.add(app);
	        }
	      } catch (Exception e) {
	        Log.e("DownloadFileDAO", e.getMessage());
	      } finally {
	        if (db != null) {
	          db.close();
	        }
	        if (cursor != null) {
	          cursor.close();
	        }
	      }

	      return appList;

	    }
	    
	    public void update(AppContent appContent) {

	        if (appContent != null) {
	          SQLiteDatabase db = openDatabase();
	          try {
	            // Matches on the URL and writes it back unchanged, so every row with that URL gets
	            // the same values; if no row matches, nothing changes.
	            db.execSQL("update download_file set app_name=?, url=?, download_percent=?, versionId=?,publish_status=?,status=?,unzip_status=? where url=?", new Object[] { appContent.getName(), appContent.getUrl(), appContent.getDownloadPercent(), appContent.getVersionId(),appContent.getPublishStatus(),appContent.getStatus().getValue(),appContent.getUzipStatus().getValue(),appContent.getUrl()});
	          } catch (Exception e) {
	            Log.e("DownloadFileDAO", e.getMessage());
	          } finally {
	            if (db != null) {
	              db.close();
	            }
	          }
	        }

	      }
	    
	    /**
	     * A null or empty URL deletes nothing; otherwise every row with exactly that URL is
	     * removed.
	     */
	    public void deleteByUrl(String url) {
	        if (!TextUtils.isEmpty(url)) {
	          SQLiteDatabase db = openDatabase();
	          try {
	            db.delete("download_file", "url=?", new String[] {url });
	          } catch (Exception e) {
	            Log.e("DownloadFileDAO", e.getMessage());
	          } finally {
	            if (db != null) {
	              db.close();
	            }
	          }
	        }

	      }

}
