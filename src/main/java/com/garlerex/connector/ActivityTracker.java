/*
 * Starts and stops activity recognition through the Play Services client and holds the state that
 * ActivityReceiver works on. Starting requests updates every 5000 ms, sent to
 * ActivityRecognitionIntentService. On success it registers one ActivityReceiver for a broadcast
 * action. Stopping removes updates using an equal PendingIntent and, on success, unregisters that
 * receiver. The buffer, preferences and context are package-visible so the receiver can read and
 * update them. A static initializer configures the decode helper that supplies the keys and
 * messages.
 */
package com.garlerex.connector;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.location.ActivityRecognitionClient;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

class ActivityTracker {

	/**
	 * Also used by ActivityReceiver for its log lines.
	 */
	final static String TAG = ActivityTracker.class.getSimpleName();

	private ActivityRecognitionClient activityClient;
	Context context;
	SharedPreferences preferences;
	private BroadcastReceiver activityReceiver;

	/**
	 * Only writes a flag to KeyStoreHelper.prefs and does not itself start updates.
	 */
	static void enableActivityTracking() {
		KeyStoreHelper.prefs.edit().putBoolean(decodeString(null, null, 127, "").intern(), true).apply();
	}

	static void disableActivityTracking() {
		KeyStoreHelper.prefs.edit().putBoolean(decodeString(null, null, 127, "").intern(), false).apply();
	}

	/**
	 * One inner list per broadcast. ActivityReceiver appends to it and replaces it after each
	 * vote.
	 */
	List<List<DetectedActivity>> detectedActivities = new ArrayList<>();

	ActivityTracker(Context context) {
		this.context = context;
		preferences = this.context.getSharedPreferences(decodeString(null, null, 127, "").intern(), Context.MODE_PRIVATE);
		activityClient = new ActivityRecognitionClient(context);
	}

	final void startActivityUpdates() {
		// Mutable so the recognition results can be added to the intent as extras. Request code 0
		// and the same service component let stopActivityUpdates build an equal PendingIntent.
		Task<Void> task = activityClient.requestActivityUpdates(5000, PendingIntent.getService(
				context,
				0,
				new Intent(context, ActivityRecognitionIntentService.class),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
		));
		task.addOnSuccessListener(this::onUpdatesStarted);
		task.addOnFailureListener(ActivityTracker::logStartFailure);
	}

	private void onUpdatesStarted(Void unused) {
		Log.d(TAG, decodeString(null, null, 127, "").intern());
		// Prevents a second registration when start succeeds more than once without a stop in
		// between.
		if(activityReceiver != null) {
			return;
		}
		activityReceiver = new ActivityReceiver(this);
		IntentFilter filter = new IntentFilter(decodeString(null, null, 127, "").intern());
		// From API 33, a dynamically registered receiver must declare whether it is exported; this
		// one is not exported.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(activityReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(activityReceiver, filter);
		}
	}

	private static void logStartFailure(Exception e) {
		Log.w(TAG, decodeString(null, null, 127, "").intern());
	}

	final void stopActivityUpdates() {
		// Must match the PendingIntent from startActivityUpdates, or the client cannot find the
		// updates to remove.
		Task<Void> task = activityClient.removeActivityUpdates(PendingIntent.getService(
				context,
				0,
				new Intent(context, ActivityRecognitionIntentService.class),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
		));
		task.addOnSuccessListener(this::onUpdatesStopped);
		task.addOnFailureListener(ActivityTracker::logStopFailure);
	}

	private void onUpdatesStopped(Void unused) {
		if(activityReceiver != null) {
			context.unregisterReceiver(activityReceiver);
			// Cleared so a later start registers a new receiver.
			activityReceiver = null;
		}
		Log.d(TAG, decodeString(null, null, 127, "").intern());
	}

	private static void logStopFailure(Exception e) {
		Log.w(TAG, decodeString(null, null, 127, "").intern());
	}


	/**
	 * Set only by initDecodeTables from the static initializer and read by each call to
	 * decodeString.
	 */
	private static int seedKey;
	private static boolean useCharacters;
	private static boolean reverseOrder;
	private static char[] decodeTable;

	// Decodes an obfuscated string by looking each source unit up in the decode table, back to front.
	static String decodeString(int[] encodedString, String text, int com, String subString)
	{
		try {
			byte[] bytes = subString != null ? subString.getBytes("") : null;
			char[] characters = text != null ? text.toCharArray() : null;
			char[] table = decodeTable;
			int shiftingNumber = seedKey;
			// With the values set in initDecodeTables, this byte branch is the one taken. It
			// indexes the table by each byte plus com, while the other branches subtract com.
			if(reverseOrder)
			{
				int length = bytes.length;
				char[] decodedCharacter = new char[length];
				for(int i = 0; i < length; i++)
				{
					// Reads the source from its end, so the output is in reverse order, and
					// subtracts seedKey from each table entry.
					decodedCharacter[i] = (char)(table[bytes[length - 1 - i] + com] - shiftingNumber);
				}
				return new String(decodedCharacter);
			}
			if(useCharacters)
			{
				int length = characters.length;
				char[] decodedCharacter = new char[length];
				for(int i = 0; i < length; i++)
				{
					decodedCharacter[i] = (char)(table[characters[length - 1 - i] - com] - shiftingNumber);
				}
				return new String(decodedCharacter);
			}
			int length = encodedString.length;
			char[] decodedCharacter = new char[length];
			for(int i = 0; i < length; i++)
			{
				decodedCharacter[i] = (char)(table[encodedString[length - 1 - i] - com] - shiftingNumber);
			}
			return new String(decodedCharacter);
		} catch (Throwable thrown) {
			// Any failure, including a checked exception from getBytes, leaves this method
			// unchecked through the helper below.
			throw rethrowUnchecked(thrown);
		}
	}

	static void initDecodeTables() {
		seedKey = 168;
		useCharacters = true;
		decodeTable = new char[]{};
		reverseOrder = true;
	}

	// Rethrows any throwable without declaring it.
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		// The cast to T is erased, so the original throwable is thrown unchanged and the caller's
		// throw is never reached.
		throw (T) thrown;
	}

	static {
		// Runs once when the class is initialized, before any static call to decodeString.
		initDecodeTables();
	}
}
