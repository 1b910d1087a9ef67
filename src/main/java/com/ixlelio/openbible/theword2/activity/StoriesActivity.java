/*
 * Shows a swipeable intro made of a splash page, a sponsor page (added only when a non-English
 * language is selected), a prayer page and a contents page listing ten story titles, and opens the
 * reader activity at the page where a chosen story starts. onCreate must run the setup helpers in
 * order: pages are inflated, their views are bound, the stories are loaded from a language folder
 * or from bundled English data, and only then are the titles and click listeners set. Every click
 * goes through both click handlers. A flag in the "israte" preferences file, shared with the
 * rating popup, records whether the user moved on to another screen.
 */
package com.ixlelio.openbible.theword2.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlelio.openbible.theword2.R;
import com.ixlelio.openbible.theword2.bean.Story;
import com.ixlelio.openbible.theword2.service.BookRepository;
import com.ixlelio.openbible.theword2.storage.StoragePaths;
import com.ixlelio.openbible.theword2.util.BitmapCache;
import com.ixlelio.openbible.theword2.util.RatePopup;
import com.ixlelio.openbible.theword2.util.ReturnHomeDialog;
import com.ixlelio.openbible.theword2.util.StoryJsonReader;
import com.ixlelio.openbible.theword2.util.StoryPageIndex;
import com.ixlelio.openbible.theword2.widget.CalibriItalicTextView;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoriesActivity extends Activity implements GestureDetector.OnGestureListener,
		View.OnClickListener, View.OnTouchListener {

	/**
	 * Story list whose first ten names fill the contents page, so it must hold at least ten
	 * entries.
	 */
	private List<Story> stories;
	/**
	 * Per-story page offsets from StoryPageIndex; entry i plus one is the start page of book i+2.
	 */
	private List<Integer> pageNumbers;
	private GestureDetector gestureDetector;
	/**
	 * Time of the last back press on the first page, used for the two-press exit window; zero
	 * means no earlier press.
	 */
	private long lastBackTime = 0;
	RatePopup rateHelper;
	
	ProgressDialog progressDialog;
	/**
	 * Pager index compared against page positions by the fling and back-key code; the contents
	 * page sits at index 3 when the sponsor page exists, else at 2.
	 */
	int currentPage;
	ViewPager viewPager;
	ArrayList<View> pages;
	private ImageView infoButton;
	private ImageView settingButton;
	private ImageView backButton;
	private ImageView selectLanguageButton;
	ImageView sponsorPage;

	private View splashView;
	private View contentView;
	private View prayerView;
	private View sponsorView;

	private TextView bookView1;
	private TextView bookView2;
	private TextView bookView3;
	private TextView bookView4;
	private TextView bookView5;
	private TextView bookView6;
	private TextView bookView7;
	private TextView bookView8;
	private TextView bookView9;
	private TextView bookView10;
	
	private CalibriItalicTextView prayerText;
	String languageName;
	
	/**
	 * Preferences file "israte", which holds the rating-popup counters and the navigation flags;
	 * editor is created from it in onCreate.
	 */
	private SharedPreferences prefs;
	SharedPreferences.Editor editor;
	
	
	
	/**
	 * Reads the whole stream as UTF-8 and joins lines without line breaks; on a read error it
	 * returns whatever text was gathered before the failure.
	 */
	private String convertStreamToString(InputStream is) {
		String str = "";
		StringBuilder sb = new StringBuilder();
		try {
			InputStreamReader inputStreamReader = new InputStreamReader(is,
					"utf-8");
			BufferedReader reader = new BufferedReader(inputStreamReader);
			String line = "";
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		str = sb.toString();
		return str;
	}	
	
	//To log the screen width, height and diagonal
	private void logScreenSize() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		
		// Diagonal in pixels divided by dots per inch, e.g. 1080x1920 gives about 2203 px, which
		// is about 4.6 inches at 480 dpi.
		double screenInches = Math.sqrt(Math.pow(width, 2) + Math.pow(height, 2)) / dm.densityDpi;
		
		
		Log.e("mary","screen height = "+width +" "+height + " "+screenInches);
	}
	
	/**
	 * Commits is_go right away, before the new activity starts.
	 */
	private void startPage(Intent intent) {
		
		editor.putInt("is_go", 1);
		editor.commit();
		startActivity(intent);
	}
	
	
	/**
	 * Book 1 always opens at page 1; for a later book the start page is the previous entry in
	 * pageNumbers plus one, e.g. entries 5 and 12 send book2 to page 6 and book3 to page 13. Any
	 * other view id matches no case and does nothing here.
	 */
	private void onBookClicked(View view){
		
		Intent intent = new Intent(StoriesActivity.this,
				TurnPageActivity.class);

		switch (view.getId()) {
		case R.id.book1:
			intent.putExtra("pageIndex", 1);
			startPage(intent);
			break;
		case R.id.book2:
			intent.putExtra("pageIndex", pageNumbers.get(0) + 1);
			startPage(intent);
			break;
		case R.id.book3:
			intent.putExtra("pageIndex", pageNumbers.get(1) + 1);
			startPage(intent);
			break;
		case R.id.book4:
			intent.putExtra("pageIndex", pageNumbers.get(2) + 1);
			startPage(intent);
			break;
		case R.id.book5:
			intent.putExtra("pageIndex", pageNumbers.get(3) + 1);
			startPage(intent);
			break;
		case R.id.book6:
			intent.putExtra("pageIndex", pageNumbers.get(4) + 1);
			startPage(intent);
			break;
		case R.id.book7:
			intent.putExtra("pageIndex", pageNumbers.get(5) + 1);
			startPage(intent);
			break;
		case R.id.book8:
			intent.putExtra("pageIndex", pageNumbers.get(6) + 1);
			startPage(intent);
			break;
		case R.id.book9:
			intent.putExtra("pageIndex", pageNumbers.get(7) + 1);
			startPage(intent);
			break;
		case R.id.book10:
			intent.putExtra("pageIndex", pageNumbers.get(8) + 1);
			startPage(intent);
			break;
		}
		
	}
	
	
	
	// Returns the logo image URL for the current language, or null

	String fetchLogoUrl(String urlStr) {
		String str = null;
		try {
			URL url = new URL(urlStr);
			HttpURLConnection urlConnection = (HttpURLConnection) url
							.openConnection();
			urlConnection.setRequestMethod("GET");
			urlConnection.setConnectTimeout(5 * 1000);
			int statusCode = urlConnection.getResponseCode();
			if (statusCode == HttpURLConnection.HTTP_OK) {
				InputStream inputStream = urlConnection.getInputStream();
				String response = convertStreamToString(inputStream);
				JSONObject jsonObject = new JSONObject(response);
				JSONArray imagesArray = jsonObject.getJSONArray("logo_images");
				final JSONObject logoObject = imagesArray.getJSONObject(0);
				boolean find = logoObject.getString("language_name").equals(
						languageName);
				if (find) {
					str = logoObject.getString("img_path");
					// The stored img_path is relative, so the backend base and the uploads folder
					// are prepended.
					str = BookRepository.backendUrl("http://203.0.113.10:8000") + "/uploads/" + str;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * Pages are added in display order, so the page index depends on whether the sponsor page is
	 * present, and onFling's last-page check must match this order.
	 */
	private void initPages() {
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		LayoutInflater inflater = LayoutInflater.from(this);
		pages = new ArrayList<View>();
		splashView = inflater.inflate(R.layout.activity_splash, null);
		pages.add(splashView);
		if (languageName != null && !languageName.equals("English")) {
			sponsorView = inflater.inflate(R.layout.activity_sponsor, null);
			pages.add(sponsorView);
			sponsorPage = (ImageView) sponsorView.findViewById(R.id.sponsor_page);
		}
		prayerView = inflater.inflate(R.layout.activity_prayer, null);
		pages.add(prayerView);
		contentView = inflater.inflate(R.layout.activity_content, null);
		pages.add(contentView);
	}

	
	
	
	/**
	 * Runs for every click, including book clicks that match no case here, so the commit and
	 * hidePopup at the end always execute.
	 */
	private void onButtonClicked(View view) {
		
		String packageName;
		switch (view.getId()) {
		
		case R.id.content_back:
			    ReturnHomeDialog.showReturnHomeDialog(this,
					new StoriesDialogClickListener(this));
				break;
		case R.id.image_info:
			Intent intent = new Intent(StoriesActivity.this, InfoActivity.class);
			// Not committed here; the commit after the switch saves it.
			editor.putInt("is_go", 1);
			startActivity(intent);
			break;
		case R.id.splash_select_language:
			// Records that the language screen was opened from the splash page before it starts.
			getSharedPreferences("openbible", MODE_PRIVATE).edit().putString("from", "splash").commit();
			startActivity(new Intent(StoriesActivity.this, DownActivity.class));
			break;
		case R.id.image_setting:
			Intent intentSetting = new Intent(StoriesActivity.this,
					SettingActivity.class);
			editor.putInt("is_go", 1);
			startActivity(intentSetting);
			break;
		case R.id.rate_it_now:
			editor.putInt("is_popup", 2);
			packageName = getPackageName();
			try {
				// Tries the store app first; if no activity handles the market scheme, it opens
				// the store's web page instead.
				Intent marketIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=" + packageName));
				startActivity(marketIntent);
			} catch (ActivityNotFoundException anfe) {
				Intent webIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
				startActivity(webIntent);
			}

			break;
		case R.id.remind_me_later:
			editor.putInt("is_popup", 1);
			// Remind-later sets is_popup to 1 and resets in_num to 0, while rating or declining
			// sets is_popup to 2.
			editor.putInt("in_num", 0);
			break;
		case R.id.no_thanks:
			editor.putInt("is_popup", 2);
			break;
		}
		editor.commit();
		rateHelper.hidePopup();
	}
	
	/**
	 * Must run after initPages, because it looks views up inside the inflated page views rather
	 * than in the activity layout.
	 */
	private void bindViews() {
		backButton = (ImageView) contentView.findViewById(R.id.content_back);
		infoButton = (ImageView) splashView.findViewById(R.id.image_info);
		settingButton = (ImageView) splashView.findViewById(R.id.image_setting);
		selectLanguageButton = (ImageView) splashView
				.findViewById(R.id.splash_select_language);
		prayerText = (CalibriItalicTextView) prayerView
				.findViewById(R.id.prayer);
		bookView1 = (TextView) contentView.findViewById(R.id.book1);
		bookView2 = (TextView) contentView.findViewById(R.id.book2);
		bookView3 = (TextView) contentView.findViewById(R.id.book3);
		bookView4 = (TextView) contentView.findViewById(R.id.book4);
		bookView5 = (TextView) contentView.findViewById(R.id.book5);
		bookView6 = (TextView) contentView.findViewById(R.id.book6);
		bookView7 = (TextView) contentView.findViewById(R.id.book7);
		bookView8 = (TextView) contentView.findViewById(R.id.book8);
		bookView9 = (TextView) contentView.findViewById(R.id.book9);
		bookView10 = (TextView) contentView.findViewById(R.id.book10);
	}

	
	
	
	/**
	 * Picks the story source: a non-English language reads book.json under the saved
	 * language_path, and everything else reads the bundled English file.
	 */
	private void loadStories() {


		if (languageName != null) {
			if (!languageName.equals("English")) {
				//Read the root path of the selected language
				SharedPreferences myDefaultPrefs = getSharedPreferences("openbible", MODE_PRIVATE);
				String address = myDefaultPrefs.getString("language_path", null);
				assert address != null;
				if(BitmapCache.isPathValid(address)){
						address = address + "/" + "book.json";  
						stories = StoryJsonReader.loadStories(StoriesActivity.this, address,  "other_language");
					}else{
						stories = StoryJsonReader.loadStories(StoriesActivity.this, "BibleBook2.json",  "english");  
						myDefaultPrefs.edit().putString("language_name", "English").commit();
						
					}
				
			} else {
				stories = StoryJsonReader.loadStories(StoriesActivity.this, "BibleBook2.json",  "english");
			}
		} else {
			stories = StoryJsonReader.loadStories(StoriesActivity.this, "BibleBook2.json",  "english");
		}
		
		
		// Must follow the story load, because the click handler reads these offsets for books 2 to
		// 10.
		pageNumbers = StoryPageIndex.computeCumulativePages(stories);
	}

	
	/**
	 * Calls get(0) to get(9), so a story list shorter than ten throws here during onCreate.
	 */
	private void setupBookTitles()  {
		bookView1.setText(stories.get(0).getName());
		bookView2.setText(stories.get(1).getName());
		bookView3.setText(stories.get(2).getName());
		bookView4.setText(stories.get(3).getName());
		bookView5.setText(stories.get(4).getName());
		bookView6.setText(stories.get(5).getName());
		bookView7.setText(stories.get(6).getName());
		bookView8.setText(stories.get(7).getName());
		bookView9.setText(stories.get(8).getName());
		bookView10.setText(stories.get(9).getName());

		infoButton.setOnClickListener(this);
		settingButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		selectLanguageButton.setOnClickListener(this);
		bookView1.setOnClickListener(this);
		bookView2.setOnClickListener(this);
		bookView3.setOnClickListener(this);
		bookView4.setOnClickListener(this);
		bookView5.setOnClickListener(this);
		bookView6.setOnClickListener(this);
		bookView7.setOnClickListener(this);
		bookView8.setOnClickListener(this);
		bookView9.setOnClickListener(this);
		bookView10.setOnClickListener(this);
	}

	


	/**
	 * Given to RatePopup in onCreate.
	 */
	private Handler handler = new StoriesHandler(this);



	//Downloads an image from the given URL and decodes it
	public Bitmap downloadBitmap(String url) { 
	    
	    Bitmap bitmap = null;
	    InputStream inputStream = null;
	    try
		{
	    	HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
	    	inputStream = new BufferedInputStream(urlConnection.getInputStream()); 
	    	bitmap = BitmapFactory.decodeStream(inputStream);  
	    	urlConnection.disconnect();
		}
	    catch (MalformedURLException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	    finally
		{
			if (inputStream != null)
			{
				try
				{
					inputStream.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}   
	    return bitmap;
	    
	}
	
	/**
	 * Writes the bitmap as JPEG at full quality to basePath plus name, joined without a separator;
	 * if the file cannot be opened it returns without writing.
	 */
	public void saveBitmap(Bitmap bitmap, String name){
		
		File file = new File(StoragePaths.basePath + name);
		FileOutputStream out = null;
		try
		{
			out = new FileOutputStream(file);
		}
		catch (FileNotFoundException e1)
		{
			e1.printStackTrace();
			return;
		}
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);  
		try
		{
			out.flush();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		try
		{
			out.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	
	
	@Override
	public void onClick(View v) {
		// Both handlers receive every click; each one ignores ids that it does not switch on.
		onBookClicked(v);
		onButtonClicked(v);
		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stories);
		
		
		//Load the selected language
				SharedPreferences myDefaultPrefs = getSharedPreferences("openbible", MODE_PRIVATE);
				// A null name, meaning none was saved, is treated as English by initPages,
				// loadStories and onFling.
				languageName = myDefaultPrefs.getString("language_name", null);


		
		logScreenSize();
		initPages();
		bindViews();
		loadStories();
		setupBookTitles();
		// Created before editor exists, so setupPopup runs before any click handler can use
		// editor.
		rateHelper = new RatePopup(this, handler);
		gestureDetector = new GestureDetector(this);
		rateHelper.setupPopup();
		
		prefs = getSharedPreferences("israte", MODE_PRIVATE);
		editor = prefs.edit();

		
		viewPager.setAdapter(new StoriesPagerAdapter(this));
		viewPager.setOnPageChangeListener(new StoriesPageChangeListener(this));
		// The touch listener passes events to the gesture detector to catch swipes off the last
		// page.
		viewPager.setOnTouchListener(this);
		
		
	}
	
	//To detect the sliding gesture
	@Override
	public boolean onTouch(View view, MotionEvent ev) {
		// onDown returns false, so the detector reports the down event as unhandled and the
		// ViewPager still does its own paging while flings are watched.
		return gestureDetector.onTouchEvent(ev);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		if (languageName != null) {
			if (!languageName.equals("English")) {
			
				
					// swipe to the left on the last page opens the stories
					if (((currentPage == 3) && ((e1.getX() - e2.getX()) > 10))) {
						Intent intent = new Intent(StoriesActivity.this,
								TurnPageActivity.class);
						intent.putExtra("pageIndex", 1);
						editor.putInt("is_go", 1);
						editor.commit();
						startActivity(intent);
					}

			} else {
				
					// swipe to the left on the last page opens the stories
					if (((currentPage == 2) && ((e1.getX() - e2.getX()) > 10))) {
						Intent intent = new Intent(StoriesActivity.this,
								TurnPageActivity.class);
						intent.putExtra("pageIndex", 1);
						editor.putInt("is_go", 1);
						editor.commit();
						startActivity(intent);
					}
				
			}
		} else {
			
				
				// swipe to the left on the last page opens the stories
				if (((currentPage == 2) && ((e1.getX() - e2.getX()) > 10))) {
					Intent intent = new Intent(StoriesActivity.this,
							TurnPageActivity.class);
					intent.putExtra("pageIndex", 1);
					editor.putInt("is_go", 1);
					editor.commit();
					startActivity(intent);
				}
		}
	
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}



	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {// if the key pressed is
										// backward key
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning false without calling super stops this back press from closing the
			// activity.
			if (currentPage != 0) { //Not on the first page: go back to it
				viewPager.setCurrentItem(0);
				return false;
			} else {
				
					// The first press shows a hint and consumes the event; a second press within
					// 2000 ms finishes the activity, e.g. presses at 0 s and 1.5 s exit, but
					// presses at 0 s and 3 s only show the hint twice.
					if (System.currentTimeMillis() - lastBackTime > 2000) { //Determine whether you want to exit the app
						Toast.makeText(this, R.string.pressAgain, Toast.LENGTH_SHORT)
								.show();
						lastBackTime = System.currentTimeMillis();
						return true;

					}
				
				finish();
			}

		}
		return super.onKeyDown(keyCode, event); 
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// onStop writes true before every restart, so the pager jumps back to the splash page only
		// if the flag reads false here.
		boolean isBack = prefs.getBoolean("back_content", false);
		Log.e("wang", "backContent = " + isBack);
		if(!isBack){
			viewPager.setCurrentItem(0);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to this screen, including the first start.
		rateHelper.updateRateCounterOnBack();
	}

	

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Committed immediately so onRestart sees the flag after the user comes back from another
		// activity.
		editor.putBoolean("back_content", true);
		editor.commit();
	}


	
	
}
