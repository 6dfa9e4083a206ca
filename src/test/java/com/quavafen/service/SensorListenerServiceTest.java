/*
 * Drives SensorListenerService with step counter readings and checks what it stores through
 * PersistentDataStore and what it shows in its foreground notification. The service keeps its
 * counters in static fields, so setUp resets each one by reflection. The chunk test moves dates
 * into the past in the same way, which reaches the time-based rules without waiting. Readings are
 * running totals; the first one only sets the baseline, and each later one adds its difference
 * from the previous total.
 */
package com.quavafen.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Looper;

import com.quavafen.MoveEffectActivity;
import com.quavafen.PersistentDataStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Step counting in SensorListenerService, started by the app's receivers.
 */
@RunWith(RobolectricTestRunner.class)
public class SensorListenerServiceTest {
    private Application application;
    private SensorManager sensorManager;
    private Sensor stepCounter;

    @Before
    public void setUp() throws Exception {
        application = RuntimeEnvironment.getApplication();
        sensorManager = (SensorManager) application.getSystemService(Context.SENSOR_SERVICE);
        // Registered before any service starts, so the service has a step counter to listen to.
        stepCounter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        shadowOf(sensorManager).addSensor(stepCounter);
        // The service keeps its counts in static fields, which outlive a test.
        setState("lastChunkSaveDate", null);
        setState("lastStepDate", null);
        // -1 is the state in which the next reading only sets the baseline, as the counting test
        // shows.
        setState("lastTotalStepCount", -1);
        // The current date, so no day change is detected on the first readings.
        setState("today", new Date());
        setState("todaysStepCount", 0);
        setState("unsavedStepCount", 0);
        setState("lastNotificationStepCount", 0);
        setState("registeredInstance", null);
    }

    private static void setState(String name, Object value) throws Exception {
        Field field = SensorListenerService.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * The value is the sensor's running total, not an increment; the shadow passes it to every
     * registered listener.
     */
    private void step(float total) {
        SensorEvent event = SensorEventBuilder.newBuilder(stepCounter, new float[]{total}).build();
        shadowOf(sensorManager).sendSensorEventToListeners(event);
    }

    private List<MoveEffectActivity> stored() {
        return PersistentDataStore.getStepActivities(application);
    }

    private static String notificationText(ServiceController<SensorListenerService> controller) {
        Notification notification = shadowOf(controller.get()).getLastForegroundNotification();
        // The notification text is the day's count, such as 150 steps.
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void theReceiversStartTheServiceOnlyWhileTheImportIsOn() {
        Intent[] broadcasts = {new Intent(Intent.ACTION_BOOT_COMPLETED),
                new Intent(Intent.ACTION_MY_PACKAGE_REPLACED), new Intent(Intent.ACTION_SHUTDOWN)};
        for (Intent broadcast : broadcasts) {
            application.sendBroadcast(broadcast);
        }
        // Broadcasts are delivered on the main looper, so the looper has to be idled before
        // looking for a started service.
        shadowOf(Looper.getMainLooper()).idle();
        // With the import off, none of the three broadcasts, shutdown included, may start the
        // service.
        assertNull(shadowOf(application).getNextStartedService());

        PersistentDataStore.setIsActivityImportEnabled(true, application);
        for (Intent broadcast : broadcasts) {
            application.sendBroadcast(broadcast);
            shadowOf(Looper.getMainLooper()).idle();
            // The action doubles as the failure message, so a failure names the broadcast that did
            // not start the service.
            assertEquals(broadcast.getAction(), SensorListenerService.class.getName(),
                    shadowOf(application).getNextStartedService().getComponent().getClassName());
        }
    }

    @Test
    public void countsStepsIntoStoredChunksAndTheNotificationAndRestoresTheDayCount() throws Exception {
        ServiceController<SensorListenerService> controller =
                Robolectric.buildService(SensorListenerService.class).create().startCommand(0, 1);
        step(5000);
        step(5150);
        // 5150 minus the baseline 5000 leaves 150 unsaved, while 260 after the next reading is
        // written as one chunk, so the size cutoff lies between the two.
        assertTrue("150 steps are kept unsaved", stored().isEmpty());
        assertEquals("150 steps", notificationText(controller));
        step(5260);
        List<MoveEffectActivity> chunks = stored();
        assertEquals(1, chunks.size());
        assertEquals(Integer.valueOf(260), chunks.get(0).getSteps());
        assertEquals("walking", chunks.get(0).getActivityKind());
        assertEquals("260 steps", notificationText(controller));
        controller.destroy();

        // Zeroing the static day count is what a process restart would leave. The restarted
        // service must still show 260, so that count has to come from what was stored.
        setState("todaysStepCount", 0);
        ServiceController<SensorListenerService> restarted =
                Robolectric.buildService(SensorListenerService.class).create().startCommand(0, 2);
        assertEquals("260 steps", notificationText(restarted));
    }

    @Test
    public void chunkRules() throws Exception {
        Robolectric.buildService(SensorListenerService.class).create().startCommand(0, 1);
        // Taken before the readings, so the backdated times below are relative to it.
        long now = System.currentTimeMillis();
        step(100);
        step(120);

        // More than five minutes since the last save writes what is unsaved, however few.
        setState("lastChunkSaveDate", new Date(now - TimeUnit.MINUTES.toMillis(6)));
        step(130);
        assertEquals(Integer.valueOf(30), stored().get(0).getSteps());

        // Past six minutes the chunk ends at the last step and the newest steps stay unsaved.
        step(150);
        Date lastStep = new Date(now - TimeUnit.MINUTES.toMillis(2));
        // The last save is now eight minutes back and the last step two. The reading of 150 leaves
        // 20 unsaved, so the reading of 170 stores those 20 ending at lastStep and keeps its own
        // 20 unsaved.
        setState("lastChunkSaveDate", new Date(now - TimeUnit.MINUTES.toMillis(8)));
        setState("lastStepDate", lastStep);
        step(170);
        MoveEffectActivity split = stored().get(1);
        assertEquals(Integer.valueOf(20), split.getSteps());
        assertEquals(lastStep, split.getEndOfActivity());

        // A new day restarts today's count; the steps of the reading still count for the chunk.
        setState("today", new Date(now - TimeUnit.DAYS.toMillis(1)));
        // The reading of 400 adds 230. The chunk also takes the 20 left unsaved, giving 250, while
        // today's count restarts at 230.
        step(400);
        MoveEffectActivity afterMidnight = stored().get(2);
        assertEquals(Integer.valueOf(250), afterMidnight.getSteps());
        Field todaysStepCount = SensorListenerService.class.getDeclaredField("todaysStepCount");
        todaysStepCount.setAccessible(true);
        assertEquals(230, todaysStepCount.get(null));
    }
}
