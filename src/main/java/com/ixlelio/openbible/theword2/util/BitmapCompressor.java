package com.ixlelio.openbible.theword2.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class BitmapCompressor {

	public static Bitmap compressBitmap(Bitmap image)
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();   
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		int options = 90;		
		// Steps JPEG quality down by 10 until the size in whole kilobytes is at most 100, or quality 0
		// is reached; e.g. 150 KB at quality 100 tries 90, then 80.
		while ((baos.toByteArray().length / 1024) > 100 && options >= 0) {  
			baos.reset();
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);
			options -= 10;
		}        
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());  
		return  BitmapFactory.decodeStream(isBm, null, null);

	}
}
