/*
 * Sorts sensor step activities, merges close neighbours and uploads them, passing the server's
 * imported count (or null on failure) to one callback. Two neighbours merge when both span at most
 * 15 minutes, start on the same day, share a kind and are less than a minute apart. A list of up
 * to 1500 merged activities goes in one request. A longer list is cut into day-aligned slices and
 * handed to ActivityImportRequestSplitter. Each payload carries start and end in epoch
 * milliseconds plus each activity's JSON.
 */
package com.quavafen;

import android.content.Context;

import com.google.android.gms.fitness.result.DataReadResponse;
import com.google.android.gms.tasks.OnSuccessListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityMerger {
    private static final String AGGREGATE_DISTANCE_DELTA_NAME = "com.google.distance.delta";
    private static final String AGGREGATE_ACTIVITY_SUMMARY_NAME = "com.google.activity.summary";
    private static final int SHORT_GAP_MILLISECONDS = 60 * 1000;
    private static final String AGGREGATE_STEP_COUNT_DELTA_NAME = "com.google.step_count.delta";
    private static final int CHUNK_SIZE = 1500;
    // the maximum allowed start-to-end difference
    private static final int MERGE_START_END_DIFFERENCE_THRESHOLD = 15 * 60 * 1000;

    private boolean wasCanceled;
    private Map<ActivityDataType, DataReadResponse> responsePerActivityType = new HashMap<>();
    private List<MoveEffectActivity> sensorActivities = null;
    private final OnSuccessListener<Integer> resultCallback;
    private final Context context;
    /**
     * The moment the import started. It is the end of the single payload or of the last slice.
     */
    private Date end;

    public ActivityMerger(OnSuccessListener<Integer> resultCallback, Date now, Context context) {
        this.resultCallback = resultCallback;
        this.context = context;
        this.end = now;
    }

    private boolean areAllDataSetsAvailable() {
        return responsePerActivityType.keySet().containsAll(Arrays.asList(ActivityDataType.values()));
    }

    /**
     * An empty list is rejected because later steps read element 0.
     */
    public synchronized void setSensorData(List<MoveEffectActivity> stepActivities) {
        this.sensorActivities = stepActivities;
        if (sensorActivities.isEmpty()) {
            throw new IllegalStateException();
        }
        mergeSensorData();
    }

    private void mergeSensorData() {
        List<MoveEffectActivity> activities = sensorActivities;
        sortActivities(activities);
        // Merged-away activities are folded into the objects that are kept, so the input list's
        // elements are changed.
        List<MoveEffectActivity> mergedActivities = mergeShortGaps(activities);
        splitIfNecessaryAndImportActivities(mergedActivities);
    }

    private void splitIfNecessaryAndImportActivities(List<MoveEffectActivity> activities) {
        // Example: 1500 merged activities go in one request, while 1501 go through
        // createImportInfos.
        if (activities.size() <= CHUNK_SIZE) {
            Integer outcome = null;
            try {
                JSONObject json = getJson(activities);
                outcome = importActivities(json, "/runner/restImportAndroidActivitiesWithSensors");
            } catch (Throwable t) {
                // do nothing, null response will trigger rollback of activities
            }
            resultCallback.onSuccess(outcome);
            return;
        }
        List<ImportInfo> importInfos = createImportInfos(activities);
        new ActivityImportRequestSplitter(importInfos, "/runner/restImportAndroidActivitiesWithSensors", resultCallback).next();
    }

    /**
     * Fills a slice until it holds 1500 activities. The 1501st activity's start becomes chunkEnd,
     * and it and any later ones on that same day are still added, so a slice can exceed 1500. The
     * first activity on another day closes the slice at its last member's end and opens the next
     * slice, whose start is derived from that end. The final slice ends at end. Example: 1503
     * activities on day one, then 10 on day two, give slices of 1503 and 10.
     */
    private List<ImportInfo> createImportInfos(List<MoveEffectActivity> activities) {
        List<ImportInfo> importInfos = new ArrayList<>();
        List<MoveEffectActivity> slice = new ArrayList<>();
        Date startOfSlice = activities.get(0).getDateOfActivity();
        Date chunkEnd = null;
        for (MoveEffectActivity activity : activities) {
            if (chunkEnd != null && !DateHelper.isSameDay(chunkEnd, activity.getDateOfActivity())) {
                Date endOfSlice = slice.get(slice.size() - 1).getEndOfActivity();
                importInfos.add(new ImportInfo(startOfSlice, endOfSlice, slice));
                slice = new ArrayList<>();
                startOfSlice = DateHelper.getInSeconds(endOfSlice, 1);
                chunkEnd = null;
            } else if (slice.size() == CHUNK_SIZE) {
                chunkEnd = activity.getDateOfActivity();
            }
            slice.add(activity);
        }
        if (!slice.isEmpty()) {
            importInfos.add(new ImportInfo(startOfSlice, end, slice));
        }
        return importInfos;
    }

    private void sortActivities(List<MoveEffectActivity> activities) {
        // Sorts in place by start time. Merging and slicing both depend on this order.
        Collections.sort(activities, (activity1, activity2) -> activity1.getDateOfActivity().compareTo(activity2.getDateOfActivity()));
    }

    private JSONObject getJson(List<MoveEffectActivity> activities) throws JSONException {
        return getJson(activities.get(0).getDateOfActivity(), end, activities);
    }

    static JSONObject getJson(Date start, Date end, List<MoveEffectActivity> activities) throws JSONException {
        JSONObject payload = new JSONObject();
        JSONArray activitiesJson = new JSONArray();

        payload.put("start", start.getTime());
        payload.put("end", end.getTime());
        for (MoveEffectActivity activity : activities) {
            activitiesJson.put(activity.toJSON());
        }
        payload.put("activities", activitiesJson);
        return payload;
    }

    public void cancel() {
        if (!wasCanceled) {
            wasCanceled = true;
            resultCallback.onSuccess(0);
        }
    }

    /**
     * The imported count is read as an integer from "message". getInt throws JSONException if it
     * is absent, and callers turn that into null.
     */
    static int importActivities(JSONObject activities, String url) throws IOException, JSONException {
        JSONObject response = RequestHelper.postJSONRequireSuccess(url, activities);
        return response.getInt("message");
    }

    /**
     * Each candidate is compared with the last kept activity, not its direct predecessor. A run of
     * qualifying activities therefore collapses into its first member, and the rest are left out
     * of the result.
     */
    private List<MoveEffectActivity> mergeShortGaps(List<MoveEffectActivity> activities) {
        List<MoveEffectActivity> mergedActivities = new ArrayList<>();
        MoveEffectActivity lastActivityInList = null;
        for (MoveEffectActivity currentActivityToMerge : activities) {
            if (lastActivityInList != null && canBeMergedForShortGap(lastActivityInList, currentActivityToMerge)) {
                lastActivityInList.add(currentActivityToMerge);
            } else {
                mergedActivities.add(currentActivityToMerge);
                lastActivityInList = currentActivityToMerge;
            }
        }
        return mergedActivities;
    }

    private boolean canBeMergedForShortGap(MoveEffectActivity activityInList, MoveEffectActivity currentActivityToMerge) {
        if (activityInList.getStartEndDifferenceInMs() > MERGE_START_END_DIFFERENCE_THRESHOLD) {
            return false;
        }
        if (currentActivityToMerge.getStartEndDifferenceInMs() > MERGE_START_END_DIFFERENCE_THRESHOLD) {
            return false;
        }
        if (!DateHelper.isSameDay(activityInList.getDateOfActivity(), currentActivityToMerge.getDateOfActivity())) {
            return false;
        }
        // Example: the first ends at 10:05:00 and the next starts at 10:05:30. That is 30000 ms,
        // under 60000, so they are close together. A start at 10:06:00 gives exactly 60000, which
        // is not. An overlap gives a negative gap and passes.
        boolean isCloseTogether = currentActivityToMerge.getDateOfActivity().getTime() - activityInList.getEndOfActivity().getTime() < SHORT_GAP_MILLISECONDS;
        return isCloseTogether && activityInList.getActivityKind().equals(currentActivityToMerge.getActivityKind());
    }
}
