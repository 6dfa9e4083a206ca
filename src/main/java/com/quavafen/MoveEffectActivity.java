/*
 * Holds one activity with its time span, kind and optional measures, and serializes it to JSON.
 * add merges another activity into this one: it widens the time span to cover both and sums
 * distance and steps, leaving kind, duration, altitude and notes unchanged. toJSON writes the same
 * generated key that getId returns for activities without an ID.
 */
package com.quavafen;

import com.google.common.collect.Range;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

// Activity data that is sent to the server
public class MoveEffectActivity {
	// Fields marked Optional may be null
	private String id;	// Optional
	/**
	 * Required: toJSON, getRange, getStartEndDifferenceInMs, add and getId (when there is no ID)
	 * dereference both dates.
	 */
	private Date dateOfActivity;
	private Date end;
	private String activityKind;
	private Integer durationSeconds;	// Optional
	private Integer distanceMeter;	// Optional
	private Integer steps; // Optional
	private String notes; // Optional
	private Integer altitudeDistanceInMeter; // Optional
	private boolean isDetected;

	public MoveEffectActivity(String id, Date dateOfActivity, Date end, String activityKind, Integer durationSeconds,
                              Integer distanceMeter, Integer altitudeDistanceInMeter, Integer steps, String notes,
                              boolean isDetected) {

		this.id = id;
		this.dateOfActivity = dateOfActivity;
		this.end = end;
		this.activityKind = activityKind;
		this.durationSeconds = durationSeconds;
		this.distanceMeter = distanceMeter;
		this.steps = steps;
		this.notes = notes;
		this.altitudeDistanceInMeter = altitudeDistanceInMeter;
		this.isDetected = isDetected;
	}

	// Serialize this object as JSON; dates are written as epoch milliseconds
	JSONObject toJSON() {
		try {
			JSONObject json = new JSONObject();
			// Uses getId rather than the field, so an activity without an ID still gets a key.
			json.put("id", getId());
			json.put("dateOfActivity", dateOfActivity.getTime());
			// The end date is written under lastModification; there is no separate end key.
			json.put("lastModification", end.getTime());
			json.put("activityKind", activityKind);	
			// Zero or negative durations are left out, just like null ones.
			if (durationSeconds != null && durationSeconds > 0) {
				json.put("durationSeconds", durationSeconds);
			}
			json.put("isDetected", isDetected);
			// putOpt skips null values, so an absent measure leaves no key in the JSON.
			json.putOpt("distanceMeter", distanceMeter);
			json.putOpt("altitudeDistanceInMeter", altitudeDistanceInMeter);
			json.putOpt("steps", steps);
			json.putOpt("notes", notes);
			return json;
		} catch (JSONException e) {
			// put declares JSONException. It is wrapped in an unchecked exception so callers need
			// no handling.
			throw new IllegalStateException(e);
		}
	}

	public String getId() {
		if (id == null) {	// detected activity has no ID
			// Example: no ID and a start at 1000 ms give detectedActivity-1000.
			return "detectedActivity-" + dateOfActivity.getTime();
		} else {
			return id;
		}
	}

	public Date getDateOfActivity() {
		return dateOfActivity;
	}

	public Date getEndOfActivity() {
		return end;
	}

	public Date getEnd() {
		return end;
	}

	public String getActivityKind() {
		return activityKind;
	}

	public Integer getDurationSeconds() {
		return durationSeconds;
	}

	public Integer getDistanceMeter() {
		return distanceMeter;
	}

	public Integer getSteps() {
		return steps;
	}

	public String getNotes() {
		return notes;
	}

	public Integer getAltitudeDistanceInMeter() {
		return altitudeDistanceInMeter;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public Range<Long> getRange() {
		// A closed range includes both endpoints. Range.closed throws IllegalArgumentException if
		// end is before the start.
		return Range.closed(dateOfActivity.getTime(), end.getTime());
	}

	public long getStartEndDifferenceInMs() {
		return end.getTime() - dateOfActivity.getTime();
	}

	/**
	 * Example: 10:00 to 10:30 with 500 steps plus 10:20 to 11:00 with 300 steps gives 10:00 to
	 * 11:00 with 800 steps. Overlap is not checked.
	 */
	public void add(MoveEffectActivity otherActivity) {
		if (otherActivity.dateOfActivity.before(dateOfActivity)) {
			dateOfActivity = otherActivity.dateOfActivity;
		}
		if (otherActivity.end.after(end)) {
			end = otherActivity.end;
		}
		distanceMeter = add(distanceMeter, otherActivity.distanceMeter);
		steps = add(steps, otherActivity.steps);
	}

	/**
	 * Null means no value: a null on one side keeps the other value, and two nulls stay null.
	 */
	private Integer add(Integer a, Integer b) {
		if (a == null) {
			return b;
		} else if (b == null) {
			return a;
		} else {
			return a + b;
		}
	}
}
