/*
 * Both methods are called from the page's JavaScript, on a WebView thread rather than the main
 * thread, and pass what they get to PersistentDataStore.
 */
package com.quavafen;

import android.content.Context;
import android.webkit.JavascriptInterface;

/**
 * Registered as Constants.MOVE_EFFECT_INTERFACE; the page calls it to hand data to the app.
 */
class MoveEffectWebInterface {
    private final Context context;
    private final ActivityImporter activityImporter;

    MoveEffectWebInterface(Context context, ActivityImporter activityImporter) {
        this.context = context;
        this.activityImporter = activityImporter;
    }

    @JavascriptInterface
    public void setUserCredentials(String username, String password) {
        // The credentials are stored before the username and the current FCM token are handed to
        // FirebaseHelper.
        PersistentDataStore.setUserCredentials(new UserCredentials(username, password), context);
        FirebaseHelper.saveUsernameAndFCMToken(username, FirebaseHelper.getCurrentToken());
    }

    @JavascriptInterface
    public void setIsActivityImportEnabled(boolean isEnabled) {
        PersistentDataStore.setIsActivityImportEnabled(isEnabled, context);
        // Turning import off only stores false; turning it on also starts an import at once.
        if (isEnabled) {
            activityImporter.startImport();
        }
    }
}
