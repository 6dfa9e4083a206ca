/*
 * Stores step activities through PersistentDataStore and uploads them via ActivityMerger,
 * ActivityImporter or a launched MainActivity. It then inspects the JSON bodies a local TestServer
 * recorded at the import path. Each test stages the server's reply before triggering the upload,
 * then waits by idling the main looper and sleeping. All times derive from morning, so activities
 * lie in the past on known days.
 */
package com.quavafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The stored step activities reach the server through ActivityImporter and ActivityMerger.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityImportTest {
    private static final String IMPORT_URL = "/runner/restImportAndroidActivitiesWithSensors";
    private static final long MINUTE = 60 * 1000;
    /**
     * A fresh server per test, closed in tearDown, so recorded requests and replies never leak
     * between tests.
     */
    private TestServer server;
    private Application application;
    /**
     * Epoch millis of 08:00 two days ago in the default zone. Midnight is 16 hours later, which
     * the merge and slicing tests rely on.
     */
    private long morning;

    @Before
    public void setUp() throws Exception {
        server = new TestServer();
        application = RuntimeEnvironment.getApplication();
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, -2);
        calendar.set(Calendar.HOUR_OF_DAY, 8);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        morning = calendar.getTimeInMillis();
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * Null id, kind walking and the given steps; the other fields stay null and the last flag is
     * true.
     */
    private static MoveEffectActivity walk(long start, long end, int steps) {
        return new MoveEffectActivity(null, new Date(start), new Date(end), "walking", null, null, null, steps, null, true);
    }

    /**
     * Takes the next recorded import request and returns its activities array. If none was
     * recorded, take gives null and this throws.
     */
    private JSONArray uploaded() throws Exception {
        return new JSONObject(server.take(IMPORT_URL).body).getJSONArray("activities");
    }

    /**
     * Returns the count ActivityMerger's callback received; -1 means it had not fired by the time
     * setSensorData returned, which these tests expect it to have.
     */
    private Integer merge(MoveEffectActivity... activities) {
        AtomicReference<Integer> result = new AtomicReference<>(-1);
        new ActivityMerger(result::set, new Date(), application).setSensorData(new ArrayList<>(Arrays.asList(activities)));
        return result.get();
    }

    /**
     * Idles the main looper 100 ms at a time with a short real sleep between, for up to 200
     * rounds. It stops once the condition turns false and does not fail on timeout.
     */
    private static void idleWhile(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    @Test
    public void mainActivityImportsTheStoredActivitiesAndShowsTheCount() throws Exception {
        server.reply(IMPORT_URL, "{\"success\":true,\"message\":2}");
        PersistentDataStore.setIsActivityImportEnabled(true, application);
        shadowOf(application).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION);
        // Stored out of order, the earlier walk second, to check that the upload sorts by start
        // time.
        PersistentDataStore.setStepActivities(Arrays.asList(walk(morning + 30 * MINUTE, morning + 40 * MINUTE, 300),
                walk(morning, morning + 10 * MINUTE, 500)), application);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleWhile(() -> !activity.getString(R.string.import_finished, 2).equals(ShadowToast.getTextOfLatestToast()));

        JSONArray sent = uploaded();
        assertEquals(2, sent.length());
        assertEquals("sorted by start", morning, sent.getJSONObject(0).getLong("dateOfActivity"));
        assertEquals(500, sent.getJSONObject(0).getInt("steps"));
        assertEquals(activity.getString(R.string.import_finished, 2), ShadowToast.getTextOfLatestToast());
        assertEquals(0, PersistentDataStore.getStepActivities(application).size());
    }

    @Test
    public void mergeRules() throws Exception {
        server.reply(IMPORT_URL, "{\"success\":true,\"message\":1}");
        long end = morning + 10 * MINUTE;

        // End and next start are 59 s apart, so they merge. Steps add to 150, and lastModification
        // is the later activity's end.
        assertEquals(Integer.valueOf(1), merge(walk(morning, end, 100), walk(end + 59 * 1000, end + 5 * MINUTE, 50)));
        JSONArray merged = uploaded();
        assertEquals("a gap under 60 s merges", 1, merged.length());
        assertEquals(150, merged.getJSONObject(0).getInt("steps"));
        assertEquals(end + 5 * MINUTE, merged.getJSONObject(0).getLong("lastModification"));

        merge(walk(morning, end, 100), walk(end + 60 * 1000, end + 5 * MINUTE, 50));
        assertEquals("a 60 s gap does not", 2, uploaded().length());
        // The first walk already lasts 16 minutes, so even touching activities stay apart.
        merge(walk(morning, morning + 16 * MINUTE, 100), walk(morning + 16 * MINUTE, morning + 20 * MINUTE, 50));
        assertEquals("over 15 minutes does not", 2, uploaded().length());
        // A running activity starting the instant the walk ends stays separate because its kind
        // differs.
        MoveEffectActivity run = new MoveEffectActivity("run", new Date(end), new Date(end + MINUTE), "running", null, null, null, 50, null, true);
        merge(walk(morning, end, 100), run);
        assertEquals("another kind does not", 2, uploaded().length());
        // morning plus 16 hours is midnight; the pair sits 20 s apart across it.
        long midnight = morning + 16 * 60 * MINUTE;
        merge(walk(midnight - 5 * MINUTE, midnight - 10 * 1000, 100), walk(midnight + 10 * 1000, midnight + MINUTE, 50));
        assertEquals("another day does not", 2, uploaded().length());
    }

    @Test
    public void moreThan1500ActivitiesAreSlicedByDay() throws Exception {
        server.reply(IMPORT_URL, "{\"success\":true,\"message\":1000}");
        List<MoveEffectActivity> activities = new ArrayList<>();
        for (int i = 0; i < 1502; i++) {
            // 1502 activities on the first day; neighbours are of other kinds, so none merge.
            long start = morning - 7 * 60 * MINUTE + i * 20 * 1000;
            // Starts are 20 s apart from 01:00 and each lasts 5 s. The last (i = 1501) starts at
            // 09:20:20, so all 1502 stay on one day.
            activities.add(new MoveEffectActivity(null, new Date(start), new Date(start + 5000),
                    i % 2 == 0 ? "walking" : "running", null, null, null, 10, null, true));
        }
        // Two walks the next day, 2 minutes apart, so they stay separate and form the second
        // slice.
        long nextDay = morning + 24 * 60 * MINUTE;
        activities.add(walk(nextDay, nextDay + MINUTE, 10));
        activities.add(walk(nextDay + 3 * MINUTE, nextDay + 4 * MINUTE, 10));

        // 2000 is the sum of the two replies' message values, 1000 each.
        assertEquals(Integer.valueOf(2000), merge(activities.toArray(new MoveEffectActivity[0])));
        JSONObject first = new JSONObject(server.take(IMPORT_URL).body);
        JSONObject second = new JSONObject(server.take(IMPORT_URL).body);
        assertEquals("the slice grows past 1500 until the day changes", 1502, first.getJSONArray("activities").length());
        assertEquals(2, second.getJSONArray("activities").length());
        assertEquals(first.getLong("end") + 1000, second.getLong("start"));
    }

    @Test
    public void aFailedUploadPutsTheActivitiesBackAheadOfNewerOnesAndRetriesFourTimes() throws Exception {
        // This walk appears in the store while the upload is in flight; it must end up after the
        // retried one.
        MoveEffectActivity newer = walk(morning + 60 * MINUTE, morning + 61 * MINUTE, 7);
        AtomicBoolean stepsDuringUpload = new AtomicBoolean(true);
        // On the first request only, it writes the newer activity into the store. Returning null
        // makes every request the failed upload the test name describes.
        server.reply(IMPORT_URL, () -> {
            if (stepsDuringUpload.getAndSet(false)) {
                PersistentDataStore.setStepActivities(List.of(newer), application);
            }
            return null;
        });
        PersistentDataStore.setIsActivityImportEnabled(true, application);
        shadowOf(application).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION);
        PersistentDataStore.setStepActivities(List.of(walk(morning, morning + MINUTE, 5)), application);
        AtomicReference<Integer> imported = new AtomicReference<>();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        new ActivityImporter(activity, imported::set).startImport();
        // One first attempt plus four retries, each waited for with 1.5 s of looper time and a
        // short real sleep.
        for (int attempt = 1; attempt <= 5; attempt++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
            assertEquals("attempt " + attempt, IMPORT_URL, server.take(IMPORT_URL).path);
            Thread.sleep(200);
        }
        // Ten more seconds of looper time bring no sixth request, and the callback stays unset
        // because nothing was imported.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNull("no sixth attempt", server.take(IMPORT_URL));
        assertNull(imported.get());

        // The failed activity is put back ahead of the newer one: 5 steps first, then 7.
        List<MoveEffectActivity> kept = PersistentDataStore.getStepActivities(application);
        assertEquals(2, kept.size());
        assertEquals(Integer.valueOf(5), kept.get(0).getSteps());
        assertEquals(Integer.valueOf(7), kept.get(1).getSteps());
    }

    @Test
    public void theStoreKeepsEveryFieldOfAnActivity() {
        // Every field is set, including the last flag as false, to check that the store
        // round-trips all of them.
        MoveEffectActivity activity = new MoveEffectActivity("id-1", new Date(1000), new Date(61000), "cycling",
                60, 500, 12, 80, "commute", false);
        PersistentDataStore.setStepActivities(List.of(activity, walk(5000, 9000, 3)), application);

        List<MoveEffectActivity> read = PersistentDataStore.readActivitiesFromString(
                PersistentDataStore.getStepActivitiesString(application));
        assertEquals(activity.toJSON().toString(), read.get(0).toJSON().toString());
        assertEquals(walk(5000, 9000, 3).toJSON().toString(), read.get(1).toJSON().toString());
        assertEquals(0, PersistentDataStore.readActivitiesFromString(null).size());
        assertEquals(0, PersistentDataStore.readActivitiesFromString("").size());
    }
}
