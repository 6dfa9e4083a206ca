/*
 * Base class for WebView-driven connectors. The constructor takes an auth code and a base URL from
 * the data-source URL, reads an access token from Credentials and configures the given WebView.
 * load and reload then open a URL built from decoded pieces, authCode and mode. Every link the
 * page follows is loaded in the same view and passed to the subclass through onUrlLoading.
 * KeyStoreHelper.initKeyStore must have run beforehand, because the constructor reads a flag from
 * KeyStoreHelper.prefs.
 */
package com.garlerex.connector;

import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

abstract class WebConnector {
    private static final String TAG = WebConnector.class.getSimpleName();

    WebView webView;
    ConnectorCallback callback;
    /**
     * Starts equal to requestCode. Modes 12 and 24 get a changed user agent, and mode is appended
     * to every loaded URL.
     */
    int mode;
    String authCode;
    String accessToken;
    String baseUrl;
    String dataSourceUrl;
    int requestCode;
    /**
     * When true, reload appends an extra decoded suffix after the mode.
     */
    private boolean relogin;

    WebConnector(String dataSourceUrl, int requestCode, boolean relogin, WebView webView, ConnectorCallback callback) {
        Map<String, String> params = parseParams(dataSourceUrl);

        // A null map means a decoding error, and an empty one means the URL had no second part
        // after the separator. Both cases leave authCode null.
        if (params == null || params.isEmpty()) {
            Log.w(TAG, decryptString('\0', 59, 211).intern());
            authCode = null;
        } else {
            authCode = params.get(decryptString('\0', 5, 206).intern());
        }

        this.mode = requestCode;
        this.requestCode = requestCode;
        this.dataSourceUrl = dataSourceUrl;
        // Takes the text before the first separator match, or the whole URL if there is none.
        // split treats the decoded separator as a regular expression.
        this.baseUrl = dataSourceUrl.split(decryptString('\u45ab', 2, 270).intern())[0];
        this.webView = webView;
        this.callback = callback;
        this.relogin = relogin;

        Credentials credentials = new Credentials();
        this.accessToken = credentials.getAccessToken();

        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public final boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                onUrlLoading(url);
                return true;
            }
        });

        // The flag defaults to true, so cookies are cleared unless the pref is explicitly false.
        // The null callback means the result of the removal is not reported.
        boolean dropCookies = KeyStoreHelper.prefs.getBoolean(decryptString('\0', 29, 156).intern(), true);
        if (dropCookies) {
            CookieManager.getInstance().removeAllCookies(null);
        }

        // Only modes 12 and 24 swap one decoded substring of the current user agent for another.
        if ((this.mode == 12) || (this.mode == 24)) {
            String oldAgent = this.webView.getSettings().getUserAgentString();
            String newAgent = oldAgent.replace(decryptString('\0', 7, 185).intern(), decryptString('\0', 14, 192).intern());
            this.webView.getSettings().setUserAgentString(newAgent);
        }
        this.webView.getSettings().setDomStorageEnabled(true);
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setUseWideViewPort(true);
        this.webView.getSettings().setLoadWithOverviewMode(true);
        this.webView.getSettings().setBuiltInZoomControls(true);
        this.webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        this.webView.getSettings().setSupportZoom(true);
    }

    final void load() {
        // The URL is a decoded prefix, then authCode, then a decoded separator, then mode. A null
        // authCode is joined as the text null.
        webView.loadUrl(decryptString('\0', 68, 0).intern() + authCode + decryptString('\uc891', 12, 68).intern() + mode);
        int next = counter + 119;
        auxCounter = next % 128;
        if (next % 2 == 0) {
            int trap = 57 / 0;
        }
    }

    final void reload() {
        int next = auxCounter + 91;
        counter = next % 128;
        if (next % 2 != 0) {
            int trap = 9 / 0;
        }
        // reload uses a different decoded prefix from load, and relogin adds a decoded suffix
        // after the mode.
        if (relogin) {
            webView.loadUrl(decryptString('\0', 64, 80).intern() + authCode + decryptString('\uc891', 12, 68).intern() + mode + decryptString('\0', 12, 144).intern());
        } else {
            webView.loadUrl(decryptString('\0', 64, 80).intern() + authCode + decryptString('\uc891', 12, 68).intern() + mode);
            next = counter + 83;
            auxCounter = next % 128;
        }
    }

    abstract void onUrlLoading(String url);

    // Key material for decryptString and counters that gate a few deliberate traps.
    private static long keySeed;
    private static char[] keyChars;
    private static int counter;
    private static int auxCounter = 1;
    static {
        // Fills keySeed and keyChars before any constructor or static method can call
        // decryptString.
        initKeys();
        int next = counter + 1;
        auxCounter = next % 128;
        if (next % 2 == 0) {
            int trap = 27 / 0;
        }
    }

    static void initKeys() {
        keySeed = -2188919014341508158L;
        keyChars = new char[]{};
    }

    // Decodes an obfuscated string constant stored in keyChars.
    private static String decryptString(char salt, int length, int offset) {
        int next = auxCounter + 25;
        counter = next % 128;
        char[] chars = new char[length];
        for (int i = 0; i < chars.length; i++) {
            // Each char is keyChars[offset + i] XOR i * keySeed XOR salt, narrowed to 16 bits. For
            // i = 0 the middle term vanishes, leaving keyChars[offset] ^ salt.
            chars[i] = (char) (keyChars[offset + i] ^ (i * keySeed) ^ salt);
            next = auxCounter + 17;
            counter = next % 128;
        }
        return new String(chars);
    }

    /**
     * Takes the part after the first separator, splits it into pairs and each pair into key and
     * value, then URL-decodes both with the decoded charset name. It returns an empty map when
     * there is no second part. A missing value becomes an empty string, a repeated key keeps its
     * last value, and an unsupported charset yields null.
     */
    static Map<String, String> parseParams(String urlString) {
        Map<String, String> params;
        try {
            params = new HashMap<>();
            String[] pairs = urlString.split(decryptString('\u45ab', 2, 270).intern());
            if (pairs.length > 1) {
                int next = auxCounter + 73;
                counter = next % 128;
                // Only pairs[1] is parsed, so any later pieces from the first split are ignored.
                String[] keyValuePairs = pairs[1].split(decryptString('\0', 1, 272).intern());
                for (String keyValuePair : keyValuePairs) {
                    String key, value;
                    next = counter + 67;
                    auxCounter = next % 128;
                    if (next % 2 != 0) {
                        String[] parts = keyValuePair.split(decryptString('\0', 1, 273).intern());
                        key = URLDecoder.decode(parts[0], decryptString('\0', 5, 274).intern());
                        value = "";
                        if (parts.length > 1) {
                            value = URLDecoder.decode(parts[1], decryptString('\0', 5, 274).intern());
                        }
                    } else {
                        String[] parts = keyValuePair.split(decryptString('\0', 1, 6097).intern());
                        key = URLDecoder.decode(parts[0], decryptString('\0', 5, 24195).intern());
                        value = "";
                        if (!(parts.length <= 1)) {
                            value = URLDecoder.decode(parts[1], decryptString('\0', 5, 274).intern());
                        }
                    }
                    params.put(key, value);
                    next = auxCounter + 51;
                    counter = next % 128;
                }
                return params;
            }
            return params;
        } catch (UnsupportedEncodingException e) {
            Log.w(TAG, decryptString('\ua833', 21, 279).intern(), e);
        }
        return null;
    }
}
