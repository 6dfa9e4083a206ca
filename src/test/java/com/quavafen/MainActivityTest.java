/*
 * Launches MainActivity from the launcher intent against a local TestServer and checks what it
 * loads and sends. It covers the start page with its design and platform cookies, a login with
 * stored credentials, notification deep links and downloads with the storage permission flow. It
 * also covers the page's file chooser and the JavaScript interface that stores credentials and
 * enables the import. Loads are awaited by polling the WebView shadow's last-loaded URL.
 */
package com.quavafen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;


import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

/**
 * MainActivity as the launcher starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * New per test and closed in tearDown, so requests recorded by one test are never seen by
     * another.
     */
    private TestServer server;
    private Application application;

    @Before
    public void setUp() throws Exception {
        server = new TestServer();
        application = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * Also asserts that the manifest's launcher is MainActivity. Extras from the given intent are
     * copied onto the launcher intent, so the activity starts as it would from the launcher with
     * those extras.
     */
    private ActivityController<MainActivity> launch(Intent intent) {
        Intent launcher = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        if (intent != null) {
            launcher.putExtras(intent);
        }
        return Robolectric.buildActivity(MainActivity.class, launcher).setup();
    }

    /**
     * Relies on the activity's content view being its WebView; the cast fails otherwise.
     */
    private static WebView webView(Activity activity) {
        return (WebView) shadowOf(activity).getContentView();
    }

    /**
     * Polls up to 100 times, 50 ms apart, idling the main looper each round, and returns null
     * rather than failing after about five seconds. Once any URL has loaded it returns at once, so
     * on a later load it relies on the new URL already having replaced the old.
     */
    private static String loadedUrl(Activity activity) throws InterruptedException {
        for (int i = 0; i < 100 && shadowOf(webView(activity)).getLastLoadedUrl() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return shadowOf(webView(activity)).getLastLoadedUrl();
    }

    @Test
    public void opensTheStartPageWithTheDesignAndPlatformCookies() throws Exception {
        MainActivity activity = launch(null).get();

        assertEquals(Constants.BASE_URL + Constants.START_PAGE, loadedUrl(activity));
        assertTrue(webView(activity).getSettings().getJavaScriptEnabled());
        String cookies = CookieManager.getInstance().getCookie(Constants.BASE_URL);
        assertTrue(cookies, cookies.contains("designId=41267"));
        assertTrue(cookies, cookies.contains("platformInfo=com.quavafen-8-1"));
        // No credentials are stored, so no login request reaches the server.
        assertNull("nobody logged in", server.take(Constants.LOGIN_URL));
    }

    @Test
    public void logsInWithSavedCredentialsBeforeOpeningThePage() throws Exception {
        // The login reply sets a session cookie, which must end up in WebKit's cookie store.
        server.replyWithCookie(Constants.LOGIN_URL, "{\"success\":true,\"message\":{\"userType\":\"runner\"}}",
                "JSESSIONID=s3ss10n; Path=/");
        PersistentDataStore.setUserCredentials(new UserCredentials("anna@example.org", "secret"), application);

        MainActivity activity = launch(null).get();

        TestServer.Request login = server.take(Constants.LOGIN_URL);
        // The form body is URL-encoded, so the @ in the username arrives as %40, followed by the
        // ajax and remember-me fields.
        assertEquals("username=anna%40example.org&ajax=true&password=secret&remember-me=on", login.body);
        String sent = login.header("Cookie");
        // The design and platform cookies set at start-up were already sent with the login
        // request.
        assertTrue(sent, sent != null && sent.contains("designId=41267") && sent.contains("platformInfo=com.quavafen-8-1"));
        // After the login the start page still loads, and the session cookie sits in WebKit's
        // store.
        assertEquals(Constants.BASE_URL + Constants.START_PAGE, loadedUrl(activity));
        String cookies = CookieManager.getInstance().getCookie(Constants.BASE_URL);
        assertTrue(cookies, cookies.contains("JSESSIONID=s3ss10n"));
    }

    @Test
    public void opensTheNotificationsPageOnCreateAndOnNewIntent() throws Exception {
        // The extra is a path relative to BASE_URL.
        ActivityController<MainActivity> controller = launch(new Intent().putExtra("notificationUrl", "/event/overview"));
        assertEquals(Constants.BASE_URL + "/event/overview", loadedUrl(controller.get()));

        // A second intent on the running activity loads the new path through onNewIntent.
        controller.newIntent(new Intent(application, MainActivity.class).putExtra("notificationUrl", "/goal/overview"));
        assertEquals(Constants.BASE_URL + "/goal/overview", loadedUrl(controller.get()));
    }

    @Test
    public void downloadsAFileAndResumesAKeptDownloadOnTheGrant() throws Exception {
        MainActivity activity = launch(null).get();
        DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);

        // A download from the WebView enqueues one DownloadManager request and registers a
        // DownloadBroadcastReceiver for completion.
        shadowOf(webView(activity)).getDownloadListener().onDownloadStart(
                "https://www.platform.example/files/report.pdf", "agent", null, "application/pdf", 10);
        assertEquals(1, shadowOf(downloadManager).getRequestCount());
        // Robolectric's DownloadManager cannot say what a finished download holds, so only the
        // receiver's registration is checked.
        assertTrue(shadowOf(application).getRegisteredReceivers().stream().anyMatch(wrapper ->
                wrapper.broadcastReceiver instanceof DownloadBroadcastReceiver
                        && wrapper.intentFilter.hasAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE)));

        // A kept DownloadInfo is enqueued when the write permission is granted.
        activity.setDownloadInfo(new DownloadInfo("https://www.platform.example/files/plan.pdf", "agent", null, "application/pdf"));
        activity.onRequestPermissionsResult(Constants.MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(2, shadowOf(downloadManager).getRequestCount());
        assertEquals(Uri.parse("https://www.platform.example/files/plan.pdf"),
                shadowOf(shadowOf(downloadManager).getRequest(1)).getUri());

        // A second grant enqueues nothing, because the kept download was consumed by the first.
        activity.onRequestPermissionsResult(Constants.MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("a kept download starts once", 2, shadowOf(downloadManager).getRequestCount());
    }

    @Test
    public void handsAPickedFileToThePageAndNullWhenCancelled() throws Exception {
        MainActivity activity = launch(null).get();
        ShadowActivity shadowActivity = shadowOf(activity);
        AtomicReference<Uri[]> received = new AtomicReference<>(new Uri[0]);
        ValueCallback<Uri[]> callback = received::set;
        Uri picked = Uri.parse("content://media/external/images/1");

        // The chooser starts an activity for result with UPLOAD_IMAGE_REQUEST. An OK result with
        // data hands the picked URI to the page's callback as a one-element array.
        shadowOf(webView(activity)).getWebChromeClient().onShowFileChooser(webView(activity), callback, null);
        ShadowActivity.IntentForResult chooser = shadowActivity.getNextStartedActivityForResult();
        assertEquals(Constants.UPLOAD_IMAGE_REQUEST, chooser.requestCode);
        shadowActivity.receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, received.get());

        shadowOf(webView(activity)).getWebChromeClient().onShowFileChooser(webView(activity), callback, null);
        // A cancelled result with no data calls back with null, replacing the earlier array.
        shadowActivity.receiveResult(shadowActivity.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(received.get());
    }

    @Test
    public void thePageHandsOverCredentialsAndEnablesTheImport() throws Exception {
        // Handing over credentials also sends the username and the current push token to this
        // endpoint as JSON.
        server.reply("/gesundheitsapp/saveToken", "{\"success\":true}");
        MainActivity activity = launch(null).get();
        MoveEffectWebInterface webInterface = (MoveEffectWebInterface) shadowOf(webView(activity))
                .getJavascriptInterface(Constants.MOVE_EFFECT_INTERFACE);
        // Set before setUserCredentials so the token request carries it.
        FirebaseHelper.setCurrentToken("token-1");

        webInterface.setUserCredentials("anna@example.org", "secret");
        UserCredentials saved = PersistentDataStore.getUserCredentials(activity);
        assertEquals("anna@example.org", saved.getUsername());
        assertEquals("secret", saved.getPassword());
        JSONObject token = new JSONObject(server.take("/gesundheitsapp/saveToken").body);
        assertEquals("anna@example.org", token.getString("username"));
        assertEquals("token-1", token.getString("token"));

        shadowOf(application).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION);
        // With activity recognition already granted, enabling import stores the flag. After looper
        // time, it shows the import-started toast and starts a service.
        webInterface.setIsActivityImportEnabled(true);
        assertTrue(PersistentDataStore.getIsActivityImportEnabled(activity));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(activity.getString(R.string.import_started), ShadowToast.getTextOfLatestToast());
        assertNotNull(shadowOf(application).getNextStartedService());
    }
}
