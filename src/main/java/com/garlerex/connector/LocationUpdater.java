/*
 * Manages fused location updates for the app. Each start method removes any earlier updates,
 * builds a new LocationRequest with an interval and priority, and requests updates delivered to
 * LocationTrackingIntentService through a PendingIntent, but only if the location permission is
 * granted. After the first successful request, a LocationReceiver is registered, and stopTracking
 * unregisters it and removes updates. The static enable and disable methods only set boolean flags
 * in KeyStoreHelper.prefs. Preference names, log text, the permission and the broadcast action are
 * produced by decodeString from a table that initStatics fills.
 */
package com.garlerex.connector;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class LocationUpdater {
		/**
		 * Holds the application context, so receiver registration and pending intents are tied to
		 * the application rather than to the caller's context.
		 */
		Context context;
		static int opIndex = 1;
		static int opCounter;
		private LocationRequest locationRequest;
		private FusedLocationProviderClient locationClient;
		private BroadcastReceiver receiver;
		/**
		 * Holds the time of the last stored location, which LocationReceiver reads and updates
		 * through getPreferences.
		 */
		SharedPreferences preferences;
		
		static final String TAG = LocationUpdater.class.getSimpleName();
		
		LocationUpdater(Context context) {
			this.context = context.getApplicationContext();
			this.preferences = context.getSharedPreferences((decodeString(22, (char)(0), 0)).intern(), Context.MODE_PRIVATE);
			this.locationClient = LocationServices.getFusedLocationProviderClient(context.getApplicationContext());
		}

		/**
		 * Static accessor through which LocationReceiver reaches this updater's preferences.
		 */
		static SharedPreferences getPreferences(LocationUpdater updater) {
			opIndex = (opCounter + 3) % 128;
			SharedPreferences prefs = updater.preferences;
			opCounter = (opIndex + 125) % 128;
			if ((opIndex + 125) % 2 == 0) {
				return prefs;
			}
			int i = 82 / (0);
			return prefs;
		}

		/**
		 * These flags are written to KeyStoreHelper.prefs, not to this updater's own preferences
		 * file.
		 */
		static void enableTracking() {
				KeyStoreHelper.prefs.edit()
						.putBoolean((decodeString(27, (char)(0), 22)).intern(), true)
						.apply();
			opIndex = (opCounter + 25) % 128;
		}
		
		static void enableBackgroundTracking() {
				KeyStoreHelper.prefs.edit()
						.putBoolean((decodeString(31, (char)(32615), 49)).intern(), true)
						.apply();
			opIndex = (opCounter + 101) % 128;
			if ((opCounter + 101) % 2 == 0) {
					throw null;
				}
			}

		static void disableTracking() {
				KeyStoreHelper.prefs.edit()
						.putBoolean((decodeString(27, (char)(0), 22)).intern(), false)
						.apply();
			opIndex = (opCounter + 13) % 128;
		}
		
		static void disableBackgroundTracking() {
				KeyStoreHelper.prefs.edit()
						.putBoolean((decodeString(31, (char)(32615), 49)).intern(), false)
						.apply();
			opCounter = (opIndex + 13) % 128;
			if ((opIndex + 13) % 2 == 0) {
					return;
				}
			int  i = 60 / (0);
			}

		/**
		 * Removing earlier updates first means the request built next is the only one on this
		 * pending intent. For example, an interval of 10000 ms gets a fastest interval of 5000 ms
		 * in createLocationRequest.
		 */
		final void startForegroundUpdates() {
			opCounter = (opIndex + 13) % 128;
			if ((opIndex + 13) % 2 == 0) {
					Log.d(TAG, (decodeString(38, (char)(0), 80)).intern());
					removeUpdates();
					createLocationRequest(10000, LocationRequest.PRIORITY_HIGH_ACCURACY);
				} else {
					Log.d(TAG, (decodeString(119, (char)(0), 68)).intern());
					removeUpdates();
					createLocationRequest(21433, 38);
				}
			requestUpdates();
			}

		/**
		 * Both branches use a 60000 ms interval, which gives a fastest interval of 30000 ms, and
		 * differ only in the priority passed.
		 */
		final void startBackgroundUpdates() {
			opIndex = (opCounter + 79) % 128;
			if ((opCounter + 79) % 2 == 0) {
					Log.d(TAG, (decodeString(12, (char)(51764), 66)).intern());
					removeUpdates();
					createLocationRequest(60000, 79);
				} else {
					Log.d(TAG, (decodeString(47, (char)(51764), 118)).intern());
					removeUpdates();
					createLocationRequest(60000, LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
				}
			requestUpdates();
			}

		/**
		 * The null check prevents unregistering twice, and clearing the field lets
		 * onUpdatesStarted register a fresh receiver later.
		 */
		final void stopTracking() {
			if (this.receiver != null) {
					opIndex = (opCounter + 29) % 128;
					this.context.unregisterReceiver(this.receiver);
					this.receiver = null;
				}
			removeUpdates();
			opCounter = (opIndex + 9) % 128;
			if ((opIndex + 9) % 2 != 0) {
					int  length = ((Object[]) null).length;
				}
			}

		/**
		 * The fastest interval is half the interval, using integer division; for example, 21433 ms
		 * gives 10716 ms.
		 */
		private void createLocationRequest(int intervalMs, int priority) {
			opCounter = (opIndex + 15) % 128;
			locationRequest = LocationRequest.create();
			locationRequest.setInterval(intervalMs);
			locationRequest.setFastestInterval(intervalMs / 2);
			locationRequest.setPriority(priority);
			opCounter = (opIndex + 59) % 128;
			if ((opIndex + 59) % 2 != 0) {
					throw null;
				}
			}

		/**
		 * Without the permission, the method returns before any request is made, so no listener
		 * runs and no receiver is registered.
		 */
		private void requestUpdates() {
				opCounter = (opIndex + 37) % 128;
				if ((opIndex + 37) % 2 != 0) {
						boolean granted = hasLocationPermission();
						int  i = 82 / (0);
						if (!granted) {
								return;
							}
					} else if (!hasLocationPermission()) {
						return;
					}
			// The PendingIntent is built exactly as in removeUpdates (same service, request code
			// 0), so the later removal matches this registration.
			Task<Void> task = this.locationClient.requestLocationUpdates(
					this.locationRequest,
					PendingIntent.getService(this.context, 0, new Intent(this.context, LocationTrackingIntentService.class), PendingIntent.FLAG_UPDATE_CURRENT));
			task.addOnSuccessListener(v -> onUpdatesStarted(v));
			task.addOnFailureListener(e -> logRequestFailure(e));
			opCounter = (opIndex + 41) % 128;
			}

		/**
		 * The receiver is created and registered only on the first success; later successes reuse
		 * it until stopTracking clears it. RECEIVER_NOT_EXPORTED keeps other apps from delivering
		 * to it.
		 */
		private void onUpdatesStarted(Void v) {
			opIndex = (opCounter + 119) % 128;
			Log.d(TAG, (decodeString(37, (char)(0), 323)).intern());
			if (this.receiver == null) {
					this.receiver = new LocationReceiver(this);
					ContextCompat.registerReceiver(this.context, this.receiver,
							new IntentFilter((decodeString(37, (char)(0), 360)).intern()),
							ContextCompat.RECEIVER_NOT_EXPORTED);
					opIndex = (opCounter + 19) % 128;
				}
			}

		private static void logRequestFailure(Exception e) {
			opIndex = (opCounter + 43) % 128;
			Log.w(TAG, (decodeString(31, (char)(0), 292)).intern());
			opCounter = (opIndex + 81) % 128;
			if ((opIndex + 81) % 2 != 0) {
					int  i = 70 / (0);
				}
			}

		/**
		 * The matching PendingIntent identifies which updates to remove; the result is only logged
		 * through the listeners.
		 */
		private void removeUpdates() {
			Task<Void> task = this.locationClient.removeLocationUpdates(
					PendingIntent.getService(this.context, 0, new Intent(this.context, LocationTrackingIntentService.class), PendingIntent.FLAG_UPDATE_CURRENT));
			task.addOnSuccessListener(v -> onUpdatesRemoved(v));
			task.addOnFailureListener(e -> logRemoveFailure(e));
			opIndex = (opCounter + 23) % 128;
			if ((opCounter + 23) % 2 == 0) {
					throw null;
				}
			}

		private static void onUpdatesRemoved(Void v) {
			opIndex = (opCounter + 55) % 128;
			Log.d(TAG, (decodeString(37, (char)(0), 255)).intern());
			opIndex = (opCounter + 21) % 128;
			if ((opCounter + 21) % 2 == 0) {
					int  i = 20 / (0);
				}
			}

		private static void logRemoveFailure(Exception e) {
			opIndex = (opCounter + 97) % 128;
			Log.w(TAG, (decodeString(31, (char)(0), 224)).intern());
			opIndex = (opCounter + 67) % 128;
			}

		/**
		 * Returns false unless checkSelfPermission reports PERMISSION_GRANTED for the decoded
		 * permission name.
		 */
		private boolean hasLocationPermission() {
			boolean granted = false;
			if (ActivityCompat.checkSelfPermission(this.context,
					(decodeString(39, (char)(0), 185)).intern()) == PackageManager.PERMISSION_GRANTED) {
					opIndex = (opCounter + 107) % 128;
					if ((opCounter + 107) % 2 != 0) {
							granted = true;
						}
					opCounter = (opIndex + 71) % 128;
				}
			return granted;
		}

		// Stores the latitude and longitude of a location as two dynamic values.
		static void storeLocation(LocationUpdater updater, Date date, double latitude, double longitude) {
			// A new database manager and a new Credentials instance are created on each call, and
			// both values share the same access token, date and source type.
			GarlerexDBManager dbManager = new GarlerexDBManager(updater.context);
			String accessToken = new Credentials().getAccessToken();
			List<GarlerexDynamicValue> values = new ArrayList<>();
			GarlerexDynamicValue latValue = new GarlerexDynamicValue(accessToken, date, DataSourceType.GARLEREX_CONNECTOR.getRawValue()
					, DynamicValueType.LATITUDE.getType(), 0, Double.valueOf(latitude), null, null, null, null);
			GarlerexDynamicValue lngValue = new GarlerexDynamicValue(accessToken, date, DataSourceType.GARLEREX_CONNECTOR.getRawValue()
					, DynamicValueType.LONGITUDE.getType(), 0, Double.valueOf(longitude), null, null, null, null);
			values.add(latValue);
			values.add(lngValue);
			// Both values are passed in one call, so latitude and longitude are written together.
			dbManager.storeDynamicValue(values);
			Log.d(TAG,
					(decodeString(18, (char)(0), 165)).intern()
							+ latValue.toString()
							+ (decodeString(2, (char)(0), 183)).intern()
							+ lngValue.toString());
			opIndex = (opCounter + 53) % 128;
		}

/**
 * Filled by initStatics; decodeString reads decodeTable entries from skip through skip+count-1.
 */
private static char[] decodeTable;
private static long decodeMultiplier;

static {
// Runs when the class is initialised, before any decodeString call made by a constructor or
// method.
initStatics();
opCounter = (opIndex + 125) % 128;
}

// Decodes an obfuscated string from the lookup table.
static String decodeString(int count, char key, int skip) {
opIndex = (opCounter + 105) % 128;
int start = 0;
char[] retChars;
if ((opCounter + 105) % 2 == 0) {
retChars = new char[count];
start = 1;
} else {
retChars = new char[count];
}

for (int i = start; i < count; i++) {
opIndex = (opCounter + 81) % 128;
retChars[i]= (char) (decodeTable[skip+i]^((i * decodeMultiplier)^ key));
}
return new String(retChars);
}

static void initStatics() {
decodeMultiplier=1939720115857660773L;
decodeTable = new char[]{


};
}

}
