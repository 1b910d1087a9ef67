/*
 * Holds the info screen's activity; links open in the same WebView through WebViewClient's default
 * handling.
 */
package com.ixlelio.openbible.theword2.activity;

import android.webkit.WebViewClient;

/**
 * Keeps the info page's links inside the info screen's WebView.
 */
class InfoWebViewClient extends WebViewClient {
	final InfoActivity activity;

	InfoWebViewClient(InfoActivity activity) {
		this.activity = activity;
	}
}
