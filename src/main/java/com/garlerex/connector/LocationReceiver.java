/*
 * Receives broadcasts that carry a Location extra and hands the fix's latitude and longitude to
 * LocationUpdater.storeLocation. It reads the last saved minute from the updater's preferences and
 * writes it back after storing, so broadcasts that fall in an already stored minute are dropped.
 */
package com.garlerex.connector;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import java.util.Date;

final class LocationReceiver extends BroadcastReceiver {
		private static int opIndex = 1;
		private static int opCounter;
		/**
		 * The LocationUpdater whose preferences hold the last stored time and which is passed to
		 * storeLocation.
		 */
		private LocationUpdater updater;
		
		LocationReceiver(final LocationUpdater updater) {
			this.updater = updater;
		}
		
		@Override
		public final void onReceive(Context context, Intent intent) {
			// Broadcasts without the location extra fall through without storing anything.
			Location loc = intent.getParcelableExtra((decodeString("")).intern());
			if (loc != null) {
					Date today = DateUtils.Companion.getMinuteDate(System.currentTimeMillis());
					// Stores at most one location per minute.
					if (today.after(DateUtils.Companion.getMinuteDate(LocationUpdater.getPreferences(this.updater).getLong((decodeString("")).intern(), 0L)))) {
							opCounter = (opIndex + 111) % 128;
							LocationUpdater.storeLocation(this.updater, today, loc.getLatitude(), loc.getLongitude());
							// Saving this minute after the store makes the next broadcast in the
							// same minute fail the after() test; apply() writes asynchronously.
							LocationUpdater.getPreferences(this.updater).edit().putLong(
									decodeString("")
											.intern(),
									today.getTime()).apply();
							opIndex = (opCounter + 15) % 128;
						}
				}
opCounter = (opIndex + 21) % 128;
if ((opIndex + 21) % 2 != 0) {
					throw null;
				}

			}

/**
 * The first input character acts as the key for the remaining characters, so the result is one
 * character shorter than the input.
 */
private static String decodeString(String input) {
Object chars = input;
if (input != null) {
opCounter = (opIndex + 63) % 128;
chars = input.toCharArray();
}

char[] charsArray = (char[])chars;

char key = charsArray[0];
int length=charsArray.length;
int i = 1;
char[] retChars= new char[length - 1];
while (i < charsArray.length) {
opCounter = (opIndex + 25) % 128;
if ((opIndex + 25) % 2 == 0) {
retChars[i - 1]= (char) (charsArray[i] ^ i * key ^ decodeKey);
i++;
} else {
retChars[i]= (char) ((charsArray[i] & (i + key)) - decodeKey);
i += 56;
}
}

String result = new String(retChars);
opIndex = (opCounter + 21) % 128;
return result;
}

private static long decodeKey=-1948522026985800683L;


}
