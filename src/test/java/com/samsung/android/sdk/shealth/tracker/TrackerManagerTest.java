/*
 * Tests TrackerManager against the real TrackerProvider registered under
 * TrackerContract.AUTHORITY, with the SHEALTH package installed through the shadow package
 * manager. Each test installs that package as needed, inserts tracker rows through the content
 * resolver, and checks which rows the manager lists or looks up and which intent it starts.
 * Started activities are expected to target the package's launcher, with the real destination
 * carried in the launch_intent extra that launchIntent unwraps. Shealth.initialize runs before the
 * manager is built, and the provider is shut down after each test.
 */
package com.samsung.android.sdk.shealth.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;

import com.samsung.android.sdk.shealth.Shealth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrackerManagerTest {
    /**
     * Package name that the installed package and every accepted row must share.
     */
    private static final String SHEALTH = "com.sec.android.app.shealth";
    /**
     * Long form that short controller ids are expected to gain, as the listing test shows.
     */
    private static final String PREFIX = "com.samsung.android.shealth.";
    private static final String LAUNCHER = SHEALTH + ".Home";
    private static final String INTRO = SHEALTH + ".Intro";

    private Application context;
    private TrackerProvider provider;
    private TrackerManager manager;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Attaches the provider to the authority so that the resolver calls below reach it.
        provider = Robolectric.setupContentProvider(TrackerProvider.class, TrackerContract.AUTHORITY);
        new Shealth().initialize(context);
        manager = new TrackerManager(context);
    }

    @After
    public void tearDown() {
        provider.shutdown();
    }

    /** Installs S Health with a launcher activity and the given activities. */
    private void installSHealth(String... activityNames) throws Exception {
        PackageInfo shealth = new PackageInfo();
        shealth.packageName = SHEALTH;
        shealth.applicationInfo = new ApplicationInfo();
        shealth.applicationInfo.packageName = SHEALTH;
        ShadowPackageManager packageManager = shadowOf(context.getPackageManager());
        // Installing the package adds no launcher by itself, so the launcher activity and its
        // MAIN/LAUNCHER filter are added below.
        packageManager.installPackage(shealth);
        for (String name : activityNames) {
            // Extra activities such as INTRO are added only where a test needs the target to
            // exist.
            packageManager.addActivityIfNotPresent(new ComponentName(SHEALTH, name));
        }
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addActivityIfNotPresent(new ComponentName(SHEALTH, LAUNCHER));
        packageManager.addIntentFilterForActivity(new ComponentName(SHEALTH, LAUNCHER), launcher);
    }

    /** An available, subscribed S Health tracker listed on the library. */
    private static ContentValues row(String controllerId) {
        // Every column is set so that each filter the tests vary passes; with then changes one
        // column to fail exactly one check.
        ContentValues row = new ContentValues();
        row.put("tile_controller_id", controllerId);
        row.put("type", "TRACKER");
        row.put("package_name", SHEALTH);
        row.put("availability", 1);
        row.put("introduction_activity_name", INTRO);
        row.put("display_name_resource", "name");
        row.put("icon_resource", "icon");
        row.put("subscription_state", "SUBSCRIBED");
        row.put("show_on_library", 1);
        return row;
    }

    private static ContentValues with(ContentValues row, String column, Object value) {
        // Only Integer and String values occur; any other type would fail the String cast.
        if (value instanceof Integer) {
            row.put(column, (Integer) value);
        } else {
            row.put(column, (String) value);
        }
        return row;
    }

    private void insert(ContentValues... rows) {
        for (ContentValues row : rows) {
            context.getContentResolver().insert(TrackerContract.TrackerInfo.CONTENT_URI, row);
        }
    }

    private String subscriptionState(String controllerId) {
        // Reads the state straight from the provider to see what was written. The row must exist;
        // with none, moveToFirst is false and getString throws.
        try (Cursor cursor = context.getContentResolver().query(
                TrackerContract.TrackerInfo.CONTENT_URI, new String[] {"subscription_state"},
                "tile_controller_id =?", new String[] {controllerId}, null)) {
            cursor.moveToFirst();
            return cursor.getString(0);
        }
    }

    private static Intent launchIntent(Intent started) {
        // Every start is expected to go to the package's launcher in a new, cleared task, while
        // the intent naming the real destination travels as the launch_intent extra.
        assertEquals(new ComponentName(SHEALTH, LAUNCHER), started.getComponent());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                started.getFlags());
        return started.getParcelableExtra("launch_intent");
    }

    @Test
    public void getTrackersKeepsOnlySHealthsAvailableTrackers() throws Exception {
        installSHealth();
        // Seven rows, of which only the first two pass: the GOAL type, the other package,
        // availability 0, sport_others and the empty introduction activity are each dropped.
        insert(row("tracker.sport_yoga_9002"),
                row(PREFIX + "tracker.sport_golf_3001"),
                with(row("goal.weight"), "type", "GOAL"),
                with(row("tracker.sport_tennis_6002"), "package_name", "com.other"),
                with(row("tracker.sport_squash_6001"), "availability", 0),
                row("tracker.sport_others"),
                with(row("tracker.sport_rugby_4002"), "introduction_activity_name", ""));

        List<String> ids = new ArrayList<>();
        for (TrackerInfo tracker : manager.getTrackers()) {
            ids.add(tracker.data.controllerId);
            assertEquals(ServiceInfo.Type.TRACKER, tracker.data.type);
        }

        // Order follows insertion; the unprefixed yoga id comes back with PREFIX added, and golf
        // keeps the prefix it had.
        assertEquals(List.of(PREFIX + "tracker.sport_yoga_9002", PREFIX + "tracker.sport_golf_3001"), ids);
    }

    @Test
    public void getTrackerInfoMapsShortIdsAndChecksTheLibrary() throws Exception {
        installSHealth();
        insert(row("tracker.sport_yoga_9002"),
                with(row("tracker.sport_golf_3001"), "show_on_library", 0),
                with(row("tracker.sport_tennis_6002"), "icon_resource", ""));

        // A short id such as tracker.sport_yoga is matched to the stored tracker.sport_yoga_9002,
        // and the result carries the prefixed long form.
        assertEquals(PREFIX + "tracker.sport_yoga_9002",
                manager.getTrackerInfo("tracker.sport_yoga", true).data.controllerId);
        // The boolean turns on the library check: golf has show_on_library 0, so it is found only
        // with the check off, and tennis has an empty icon, so it fails the checked lookup.
        assertNull(manager.getTrackerInfo("tracker.sport_golf", true));
        assertNotNull(manager.getTrackerInfo("tracker.sport_golf", false));
        assertNull(manager.getTrackerInfo("tracker.sport_tennis", true));
        // track_manual is rejected with IllegalArgumentException instead of returning null.
        assertThrows(IllegalArgumentException.class, () -> manager.getTrackerInfo("track_manual", true));
    }

    @Test
    public void startTrackerActivityLaunchesSHealthWithTheTrackerIntent() throws Exception {
        installSHealth(INTRO);
        insert(row("tracker.sport_yoga_9002"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // The caller's extras are expected to pass into the launch intent, as destination_menu
        // does here.
        manager.startTrackerActivity(activity, "tracker.sport_yoga",
                new Intent().putExtra("destination_menu", "history"));

        Intent launch = launchIntent(shadowOf(activity).getNextStartedActivity());
        assertEquals("com.samsung.android.app.shealth.intent.action.SERVICE_LAUNCH", launch.getAction());
        assertEquals(new ComponentName(SHEALTH, INTRO), launch.getComponent());
        // The id is sent as stored, without PREFIX, and the calling activity's class name
        // identifies the requester.
        assertEquals("tracker.sport_yoga_9002", launch.getStringExtra("target_service_controller_id"));
        assertEquals(Activity.class.getName(), launch.getStringExtra("calling_component_name"));
        assertEquals("history", launch.getStringExtra("destination_menu"));
    }

    @Test
    public void startTrackerSubscribesAnUnsubscribedTracker() throws Exception {
        installSHealth(INTRO);
        insert(with(row("tracker.sport_yoga_9002"), "subscription_state", "UNSUBSCRIBED"));

        // No activity is passed, so the start is recorded on the application context.
        manager.startTracker("tracker.sport_yoga", new Intent());

        // An unsubscribed tracker is written back as SUBSCRIBED before it is launched, with track
        // as the default destination.
        assertEquals("SUBSCRIBED", subscriptionState("tracker.sport_yoga_9002"));
        Intent launch = launchIntent(shadowOf(context).getNextStartedActivity());
        assertEquals(new ComponentName(SHEALTH, INTRO), launch.getComponent());
        assertEquals(context.getPackageName(), launch.getStringExtra("calling_package_name"));
        assertEquals("track", launch.getStringExtra("destination_menu"));
    }

    @Test
    public void startTrackerInSHealthsOwnProcessStartsTheTrackerIntentInANewTask() throws Exception {
        installSHealth(INTRO);
        insert(row("tracker.sport_yoga_9002"));
        // This context reports SHEALTH as its package, so the manager acts as if it runs inside
        // that package. getApplicationContext returns the wrapper so that the package name still
        // holds there.
        Context sHealth = new ContextWrapper(context) {
            @Override
            public String getPackageName() {
                return SHEALTH;
            }

            @Override
            public Context getApplicationContext() {
                return this;
            }
        };

        new TrackerManager(sHealth).startTracker("tracker.sport_yoga", new Intent());

        Intent started = shadowOf(context).getNextStartedActivity();
        assertEquals(new ComponentName(SHEALTH, INTRO), started.getComponent());
        // From inside the package the intro activity is started directly, with NEW_TASK only and
        // no launcher around it.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());
    }

    @Test
    public void startTrackerOpensTheSubscriptionActivityOfOtherServices() throws Exception {
        installSHealth();
        // A program row with a subscription_activity_name is expected to open that activity
        // instead of being subscribed, so its state stays UNSUBSCRIBED.
        ContentValues program = with(row("program.sleep"), "subscription_state", "UNSUBSCRIBED");
        insert(with(program, "subscription_activity_name", SHEALTH + ".Subscribe"));

        manager.startTracker("program.sleep", new Intent());

        assertEquals("UNSUBSCRIBED", subscriptionState("program.sleep"));
        Intent launch = launchIntent(shadowOf(context).getNextStartedActivity());
        assertEquals(new ComponentName(SHEALTH, SHEALTH + ".Subscribe"), launch.getComponent());
    }

    @Test
    public void startTrackerRejectsUnknownAndUnavailableTrackers() throws Exception {
        installSHealth();
        insert(with(row("tracker.sport_yoga_9002"), "availability", 0));

        // A known but unavailable tracker gives IllegalStateException, an unknown or null id gives
        // IllegalArgumentException, and no activity starts in any of these cases.
        assertThrows(IllegalStateException.class, () -> manager.startTracker("tracker.sport_yoga", new Intent()));
        assertThrows(IllegalArgumentException.class, () -> manager.startTracker("tracker.sport_golf", new Intent()));
        assertThrows(IllegalArgumentException.class, () -> manager.startTracker(null, new Intent()));
        assertNull(shadowOf(context).getNextStartedActivity());
    }

    @Test
    public void sendStartRequestFailsWhereSHealthCannotStartTheTracker() throws Exception {
        installSHealth(INTRO);
        // Makes the shadow refuse activities that are not installed, so only INTRO can actually be
        // started.
        shadowOf(context).checkActivities(true);
        insert(row("tracker.sport_yoga_9002"),
                with(row("tracker.sport_golf_3001"), "introduction_activity_name", SHEALTH + ".Missing"),
                with(row("tracker.sport_tennis_6002"), "availability", 0));

        // With a null intent the destination falls back to default, and the controller id is sent
        // as stored.
        manager.sendStartRequest("tracker.sport_yoga", null);
        Intent started = shadowOf(context).getNextStartedActivity();
        assertEquals(new ComponentName(SHEALTH, INTRO), started.getComponent());
        assertEquals("tracker.sport_yoga_9002", started.getStringExtra("target_service_controller_id"));
        assertEquals("default", started.getStringExtra("destination_menu"));

        // golf points at an intro activity that was never installed, tennis is unavailable, and
        // swimming has no row at all.
        assertThrows(IllegalArgumentException.class, () -> manager.sendStartRequest("tracker.sport_golf", null));
        assertThrows(IllegalStateException.class, () -> manager.sendStartRequest("tracker.sport_tennis", null));
        assertThrows(IllegalArgumentException.class, () -> manager.sendStartRequest("tracker.sport_swimming", null));
    }

    @Test
    public void everyEntryPointIsQuietWithoutSHealth() {
        // The row exists but the package is not installed, so lookups return empty or null and
        // startTracker does nothing instead of throwing.
        insert(row("tracker.sport_yoga_9002"));

        assertTrue(manager.getTrackers().isEmpty());
        assertNull(manager.getTrackerInfo("tracker.sport_yoga", false));
        manager.startTracker("tracker.sport_yoga", new Intent());
        assertNull(shadowOf(context).getNextStartedActivity());
    }
}
