/*
 * Handles the URLs a WebView loads during an authorisation-code flow. A URL that starts with a
 * decoded prefix has its parameters parsed and one decoded key checked, and the result is reported
 * through onResult or onError. For request code 13, other URLs instead have XiaomiOAuthClient post
 * the data source URL, and the URL it returns is loaded back into the WebView. Strings come from
 * decodeString, which reads step values from byteTable or shortTable.
 */
package com.garlerex.connector;

import android.content.Context;
import android.webkit.WebView;

import java.net.URL;
import java.util.Map;

import kotlin.Unit;

final class AuthCodeHandler extends WebConnector {
    private Context context;

    AuthCodeHandler(Context context, String dataSourceUrl, int requestCode, WebView webView, ConnectorCallback callback){
        super(dataSourceUrl, requestCode, false, webView, callback);
        this.context = context;
    }

    @Override
    final void onUrlLoading(String url) {
        if (url.startsWith(decodeString((byte) 0, -615897852, -1057459063, (short) 0, -59).intern())) {
            Map<String, String> params = parseParams(url);
            // Null and empty parameter maps share the same onError message, unlike
            // AccessTokenHandler.
            if (params != null && !params.isEmpty()) {
                String code = params.get(decodeString((byte) 0, -615897786, -1057459068, (short) 0, -117).intern());
                if (code != null) {
                    // A match on the decoded substring reports true here.
                    if (code.contains(decodeString((byte) 0, -615897778, -1057459051, (short) 0, -122).intern())) {
                        callback.onResult(dataSourceUrl, requestCode, true, decodeString((byte) 0, -615897775, -1057459100, (short) 0, -73).intern());
                    } else {
                        callback.onResult(dataSourceUrl, requestCode, false, decodeString((byte) 0, -615897723, -1057459100, (short) 0, -103).intern());
                    }
                } else {
                    callback.onError(dataSourceUrl, requestCode, decodeString((byte) 0, -615897701, -1057459085, (short) 0, -104).intern());
                }
            } else {
                callback.onError(dataSourceUrl, requestCode, decodeString((byte) 0, -615897701, -1057459085, (short) 0, -104).intern());
            }

        } else if (requestCode == 13) {
            XiaomiOAuthClient xiaomiOAuthClient = new XiaomiOAuthClient(context);
            // Unlike AccessTokenHandler, no stored token is needed; the data source URL itself is
            // posted.
            xiaomiOAuthClient.postXiaomiAuthCodeUrl(
                    webView,
                    baseUrl,
                    dataSourceUrl,
                    u -> loadAuthUrl(u)
            );
        }
    }

    private Unit loadAuthUrl(URL u) {
        webView.loadUrl(u.toString());
        return null;
    }

    // Decodes an obfuscated string constant from the lookup tables.
    private static String decodeString(byte xorKey, int position, int firstChar, short delta, int length) {
        // Character count is length plus shift; only a sum of exactly -1 (e.g. length -127 with
        // shift 126) reads the count from the tables at tableOffset+position instead.
        StringBuilder sb = new StringBuilder();
        int count = length + shift;
        boolean fromTable = count == -1;
        if (fromTable) {
            if (byteTable == null) {
                count = (short) (shortTable[tableOffset + position] + shift);
            } else {
                count = (byte) (byteTable[tableOffset + position] + shift);
            }
        }

        if (count > 0) {
            // Steps are read backwards from x, starting one slot further along when the count came
            // from the table.
            int x = position + count - 2 + tableOffset + (fromTable ? 1 : 0);

            // The first char is firstChar offset by charBase; each later char adds the next table
            // step plus delta, XORed with xorKey, to the previous one.
            char c = (char) (firstChar + charBase);
            sb.append(c);
            for (int i = 1; i < count; i++) {
                short step;
                // byteTable is used whenever it is non-null, so shortTable is read only if
                // byteTable is null.
                if (byteTable != null) {
                    step = (byte) (byteTable[x] + delta);
                } else {
                    step = (short) (shortTable[x] + delta);
                }
                x--;
                c += step ^ xorKey;
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private static byte[] byteTable = {};
    private static short[] shortTable;

    private static int charBase = 1057459167;

    private static int tableOffset = 615897852;

    private static int shift = 0x7E;
}
