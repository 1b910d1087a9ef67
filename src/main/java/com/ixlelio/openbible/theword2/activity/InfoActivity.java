/*
 * Shows the bundled info.html page in a WebView and hosts the rate popup from RatePopup. The popup
 * buttons and the done button all go through onClick, which writes choices to the "israte"
 * preferences. The WebView's starting zoom comes from the isTablet string resource and the screen
 * width. onResume relies on rateHelper, which onCreate sets up.
 */
package com.ixlelio.openbible.theword2.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixlelio.openbible.theword2.R;
import com.ixlelio.openbible.theword2.util.RatePopup;

public class InfoActivity extends Activity implements View.OnClickListener {

	private TextView doneButton;
	private WebView webView;
	
	private SharedPreferences prefs;
    RatePopup rateHelper;
    private Handler handler = new InfoHandler(this); 
	
	/**
	 * Picks the starting zoom percent from the isTablet resource value. "3" and "1" start at 200
	 * and switch to 320 or 280 when the width over 800, times 100, is above 180. For example, 1600
	 * px gives 200. "2" always uses 180. Any other value uses the width ratio directly, so 480 px
	 * gives 60, but a ratio above 150 becomes 280, so 1280 px (160) gives 280.
	 */
	private void setWebViewScale() {
		Display display = getWindowManager().getDefaultDisplay();
		
		String tabletCheck = getResources().getString(R.string.isTablet);
		int webviewScale = 200;
		Log.e("carter", "tabletCheck = "+tabletCheck);
		if(("3").equals(tabletCheck)) {
			int widthScale = (int)((float)display.getWidth()/800*100);  			
  			Log.e("carter", "webviewScale = "+widthScale);
  			if(widthScale>180)
  				webviewScale = 320;  	
		}else if(("2").equals(tabletCheck)) {
			webviewScale = 180;
		}else if(("1").equals(tabletCheck)) {
			int widthScale = (int)((float)display.getWidth()/800*100);  			
  			Log.e("carter", "webviewScale = "+widthScale);
  			if(widthScale>180)
  				webviewScale = 280;  			
		}else {
			webviewScale = (int)((float)display.getWidth()/800*100);	         
		    if(webviewScale>150)
		    	webviewScale = 280;
		}
		webView.setInitialScale(webviewScale);    	
    }
	
	@Override
	public void onClick(View v) {
		
		String appPackageName;
		
		// Every button stages its edits here, and they are all written by the single commit after
		// the switch.
		SharedPreferences.Editor editor = prefs.edit();

		switch (v.getId()) {
			case R.id.rate_it_now:
				editor.putInt("is_popup", 2);
				appPackageName = getPackageName(); // package name of the app
				// Tries the store app through the market scheme first and falls back to the web
				// store page when no app can handle it.
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse("market://details?id=" + appPackageName)));
				} catch (android.content.ActivityNotFoundException e1) {
					startActivity(new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("https://play.google.com/store/apps/details?id="
									+ appPackageName)));
				}
				break;
	
			case R.id.remind_me_later:
				editor.putInt("is_popup", 1);
				editor.putInt("in_num", 0);
	
				break;
	
			case R.id.no_thanks:
				editor.putInt("is_popup", 2);
	
				break;
			case R.id.info_done:
				editor.putBoolean("is_back", true);
				finish();
				break;
		}
	
		// Runs for every click, including done after finish, so the popup is hidden in all cases.
		editor.commit();
		rateHelper.hidePopup();		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
                
		setContentView(R.layout.view_info);

		this.doneButton = (TextView) findViewById(R.id.info_done);
		this.webView = (WebView) findViewById(R.id.info_webview);
		this.prefs = getSharedPreferences("israte",
				Context.MODE_PRIVATE);
		
		webView.setWebViewClient(new InfoWebViewClient(this));
		
		setWebViewScale();
		
		// Built after setContentView and before onResume, which calls updateRateCounter on it.
		rateHelper = new RatePopup(this, handler);
        rateHelper.setupPopup();
		
		webView.loadUrl("file:///android_asset/info.html");
		doneButton.setOnClickListener(this);
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Records a false back state and finishes, but still passes the key on to the default
			// handling.
			rateHelper.saveBackState(false);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		rateHelper.updateRateCounter();
	}
}
