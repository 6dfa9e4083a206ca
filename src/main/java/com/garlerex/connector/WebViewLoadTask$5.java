package com.garlerex.connector;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class WebViewLoadTask$5 extends WebViewClient {
    private WebViewLoadTask owner;

    WebViewLoadTask$5(WebViewLoadTask loadTask) {
        super();
        owner = loadTask;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        view.loadUrl(url);
        return true;
    }
}
