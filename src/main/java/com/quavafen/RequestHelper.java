/*
 * Sends POST requests to the backend and parses each reply body as one JSON object. The four
 * public methods choose the content type (JSON text or form-encoded) and whether the reply must
 * carry success=true, then all call one private post. It resolves relative paths, writes the body,
 * reads the whole reply and disconnects whether or not it fails. Malformed JSON and a failed
 * success check both surface as IOException.
 */
package com.quavafen;

import android.webkit.URLUtil;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestHelper {
    public static JSONObject postJSONRequireSuccess(String url, Object json) throws IOException {
        return post(url, RequestContentType.JSON, json != null ? json.toString() : null, true);
    }

    public static JSONObject postJSON(String url, Object json) throws IOException {
        return post(url, RequestContentType.JSON, json != null ? json.toString() : null, false);
    }

    public static JSONObject postRequireSuccess(String url, String urlParameters) throws IOException {
        return post(url, RequestContentType.FORM_URL_ENCODED, urlParameters, true);
    }

    public static JSONObject post(String url, String urlParameters) throws IOException {
        return post(url, RequestContentType.FORM_URL_ENCODED, urlParameters, false);
    }

    private static JSONObject post(String url, RequestContentType requestContentType, String urlParameters, boolean requireSuccess) throws IOException {
        HttpURLConnection httpURLConnection = null;
        try {
            final String absoluteUrl = getAbsoluteUrlString(url);
            final URL targetUrl = new URL(absoluteUrl);
            httpURLConnection = (HttpURLConnection) targetUrl.openConnection();
            // A chunk length of 0 selects the default size, so the body streams without a
            // Content-Length header.
            httpURLConnection.setChunkedStreamingMode(0);
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setRequestProperty("Content-Type", requestContentType.getContentType());
            httpURLConnection.setRequestProperty("X-Requested-With", "XMLHttpRequest");
            httpURLConnection.setDoInput(true);
            httpURLConnection.setDoOutput(true);
            // A null body skips the output stream entirely; an empty string still opens and closes
            // it with nothing written.
            if (urlParameters != null) {
                writeRequestContent(urlParameters, httpURLConnection);
            }
            // Reading the response completes the exchange; an HTTP error status makes
            // getInputStream throw IOException before any JSON is parsed.
            final String responseBodyString = readResponseContent(httpURLConnection);
            final JSONObject responseBody = new JSONObject(responseBodyString);
            // A missing success key also throws, through JSONException, so requireSuccess passes
            // only when the reply holds success=true.
            if(requireSuccess && !responseBody.getBoolean("success")) throw new IOException();
            return responseBody;
        } catch (JSONException e) {
            throw new IOException(e);
        } finally {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
    }

    private static void writeRequestContent(String urlParameters, HttpURLConnection httpURLConnection) throws IOException {
        BufferedWriter out = null;
        try {
            // Closing the writer in the finally block flushes the buffered UTF-8 text to the
            // connection.
            out = new BufferedWriter(new OutputStreamWriter(httpURLConnection.getOutputStream(), Charset.forName("UTF-8")));
            out.write(urlParameters);
        } finally {
            if (out != null){
                out.close();
            }
        }
    }

    private static String readResponseContent(HttpURLConnection httpURLConnection) throws IOException {
        InputStream in = null;
        try {
            in = new BufferedInputStream(httpURLConnection.getInputStream());
            return convertStreamToString(in);
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }

    private static String convertStreamToString(InputStream is) {
        // The \A delimiter matches only at the start of input, so next returns the whole stream as
        // one token; an empty stream yields an empty string.
        Scanner s = new Scanner(is).useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }

    /**
     * For example, "/runner/x" is not a valid URL and becomes Constants.BASE_URL + "/runner/x",
     * while a full https URL is returned unchanged.
     */
    public static String getAbsoluteUrlString(String url) {
        if (URLUtil.isValidUrl(url)) {
            return url;
        }
        return Constants.BASE_URL + url;
    }
}
