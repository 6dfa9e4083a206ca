/*
 * Watches the URLs a WebView loads through the onUrlLoading hook it inherits from WebConnector and
 * turns them into callback results. When a URL starts with a decoded prefix, its query parameters
 * are parsed, one decoded key is looked up, and onResult or onError is raised on the shared
 * callback. For other URLs with request code 13, an access token from Credentials is handed to
 * XiaomiOAuthClient, whose resulting URL is loaded back into the same WebView through
 * loadTokenUrl. Every literal string is rebuilt at call time by decodeString from charTable.
 */
package com.garlerex.connector;

import android.content.Context;
import android.webkit.WebView;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.Map;

import kotlin.Unit;

final class AccessTokenHandler extends WebConnector {
    /**
     * Kept only to build the XiaomiOAuthClient when request code 13 is handled.
     */
    private Context context;

    AccessTokenHandler(Context context, String dataSourceUrl, boolean relogin, int requestCode, WebView webView, ConnectorCallback callback) {
        super(dataSourceUrl, requestCode, relogin, webView, callback);

        this.context = context;
    }

    @Override
    final void onUrlLoading(String url) {
        if (url.startsWith(decodeString(false, "", new int[0]).intern())) {
            Map<String, String> params = parseParams(url);
            // A null map and an empty map are reported through separate onError calls, each with
            // its own decoded message.
            if (params == null) {
                callback.onError(dataSourceUrl, requestCode, decodeString(false, "", new int[0]).intern());
            } else if (params.isEmpty()) {
                callback.onError(dataSourceUrl, requestCode, decodeString(false, "", new int[0]).intern());
            } else {
                String token = params.get(decodeString(true, null, new int[0]).intern());
                if (token != null) {
                    // Here a match on the decoded substring reports false and a miss reports true,
                    // which is the opposite of AuthCodeHandler.
                    if (token.contains(decodeString(false, "", new int[0]).intern())) {
                        callback.onResult(dataSourceUrl, requestCode, false, decodeString(false, "", new int[0]).intern());
                    } else {
                        callback.onResult(dataSourceUrl, requestCode, true, decodeString(false, "", new int[0]).intern());
                    }
                } else {
                    callback.onError(dataSourceUrl, requestCode, decodeString(false, "", new int[0]).intern());
                }
            }

        } else if (requestCode == 13) {
            XiaomiOAuthClient xiaomiOAuthClient = new XiaomiOAuthClient(context);
            String token = new Credentials().getAccessToken();
            // Without a stored access token nothing is posted, and no callback is raised.
            if(token != null) {
                xiaomiOAuthClient.postXiaomiAuthCodeUrl(webView, baseUrl, token, u -> loadTokenUrl(u));
            }
        }
    }

    /**
     * Returns Unit so the method reference fits the Kotlin function type that
     * postXiaomiAuthCodeUrl expects; the value returned is null.
     */
    private Unit loadTokenUrl(URL u) {
        webView.loadUrl(u.toString());
        return null;
    }

    // Decodes an obfuscated string constant from the character table.
    private static String decodeString(boolean z, String str, int[] scratchArray) {
        try {
            byte[] bytes = (str != null) ? str.getBytes("") : null;
            int offSet = scratchArray[0];
            int dataLength = scratchArray[1];
            int delta = scratchArray[2];
            int lshift = scratchArray[3];
            char[] contents = new char[dataLength];
            System.arraycopy(charTable, offSet, contents, 0, dataLength);
            char[] out1;
            // With no str, the slice is used as it is; otherwise each char is doubled, plus one
            // where the matching byte is 1, minus the previous output char, e.g. contents [3,5]
            // with bytes [1,0] gives 7 then 10-7=3.
            if (bytes == null) {
                out1 = contents;
            } else {
                out1 = new char[dataLength];
                char c = '\0';
                for (int i = 0; i < dataLength; i++) {
                    char c2 = contents[i];
                    if (bytes[i] == 1) {
                        out1[i] = (char) (((c2 << 1) + 1) - c);
                    } else {
                        out1[i] = (char) ((c2 << 1) - c);
                    }
                    c = out1[i];
                }
            }
            char[] out2 = out1;
            // Rotates left by lshift, e.g. length 5, lshift 2 turns abcde into cdeab: temp[0..2)
            // lands at index 3 and temp[2..5) at index 0.
            if (lshift > 0) {
                char[] temp = new char[dataLength];
                System.arraycopy(out2, 0, temp, 0, dataLength);
                System.arraycopy(temp, 0, out2, (dataLength - lshift), lshift);
                System.arraycopy(temp, lshift, out2, 0, (dataLength - lshift));
            }
            char[] out = out2;
            // When z is set, the result is reversed after the rotation and before delta is
            // subtracted.
            if (z) {
                out = new char[dataLength];
                for (int j = 0; j < dataLength; j++) {
                    out[j] = out2[(dataLength - j) - 1];
                }
            }
            if (delta > 0) {
                for (int j = 0; j < dataLength; j++) {
                    out[j] = (char) (out[j] - scratchArray[2]);
                }
            }
            return new String(out);
        } catch (UnsupportedEncodingException e) {
            // The throw keyword only satisfies the compiler's flow analysis; sneakyThrow itself
            // throws first.
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static char[] charTable = {};
}
