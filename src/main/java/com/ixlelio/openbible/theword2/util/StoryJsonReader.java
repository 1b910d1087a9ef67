/*
 * Loads the story list from JSON text in the app's assets or in a file at a path, and hands its
 * AllStories member to GsonParse.
 */
package com.ixlelio.openbible.theword2.util;

import android.content.Context;
import android.util.Log;

import com.ixlelio.openbible.theword2.bean.Story;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class StoryJsonReader
{	
	public static String readAssetText(Context context, String fileName) 
	{
		BufferedReader reader = null;
		StringBuilder builder = new StringBuilder();

		try 
		{
			// Line breaks are dropped as lines are joined; on an error, the text read so far is
			// returned, possibly empty.
			reader = new BufferedReader(new InputStreamReader(context.getResources().getAssets().open(fileName)));
			String nextLine;
			while ((nextLine = reader.readLine()) != null) {
				builder.append(nextLine);
			}
			reader.close();
		} 
		catch (Exception e) 
		{
			Log.e("storyreader", "--> readJson e: " + e.getMessage());
		}
		return builder.toString();
	}
	
	public static String readFileText(String fileName) {
		String text = "";
		FileInputStream fis = null;
		try
		{
			fis = new FileInputStream(fileName);
			// Sizes the buffer from available() and fills it with one read; an error before
			// decoding leaves the empty string.
			byte[] b = new byte[fis.available()];
			fis.read(b);
			text = new String(b, "UTF-8");
			fis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return text;
	}
	
	public static ArrayList<Story> loadStories(Context context, String name, String source){
		String json = null;
		// Only "english" reads from assets; any other source treats name as a file path.
		if (source.equals("english")) {
			json = readAssetText(context, name);
		} else {
			json = readFileText(name);
		}
		ArrayList<Story> stories = null;
		try {
			// Invalid text or a missing AllStories key ends in the catch and a null result.
			JSONObject obj = new JSONObject(json);
			
			stories = GsonParse.getObjListResult(obj.get("AllStories").toString());
		} catch (JSONException e) {
			Log.d("storyreader", "--> AllStories e: " + e.getMessage());
		}
		return stories;
	}
}
