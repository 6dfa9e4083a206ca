/*
 * Runs an upload of locally stored step activities from an Activity. startImport waits 500 ms on
 * the main looper, checks the activity-recognition permission and starts SensorListenerService. It
 * then runs readSensorData on a single background worker. A non-null count goes to the listener on
 * the main thread, and a null count schedules a retry. isRunning stops a second startImport from
 * beginning a parallel run.
 */
package com.quavafen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.tasks.OnSuccessListener;
import com.quavafen.service.SensorListenerService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class ActivityImporter {

    /**
     * With one worker thread, queued imports run one at a time in the order they were submitted.
     */
    private static final ExecutorService importerWorkers = Executors.newFixedThreadPool(1);
    private final Activity activity;
    private volatile AtomicInteger retries = new AtomicInteger(0);
    private final OnSuccessListener<Integer> importSucceeded;
    /**
     * Set before work is queued. It is cleared only on a non-null count or when retries run out.
     */
    private volatile boolean isRunning;

    public ActivityImporter(Activity activity, OnSuccessListener<Integer> onSuccessListener) {
        this.activity = activity;
        this.importSucceeded = onSuccessListener;
    }

    public void startImport() {
        if (!PersistentDataStore.getIsActivityImportEnabled(activity)) {
            return;
        }
        new Handler(activity.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                retries.set(0);
                if (!isRunning) {
                    requestPermissionAndImport();
                }
            }
        }, 500);
    }

    private void requestPermissionAndImport() {
        // While the permission is missing, the request is pending and nothing is imported or
        // changed here.
        if (!ActivityPermissionHelper.requestPermission(activity)) {
            return;
        }
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).triggerImportStarted();
        }
        isRunning = true;
        startSensorService(activity);
        // The count callback runs on the worker thread, so only the listener call is posted back
        // to the main looper.
        importerWorkers.execute(() -> readSensorData(activity, count -> {
            if (count != null) {
                isRunning = false;
                new Handler(activity.getMainLooper()).post(() -> importSucceeded.onSuccess(count));
            } else {
                retry();
            }
        }));
    }

    private void startSensorService(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            activity.startForegroundService(new Intent(activity, SensorListenerService.class));
        } else {
            activity.startService(new Intent(activity, SensorListenerService.class));
        }
    }

    private void retry() {
        // addAndGet returns 1 to 4 for the first four failures, and each of those schedules
        // another attempt. The fifth failure only clears isRunning, and the listener is not
        // called.
        int attempts = retries.addAndGet(1);
        if (attempts < 5) {
            new Handler(activity.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestPermissionAndImport();
                }
            }, 1500);
        } else {
            isRunning = false;
        }
    }

    private static void readSensorData(Context context, OnSuccessListener<Integer> resultCallback) {
        Date now = DateHelper.now();
        String stepActivitiesString;
        List<MoveEffectActivity> stepActivities;
        // Reading and clearing share one lock, so a writer holding the same mutex cannot add an
        // activity between the read and the clear.
        synchronized (PersistentDataStore.ACTIVITY_STORAGE_MUTEX) {
            stepActivitiesString = PersistentDataStore.getStepActivitiesString(context);
            stepActivities = PersistentDataStore.readActivitiesFromString(stepActivitiesString);
            PersistentDataStore.setStepActivities(new ArrayList<>(), context);
        }
        // With nothing stored, 0 is reported at once and the server is not contacted.
        if (stepActivities.isEmpty()) {
            resultCallback.onSuccess(0);
            return;
        }
        // On a null count, the string captured before clearing is parsed again and combined with
        // anything stored since. Parsing again gives fresh objects, because merging sorts the
        // first list and changes its elements in place.
        OnSuccessListener<Integer> rollbackCallback = importedCount -> {
            if (importedCount == null) {
                List<MoveEffectActivity> allStepActivities = PersistentDataStore.readActivitiesFromString(stepActivitiesString);
                synchronized (PersistentDataStore.ACTIVITY_STORAGE_MUTEX) {
                    allStepActivities.addAll(PersistentDataStore.getStepActivities(context));
                    PersistentDataStore.setStepActivities(allStepActivities, context);
                }
            }
            resultCallback.onSuccess(importedCount);
        };

        try {
            new ActivityMerger(rollbackCallback, now, context).setSensorData(stepActivities);
        } catch (Throwable e) {
            Log.w("ActivityMerger", e);
            rollbackCallback.onSuccess(null);
        }
    }
}
