/*
 * Settings screen with the audio toggle, the language entry and the rate popup. Opening the
 * language entry stores "from" as "setting" in the "openbible" preferences and starts
 * DownActivity, which reads that value. The other preferences go through one editor over "israte",
 * created in onCreate and shared by every handler here. Leaving goes through backToStories, which
 * stages "is_back" and opens StoriesActivity. The popup buttons are handled by onClick, as in
 * InfoActivity.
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
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ixlelio.openbible.theword2.R;
import com.ixlelio.openbible.theword2.util.RatePopup;

public class SettingActivity extends Activity implements View.OnClickListener{
	private LinearLayout doneLayout;
	private LinearLayout selectLanguageLayout;
	private ToggleButton audioSwitch;
	private TextView selectedLanguage;
	
	private SharedPreferences prefs;
    /**
     * Created once in onCreate. Edits staged on it are saved only when some path commits it.
     */
    SharedPreferences.Editor editor;
    RatePopup rateHelper;
    
    private Handler handler = new SettingHandler(this); 
	
	/**
	 * Only stages the flag on the shared editor; it reaches storage when a caller commits.
	 */
	private void backToStories(){
		editor.putBoolean("is_back", true);
		startActivity(new Intent(SettingActivity.this, StoriesActivity.class));
		finish();
	}

	@Override
	public void onBackPressed() {
		backToStories();		
	}
	
	@Override
	public void onClick(View v) {
		String appPackageName;
		
		switch (v.getId()) {
		case R.id.setting_done:
			backToStories();
			break;
		case R.id.setting_select_language:
		    // Committed at once, so DownActivity's onResume can already read "setting".
		    getSharedPreferences("openbible", Context.MODE_PRIVATE).edit().putString("from", "setting").commit();
			startActivity(new Intent(SettingActivity.this, DownActivity.class));
			break;
		case R.id.rate_it_now:
			editor.putInt("is_popup", 2);
			appPackageName = getPackageName(); // package name of the app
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
		}

		// Commits the shared editor after every click, including the done and language entries.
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
		setContentView(R.layout.activity_setting);
		doneLayout = (LinearLayout) findViewById(R.id.setting_done);
		selectLanguageLayout = (LinearLayout) findViewById(R.id.setting_select_language);
		audioSwitch = (ToggleButton) findViewById(R.id.audio_switch);
		selectedLanguage = (TextView) findViewById(R.id.setting_selected_language);		
		SharedPreferences languagePrefs = getSharedPreferences("openbible", Context.MODE_PRIVATE);
		String languageName = languagePrefs.getString("language_name", null);
		if(languageName != null){
			selectedLanguage.setText(languageName);
		}
		doneLayout.setOnClickListener(this);
		selectLanguageLayout.setOnClickListener(this);
		
		this.prefs = getSharedPreferences("israte",
				Context.MODE_PRIVATE);
        editor = prefs.edit();
		// The audio state defaults to off. The listener is attached after setChecked, so restoring
		// the saved state does not trigger it.
		audioSwitch.setChecked(prefs.getBoolean("audio", false));
		audioSwitch.setOnCheckedChangeListener(new SettingAudioCheckListener(this));	
		
		rateHelper = new RatePopup(this, handler);
        rateHelper.setupPopup();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key commits the staged is_back flag after leaving for the stories screen, and
			// is consumed so that its release does not leave a second time.
			backToStories();
			editor.commit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		rateHelper.updateRateCounter();
	}
}
