/*
 * Checks and requests the runtime permissions that activity import needs, and builds the Google
 * Sign-In client used to revoke fitness access. requestPermission returns true only when the
 * permission is already held. Otherwise it starts the system request and returns false, so the
 * caller has to try again after the answer arrives. Revoking builds a fresh client, revokes its
 * access and hands it on for signing out.
 */
package com.quavafen;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.data.DataType;

public class ActivityPermissionHelper {
    /**
     * Adds read scopes for fitness activity and location data to the default sign-in options, and
     * revokePermissions builds its client here.
     */
    public static GoogleSignInClient createGoogleSignInClient(Activity activity) {
        GoogleSignInOptions options =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestScopes(
                        new Scope("https://www.googleapis.com/auth/fitness.activity.read"),
                        new Scope("https://www.googleapis.com/auth/fitness.location.read"))
                .build();
        return GoogleSignIn.getClient(activity, options);
    }

    /**
     * @return true if permission is granted
     */
    public static boolean requestPermission(Activity activity) {
        // ACTIVITY_RECOGNITION became a runtime permission in Android Q. Earlier versions grant it
        // at install, so no check is made there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return requestActivityRecognitionPermission(activity);
        } else {
            return true;
        }
    }

    /**
     * Works in two stages, the fitness data types first and fine location second. Any missing
     * stage starts its request and returns false, so true means both were already granted.
     */
    private static boolean requestGoogleFitPermissions(Activity activity) {
        FitnessOptions fitnessOptions = 
                FitnessOptions.builder()
                    .addDataType(DataType.TYPE_ACTIVITY_SEGMENT, 0)
                    .addDataType(DataType.AGGREGATE_ACTIVITY_SUMMARY, 0)
                    .addDataType(DataType.TYPE_DISTANCE_DELTA, 0)
                    .addDataType(DataType.AGGREGATE_DISTANCE_DELTA, 0)
                    .addDataType(DataType.TYPE_STEP_COUNT_DELTA, 0)
                    .addDataType(DataType.AGGREGATE_STEP_COUNT_DELTA, 0)
                .build();
        // The grant result comes back to the activity with GOOGLE_FIT_PERMISSIONS_REQUEST; location is not checked
        // until this passes.
        if (!GoogleSignIn.hasPermissions(GoogleSignIn.getLastSignedInAccount(activity), fitnessOptions)) {
            GoogleSignIn.requestPermissions(
                    activity,
                    Constants.GOOGLE_FIT_PERMISSIONS_REQUEST,
                    GoogleSignIn.getLastSignedInAccount(activity),
                    fitnessOptions);
            return false;
        }
        return requestLocationPermission(activity);
    }

    private static boolean requestLocationPermission(Activity activity) {
        if(ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // The answer arrives in the activity's permission result with MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, Constants.MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
            return false;
        }
        return true;
    }

    private static boolean requestActivityRecognitionPermission(Activity activity) {
        // The answer comes back through the activity's permission result with
        // MY_PERMISSIONS_REQUEST_ACTIVITY_RECOGNITION. Until then, false tells the caller not to
        // proceed.
        if(ContextCompat.checkSelfPermission(activity, Manifest.permission.ACTIVITY_RECOGNITION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACTIVITY_RECOGNITION}, Constants.MY_PERMISSIONS_REQUEST_ACTIVITY_RECOGNITION);
            return false;
        }
        return true;
    }

    /**
     * revokeAccess and signOut both return Tasks, and neither result is checked here.
     */
    public static void revokePermissionsAndSignOut(FragmentActivity activity) {
        revokePermissions(activity)
                .signOut();
    }

    /**
     * The client is returned so that callers can chain further calls such as signOut.
     */
    public static GoogleSignInClient revokePermissions(FragmentActivity activity) {
        GoogleSignInClient client = createGoogleSignInClient(activity);
        client.revokeAccess();
        return client;
    }
}
