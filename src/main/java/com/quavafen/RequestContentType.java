/*
 * Pairs each request body format with its full Content-Type value, fixing UTF-8 as the charset for
 * both JSON and form posts.
 */
package com.quavafen;

/**
 * The Content-Type header of a RequestHelper post.
 */
enum RequestContentType {
    JSON("application/json; charset=UTF-8"),
    FORM_URL_ENCODED("application/x-www-form-urlencoded; charset=UTF-8");

    private final String contentType;

    RequestContentType(String contentType) {
        this.contentType = contentType;
    }

    String getContentType() {
        return contentType;
    }
}
