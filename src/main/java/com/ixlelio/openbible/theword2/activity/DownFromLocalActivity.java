/*
 * Language choice screen with English and Vietnamese rows and a check icon for each. onCreate
 * reads "language_name" from the "openbible" preferences and shows the icon for the stored
 * language. The click listeners are separate classes built with this activity.
 */
package com.ixlelio.openbible.theword2.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixlelio.openbible.theword2.R;

public class DownFromLocalActivity extends Activity {
	ImageView englishSelect;
	ImageView vietnamSelect;
	
	private void initViews() {
		LinearLayout englishLayout = (LinearLayout) findViewById(R.id.english_layout);
		LinearLayout vietnamLayout = (LinearLayout) findViewById(R.id.vietnam_layout);
		englishSelect = (ImageView) findViewById(R.id.english_select);
		vietnamSelect = (ImageView) findViewById(R.id.vietnam_select);
		LinearLayout doneLayout = (LinearLayout) findViewById(R.id.download_language_done);
		
		doneLayout.setOnClickListener(new DownLocalSettingClickListener(this));
		englishLayout.setOnClickListener(new DownLocalEnglishClickListener(this));
		vietnamLayout.setOnClickListener(new DownLocalVietnameseClickListener(this));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_down_from_local);
		SharedPreferences prefs = getSharedPreferences("openbible", Context.MODE_PRIVATE);
		String languageName = prefs.getString("language_name", null);
		// Must run before the visibility calls, because it assigns the two icon fields they use.
		this.initViews();
		// With no stored name, English is shown as selected. A name other than the two known ones
		// leaves both icons as the layout declares them.
		if(languageName != null){
			if(languageName.equals("Vietnamese")){
				vietnamSelect.setVisibility(View.VISIBLE);
				englishSelect.setVisibility(View.GONE);
			}else{
				if(languageName.equals("English")){
					englishSelect.setVisibility(View.VISIBLE);
					vietnamSelect.setVisibility(View.GONE);
				}
			}
		}else{
			englishSelect.setVisibility(View.VISIBLE);
			vietnamSelect.setVisibility(View.GONE);
		}
		
	}
}
