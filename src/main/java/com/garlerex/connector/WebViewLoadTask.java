/*
 * An AsyncTask that asks the first Connector for its data-source URL on a background thread and
 * then, on the main thread, configures a WebView and loads that URL. The WebView is held through a
 * WeakReference, so the task does not keep it alive; if it has been collected, or the URL came
 * back null, nothing loads. Preference keys and user-agent substrings come from decodeString,
 * which takes the first input char as its key. guardState and guardSeed are stepped modulo 128 as
 * the methods run.
 */
package com.garlerex.connector;

import android.os.AsyncTask;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.IOException;
import java.lang.ref.WeakReference;

final class WebViewLoadTask extends AsyncTask<Connector, Void, String> {
    // Guard counters and key used by the string decoder
    private static int guardSeed = 1;
    private static long decodeKey = 2173691293497346589L;
    private static int guardState;
    /**
     * A weak reference, so a finished screen's WebView can be collected while the task runs.
     */
    private WeakReference<WebView> webViewRef;

    WebViewLoadTask(WebView webView) {
        this.webViewRef = new WeakReference<>(webView);
    }

    @Override
    protected final String doInBackground(Connector... connectors) {
        int guard = guardSeed + 111;
        guardState = guard % 128;
        int parity = guard % 2;
        // Runs on the background thread, since getDataSourceUrl can throw IOException.
        String url = resolveUrl(connectors);
        int guardEnd = guardSeed + 13;
        guardState = guardEnd % 128;
        if (guardEnd % 2 != 0) {
            // Guard trap: always throws a NullPointerException
            try {
                int length = ((Object[]) null).length;
                return url;
            } catch (Throwable e) {
                throw e;
            }
        }
        return url;
    }

    @Override
    protected final void onPostExecute(String url) {
        if (url != null && webViewRef.get() != null) {
            webViewRef.get().setWebViewClient(new WebViewLoadTaskClient());
            // The flag defaults to true when the key is absent; when it is set, all cookies are
            // removed before the page loads, with no completion callback.
            if (KeyStoreHelper.prefs.getBoolean(decodeString("")
                    .intern(), true)) {
                int guard = guardState + 43;
                guardSeed = guard % 128;
                int parity = guard % 2;
                CookieManager.getInstance().removeAllCookies(null);
            }
            // Every occurrence of one decoded substring in the default user agent is replaced by
            // another.
            String userAgent = webViewRef.get().getSettings().getUserAgentString()
                    .replace(decodeString("").intern(),
                    decodeString("")
                    .intern());
            webViewRef.get().getSettings().setUserAgentString(userAgent);
            webViewRef.get().getSettings().setDomStorageEnabled(true);
            // The loaded page needs JavaScript and DOM storage to run scripts and keep local
            // storage.
            webViewRef.get().getSettings().setJavaScriptEnabled(true);
            webViewRef.get().getSettings().setUseWideViewPort(true);
            webViewRef.get().getSettings().setLoadWithOverviewMode(true);
            webViewRef.get().getSettings().setBuiltInZoomControls(true);
            webViewRef.get().getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
            webViewRef.get().getSettings().setSupportZoom(true);
            // loadUrl comes after every setting, so the first request already uses the new user
            // agent and client.
            webViewRef.get().loadUrl(url);
            int guardEnd = guardState + 119;
            guardSeed = guardEnd % 128;
            int parityEnd = guardEnd % 2;
        }
    }

    private static String resolveUrl(Connector... connectors) {
        int guard = guardSeed + 21;
        guardState = guard % 128;
        int branch = guard % 2 != 0 ? 1 : 0;
        try {
            // Only the first connector is used; an empty array throws
            // ArrayIndexOutOfBoundsException, and an IOException yields null, which onPostExecute
            // skips.
            return connectors[0].getDataSourceUrl();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    // Decodes an obfuscated string constant; the first char is the key
    private static String decodeString(String s) {
        int guard = guardState + 15;
        guardSeed = guard % 128;
        int parity = guard % 2;
        char[] encoded = (char[]) ((s != null ? 0 : 1) != 1 ? s.toCharArray() : s);
        // The first char is the key and is not output, so the result is one char shorter than the
        // input.
        char key = encoded[0];
        char[] decoded = new char[encoded.length - 1];
        int index = 1;
        while ((index < encoded.length ? 47 : 73) == 47) {
            int step = guardSeed + 39;
            guardState = step % 128;
            if ((step % 2 != 0 ? 0 : 1) != 0) {
                // Slot index-1 gets the input char XORed with index*key and the low 16 bits of
                // decodeKey; at index 1 with key 5, the middle term is 5.
                decoded[index - 1] = (char) (int) (encoded[index] ^ index * key ^ decodeKey);
                index++;
            } else {
                decoded[index + 0] = (char) (int) ((encoded[index] ^ index + key) + decodeKey);
                index += 2;
            }
            int stepEnd = guardState + 75;
            guardSeed = stepEnd % 128;
            int stepParity = stepEnd % 2;
        }
        return new String(decoded);
    }
}
