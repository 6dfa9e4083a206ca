/*
 * Builds a form-encoded query by appending UTF-8-encoded key=value pairs joined with &; keys a and
 * b with values 1 and "x y" give a=1&b=x+y.
 */
package com.quavafen;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

class UrlQueryBuilder {

    private StringBuilder builder;

    UrlQueryBuilder() {
        builder = new StringBuilder();
    }

    UrlQueryBuilder addParameter(String key, String value) throws UnsupportedEncodingException {
        if (builder.length() > 0) {
            builder.append("&");
        }
        builder.append(URLEncoder.encode(key, "UTF-8"));
        builder.append("=");
        builder.append(URLEncoder.encode(value, "UTF-8"));
        return this;
    }

    String build() {
        return builder.toString();
    }
}
