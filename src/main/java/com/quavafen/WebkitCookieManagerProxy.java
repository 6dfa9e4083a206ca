/*
 * Bridges java.net cookie handling onto WebKit's process-wide CookieManager. put copies every
 * Set-Cookie and Set-Cookie2 value from a response into WebKit under the response URI. get reads
 * WebKit's cookie string for a request URI back as a single Cookie header. These overrides never
 * consult the store and policy passed to the superclass, so WebKit alone holds the cookies.
 */
package com.quavafen;

import java.io.IOException;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.URI;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A java.net cookie handler that keeps its cookies in WebKit's CookieManager, so requests made
 * through java.net (RequestHelper) and the WebView share one session.
 */
public class WebkitCookieManagerProxy extends java.net.CookieManager {
    private final android.webkit.CookieManager webkitCookieManager;

    public WebkitCookieManagerProxy(CookieStore store, CookiePolicy cookiePolicy) {
        super(store, cookiePolicy);
        webkitCookieManager = android.webkit.CookieManager.getInstance();
    }

    @Override
    public void put(URI uri, Map<String, List<String>> responseHeaders) throws IOException {
        if (uri == null || responseHeaders == null) {
            return;
        }
        String url = uri.toString();
        for (Map.Entry<String, List<String>> header : responseHeaders.entrySet()) {
            String name = header.getKey();
            // Header names are matched case-insensitively. The null key, which java.net uses for
            // the status line, is skipped.
            if (name != null && (name.equalsIgnoreCase("Set-Cookie") || name.equalsIgnoreCase("Set-Cookie2"))) {
                for (String cookie : header.getValue()) {
                    webkitCookieManager.setCookie(url, cookie);
                }
            }
        }
    }

    @Override
    public Map<String, List<String>> get(URI uri, Map<String, List<String>> requestHeaders) throws IOException {
        // Unlike put, which silently ignores null arguments, get rejects them.
        if (uri == null || requestHeaders == null) {
            throw new IllegalArgumentException("Argument is null");
        }
        Map<String, List<String>> cookieHeaders = new HashMap<>();
        String cookie = webkitCookieManager.getCookie(uri.toString());
        if (cookie != null) {
            cookieHeaders.put("Cookie", Collections.singletonList(cookie));
        }
        return cookieHeaders;
    }

    public android.webkit.CookieManager getWebkitCookieManager() {
        return webkitCookieManager;
    }
}
