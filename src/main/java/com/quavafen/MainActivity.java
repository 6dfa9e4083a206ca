/*
 * onCreate builds the WebView and everything it talks to, then loads either the page named by a
 * notification or the start page, logging in on a background thread first when credentials are
 * stored. Two waits are kept in fields: filePathCallback holds the page's file chooser until
 * onActivityResult answers it, and downloadInfo holds a download until onRequestPermissionsResult
 * can run it. The same ActivityImporter is started from onResume, from the page interface and
 * after the activity-recognition permission is granted.
 */
package com.quavafen;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows the platform in a WebView and joins the app's native parts to it.
 */
public class MainActivity extends Activity {
    private static final String NOTIFICATION_URL = "notificationUrl";
    /**
     * Static and single-threaded, so logins from every instance of the activity run one at a time,
     * in order.
     */
    private static final ExecutorService loginWorker = Executors.newSingleThreadExecutor();

    private WebView webView;
    private MoveEffectDownloadListener downloadListener;
    private DownloadBroadcastReceiver downloadBroadcastReceiver;
    private DownloadInfo downloadInfo;
    /**
     * Set by the file chooser and cleared once answered; non-null means the page is still waiting
     * for a file.
     */
    private ValueCallback<Uri[]> filePathCallback;
    private ActivityImporter activityImporter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoginHelper.setupCookieManager(this);
        createNotificationChannel();

        activityImporter = new ActivityImporter(this, count -> Toast.makeText(this,
                getString(R.string.import_finished, count), Toast.LENGTH_SHORT).show());

        webView = new WebView(this);
        WebSettings settings = webView.getSettings();
        // JavaScript must be on for the page to call the interface added below.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback,
                                             FileChooserParams fileChooserParams) {
                filePathCallback = callback;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
                        .addCategory(Intent.CATEGORY_OPENABLE)
                        .setType("*/*");
                startActivityForResult(Intent.createChooser(intent, null), Constants.UPLOAD_IMAGE_REQUEST);
                // Returning true means filePathCallback will be answered, which onActivityResult
                // does.
                return true;
            }
        });
        downloadListener = new MoveEffectDownloadListener(this);
        webView.setDownloadListener(downloadListener);
        webView.addJavascriptInterface(new MoveEffectWebInterface(this, activityImporter),
                Constants.MOVE_EFFECT_INTERFACE);
        setContentView(webView);

        downloadBroadcastReceiver = new DownloadBroadcastReceiver(this);
        IntentFilter downloadComplete = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // From API 33 registerReceiver takes an export flag; RECEIVER_EXPORTED lets
        // DownloadManager's completion broadcast, sent from outside the app, arrive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(downloadBroadcastReceiver, downloadComplete, RECEIVER_EXPORTED);
        } else {
            registerReceiver(downloadBroadcastReceiver, downloadComplete);
        }

        String notificationUrl = getIntent().getStringExtra(NOTIFICATION_URL);
        // The notification's extra is appended to BASE_URL in place of START_PAGE; without that
        // extra the start page loads.
        String url = Constants.BASE_URL + (notificationUrl != null ? notificationUrl : Constants.START_PAGE);
        UserCredentials credentials = PersistentDataStore.getUserCredentials(this);
        if (credentials != null) {
            // The login runs off the main thread and the page loads only after it returns; loadUrl
            // goes back to the UI thread because the WebView must be used there.
            loginWorker.execute(() -> {
                LoginHelper.login(credentials);
                runOnUiThread(() -> webView.loadUrl(url));
            });
        } else {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see this intent instead of the one that created
        // the activity.
        setIntent(intent);
        String notificationUrl = intent.getStringExtra(NOTIFICATION_URL);
        if (notificationUrl != null) {
            webView.loadUrl(Constants.BASE_URL + notificationUrl);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so each resume tries an import.
        activityImporter.startImport();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(downloadBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Constants.UPLOAD_IMAGE_REQUEST && filePathCallback != null) {
            // A cancelled pick, or one with no data, still answers the page with a null URI, and
            // the callback is cleared so the next chooser starts clean.
            Uri uri = resultCode == RESULT_OK && data != null ? data.getData() : null;
            new UriValueCallbackAdapter(filePathCallback).onReceiveValue(uri);
            filePathCallback = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked; a denial or an empty result from a cancelled request
        // leaves any kept download waiting.
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (requestCode == Constants.MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE && downloadInfo != null) {
            downloadListener.downloadFile(downloadInfo.getUrl(), downloadInfo.getUserAgent(),
                    downloadInfo.getContentDisposition(), downloadInfo.getMimeType());
            // Cleared after one run so the same download isn't started twice.
            downloadInfo = null;
        } else if (requestCode == Constants.MY_PERMISSIONS_REQUEST_ACTIVITY_RECOGNITION) {
            activityImporter.startImport();
        }
    }

    /**
     * Keeps a download until the storage permission is granted.
     */
    void setDownloadInfo(DownloadInfo downloadInfo) {
        this.downloadInfo = downloadInfo;
    }

    void triggerImportStarted() {
        Toast.makeText(this, R.string.import_started, Toast.LENGTH_SHORT).show();
    }

    /**
     * MyFirebaseMessagingService posts to this channel; from API 33 posting needs the user's
     * permission.
     */
    private void createNotificationChannel() {
        // Notification channels exist from API 26; the channel id also serves as its visible name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = getString(R.string.firebase_default_channel_id);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(
                    new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Asked only on API 33 and up and only while not yet granted; onRequestPermissionsResult
        // has no branch for this request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(this,
                Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS},
                    Constants.MY_PERMISSIONS_REQUEST_POST_NOTIFICATIONS);
        }
    }
}
