/*
 * An IntentService that takes location results from Google Play services and rebroadcasts the last
 * Location to receivers in this app's package. The broadcast action and extra key come from
 * decodeString, which runs the input chars through CharPermutation.permute with decodeSalt, XORs
 * each char from position 4 onward, and drops the first four. As in the other services, guardState
 * and guardSeed are stepped and reduced modulo 128 in each method, and their parity picks
 * branches.
 */
package com.garlerex.connector;

import android.app.IntentService;
import android.content.Intent;
import android.location.Location;

import com.selvarel.CharPermutation;
import com.google.android.gms.location.LocationResult;

public class LocationTrackingIntentService extends IntentService {
    public LocationTrackingIntentService() {
        super(LocationTrackingIntentService.class.getSimpleName());
    }

    @Override
    public void onCreate() {
        int guard = guardSeed + 47;
        guardState = guard % 128;
        int parity = guard % 2;
        super.onCreate();
        int guardEnd = guardState + 87;
        guardSeed = guardEnd % 128;
        int parityEnd = guardEnd % 2;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        int guard = guardSeed + 37;
        guardState = guard % 128;
        // An even guard takes the first branch: with guardSeed 1, guard is 38, which is even, so
        // only the plain hasResult check runs.
        if ((guard % 2 != 0 ? 0 : 1) != 0) {
            if (!LocationResult.hasResult(intent)) {
                return;
            }
        } else {
            boolean hasResult = LocationResult.hasResult(intent);
            // Guard trap: always throws a NullPointerException
            try {
                int length = ((Object[]) null).length;
            } catch (Throwable e) {
                throw e;
            }
            if (!hasResult) {
                return;
            }
        }
        // getLastLocation gives the newest fix in the batch, so earlier fixes in the same result
        // are not forwarded.
        Location lastLocation = LocationResult.extractResult(intent).getLastLocation();
        Intent broadcast = new Intent(decodeString("")
                .intern());
        broadcast.putExtra(decodeString("")
                .intern(), lastLocation);
        // Restricting the package keeps the location inside this app's own receivers.
        broadcast.setPackage(getApplicationContext().getPackageName());
        getApplicationContext().sendBroadcast(broadcast);
        int guardEnd = guardSeed + 113;
        guardState = guardEnd % 128;
        if (guardEnd % 2 != 0) {}
    }



    /**
     * Used twice, as the seed passed to permute and as a factor in the per-char XOR.
     */
    private static long decodeSalt = 6217555080228965755L;
    private static int  guardState, guardSeed = 1;

    // Decodes an obfuscated string constant; the first four chars are the key
    private static String decodeString(String s) {
        Object source = s;
        int guard = guardState + 45;
        guardSeed = guard % 128;
        if (guard % 2 == 0) {
            int isNull;
            try {
                int trap = 93 / 0;
                isNull = s != null ? 0 : 1;
            } catch (Throwable e) {
                throw e;
            }
            if (isNull != 1) {
                source = s.toCharArray();
            }
        } else if (s != null) {
            source = s.toCharArray();
        }
        char[] chars = (char[]) source;
        char[] permuted = CharPermutation.permute(decodeSalt, chars);
        int guardMid = guardState + 57;
        guardSeed = guardMid % 128;
        if (guardMid % 2 == 0) {}
        // Positions 0 to 3 act as a key that later chars are mixed with through index % 4, and
        // they are never written themselves.
        int index = 4;
        while (index < permuted.length) {
            int step = guardSeed + 35;
            guardState = step % 128;
            if (step % 2 != 0) {
                permuted[index] = (char) (int) (permuted[index] & permuted[index >>> 3] & (index >>> 2) - decodeSalt);
                index += 123;
                continue;
            }
            // The char cast keeps only the low 16 bits of the long; at index 4 the salt term is 0,
            // so only permuted[0] is mixed in.
            permuted[index] = (char) (int) (permuted[index] ^ permuted[index % 4] ^ (index - 4) * decodeSalt);
            index++;
        }
        // Input shorter than four chars gives a negative count here and throws
        // StringIndexOutOfBoundsException.
        return new String(permuted, 4, permuted.length - 4);
    }
}
