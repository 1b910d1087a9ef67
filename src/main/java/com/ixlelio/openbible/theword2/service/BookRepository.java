/*
 * A single shared object that hands book data to a Handler. requestContents answers at once, on
 * the caller's thread, with no network call. loadBook fetches the language list on a new thread
 * and posts the result. Messages go out through obtainMessage(...).sendToTarget(), so the handler
 * runs them on its own looper thread, not on the fetch thread.
 */
package com.ixlelio.openbible.theword2.service;

import android.os.Handler;
import android.util.Log;

import com.ixlelio.openbible.theword2.bean.AppContent;
import com.ixlelio.openbible.theword2.util.GsonParse;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Asks the backend for a book's language packs. Answers go to the given handler: 4 with the book
 * id, 2 with a List<AppContent>, 3 when the list can't be had.
 */
public class BookRepository {
	private static BookRepository instance = null;

	private BookRepository() {
	}

	public static synchronized BookRepository getInstance() {
		if (instance == null) {
			instance = new BookRepository();
		}
		return instance;
	}

	/**
	 * The backend's address. The one place the setting is read: the system property
	 * "openbible.backend" (e.g. http://127.0.0.1:port for the stand-in in stubs/), else the fixed
	 * address the caller names.
	 */
	public static String backendUrl(String fixedAddress) {
		// Read on every call, so a property set later takes effect on the next request.
		return System.getProperty("openbible.backend", fixedAddress);
	}

	public void requestContents(String bookId, Handler handler) {
		handler.obtainMessage(4, bookId).sendToTarget();
	}

	/**
	 * Fetches the book's language list off the main thread.
	 */
	public void loadBook(final String bookId, final Handler handler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				AppContent[] contents = null;
				try {
					// The id is form-encoded, so "a b" is sent as a+b.
					URL url = new URL(backendUrl("http://203.0.113.10:8080") + "/Openbible-backend/service/GetLanguages?book_id=" + URLEncoder.encode(bookId, "UTF-8"));
					HttpURLConnection connection = (HttpURLConnection) url.openConnection();
					connection.setConnectTimeout(5 * 1000);
					connection.setReadTimeout(10 * 1000);
					// Any other status leaves contents null, and the handler gets 3.
					if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
						InputStream in = connection.getInputStream();
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						byte[] buffer = new byte[4096];
						int count;
						while ((count = in.read(buffer)) != -1) {
							out.write(buffer, 0, count);
						}
						in.close();
						// The bytes are gathered whole before decoding, so a multi-byte UTF-8
						// character split across two reads still decodes correctly.
						contents = GsonParse.getObjResult(out.toString("UTF-8"), AppContent[].class);
					}
					connection.disconnect();
				} catch (Exception e) {
					Log.e("BookRepository", "language list: " + e);
				}
				if (contents == null) {
					handler.obtainMessage(3).sendToTarget();
				} else {
					// Copied into an ArrayList so that the receiver gets a list it can resize.
					handler.obtainMessage(2, new ArrayList<AppContent>(Arrays.asList(contents))).sendToTarget();
				}
			}
		}).start();
	}
}
