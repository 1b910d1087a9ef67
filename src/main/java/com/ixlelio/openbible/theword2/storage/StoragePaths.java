/*
 * Gives the app's one storage folder, openbible under external storage, as a path string. rootPath
 * and basePath are fixed when the class loads, and getDownloadDir creates the folder on demand.
 */
package com.ixlelio.openbible.theword2.storage;

import android.os.Environment;

import com.ixlelio.openbible.theword2.util.BitmapCache;

import java.io.File;

/**
 * The app's one folder on external storage: downloaded archives, their unpacked language folders
 * and the saved sponsor logos.
 */
public class StoragePaths {
	public static String rootPath = getRootPath();
	/**
	 * Ends with the separator, so file names can be appended directly.
	 */
	public static String basePath = rootPath + File.separator;

	public static String getRootPath() {
		return Environment.getExternalStorageDirectory().getPath() + File.separator + "openbible";
	}

	/**
	 * The same folder as getRootPath(), created when missing.
	 */
	public static String getDownloadDir() {
		File dir = new File(getRootPath());
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getPath();
	}

	public static void deleteDirectory(String path) {
		BitmapCache.deleteFile(new File(path));
	}
}
