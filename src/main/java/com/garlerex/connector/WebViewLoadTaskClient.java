/*
 * Keeps every link inside the WebView: the URL is loaded into the same view, and returning true
 * stops the default handling.
 */
package com.garlerex.connector;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class WebViewLoadTaskClient extends WebViewClient {
    @Override
    public final boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        view.loadUrl(url);
        return true;
    }
}
