/*
 * Turns JSON text into objects with Gson and swallows parse errors: a failure prints a stack trace
 * and returns a fallback value instead of throwing.
 */
package com.ixlelio.openbible.theword2.util;

import com.ixlelio.openbible.theword2.bean.Story;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class GsonParse 
{
	
	public static ArrayList<Story> getObjListResult(String result)
    {
		ArrayList<Story> list = new ArrayList<Story>();
		// A class literal cannot carry the Story element type, so the TypeToken subclass supplies
		// it to Gson.
		Type type = new StoryListType().getType();

        try
        {
    		Gson gson = new Gson();
            list = gson.fromJson(result, type);
        }
        catch (Exception ex)
        {  
        	// On any failure the empty list created above is returned.
        	ex.printStackTrace();
        }  
        return list;
    }
	
   public static <T> T getObjResult(String result,Class<T> tClass)
   {
        // Stays null when parsing fails.
        T t = null;
        try
        {
    		Gson gson = new Gson();
    		t = gson.fromJson(result, tClass);
        }
        catch (Exception ex)
        {
        	ex.printStackTrace();
        } 
        return t;
    }
}
