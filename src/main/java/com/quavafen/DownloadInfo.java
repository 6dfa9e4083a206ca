/*
 * Holds the four download arguments, which MainActivity later passes to
 * MoveEffectDownloadListener.downloadFile in the same order: url, user agent, content disposition
 * and MIME type. All fields are final, so a download that is kept cannot change while the
 * permission is being asked for.
 */
package com.quavafen;

/**
 * A download kept by MainActivity while the storage permission is asked for.
 */
class DownloadInfo {
    private final String url;
    private final String userAgent;
    private final String contentDisposition;
    private final String mimeType;

    DownloadInfo(String url, String userAgent, String contentDisposition, String mimeType) {
        this.url = url;
        this.userAgent = userAgent;
        this.contentDisposition = contentDisposition;
        this.mimeType = mimeType;
    }

    String getUrl() {
        return url;
    }

    String getUserAgent() {
        return userAgent;
    }

    String getContentDisposition() {
        return contentDisposition;
    }

    String getMimeType() {
        return mimeType;
    }
}
