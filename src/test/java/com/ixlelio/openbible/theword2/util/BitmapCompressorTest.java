/*
 * Checks that BitmapCompressor.compressBitmap keeps the image at its full size when even the
 * lowest JPEG quality stays over its size limit. Random opaque pixels compress poorly, so an
 * 1800×1800 image comes back 1800 wide.
 */
package com.ixlelio.openbible.theword2.util;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BitmapCompressorTest {

	/** A logo still over 100 KB as a JPEG at quality 0 comes back at that quality. */
	@Test
	public void logoTooLargeAtEveryQualityIsKeptAtTheLowest() {
		// A fixed seed of 1 gives the same pixel data on every run, so the result does not vary.
		Random random = new Random(1);
		int[] pixels = new int[1800 * 1800];
		for (int i = 0; i < pixels.length; i++) {
			// Each pixel gets a random 24-bit RGB value with the alpha byte forced to fully
			// opaque.
			pixels[i] = 0xff000000 | random.nextInt(0x1000000);
		}
		Bitmap logo = Bitmap.createBitmap(pixels, 1800, 1800, Bitmap.Config.ARGB_8888);
		assertEquals(1800, BitmapCompressor.compressBitmap(logo).getWidth());
	}
}
