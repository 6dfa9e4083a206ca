/*
 * Sends the user's name and push token as JSON to the save-token URL on a single background
 * thread, and keeps the current token in a static field. When no username is passed, it is first
 * fetched from GET_EMAIL on the calling thread, before the background task is queued. Nothing is
 * sent if the token or the resulting username is null.
 */
package com.quavafen;

import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class FirebaseHelper {

    /**
     * A single thread, so token posts run one at a time in the order they were queued.
     */
    private static final ExecutorService worker = Executors.newFixedThreadPool(1);

    MainActivity mainActivity;

    /**
     * Starts as an empty string rather than null. setCurrentToken can replace it with any value,
     * including null.
     */
    private static String currentToken = "";

    public static void saveUsernameAndFCMToken(String username, String fcmToken) {

        if (username == null) {
            // With null this always makes the server request, and it gives null again if that
            // request fails or does not report success.
            username = getUsernameIfNeeded(null);
        }
        // A separate final copy is needed because username is reassigned above and the lambda
        // below can only capture an effectively final variable.
        final String finalUsername = username;

        if (fcmToken != null && finalUsername != null) {
            worker.execute(() -> {
                try {
                    JSONObject json = new JSONObject();
                    json.put("username", finalUsername);
                    json.put("token", fcmToken);
                    json.put("type", "android");
                    RequestHelper.postJSON(Constants.FIREBASE_SAVE_TOKEN_URL, json);
                    Log.d("FirebaseHelper","saved firebase token");
                } catch (Throwable e) {
                    ErrorLogHelper.log("FirebaseHelper.saveUsernameAndFCMToken", "error saving firebase token + username", e);
                    Log.d("FirebaseHelper","error postng JSON " + e);
                }

            });
        }

    }

    private static String getUsernameIfNeeded(String username) {
        if (username == null) {
            try {
                JSONObject response = RequestHelper.post(Constants.GET_EMAIL, "");
                // The value under message is returned only when success is true. In every other
                // case the method falls through and returns the null it was given.
                if (response.getBoolean("success")) {
                    return response.getString("message");
                }
            } catch (Throwable e) {
                ErrorLogHelper.log("MoveeffectWebInterface.setUserCredentials", "error on getting email", e);
            }
        }
        return username;
    }

    public static String getCurrentToken() { return currentToken; }
    public static void setCurrentToken(String token) { currentToken = token; }

}
