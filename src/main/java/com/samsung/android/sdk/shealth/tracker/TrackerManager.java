/*
 * Looks up tracker entries in a content provider and opens tracker screens in a host health app.
 * Each public entry point first asks Shealth whether feature 3 is enabled. When that check is
 * false or throws IllegalStateException, the method returns an empty list or null, or does
 * nothing. Ids pass through TrackerIdMapper to become full ids, then lose the common full-id
 * prefix so they match the controller ids stored by the provider. Rows from
 * TrackerContract.TrackerInfo.CONTENT_URI become TrackerData, which is wrapped in TrackerInfo.
 * Launches either start an explicit Intent, wrap it inside the host package's launch intent, or
 * (in sendStartRequest) ask the provider to start it through ContentResolver.call.
 */
package com.samsung.android.sdk.shealth.tracker;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.samsung.android.sdk.shealth.Shealth;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Holds the application context and runs every provider query and launch through it. None of the
 * members cache results, so each call queries the provider again.
 */
final class TrackerManager {
    private boolean initialized = false;
    /**
     * Application context stored by the public constructor. Lookups read the ContentResolver from
     * it, and startTracker also uses it to start activities and show toasts.
     */
    private Context context;
    /**
     * Package name of the application context, checked to be non-empty at construction.
     */
    private String packageName = null;

    /**
     * Checks that the context can supply an application context, resources, a package name and the
     * shared preferences. Each failure, including a NullPointerException thrown while fetching one
     * of these, is turned into an IllegalArgumentException with a matching message.
     */
    public TrackerManager(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is null.");
        }

        // getApplicationContext can throw NullPointerException on a context that is not fully set
        // up. Catching it turns that into the same IllegalArgumentException as a null result.
        Context applicationContext = null;
        try {
            applicationContext = context.getApplicationContext();
        } catch (NullPointerException npe) {
            throw new IllegalArgumentException("context is invalid.");
        }
        if (applicationContext == null) {
            throw new IllegalArgumentException("context is invalid.");
        }

        Resources resources = null;
        try {
            resources = applicationContext.getResources();
        } catch (NullPointerException npe) {
            throw new IllegalArgumentException("context is invalid. - resources is null");
        }
        if (resources == null) {
            throw new IllegalArgumentException("context is invalid. - resources is null");
        }

        try {
            this.packageName = applicationContext.getPackageName();
        } catch (NullPointerException npe) {
            throw new IllegalArgumentException("context is invalid. - package name is null");
        }
        if (this.packageName == null || this.packageName.isEmpty()) {
            throw new IllegalArgumentException("context is invalid. - package name is null");
        }

        // Opens the preferences file only to prove the context can provide it. MODE_MULTI_PROCESS
        // is combined with MODE_PRIVATE, and the returned object is not kept.
        SharedPreferences preference = applicationContext.getSharedPreferences("sdk_shealth",
                Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        if (preference == null) {
            throw new IllegalArgumentException("context is invalid. - SharedPreferences is null");
        }

        // The feature check result is dropped here, but any exception it throws leaves the
        // constructor uncaught. The public methods, by contrast, catch IllegalStateException from
        // the same call.
        Shealth shealth = new Shealth();
        shealth.isFeatureEnabled(3);

        // Keeps the application context rather than the caller's context, so the manager does not
        // hold on to an activity.
        this.context = applicationContext;
    }

    /**
     * Returns every available tracker row of the host package as TrackerInfo objects. The list is
     * empty when the feature is off, the check throws IllegalStateException, or the query yields a
     * null cursor. A null ContentResolver throws IllegalStateException instead.
     */
    public final ArrayList<TrackerInfo> getTrackers() {
        ArrayList<TrackerInfo> trackers = new ArrayList<>();

        boolean isFeatureEnabled;
        try {
            Shealth shealth = new Shealth();
            isFeatureEnabled = shealth.isFeatureEnabled(3);
        } catch (IllegalStateException e) {
            return trackers;
        }
        if (!isFeatureEnabled) {
            return trackers;
        }

        ContentResolver contentResolver = this.context.getContentResolver();
        if (contentResolver == null) {
            throw new IllegalStateException("context is invalid. - contentResolver is null");
        }

        // Binds in order to the five placeholders: type TRACKER, the host package, availability of
        // at least 1, and two excluded controller ids. The excluded ids have the common prefix
        // stripped, for example leaving "tracker.sport_others", because the provider stores ids
        // without it.
        String[] selectionArgs = new String[] {
                "TRACKER",
                "com.sec.android.app.shealth",
                "1",
                "com.samsung.android.shealth.tracker.sport_others".replaceFirst("com.samsung.android.shealth.", ""),
                "com.samsung.android.shealth.tracker.sport_misc".replaceFirst("com.samsung.android.shealth.", "")
        };
        Cursor cursor = contentResolver.query(
                TrackerContract.TrackerInfo.CONTENT_URI,
                null,
                "type =? AND package_name =? AND availability >=? AND tile_controller_id !=? AND tile_controller_id !=? ",
                selectionArgs,
                null);
        // A null cursor is treated like an empty result rather than an error.
        if (cursor == null) {
            return trackers;
        }

        // Walks every row from first to last. An empty cursor skips the loop and only closes.
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                String introActivity = cursor.getString(cursor.getColumnIndex("introduction_activity_name"));
                String controllerId = cursor.getString(cursor.getColumnIndex("tile_controller_id"));
                String localizationKey = cursor.getString(cursor.getColumnIndex("display_name_resource"));
                String iconKey = cursor.getString(cursor.getColumnIndex("icon_resource"));
                int availability = cursor.getInt(cursor.getColumnIndex("availability"));
                String type = cursor.getString(cursor.getColumnIndex("type"));
                // Rows missing an introduction activity, a controller id or a type are skipped
                // silently. Display name and icon may still be null here, unlike the showOnLibrary
                // path of findTrackerInfo.
                if (introActivity != null && !introActivity.isEmpty() &&
                        controllerId != null && !controllerId.isEmpty() &&
                        type != null && !type.isEmpty()) {
                    TrackerData data = new TrackerData();
                    // Puts the common prefix back so callers see full ids. For example, a stored
                    // "tracker.sport_yoga_9002" becomes the full value found in TrackerIdMapper,
                    // while an id that already has the prefix is left as is.
                    data.controllerId = controllerId.startsWith("com.samsung.android.shealth.")? controllerId : "com.samsung.android.shealth." + controllerId;
                    data.displayNameResource = localizationKey;
                    data.iconResource = iconKey;
                    data.availability = availability;
                    // Matches the stored type text exactly against the enum constant names. Text
                    // matching none of TRACKER, GOAL, PROGRAM or APP leaves data.type unassigned
                    // by this method.
                    if (type.equals(ServiceInfo.Type.TRACKER.name())) {
                        data.type = ServiceInfo.Type.TRACKER;
                    } else if (type.equals(ServiceInfo.Type.GOAL.name())) {
                        data.type = ServiceInfo.Type.GOAL;
                    } else if (type.equals(ServiceInfo.Type.PROGRAM.name())) {
                        data.type = ServiceInfo.Type.PROGRAM;
                    } else if (type.equals(ServiceInfo.Type.APP.name())) {
                        data.type = ServiceInfo.Type.APP;
                    }
                    // Only controller id, display name, icon, availability and type are filled in
                    // here. The activity and subscription fields are set only by findTrackerInfo.
                    trackers.add(new TrackerInfo(this.context, data));
                }

                cursor.moveToNext();
            }
        }

        // The cursor is closed once the loop has finished, on both the empty and the non-empty
        // path.
        cursor.close();

        return trackers;
    }

    /**
     * Returns one tracker by id, or null when the feature is off, the check throws
     * IllegalStateException, or findTrackerInfo finds no usable row. With showOnLibrary true,
     * findTrackerInfo throws IllegalArgumentException for an id not of the "tracker." form.
     */
    public final TrackerInfo getTrackerInfo(String id, boolean showOnLibrary) {
        boolean isFeatureEnabled;
        try {
            Shealth shealth = new Shealth();
            isFeatureEnabled = shealth.isFeatureEnabled(3);
        } catch (IllegalStateException e) {
            return null;
        }
        if (!isFeatureEnabled) {
            return null;
        }

        TrackerData trackerData = findTrackerInfo(id, showOnLibrary);
        if (trackerData == null) {
            Log.d("TrackerManager", "TrackerInfo is invalid.");
            return null;
        }

        return new TrackerInfo(this.context, trackerData);
    }

    /**
     * Opens the tracker's screen in the host app from the given activity. The id is normalised,
     * the row is loaded, an unsubscribed tracker is subscribed or sent to its subscription screen,
     * and the launch intent is filled and started. A missing host package is only logged. Unknown
     * or unavailable trackers throw IllegalArgumentException or IllegalStateException.
     */
    @Deprecated
    public final void startTrackerActivity(final Activity activity, String trackerId, Intent intent) {
        boolean isFeatureEnabled;
        try {
            Shealth shealth = new Shealth();
            isFeatureEnabled = shealth.isFeatureEnabled(3);
        } catch (IllegalStateException e) {
            return;
        }
        if (!isFeatureEnabled) {
            return;
        }

        if (trackerId == null) {
            throw new IllegalArgumentException("tracker id is null");
        }

        // Maps a short id such as "tracker.sport_yoga" to its full id, then strips the common
        // prefix to get the stored controller id. Ids not in the mapper pass through and only lose
        // the prefix.
        String serviceId = TrackerIdMapper.getFullTrackerId(trackerId);
        serviceId = serviceId.replaceFirst("com.samsung.android.shealth.", "");
        if (serviceId == null) {
            throw new IllegalArgumentException("tracker id is null");
        }

        if (activity == null) {
            throw new IllegalArgumentException("context is invalid");
        }
        Context baseContext = activity.getBaseContext();
        if (baseContext == null) {
            throw new IllegalArgumentException("context is invalid");
        }
        // The package manager comes from the calling activity. It is used both to confirm the host
        // package is installed and to get its launch intent.
        PackageManager packageManager = activity.getPackageManager();
        if (packageManager == null) {
            throw new IllegalArgumentException("context is invalid. - packageManager is null");
        }

        try {
            // Looks up the host package. NameNotFoundException from this call jumps to the final
            // catch, which only logs, so no intent is started.
            PackageItemInfo systemPackageInfo = packageManager.getApplicationInfo(
                    "com.sec.android.app.shealth", PackageManager.GET_META_DATA);
            if (systemPackageInfo == null) {
                throw new IllegalArgumentException("context is invalid. - applicationInfo is null");
            }

            if (this.context == null) {
                throw new IllegalArgumentException("context is invalid");
            }

            // Passing false skips the "tracker." id check and the show_on_library filter. Any
            // tracker row with an activity name and a type is therefore accepted.
            TrackerData trackerData = findTrackerInfo(serviceId, false);
            if (trackerData == null) {
                Log.d("TrackerManager", "TrackerInfo is invalid.");
                throw new IllegalArgumentException("invalid tracker id.");
            }
            // The provider's availability value must be positive for a launch. Zero or below
            // throws before the intent is touched.
            if (trackerData.availability <= 0) {
                throw new IllegalStateException("tracker is not available");
            }
            String activityName = trackerData.introductionActivityName;
            // For an unsubscribed tracker, an id of the "tracker." form is subscribed through the
            // provider and still opens its introduction activity. Any other id instead opens the
            // subscription activity when the row names one. When it names none, only a log line is
            // written and the introduction activity is used.
            if (trackerData.subscriptionState.equalsIgnoreCase("UNSUBSCRIBED")) {
                if (isValidTrackerId(serviceId)) {
                    subscribeTracker(serviceId);
                } else if (trackerData.subscriptionActivityName != null && !trackerData.subscriptionActivityName.isEmpty()) {
                    activityName = trackerData.subscriptionActivityName;
                } else {
                    Log.d("TrackerManager", "Subscription is invalid.");
                }
            }

            // The caller's intent is changed in place. The action, explicit component and extras
            // set below all stay on the caller's object.
            intent.setAction("com.samsung.android.app.shealth.intent.action.SERVICE_LAUNCH");
            if (activityName == null || activityName.isEmpty()) {
                throw new IllegalArgumentException("TrackerInfo (Activity Name) is invalid.");
            }
            // The component is built from the installed package name and the activity name taken
            // from the provider row, so the row decides which screen opens.
            intent.setClassName(systemPackageInfo.packageName, activityName);
            intent.putExtra("calling_package_name", activity.getPackageName());
            intent.putExtra("calling_component_name", activity.getComponentName().getClassName());
            intent.putExtra("target_package_name", "com.sec.android.app.shealth");
            intent.putExtra("target_service_controller_id", serviceId);
            // A destination_menu extra already supplied by the caller is kept. Only an absent one
            // defaults to "track".
            if (!intent.hasExtra("destination_menu")) {
                intent.putExtra("destination_menu", "track");
            }

            Intent activityStartIntent;
            // When the caller is the host package itself, the filled intent is started directly.
            // Any other caller starts the host's launch intent instead, with the real intent
            // nested as the "launch_intent" extra. CLEAR_TASK together with NEW_TASK restarts the
            // host's task for that launch.
            if (activity.getPackageName().equals(systemPackageInfo.packageName)) {
                Log.d("TrackerManager", "startActivity is called on S Health");
                activityStartIntent = intent;
            } else {
                activityStartIntent = packageManager.getLaunchIntentForPackage(systemPackageInfo.packageName);
                activityStartIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                             Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activityStartIntent.putExtra("launch_intent", intent);
                activityStartIntent.putExtra("launch_by_sdk", false);
                activityStartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            try {
                activity.startActivity(activityStartIntent);
            } catch (ActivityNotFoundException ae) {
                Toast.makeText(activity, "Activity not found", Toast.LENGTH_SHORT).show();
            }
        } catch (PackageManager.NameNotFoundException nnfe) {
            Log.d("TrackerManager", "SHealth is not installed");
        }
    }

    /**
     * Does the same work as startTrackerActivity but starts from the stored application context,
     * so no calling activity or component name is sent. It differs in how it decides whether the
     * intent can be started directly.
     */
    @Deprecated
    public final void startTracker(String trackerId, Intent intent) {
        boolean isFeatureEnabled;
        try {
            Shealth shealth = new Shealth();
            isFeatureEnabled = shealth.isFeatureEnabled(3);
        } catch (IllegalStateException e) {
            return;
        }
        if (!isFeatureEnabled) {
            return;
        }

        if (trackerId == null) {
            throw new IllegalArgumentException("tracker id is null");
        }
        String serviceId = TrackerIdMapper.getFullTrackerId(trackerId);
        serviceId = serviceId.replaceFirst("com.samsung.android.shealth.", "");
        if (serviceId == null) {
            throw new IllegalArgumentException("tracker id is null");
        }

        if (this.context == null) {
            throw new IllegalArgumentException("context is invalid");
        }
        // Unlike startTrackerActivity, the package manager comes from the stored application
        // context.
        PackageManager packageManager = this.context.getPackageManager();
        if (packageManager == null) {
            throw new IllegalArgumentException("context is invalid. - packageManager is null");
        }

        // True only when the caller is the host package and runs in its main process. In that case
        // the intent is started directly instead of through the launch intent.
        boolean isSyncMode = false;
        try {
            PackageItemInfo systemPackageInfo = packageManager.getApplicationInfo(
                    "com.sec.android.app.shealth", PackageManager.GET_META_DATA);
            if (systemPackageInfo == null) {
                throw new IllegalArgumentException("context is invalid. - applicationInfo is null");
            }

            if (this.context == null) {
                throw new IllegalArgumentException("context is invalid");
            }

            TrackerData trackerData = findTrackerInfo(serviceId, false);
            if (trackerData == null) {
                Log.d("TrackerManager", "TrackerInfo is invalid.");
                throw new IllegalArgumentException("invalid tracker id.");
            }
            if (trackerData.availability <= 0) {
                throw new IllegalStateException("tracker is not available");
            }
            String activityName = trackerData.introductionActivityName;
            if (trackerData.subscriptionState.equalsIgnoreCase("UNSUBSCRIBED")) {
                if (isValidTrackerId(serviceId)) {
                    subscribeTracker(serviceId);
                } else if (trackerData.subscriptionActivityName != null && !trackerData.subscriptionActivityName.isEmpty()) {
                    activityName = trackerData.subscriptionActivityName;
                } else {
                    Log.d("TrackerManager", "Subscription is invalid.");
                }
            }

            intent.setAction("com.samsung.android.app.shealth.intent.action.SERVICE_LAUNCH");
            if (activityName == null || activityName.isEmpty()) {
                throw new IllegalArgumentException("TrackerInfo (Activity Name) is invalid.");
            }
            intent.setClassName(systemPackageInfo.packageName, activityName);
            // The calling package is the stored application context's package. No
            // calling_component_name extra is added because there is no activity.
            intent.putExtra("calling_package_name", this.context.getPackageName());
            intent.putExtra("target_package_name", "com.sec.android.app.shealth");
            intent.putExtra("target_service_controller_id", serviceId);
            if (!intent.hasExtra("destination_menu")) {
                intent.putExtra("destination_menu", "track");
            }

            // Direct launch also requires the current process name to contain no colon. For
            // example, "pkg" qualifies but "pkg:remote" does not. A process name that cannot be
            // found comes back as an empty string, which has no colon and so also counts as the
            // main process.
            if (this.context.getPackageName().equals(systemPackageInfo.packageName)) {
                Log.d("TrackerManager", "startActivity is called on S Health");
                if (!getCurrentProcessName(this.context).contains(":")) {
                    isSyncMode = true;
                }
            }

            Intent activityStartIntent;
            if (isSyncMode) {
                activityStartIntent = intent;
                // NEW_TASK is required because an application context, not an activity, starts
                // this intent.
                activityStartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                activityStartIntent = packageManager.getLaunchIntentForPackage(systemPackageInfo.packageName);
                activityStartIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                             Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activityStartIntent.putExtra("launch_intent", intent);
                activityStartIntent.putExtra("launch_by_sdk", false);
                activityStartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            try {
                // Started from the application context, so the nested intent path relies on the
                // NEW_TASK flags set above.
                this.context.startActivity(activityStartIntent);
            } catch (ActivityNotFoundException ae) {
                Toast.makeText(this.context, "Activity not found", Toast.LENGTH_SHORT).show();
            }
        } catch (PackageManager.NameNotFoundException nnfe) {
            Log.d("TrackerManager", "SHealth is not installed");
        }
    }

    /**
     * Loads the first usable provider row for an id and returns it as TrackerData, or null on a
     * null or empty cursor or when no row qualifies. With showOnLibrary true, the id must have the
     * "tracker." form, the row must be flagged show_on_library, and the row must carry a display
     * name and an icon resource.
     */
    private TrackerData findTrackerInfo(String id, boolean showOnLibrary) {
        if (id == null) {
            throw new IllegalArgumentException("tracker id is null");
        }
        // Callers may pass either an already stripped id or a short or full id. Mapping and
        // stripping an already stripped id leaves it unchanged unless it happens to be a mapper
        // key.
        String serviceId = TrackerIdMapper.getFullTrackerId(id);
        serviceId = serviceId.replaceFirst("com.samsung.android.shealth.", "");
        if (serviceId == null) {
            throw new IllegalArgumentException("tracker id is null");
        }

        // Validation runs on the stripped id. For example, "tracker.sport_yoga" maps and strips to
        // "tracker.sport_yoga_9002", which passes, while an id that does not start with "tracker."
        // throws.
        if (showOnLibrary && !isValidTrackerId(serviceId)) {
            throw new IllegalArgumentException("invalid tracker id : " + serviceId);
        }

        if (this.context == null) {
            throw new IllegalArgumentException("context is invalid");
        }
        ContentResolver contentResolver = this.context.getContentResolver();
        if (contentResolver == null) {
            throw new IllegalArgumentException("context is invalid. - contentResolver is null");
        }

        String selection = "tile_controller_id =? AND package_name =?";
        if (showOnLibrary) {
            // Adds a condition with no placeholder, so selectionArgs stays at two values in both
            // cases.
            selection += " AND show_on_library == 1";
        }
        String[] selectionArgs = new String[] {serviceId, "com.sec.android.app.shealth"};
        Cursor cursor = contentResolver.query(
                TrackerContract.TrackerInfo.CONTENT_URI,
                null,
                selection,
                selectionArgs,
                null);
        if (cursor == null) {
            Log.d("TrackerManager", "null result");
            return null;
        }
        // An empty result closes the cursor before returning null, so no path leaves it open.
        if (!cursor.moveToFirst()) {
            cursor.close();
            Log.d("TrackerManager", "empty result");
            return null;
        }

        TrackerData trackerData = null;
        while (!cursor.isAfterLast()) {
            String controllerId = cursor.getString(cursor.getColumnIndex("tile_controller_id"));
            // Controller ids are compared again, case-sensitively, against the stripped id on top
            // of the query's own condition. A row with a different id is skipped.
            if (controllerId != null && controllerId.equals(serviceId)) {
                String localizationKey = cursor.getString(cursor.getColumnIndex("display_name_resource"));
                String iconKey = cursor.getString(cursor.getColumnIndex("icon_resource"));
                String introActivity = cursor.getString(cursor.getColumnIndex("introduction_activity_name"));
                String subscriptionState = cursor.getString(cursor.getColumnIndex("subscription_state"));
                String subscriptionActivity = cursor.getString(cursor.getColumnIndex("subscription_activity_name"));
                String type = cursor.getString(cursor.getColumnIndex("type"));
                int availability = cursor.getInt(cursor.getColumnIndex("availability"));
                // A row must have an introduction activity and a type. The showOnLibrary case also
                // needs non-empty display name and icon resources. A row failing these checks does
                // not end the search, and the loop moves on to the next row.
                if (introActivity != null && !introActivity.isEmpty() &&
                        !controllerId.isEmpty() && type != null && !type.isEmpty() &&
                        (!showOnLibrary || (localizationKey != null && !localizationKey.isEmpty() &&
                                             iconKey != null && !iconKey.isEmpty()))) {
                    trackerData = new TrackerData();
                    // Restores the common prefix on the stored id in the same way getTrackers
                    // does. The subscription state and activity fields, filled only here, are what
                    // the start methods rely on.
                    trackerData.controllerId = controllerId.startsWith("com.samsung.android.shealth.")? controllerId : "com.samsung.android.shealth." + controllerId;
                    trackerData.displayNameResource = localizationKey;
                    trackerData.iconResource = iconKey;
                    trackerData.introductionActivityName = introActivity;
                    trackerData.subscriptionState = subscriptionState;
                    trackerData.subscriptionActivityName = subscriptionActivity;
                    trackerData.availability = availability;
                    if (type.equals(ServiceInfo.Type.TRACKER.name())) {
                        trackerData.type = ServiceInfo.Type.TRACKER;
                    } else if (type.equals(ServiceInfo.Type.GOAL.name())) {
                        trackerData.type = ServiceInfo.Type.GOAL;
                    } else if (type.equals(ServiceInfo.Type.PROGRAM.name())) {
                        trackerData.type = ServiceInfo.Type.PROGRAM;
                    } else if (type.equals(ServiceInfo.Type.APP.name())) {
                        trackerData.type = ServiceInfo.Type.APP;
                    }
                    // Stops at the first qualifying row. Later rows with the same controller id
                    // are ignored.
                    break;
                }
            }

            cursor.moveToNext();
        }

        cursor.close();

        return trackerData;
    }

    /**
     * Asks the provider to subscribe the tracker by calling its "subscribe" method with the
     * stripped id as the argument and no extras. The prefix is stripped again so full ids also
     * work. A null or empty id throws IllegalArgumentException, and a null resolver skips the call
     * silently.
     */
    private void subscribeTracker(String serviceId) {
        if (this.context == null) {
            throw new IllegalArgumentException("context is invalid");
        }
        if (serviceId == null || serviceId.isEmpty()) {
            throw new IllegalArgumentException("context is invalid. - serviceId is null");
        }
        serviceId = serviceId.replaceFirst("com.samsung.android.shealth.", "");
        if (serviceId == null || serviceId.isEmpty()) {
            throw new IllegalArgumentException("context is invalid. - serviceId is null");
        }

        ContentResolver contentResolver = this.context.getContentResolver();
        if (contentResolver != null) {
            contentResolver.call(TrackerContract.AUTHORITY_URI, "subscribe", serviceId, null);
        }
    }

    /**
     * Finds this process's name by matching Process.myPid against the running app processes. It
     * returns an empty string when the service, the list or a matching entry is missing.
     */
    private static String getCurrentProcessName(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            int pid = android.os.Process.myPid();
            List<ActivityManager.RunningAppProcessInfo> runningProcesses = manager.getRunningAppProcesses();
            if (runningProcesses != null) {
                for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
                    if (processInfo.pid == pid) {
                        return processInfo.processName;
                    }
                }
            }
        }

        return "";
    }

    /**
     * Asks the provider to open a tracker instead of building an intent here. The id must resolve
     * through getTrackerInfo with showOnLibrary true, and the tracker must report itself
     * available. A null menu becomes "default" and then passes through TrackerIdMapper like an id.
     * An error result from the provider becomes IllegalArgumentException.
     */
    final void sendStartRequest(String id, String menu) {
        if (this.context == null) {
            throw new IllegalArgumentException("context is invalid");
        }

        // Resolving with showOnLibrary true makes ids not of the "tracker." form throw inside
        // findTrackerInfo. A disabled feature returns null, which is then reported as an invalid
        // tracker id.
        TrackerInfo trackerInfo = getTrackerInfo(id, true);
        if (trackerInfo == null) {
            throw new IllegalArgumentException("trackerId is invalid");
        }
        if (!trackerInfo.isAvailable()) {
            throw new IllegalStateException("tracker is not supported");
        }

        if (menu == null) {
            menu = "default";
        }

        Bundle args = new Bundle();

        String serviceId = TrackerIdMapper.getFullTrackerId(id);
        // The menu is mapped but not stripped, so a short tracker id passed as the menu arrives
        // with its full prefix. An unmapped menu such as "default" is sent unchanged.
        String destinationMenu = TrackerIdMapper.getFullTrackerId(menu);
        serviceId = serviceId.replaceFirst("com.samsung.android.shealth.", "");
        // Here launch_by_sdk is sent as the string "false", whereas the intent paths use a boolean
        // extra. The action key is present but holds null.
        args.putString("launch_by_sdk", "false");
        args.putString("action", null);
        args.putString("target_service_controller_id", serviceId);
        args.putString("destination_menu", destinationMenu);
        args.putString("calling_package_name", this.context.getPackageName());
        ContentResolver contentResolver = this.context.getContentResolver();
        if (contentResolver != null) {
            // The stripped id travels both as the call argument and inside the extras bundle under
            // target_service_controller_id.
            Bundle result = contentResolver.call(TrackerContract.AUTHORITY_URI,
                    "startActivity", serviceId, args);
            // A null result bundle or a missing "result" key counts as success. Only the error
            // text, matched ignoring case, throws.
            String resultString = result == null ? null : result.getString("result");
            if ("error sdk startActivity".equalsIgnoreCase(resultString)) {
                throw new IllegalArgumentException("startactivity parameter is invalid");
            }
        }
    }

    /**
     * Package-private constructor that skips all checks and leaves context null. Members that test
     * context then throw IllegalArgumentException.
     */
    TrackerManager() {}

    /**
     * Accepts a non-empty id containing no whitespace, backspace, <, >, &, tab, return, newline,
     * form feed or dot. Pattern.matches must match the whole string, so for example "sport_yoga"
     * passes and "tracker.sport_yoga" fails.
     */
    static boolean isValidServiceId(String serviceId) {
        if (TextUtils.isEmpty(serviceId)) {
            return false;
        }

        final String expr = "^[^\\s\b<>&\t\r\n\f.]*"; // refer to the rule : [no space no "." allowed]*
        if(Pattern.matches(expr, serviceId) == false)
            return false;

        return true;
    }

    /**
     * Requires the "tracker." prefix at index 0, then applies the service id character rule to the
     * rest. For example, "tracker.sport_yoga_9002" passes, "tracker.sport.yoga" fails on the
     * second dot, and "tracker." alone passes because the regex also matches an empty remainder.
     */
    static boolean isValidTrackerId(String id) {
        if (TextUtils.isEmpty(id)) {
            return false;
        }

        if (id.indexOf("tracker.") != 0) {
            return false;
        }

        final String expr = "^[^\\s\b<>&\\.]*"; // refer to the rule : [no space no "." allowed]*
        if (Pattern.matches(expr, id.substring( "tracker.".length())) == false)
            return false;

        return true;
    }

    /**
     * Static lookup from short tracker ids to full ids carrying the common prefix. Every id
     * normalisation in the manager starts here.
     */
    static final class TrackerIdMapper
    {
        /**
         * Filled once in the static block and only read after that, through getFullTrackerId.
         */
        private static final Map<String, String> fullIdMap = new HashMap<>();

        /**
         * Runs once when the class loads. Each value is the full id that stripping turns into the
         * provider's stored controller id.
         */
        static
        {
            // Sports trackers
            fullIdMap.put("tracker.sport_aerobic", "com.samsung.android.shealth.tracker.sport_aerobic_12001");
            fullIdMap.put("tracker.sport_alpine_skiing", "com.samsung.android.shealth.tracker.sport_alpine_skiing_16008");
            fullIdMap.put("tracker.sport_american_football", "com.samsung.android.shealth.tracker.sport_american_football_4006");
            fullIdMap.put("tracker.sport_aquarobics", "com.samsung.android.shealth.tracker.sport_aquarobics_14002");
            fullIdMap.put("tracker.sport_archery", "com.samsung.android.shealth.tracker.sport_archery_11004");
            fullIdMap.put("tracker.sport_arm_curl", "com.samsung.android.shealth.tracker.sport_arm_curl_10026");
            fullIdMap.put("tracker.sport_arm_extension", "com.samsung.android.shealth.tracker.sport_arm_extension_10027");
            fullIdMap.put("tracker.sport_back_extension", "com.samsung.android.shealth.tracker.sport_back_extension_10017");
            fullIdMap.put("tracker.sport_backpacking", "com.samsung.android.shealth.tracker.sport_backpacking_13003");
            fullIdMap.put("tracker.sport_badminton", "com.samsung.android.shealth.tracker.sport_badminton_6003");
            fullIdMap.put("tracker.sport_ballet", "com.samsung.android.shealth.tracker.sport_ballet_8001");
            fullIdMap.put("tracker.sport_ballroom_dance", "com.samsung.android.shealth.tracker.sport_ballroom_dance_8003");
            fullIdMap.put("tracker.sport_baseball", "com.samsung.android.shealth.tracker.sport_baseball_2001");
            fullIdMap.put("tracker.sport_basketball", "com.samsung.android.shealth.tracker.sport_basketball_4003");
            fullIdMap.put("tracker.sport_beach_volleyball", "com.samsung.android.shealth.tracker.sport_beach_volleyball_5002");
            fullIdMap.put("tracker.sport_bench_press", "com.samsung.android.shealth.tracker.sport_bench_press_10011");
            fullIdMap.put("tracker.sport_bowling", "com.samsung.android.shealth.tracker.sport_bowling_3003");
            fullIdMap.put("tracker.sport_boxing", "com.samsung.android.shealth.tracker.sport_boxing_7002");
            fullIdMap.put("tracker.sport_burpee_test", "com.samsung.android.shealth.tracker.sport_burpee_test_10010");
            fullIdMap.put("tracker.sport_canoeing", "com.samsung.android.shealth.tracker.sport_canoeing_14003");
            fullIdMap.put("tracker.sport_circuit_training", "com.samsung.android.shealth.tracker.sport_circuit_training_10007");
            fullIdMap.put("tracker.sport_cricket", "com.samsung.android.shealth.tracker.sport_cricket_2003");
            fullIdMap.put("tracker.sport_cross_country_skiing", "com.samsung.android.shealth.tracker.sport_cross_country_skiing_16001");
            fullIdMap.put("tracker.sport_crunch", "com.samsung.android.shealth.tracker.sport_crunch_10023");
            fullIdMap.put("tracker.sport_dancing", "com.samsung.android.shealth.tracker.sport_dancing_8002");
            fullIdMap.put("tracker.sport_deadlift", "com.samsung.android.shealth.tracker.sport_deadlift_10019");
            fullIdMap.put("tracker.sport_elliptical_trainer", "com.samsung.android.shealth.tracker.sport_elliptical_trainer_15006");
            fullIdMap.put("tracker.sport_exercise_bike", "com.samsung.android.shealth.tracker.sport_exercise_bike_15003");
            fullIdMap.put("tracker.sport_field_hockey", "com.samsung.android.shealth.tracker.sport_field_hockey_4001");
            fullIdMap.put("tracker.sport_football", "com.samsung.android.shealth.tracker.sport_football_4004");
            fullIdMap.put("tracker.sport_frisbee", "com.samsung.android.shealth.tracker.sport_frisbee_11008");
            fullIdMap.put("tracker.sport_front_raise", "com.samsung.android.shealth.tracker.sport_front_raise_10021");
            fullIdMap.put("tracker.sport_golf", "com.samsung.android.shealth.tracker.sport_golf_3001");
            fullIdMap.put("tracker.sport_handball", "com.samsung.android.shealth.tracker.sport_handball_4005");
            fullIdMap.put("tracker.sport_hang_gliding", "com.samsung.android.shealth.tracker.sport_hang_gliding_11002");
            fullIdMap.put("tracker.sport_horseback_riding", "com.samsung.android.shealth.tracker.sport_horseback_riding_11005");
            fullIdMap.put("tracker.sport_hula_hooping", "com.samsung.android.shealth.tracker.sport_hula_hooping_10003");
            fullIdMap.put("tracker.sport_ice_dancing", "com.samsung.android.shealth.tracker.sport_ice_dancing_16003");
            fullIdMap.put("tracker.sport_ice_hockey", "com.samsung.android.shealth.tracker.sport_ice_hockey_16006");
            fullIdMap.put("tracker.sport_ice_skating", "com.samsung.android.shealth.tracker.sport_ice_skating_16004");
            fullIdMap.put("tracker.sport_inline_skating", "com.samsung.android.shealth.tracker.sport_inline_skating_11001");
            fullIdMap.put("tracker.sport_kayaking", "com.samsung.android.shealth.tracker.sport_kayaking_14007");
            fullIdMap.put("tracker.sport_kite_surfing", "com.samsung.android.shealth.tracker.sport_kite_surfing_14008");
            fullIdMap.put("tracker.sport_lat_pull_down", "com.samsung.android.shealth.tracker.sport_lat_pull_down_10018");
            fullIdMap.put("tracker.sport_lateral_raise", "com.samsung.android.shealth.tracker.sport_lateral_raise_10022");
            fullIdMap.put("tracker.sport_leg_curl", "com.samsung.android.shealth.tracker.sport_leg_curl_10016");
            fullIdMap.put("tracker.sport_leg_extension", "com.samsung.android.shealth.tracker.sport_leg_extension_10015");
            fullIdMap.put("tracker.sport_leg_press", "com.samsung.android.shealth.tracker.sport_leg_press_10014");
            fullIdMap.put("tracker.sport_leg_raise", "com.samsung.android.shealth.tracker.sport_leg_raise_10024");
            fullIdMap.put("tracker.sport_lunge", "com.samsung.android.shealth.tracker.sport_lunge_10013");
            fullIdMap.put("tracker.sport_martial_arts", "com.samsung.android.shealth.tracker.sport_martial_arts_7003");
            fullIdMap.put("tracker.sport_mountain_biking", "com.samsung.android.shealth.tracker.sport_mountain_biking_13004");
            fullIdMap.put("tracker.sport_mountain_climber", "com.samsung.android.shealth.tracker.sport_mountain_climber_10008");
            fullIdMap.put("tracker.sport_orienteering", "com.samsung.android.shealth.tracker.sport_orienteering_13005");
            fullIdMap.put("tracker.sport_pilates", "com.samsung.android.shealth.tracker.sport_pilates_9001");
            fullIdMap.put("tracker.sport_plank", "com.samsung.android.shealth.tracker.sport_plank_10025");
            fullIdMap.put("tracker.sport_push_up", "com.samsung.android.shealth.tracker.sport_push_up_10004");
            fullIdMap.put("tracker.sport_pull_up", "com.samsung.android.shealth.tracker.sport_pull_up_10005");
            fullIdMap.put("tracker.sport_tracker_racquetball", "com.samsung.android.shealth.tracker.sport_racquetball_6005");
            fullIdMap.put("tracker.sport_rafting", "com.samsung.android.shealth.tracker.sport_rafting_14009");
            fullIdMap.put("tracker.sport_rock_climbing", "com.samsung.android.shealth.tracker.sport_rock_climbing_13002");
            fullIdMap.put("tracker.sport_roller_skating", "com.samsung.android.shealth.tracker.sport_roller_skating_11009");
            fullIdMap.put("tracker.sport_rowing", "com.samsung.android.shealth.tracker.sport_rowing_14010");
            fullIdMap.put("tracker.sport_rowing_machine", "com.samsung.android.shealth.tracker.sport_rowing_machine_15004");
            fullIdMap.put("tracker.sport_rugby", "com.samsung.android.shealth.tracker.sport_rugby_4002");
            fullIdMap.put("tracker.sport_sailing", "com.samsung.android.shealth.tracker.sport_sailing_14004");
            fullIdMap.put("tracker.sport_shoulder_press", "com.samsung.android.shealth.tracker.sport_shoulder_press_10020");
            fullIdMap.put("tracker.sport_sit_up", "com.samsung.android.shealth.tracker.sport_sit_up_10006");
            fullIdMap.put("tracker.sport_skiing", "com.samsung.android.shealth.tracker.sport_missport_skiing_16002");
            fullIdMap.put("tracker.sport_skindiving_scuba_diving", "com.samsung.android.shealth.tracker.sport_skindiving__scuba_diving_14005");
            fullIdMap.put("tracker.sport_skipping", "com.samsung.android.shealth.tracker.sport_skipping_10002");
            fullIdMap.put("tracker.sport_snorkeling", "com.samsung.android.shealth.tracker.sport_snorkeling_14006");
            fullIdMap.put("tracker.sport_snow_shoeing", "com.samsung.android.shealth.tracker.sport_snow_shoeing_16009");
            fullIdMap.put("tracker.sport_snowboarding", "com.samsung.android.shealth.tracker.sport_snowboarding_16007");
            fullIdMap.put("tracker.sport_softball", "com.samsung.android.shealth.tracker.sport_softball_2002");
            fullIdMap.put("tracker.sport_squash", "com.samsung.android.shealth.tracker.sport_squash_6001");
            fullIdMap.put("tracker.sport_squat", "com.samsung.android.shealth.tracker.sport_squat_10012");
            fullIdMap.put("tracker.sport_star_jump", "com.samsung.android.shealth.tracker.sport_star_jump_10009");
            fullIdMap.put("tracker.sport_step_machine", "com.samsung.android.shealth.tracker.sport_step_machine_15001");
            fullIdMap.put("tracker.sport_stretching", "com.samsung.android.shealth.tracker.sport_stretching_10001");
            fullIdMap.put("tracker.sport_swimming", "com.samsung.android.shealth.tracker.sport_swimming_14001");
            fullIdMap.put("tracker.sport_table_tennis", "com.samsung.android.shealth.tracker.sport_table_tennis_6004");
            fullIdMap.put("tracker.sport_tennis", "com.samsung.android.shealth.tracker.sport_tennis_6002");
            fullIdMap.put("tracker.sport_treadmill", "com.samsung.android.shealth.tracker.sport_treadmill_15005");
            fullIdMap.put("tracker.sport_volleyball", "com.samsung.android.shealth.tracker.sport_volleyball_5001");
            fullIdMap.put("tracker.sport_water_skiing", "com.samsung.android.shealth.tracker.sport_water_skiing_14013");
            fullIdMap.put("tracker.sport_weight_machine", "com.samsung.android.shealth.tracker.sport_weight_machine_15002");
            fullIdMap.put("tracker.sport_windsurfing", "com.samsung.android.shealth.tracker.sport_windsurfing_14011");
            fullIdMap.put("tracker.sport_yachting", "com.samsung.android.shealth.tracker.sport_yachting_14012");
            fullIdMap.put("tracker.sport_yoga", "com.samsung.android.shealth.tracker.sport_yoga_9002");

            // Input trackers
            fullIdMap.put("track_manual", "input_data");
        }

        /**
         * Returns the mapped full id for a known key and returns any other input unchanged, so ids
         * that are already full or stripped pass through. A null id returns null because
         * containsKey(null) is false for these keys.
         */
        public static String getFullTrackerId(String shortId)
        {
            return (fullIdMap.containsKey(shortId) ? fullIdMap.get(shortId) : shortId);
        }
    }
}
