/*
 * Gathers activity-recognition results that arrive by broadcast and turns them into one stored
 * activity per minute. Each broadcast's list of detected activities is added to the buffer the
 * shared ActivityTracker holds. When a new wall-clock minute begins, the confidences in that
 * buffer are summed per type and the type with the highest total wins. Two dynamic values are then
 * written for every minute since the last saved minute, and that minute is saved in the tracker's
 * preferences. The first broadcast after a start only records the minute.
 */
package com.garlerex.connector;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.location.DetectedActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class ActivityReceiver extends BroadcastReceiver {

    /**
     * Source of the shared buffer, preferences and context; this receiver reads and replaces the
     * buffer, so it must be the same tracker instance that registered it.
     */
    private ActivityTracker tracker;

    ActivityReceiver(ActivityTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {

        // A null list means the intent had no such extra, and then the broadcast is ignored.
        List<DetectedActivity> detectedActivities = intent.getParcelableArrayListExtra(decodeText(16, 153, "", false, 35).intern());
        if(detectedActivities != null) {
            // Every batch is appended, so several broadcasts within one minute are all counted in
            // the next vote.
            tracker.detectedActivities.add(detectedActivities);
            Date minuteDate = DateUtils.Companion.getMinuteDate(System.currentTimeMillis());
            Date lastActivities = DateUtils.Companion.getMinuteDate(
                    tracker.preferences.getLong(decodeText(7, 139, "", false, 12).intern(), 0)
            );
            // Both times are taken to minute precision, so a flush happens at most once per new
            // minute and later broadcasts in that minute only add to the buffer.
            if(minuteDate.after(lastActivities)) {
                // Values are written only when a minute was saved before; a time of 0 from the
                // default means there is no starting point for the per-minute loop.
                if(lastActivities.getTime() > 0 && !tracker.detectedActivities.isEmpty()) {
                    // Sum the confidences per activity type and keep the type with the highest total
                    Map<Integer, Integer> votes = new HashMap<>();
                    // Keys are 0 to 8 without ON_FOOT, TILTING and 6, which leaves six candidate
                    // types, each starting at zero.
                    for(int i = 0; i < 9; i++) {
                        if(i != DetectedActivity.ON_FOOT && i != DetectedActivity.TILTING && i != 6) {
                            votes.put(i, 0);
                        }
                    }
                    for(List<DetectedActivity> activities : tracker.detectedActivities) {
                        for(DetectedActivity activity : activities) {
                            int type = activity.getType();
                            if(type != DetectedActivity.ON_FOOT && type != DetectedActivity.TILTING && type != 6) {
                                Integer score =
                                        votes.get(type);
                                // A type with no key, such as one above 8, is skipped rather than
                                // added.
                                if(score != null) {
                                    votes.put(type, score + activity.getConfidence());
                                }
                            }
                        }
                    }

                    // Example: batches [STILL 60, WALKING 30] and [WALKING 50, ON_FOOT 80] total
                    // STILL 60 and WALKING 80, so WALKING wins, and ON_FOOT is ignored. If every
                    // total is zero, some zero entry is still returned.
                    int activityType = Collections.max(votes.entrySet(),
                            (first, second) -> first.getValue() - second.getValue()).getKey();

                    // A new list replaces the buffer, so the next minute's vote starts from
                    // nothing.
                    tracker.detectedActivities = new ArrayList<>();
                    GarlerexDBManager dbManager = new GarlerexDBManager(tracker.context);
                    // One token is fetched per flush and shared by all values built below.
                    String accessToken = new Credentials().getAccessToken();
                    Calendar dateMin = Calendar.getInstance();
                    dateMin.setTime(minuteDate);
                    List<GarlerexDynamicValue> dynamicValues = new ArrayList<>();
                    // One pair of values for every minute since the last stored minute
                    while (lastActivities.before(dateMin.getTime())){
                        Date time = dateMin.getTime();
                        GarlerexDynamicValue activityTypeValue = new GarlerexDynamicValue(accessToken, time, DataSourceType.GARLEREX_CONNECTOR.getRawValue(),
                                DynamicValueType.ACTIVITY_TYPE.getType(),
                                1, null, null, null, null, null);
                        GarlerexDynamicValue activityFlagValue = new GarlerexDynamicValue(accessToken, time, DataSourceType.GARLEREX_CONNECTOR.getRawValue(),
                                DynamicValueType.ACTIVE_BINARY.getType(),
                                2, null,null,true,
                                null,null);

                        // Sets both the flag value's type and the numeric code on the type value
                        // from the single winning activity.
                        switch (activityType) {
                            case DetectedActivity.IN_VEHICLE: {
                                activityFlagValue.setType(DynamicValueType.TRANSPORT_BINARY.getType());
                                activityTypeValue.setLongValue(108L);
                                break;
                            }

                            case DetectedActivity.ON_BICYCLE: {
                                activityFlagValue.setType(DynamicValueType.BIKE_BINARY.getType());
                                activityTypeValue.setLongValue(107L);
                                break;
                            }
                            case DetectedActivity.STILL: {
                                activityFlagValue.setType(DynamicValueType.REST_BINARY.getType());
                                activityTypeValue.setLongValue(103L);
                                break;
                            }
                            case DetectedActivity.UNKNOWN: {
                                activityFlagValue.setType(DynamicValueType.ACTIVE_BINARY.getType());
                                activityTypeValue.setLongValue(104L);
                                break;
                            }
                            case DetectedActivity.WALKING: {
                                activityFlagValue.setType(DynamicValueType.WALK_BINARY.getType());
                                activityTypeValue.setLongValue(105L);
                                break;
                            }
                            case DetectedActivity.RUNNING: {
                                activityFlagValue.setType(DynamicValueType.RUN_BINARY.getType());
                                activityTypeValue.setLongValue(106L);
                                break;
                            }
                            // Any other type gets the same flag and code as UNKNOWN.
                            default: {
                                activityFlagValue.setType(DynamicValueType.ACTIVE_BINARY.getType());
                                activityTypeValue.setLongValue(104L);
                                break;
                            }
                        }
                        Log.d(ActivityTracker.TAG, ActivityTracker.decodeString(null, null, 127, "").intern() + activityTypeValue.toString());
                        Log.d(ActivityTracker.TAG, ActivityTracker.decodeString(null, null, 127, "").intern() + activityFlagValue.toString());
                        dynamicValues.add(activityTypeValue);
                        dynamicValues.add(activityFlagValue);
                        // Steps back one minute so the loop ends once the saved minute is reached.
                        dateMin.add(Calendar.MINUTE,-1);

                    }
                    // All minutes are written in one call after the loop.
                    dbManager.storeDynamicValue(dynamicValues);

                }
                // Saved on every new minute, even when no values were written, so the next minute
                // is compared against this one.
                tracker.preferences
                        .edit()
                            .putLong(decodeText(7, 139, "", false, 12).intern(), minuteDate.getTime())
                        .apply();
            }
        }
    }


    /**
     * Subtracted from every character after the per-call offset is added.
     */
    private static int shiftKey = 62;

    // Decodes an obfuscated string: shifts every char, rotates the result and optionally reverses it.
    private static String decodeText(int encodedSizeDeducted, int adjecent, String encodedText, boolean rev, int decodedTextSize)
    {
        char[] characters = encodedText != null ? encodedText.toCharArray() : null;
        char[] sir = new char[decodedTextSize];
        for(int i = 0; i < decodedTextSize; i++)
        {
            // The net change is adjecent minus shiftKey. For example, an offset of 70 with the key
            // 62 adds 8 to each character.
            sir[i] = (char) (characters[i] + adjecent);

            sir[i] = (char) (sir[i] - shiftKey);

        }
        // Rotates left by encodedSizeDeducted. For example, size 5 with 2 turns "abcde" into
        // "cdeab": the first two go to the end and the remaining three move to the front.
        if(encodedSizeDeducted > 0)
        {
            char[] arr = new char[decodedTextSize];
            System.arraycopy(sir, 0, arr, 0, decodedTextSize);
            int remaining = decodedTextSize - encodedSizeDeducted;
            System.arraycopy(arr, 0, sir, remaining, encodedSizeDeducted);
            System.arraycopy(arr, encodedSizeDeducted, sir, 0, remaining);
        }
        char[] changedArr;
        // The reversal is done last, after the shift and the rotation.
        if(rev)
        {
            changedArr = new char[decodedTextSize];
            for(int i = 0; i < decodedTextSize; i++)
            {
                changedArr[i] = sir[decodedTextSize - 1 - i];
            }
        }
        else
        {
            changedArr = sir;
        }

        return new String(changedArr);
    }
}
