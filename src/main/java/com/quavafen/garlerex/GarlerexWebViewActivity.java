/*
 * Builds a fresh WebView in onCreate, makes it the whole content view, then calls loadWebView, so
 * webView is already set when a subclass loads it.
 */
package com.quavafen.garlerex;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows a WebView made in code and lets the subclass load it.
 */
public abstract class GarlerexWebViewActivity extends Activity {
	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView = new WebView(this);
		setContentView(webView);
		loadWebView();
	}

	abstract void loadWebView();
}
