/*
 * Handles WebView download requests by queuing them with DownloadManager into the public Downloads
 * folder. Before Android Q, without storage write permission, it stores the request details in
 * MainActivity and asks for the permission instead of downloading. downloadFile is public and
 * takes the same four values that DownloadInfo is built from.
 */
package com.quavafen;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

class MoveEffectDownloadListener implements DownloadListener {
    private MainActivity mainActivity;

    public MoveEffectDownloadListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onDownloadStart(final String url, final String userAgent,
                                final String contentDisposition, final String mimeType, long contentLength) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ) {
            // From Android Q (API 29) on, writing to the Downloads folder needs no WRITE_EXTERNAL_STORAGE permission
            downloadFile(url, userAgent, contentDisposition, mimeType);

        } else if ( ContextCompat.checkSelfPermission( mainActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ) {
            // The details are saved before the request because requestPermissions returns at once,
            // and its result arrives later through a separate callback.
            this.mainActivity.setDownloadInfo(new DownloadInfo(url, userAgent, contentDisposition, mimeType));
            ActivityCompat.requestPermissions(mainActivity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    Constants.MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
        } else {
            downloadFile(url, userAgent, contentDisposition, mimeType);
        }

    }

    public void downloadFile(String url, String userAgent, String contentDisposition, String mimeType) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

        request.setMimeType(mimeType);

        // DownloadManager fetches the file itself, so the WebView's cookies for the URL are copied
        // onto the request. Without them the request carries no session.
        String cookies = CookieManager.getInstance().getCookie(url);
        request.addRequestHeader("cookie", cookies);
        request.addRequestHeader("User-Agent", userAgent);

        request.setDescription("Downloading ...");
        // guessFileName derives a name from Content-Disposition, the URL and the MIME type. The
        // same name is used for the notification title and for the saved file.
        String filename = URLUtil.guessFileName(url, contentDisposition, mimeType);
        request.setTitle(filename);

        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        DownloadManager dm = (DownloadManager) mainActivity.getSystemService(Context.DOWNLOAD_SERVICE);
        // The ID that enqueue returns is not kept. DownloadBroadcastReceiver reads the ID from the
        // completion broadcast instead.
        dm.enqueue(request);
    }
}
