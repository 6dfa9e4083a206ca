/*
 * Fetches a connector's data source URL on a background thread, then loads it through a new
 * AuthCodeHandler on the main thread. The WebView is held weakly. An IOException leaves a null
 * URL, and its stored message is sent to onError.
 */
package com.garlerex.connector;

import android.content.Context;
import android.os.AsyncTask;
import android.webkit.WebView;

import java.io.IOException;
import java.lang.ref.WeakReference;

final class AuthCodeTask extends AsyncTask<Connector, Void, String> {

    private int requestCode;
    private WeakReference<WebView> webViewRef;
    private ConnectorCallback callback;
    private Context context;
    private String errorMessage;

    AuthCodeTask(Context context, int requestCode, WebView webView, ConnectorCallback callback) {
        this.requestCode = requestCode;
        this.webViewRef = new WeakReference<>(webView);
        this.callback = callback;
        this.context = context;
    }

    @Override
    protected final String doInBackground(Connector[] params) {
        String url;
        try {
            // Only the first connector passed to execute is read.
            url = params[0].getDataSourceUrl();
        } catch (IOException e) {
            e.printStackTrace();
            errorMessage = e.getMessage();
            url = null;
        }
        return url;
    }

    @Override
    protected final void onPostExecute(String result) {
        // Calls load rather than reload, which is what AccessTokenTask uses; a collected WebView
        // silently drops the result.
        if(result != null && webViewRef.get() != null) {
            new AuthCodeHandler(context, result, requestCode, webViewRef.get(), callback).load();
        } else if(result == null) {
            // The error message takes the slot that normally holds the data source URL.
            callback.onError(errorMessage, requestCode, null);
        }
    }
}
