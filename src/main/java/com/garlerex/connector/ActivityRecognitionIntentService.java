/*
 * An IntentService that takes activity-recognition intents from Google Play services, pulls out
 * the list of probable activities and rebroadcasts it to receivers in this app's own package. The
 * broadcast action and extra key come from decodeString, which maps each input unit through the
 * static decodeTable, reading the input from back to front. Two static counters, guardState and
 * guardSeed, are stepped by fixed amounts in each method and reduced modulo 128. The parity of the
 * new value selects a branch, so which branch runs depends on the calls made before.
 */
package com.garlerex.connector;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

import java.util.ArrayList;

public class ActivityRecognitionIntentService extends IntentService {
    // Guard counters and lookup data used by the string decoder
    private static int guardState;
    /**
     * Subtracted from every table entry the decoder reads; with this value, an entry of 120 yields
     * the char 72.
     */
    private static int decodeOffset = 48;
    /**
     * Only consulted when decodeFromBytes is false; it then picks the char path over the int[]
     * path.
     */
    private static boolean decodeFromChars = true;
    private static int guardSeed = 1;
    /**
     * Indexed by each input value shifted by the offset argument; every decoded char is one entry
     * from here minus decodeOffset.
     */
    private static char[] decodeTable = {};
    /**
     * While true, decodeString takes the byte path whichever arguments are non-null.
     */
    private static boolean decodeFromBytes = true;

    public ActivityRecognitionIntentService() {
        // The name passed to super names the service's worker thread.
        super(ActivityRecognitionIntentService.class.getSimpleName());
    }

    @Override
    public void onCreate() {
        // guardState plus 41, kept in 0..127; an even sum gives branch 53 and enters the block
        // below, an odd one gives 80 and skips it. Example: guardState 0 gives 41, which is odd,
        // so branch 80.
        int guard = guardState + 41;
        guardSeed = guard % 128;
        int branch = guard % 2 == 0 ? 53 : 80;
        // super.onCreate runs before the branch test, so the service is set up on both paths.
        super.onCreate();
        if (branch != 80) {
            // Guard trap: always throws a NullPointerException
            try {
                int length = ((Object[]) null).length;
            } catch (Throwable e) {
                throw e;
            }
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        int guard = guardSeed + 67;
        guardState = guard % 128;
        int parity = guard % 2;
        // Intents that carry no recognition result send no broadcast.
        if (ActivityRecognitionResult.hasResult(intent)) {
            ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);
            Intent broadcast = new Intent(decodeString(null, 127, null,
                    "")
                    .intern());
            // The cast lets the list go into the intent as a Serializable extra; it throws
            // ClassCastException if the returned List is not an ArrayList.
            ArrayList<DetectedActivity> list = (ArrayList<DetectedActivity>) result.getProbableActivities();
            broadcast.putExtra(decodeString(null, 127, null,
                    "")
                    .intern(), list);
            // Delivery is limited to receivers inside this app's package.
            broadcast.setPackage(getApplicationContext().getPackageName());
            getApplicationContext().sendBroadcast(broadcast);
        }
        int guardEnd = guardSeed + 47;
        guardState = guardEnd % 128;
        int parityEnd = guardEnd % 2;
    }

    // Decodes an obfuscated string constant through the lookup table
    private static String decodeString(String chars, int offset, int[] codes, String bytes) {
        // Any throwable from the body, including the checked exception getBytes declares, leaves
        // through rethrow without being declared.
        try {
            Object byteSource = bytes;
            Object charSource = chars;
            // A non-null string is turned into its ISO-8859-1 bytes; a null one leaves byteSource
            // null.
            if ((bytes != null ? 68 : 10) != 10) {
                int guard = guardState + 107;
                guardSeed = guard % 128;
                if (guard % 2 == 0) {
                    byteSource = bytes.getBytes("ISO-8859-1");
                    try {
                        int length = ((Object[]) null).length;
                    } catch (Throwable e) {
                        throw e;
                    }
                } else {
                    byteSource = bytes.getBytes("ISO-8859-1");
                }
            }
            byte[] byteValues = (byte[]) byteSource;
            if ((chars != null ? 38 : 29) != 29) {
                int guard = guardState + 111;
                guardSeed = guard % 128;
                if (guard % 2 == 0) {
                    charSource = chars.toCharArray();
                    try {
                        ((ActivityRecognitionIntentService) null).superHashCode();
                    } catch (Throwable e) {
                        throw e;
                    }
                } else {
                    charSource = chars.toCharArray();
                }
            }
            char[] charValues = (char[]) charSource;
            char[] table = decodeTable;
            int shift = decodeOffset;
            boolean fromBytes = decodeFromBytes;
            int index = 0;
            // The path is chosen by the static flags, not by which argument is non-null: bytes
            // first, then chars, then codes.
            if (fromBytes) {
                int guard = guardSeed + 103;
                guardState = guard % 128;
                int parity = guard % 2;
                int length = byteValues.length;
                char[] decoded = new char[length];
                for (; index < length; index++) {
                    int step = guardSeed + 89;
                    guardState = step % 128;
                    int stepParity = step % 2;
                    // Output slot i reads input slot length-1-i, so the mapped input comes out
                    // reversed; with length 3, decoded[0] comes from byteValues[2]. Java bytes run
                    // from -128 to 127, so offset 127 keeps the table index in 0..254.
                    decoded[index] = (char) (table[byteValues[length - 1 - index] + offset] - shift);
                }
                return new String(decoded);
            }
            if ((decodeFromChars ? 48 : 76) != 76) {
                int length = charValues.length;
                char[] decoded = new char[length];
                while (index < length) {
                    // On the char path the offset is subtracted rather than added.
                    decoded[index] = (char) (table[charValues[length - 1 - index] - offset] - shift);
                    index++;
                    int step = guardSeed + 5;
                    guardState = step % 128;
                    int stepParity = step % 2;
                }
                return new String(decoded);
            }
            int length = codes.length;
            char[] decoded = new char[length];
            for (; index < length; index++) {
                decoded[index] = (char) (table[codes[length - 1 - index] - offset] - shift);
            }
            return new String(decoded);
        } catch (Throwable error) {
            throw rethrow(error);
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable is thrown unchanged; the method never
        // returns, and its RuntimeException return type only lets callers write throw
        // rethrow(...).
        throw (T) thrown;
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
