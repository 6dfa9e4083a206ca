/*
 * Static accessors over one SharedPreferences file, looked up again on each call, for the import
 * switch, the stored step activities, the day step count with its day, and the page's credentials.
 * The activity list is kept as one JSON string: setStepActivities writes it and
 * readActivitiesFromString parses it back into MoveEffectActivity objects.
 */
package com.quavafen;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's own data in the SharedPreferences file Constants.PREFERENCE_USER_DATA.
 */
public class PersistentDataStore {
    /**
     * Held while the stored step activities are read and written back, by the step counter and
     * the importer alike.
     */
    public static final Object ACTIVITY_STORAGE_MUTEX = new Object();

    /**
     * SharedPreferences returns the same object for the same name, so looking it up on every call
     * costs little.
     */
    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(Constants.PREFERENCE_USER_DATA, Context.MODE_PRIVATE);
    }

    public static boolean getIsActivityImportEnabled(Context context) {
        // Off until the page turns it on.
        return getPreferences(context).getBoolean(Constants.USER_IS_ACTIVITY_IMPORT_ENABLED, false);
    }

    public static void setIsActivityImportEnabled(boolean isEnabled, Context context) {
        getPreferences(context).edit().putBoolean(Constants.USER_IS_ACTIVITY_IMPORT_ENABLED, isEnabled).apply();
    }

    /**
     * The activities as the JSON array that MoveEffectActivity.toJSON writes, or null when none
     * were stored.
     */
    public static String getStepActivitiesString(Context context) {
        return getPreferences(context).getString(Constants.ACTIVITY_LIST, null);
    }

    public static List<MoveEffectActivity> getStepActivities(Context context) {
        // Holding ACTIVITY_STORAGE_MUTEX is left to the caller; this method only reads.
        return readActivitiesFromString(getStepActivitiesString(context));
    }

    public static void setStepActivities(List<MoveEffectActivity> activities, Context context) {
        // Each activity becomes one array element through toJSON, in list order.
        JSONArray json = new JSONArray();
        for (MoveEffectActivity activity : activities) {
            json.put(activity.toJSON());
        }
        // commit writes synchronously, so the list is stored before this returns; the other
        // setters use apply instead.
        getPreferences(context).edit().putString(Constants.ACTIVITY_LIST, json.toString()).commit();
    }

    /**
     * The inverse of setStepActivities. No string or an empty one gives an empty list; the list
     * can be changed.
     */
    public static List<MoveEffectActivity> readActivitiesFromString(String activitiesString) {
        List<MoveEffectActivity> activities = new ArrayList<>();
        if (activitiesString == null || activitiesString.isEmpty()) {
            return activities;
        }
        try {
            JSONArray json = new JSONArray(activitiesString);
            for (int i = 0; i < json.length(); i++) {
                // id, dateOfActivity, lastModification, activityKind and isDetected are required,
                // and the two dates are epoch milliseconds.
                JSONObject activity = json.getJSONObject(i);
                activities.add(new MoveEffectActivity(activity.getString("id"),
                        new Date(activity.getLong("dateOfActivity")),
                        new Date(activity.getLong("lastModification")),
                        activity.getString("activityKind"),
                        optInteger(activity, "durationSeconds"),
                        optInteger(activity, "distanceMeter"),
                        optInteger(activity, "altitudeDistanceInMeter"),
                        optInteger(activity, "steps"),
                        activity.has("notes") ? activity.getString("notes") : null,
                        activity.getBoolean("isDetected")));
            }
        } catch (JSONException e) {
            // A missing required field or a malformed string fails the whole read with
            // IllegalStateException; no partial list is returned.
            throw new IllegalStateException(e);
        }
        return activities;
    }

    private static Integer optInteger(JSONObject json, String name) throws JSONException {
        // An absent field gives null rather than 0, so no "steps" key means null steps; a value
        // that isn't a number throws JSONException.
        return json.has(name) ? json.getInt(name) : null;
    }

    public static int getSavedDayStepCount(Context context) {
        // 0 when no count has been saved.
        return getPreferences(context).getInt(Constants.SAVED_DAY_STEP_COUNT, 0);
    }

    public static void setSavedDayStepCount(int stepCount, Context context) {
        getPreferences(context).edit().putInt(Constants.SAVED_DAY_STEP_COUNT, stepCount).apply();
    }

    /**
     * The day that the saved step count belongs to, or null when none was saved.
     */
    public static Date getSavedDayStepCountDate(Context context) {
        SharedPreferences preferences = getPreferences(context);
        // Checked first because a stored time of 0 could not otherwise be told apart from no
        // value.
        if (!preferences.contains(Constants.SAVED_DAY_STEP_COUNT_DATE)) {
            return null;
        }
        return new Date(preferences.getLong(Constants.SAVED_DAY_STEP_COUNT_DATE, 0));
    }

    public static void setSavedDayStepCountDate(Date date, Context context) {
        // Kept as epoch milliseconds; a null date throws NullPointerException.
        getPreferences(context).edit().putLong(Constants.SAVED_DAY_STEP_COUNT_DATE, date.getTime()).apply();
    }

    /**
     * The credentials that the page handed over, or null when none were saved.
     */
    public static UserCredentials getUserCredentials(Context context) {
        SharedPreferences preferences = getPreferences(context);
        // The password alone decides whether credentials exist; the username may still come back
        // null.
        String password = preferences.getString(Constants.CREDENTIALS_PASSWORD, null);
        if (password == null) {
            return null;
        }
        return new UserCredentials(preferences.getString(Constants.CREDENTIALS_USERNAME, null), password);
    }

    public static void setUserCredentials(UserCredentials credentials, Context context) {
        // Both fields go into one apply, so they are written together.
        getPreferences(context).edit()
                .putString(Constants.CREDENTIALS_USERNAME, credentials.getUsername())
                .putString(Constants.CREDENTIALS_PASSWORD, credentials.getPassword())
                .apply();
    }
}
