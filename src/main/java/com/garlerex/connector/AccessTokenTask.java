/*
 * Looks up a connector's data source URL on a background thread and starts an AccessTokenHandler
 * with it on the main thread. The WebView is held weakly, so the task does not keep it alive. If
 * the lookup fails with an IOException, the exception message is stored and later reported through
 * onError.
 */
package com.garlerex.connector;

import android.content.Context;
import android.os.AsyncTask;
import android.webkit.WebView;

import java.io.IOException;
import java.lang.ref.WeakReference;

final class AccessTokenTask extends AsyncTask<Connector, Void, String> {

    private int requestCode;
    /**
     * Weak so the running task does not keep the WebView alive; it is checked again in
     * onPostExecute.
     */
    private WeakReference<WebView> webViewRef;
    private ConnectorCallback callback;
    private boolean relogin;
    private Context context;
    private String errorMessage;

    AccessTokenTask(Context context, int requestCode, boolean relogin, WebView webView, ConnectorCallback callback) {
        this.requestCode = requestCode;
        this.webViewRef = new WeakReference<>(webView);
        this.callback = callback;
        this.context = context;
        this.relogin = relogin;
    }

    @Override
    protected final String doInBackground(Connector[] params) {
        return getDataSourceUrl(params);
    }

    @Override
    protected final void onPostExecute(String result) {
        // When the URL is present but the WebView has been collected, neither branch runs and the
        // callback is never told.
        if(result != null && webViewRef.get() != null) {
            new AccessTokenHandler(context, result, relogin, requestCode, webViewRef.get(), callback).reload();
        } else if(result == null) {
            // The stored exception message goes in the slot where the handlers pass the data
            // source URL.
            callback.onError(errorMessage, requestCode, null);
        }
    }

    private String getDataSourceUrl(Connector[] params) {
        try {
            // Only the first connector passed to execute is used.
            return params[0].getDataSourceUrl();
        } catch (IOException e) {
            e.printStackTrace();
            errorMessage = e.getMessage();
            return null;
        }
    }
}
