/*
 * Screen that lists downloadable content and reconciles it with saved download records. On every
 * resume it shows a loading dialog and asks BookRepository for the content list, passing the
 * handler that receives the result. syncDownloadStatus merges the records from DownloadFileDao
 * into appContents by URL and version, and refreshItemView rebinds one visible row through the
 * adapter. The per-item unzip state lives in the "openbible" preferences under "unzip_status" plus
 * the item's list index, and DownloadListAdapter reads the same key. The download broadcast
 * receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.ixlelio.openbible.theword2.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixlelio.openbible.theword2.R;
import com.ixlelio.openbible.theword2.adapter.DownloadListAdapter;
import com.ixlelio.openbible.theword2.bean.AppContent;
import com.ixlelio.openbible.theword2.download.DownloadFileDao;
import com.ixlelio.openbible.theword2.pullrefreshAndSwipe.PullToRefreshSwipeMenuListView;
import com.ixlelio.openbible.theword2.service.BookRepository;
import com.ixlelio.openbible.theword2.storage.DownloadTask2;
import com.ixlelio.openbible.theword2.storage.StoragePaths;
import com.ixlelio.openbible.theword2.util.BitmapCache;

import java.io.File;
import java.util.List;
import java.util.Map;

public class DownActivity extends Activity {
	Map<String, DownloadTask2> downloadTasks;
	Map<String, DownloadTask2> unzipTasks;
	String unzipStatus;
	List<AppContent> appContents;
	PullToRefreshSwipeMenuListView listView;
	DownloadListAdapter adapter;
	ProgressDialog progressDialog;
	ImageView englishSelectIcon;
	private LinearLayout englishLayout;
	private LinearLayout doneLayout;
	String languageName;

	private BroadcastReceiver downloadReceiver = new DownBookReceiver(this);

	public Handler handler = new DownHandler(this);

	/**
	 * Scales by the display density and truncates toward zero, so 10 dp at density 1.5 gives 15 px
	 * and 3 dp at 1.5 gives 4 px.
	 */
	final int dpToPx(Context context, int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	/**
	 * Needs appContents to be filled first. Each saved record is matched to the first content item
	 * with the same URL, and saved records with no matching item are ignored.
	 */
	final void syncDownloadStatus() {
		
		DownloadFileDao downloadFileDao = DownloadFileDao.getInstance(getApplicationContext());
		List<AppContent> fileList = downloadFileDao.findAll();

		for (AppContent saved : fileList) {

			for (AppContent content : appContents) {
				
				if (content.getUrl().equals(saved.getUrl())) {
					
					if (content.getVersionId().equals(saved.getVersionId())) {
						SharedPreferences prefs = getSharedPreferences("openbible", Context.MODE_PRIVATE);
						// The key is built from the item's position in appContents, so it depends
						// on list order: the third item reads "unzip_status2". An item at that
						// position with no stored value gives null.
						unzipStatus = prefs.getString("unzip_status" + (appContents.indexOf(content)), null);
						content.setStatus(saved.getStatus());
						content.setDownloadPercent(saved.getDownloadPercent());
						// A stored "UNZIPING" state is turned back into "UNZIP_PENDING", so no
						// item comes out of this sync still marked as unzipping.
						if (unzipStatus != null && unzipStatus.equals("UNZIPING")) {
							getSharedPreferences("openbible", Context.MODE_PRIVATE).edit().putString("unzip_status" + (appContents.indexOf(content)),"UNZIP_PENDING").commit();
						}
					} else {
						// version changed: reset the entry and delete its old files
						content.setStatus(AppContent.Status.PENDING);
						content.setDownloadPercent(0);
						content.setUzipStatus(AppContent.UzipStatus.UNZIP_PENDING);
						getSharedPreferences("openbible", Context.MODE_PRIVATE).edit().putString("unzip_status" + (appContents.indexOf(content)),"UNZIP_PENDING").commit();
						// The folder name is the last URL segment minus its final four characters,
						// and the file name is the whole segment. For ".../gen.zip" this gives
						// "gen" and "gen.zip" inside the download directory.
						String fileFolder = StoragePaths.getDownloadDir() + File.separator	+ content.getUrl().substring(content.getUrl().lastIndexOf("/") + 1,content.getUrl().length() - 4);
						String filePath = StoragePaths.getDownloadDir() + File.separator+ content.getUrl().substring(content.getUrl().lastIndexOf("/") + 1);
						BitmapCache.deleteFile(new File(fileFolder));
						BitmapCache.deleteFile(new File(filePath));
						
					}
					
					// Stops at the first matching item, so later items with the same URL keep
					// their current state.
					break;
				}
			}
		}

	}

	/**
	 * Rebinds a single row in place instead of redrawing the whole list. The child index is the
	 * position minus the first visible position plus one. With the first visible row at 3,
	 * position 5 reads child 3. Rows above the first visible one are skipped, and rows below the
	 * screen give a null child and are ignored.
	 */
	final void refreshItemView(int position) {
		int start = listView.getFirstVisiblePosition();
		if ((position - start) >= 0) {
			ViewGroup item = (ViewGroup) listView.getChildAt(position- start + 1);
			if (item != null) {
				// The row's first child is the view that bindHolder expects to carry a ViewHolder
				// tag.
				View wrapper = item.getChildAt(0);
				adapter.bindHolder(wrapper, position);

			}
		}
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_down);

		Log.e("mary", "dddddddd----onCreate");
		
		
		final String[] PERMISSIONS_STORAGE = {
				Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE};
		// Storage permission is requested only when write access is missing. The request does not
		// block, so the rest of setup runs before the user answers.
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, 1);
		}
		
		
		listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.listview);
		englishSelectIcon = (ImageView) findViewById(R.id.english_select);
		englishLayout = (LinearLayout) findViewById(R.id.english_layout);
		doneLayout = (LinearLayout) findViewById(R.id.download_language_done);

		// Pull-to-refresh and load-more are both turned off, so the list changes only through the
		// code in this class.
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(false);		
		
		englishLayout.setOnClickListener(new ResetLanguageListener(this));
		DeleteMenuCreator creator = new DeleteMenuCreator(this);
		listView.setMenuCreator(creator);
		listView.setOnMenuItemClickListener(new DeleteMenuItemListener(this));
		listView.setOnSwipeListener(new SwipeStateListener(this));
		listView.setOnItemClickListener(new DownItemClickListener(this));
		
		// Listens for the download message action. The registration must stay paired with the
		// unregister call in onDestroy.
		IntentFilter intentFilter = new IntentFilter("com.ixlelio.openbible.theword2.download_msg");
		registerReceiver(downloadReceiver, intentFilter);
		
	}
	
	
	@Override
	protected void onDestroy() {
		Log.e("mary", "dddddddd----onDestroy");
		unregisterReceiver(downloadReceiver);
		super.onDestroy();
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
	}


	@Override
	protected void onPause() {
		Log.e("mary", "dddddddd----onPause");
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.e("mary", "dddddddd----onResume");
		SharedPreferences prefs = getSharedPreferences("openbible", Context.MODE_PRIVATE);
		// Read on each resume so the done button gets the latest "from" value, for example
		// "setting", which SettingActivity writes before it opens this screen.
		String from = prefs.getString("from", null);
		doneLayout.setOnClickListener(new DownButtonClickListener(this, from));
		// The dialog is shown on every resume, replacing one still open, and the content result
		// arrives through the handler.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		progressDialog = ProgressDialog.show(this, null, "Loading...");
		BookRepository.getInstance().requestContents("2", handler);
	}

	@Override
	protected void onStart() {
		Log.e("mary", "dddddddd----onStart");
		
		super.onStart();
	}

}
