/*
 * Holds a cached logo bitmap and small file helpers that the storage code uses.
 */
package com.ixlelio.openbible.theword2.util;

import android.graphics.Bitmap;

import java.io.File;

public class BitmapCache {
	/**
	 * The sponsor logo of the active language, kept in memory for the life of the process.
	 */
	public static Bitmap cachedLogo;

	/**
	 * Deletes a file, or a folder with everything in it; a missing file does nothing.
	 */
	public static void deleteFile(File file) {
		// Depth first: children are deleted before their folder, because a folder must be empty
		// before it can be deleted.
		if (file.isDirectory()) {
			for (File child : file.listFiles()) {
				deleteFile(child);
			}
		}
		file.delete();
	}

	/**
	 * True when the path names an existing folder or file; null is not valid.
	 */
	public static boolean isPathValid(String path) {
		return path != null && new File(path).exists();
	}
}
