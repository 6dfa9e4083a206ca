package com.quavafen;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class GarlerexHelper {
    /**
     * Returns true only if fine location is already granted. Otherwise it starts the prompt with
     * request code GARLEREX_PERMISSION_ACCESS_FINE_LOCATION and returns false, and the answer arrives later in the activity's permission
     * callback.
     */
    public static boolean requestLocationPermission(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    Constants.GARLEREX_PERMISSION_ACCESS_FINE_LOCATION);
            return false;
        } else {
            return true;
        }
    }

    /**
     * The partner id is taken from the "message" field. A missing field becomes IOException.
     */
    public static String getGarlerexPartnerId() throws IOException {
        final JSONObject jsonObject = RequestHelper.post("/runner/restGetGarlerexPartnerId", "");
        try {
            return jsonObject.getString("message");
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
