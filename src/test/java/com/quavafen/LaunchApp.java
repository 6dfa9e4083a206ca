/*
 * Resolves the launcher activity from the package manager at run time, builds it through a full
 * Robolectric lifecycle and lets queued main-looper work run. It then prints the activity class,
 * the URL its WebView last loaded and the cookies held for BASE_URL. It asserts nothing, so it
 * passes whenever launching does not throw.
 */
package com.quavafen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Not a test: the README's start command. Robolectric, as the app's host, launches the activity
 * that the manifest names as launcher, and this prints what the app shows.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        Intent launcher = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        // The unchecked cast holds only if the launcher class is an Activity; Class.forName throws
        // if the class is missing.
        Class<? extends Activity> launcherClass =
                (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcherClass, launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // Assumes the launcher's content view is a WebView; otherwise this cast throws.
        WebView webView = (WebView) shadowOf(activity).getContentView();
        System.out.println("Running: " + activity.getClass().getName());
        System.out.println("WebView loaded: " + shadowOf(webView).getLastLoadedUrl());
        System.out.println("Cookies: " + CookieManager.getInstance().getCookie(Constants.BASE_URL));
    }
}
