/*
 * Runs one background synchronization pass. It reads the stored credentials, sends a broadcast
 * through the static context and starts data-source support tasks for sources enabled in
 * preferences. It then uploads the dynamic values recorded since the last upload, followed by the
 * daily step evaluations. Each of the three exits from onHandleIntent releases the wakeful intent.
 * The static context must be assigned before any intent is handled, because it is used without a
 * null check.
 */
package com.garlerex.connector;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.SyncFailedException;
import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.List;

/**
 * Starts data synchronization with the server.
 * <p>
 * <b>IMPLEMENTATION GUIDE</b>
 * <p>
 * This intent service handles synchronization of data with the server.
 * It runs in the background as an intent service.
 *
 * @see android.app.IntentService
 */
public class SynchronizationIntentService extends IntentService {
    public static Context context;

    /**
     * Key mixed into every character by decode; it is set in initDecoder.
     */
    private static long decodeKey;

    private static char[] encodedChars;

    private static final String TAG;

    static {
        // The static block fills the decode key and table before any instance exists, so decode
        // always sees them initialized.
        initDecoder();
        TAG = SynchronizationIntentService.class.getSimpleName();
    }

    public SynchronizationIntentService() {
        // Used to name the worker thread, important only for debugging
        super(SynchronizationIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, decode('\0', 15, 0).intern());
        Credentials credentials = new Credentials();
        String token = credentials.getAccessToken();
        String appId = credentials.getAppId();
        String appSecret = credentials.getAppSecret();
        Intent broadcast = new Intent(decode('\uaf41', 16, 15).intern());
        context.sendBroadcast(broadcast);
        //all data from DB
        GarlerexDBManager manager = new GarlerexDBManager(context);
        // Each AsyncTask can run only once, so this instance serves only the connector source.
        DataSourceSupportOperation dataSourceSupportOperation = new DataSourceSupportOperation(new WeakReference<>(this), false);
        // Any one of these four flags enables the connector check.
        if (KeyStoreHelper.prefs.getBoolean(decode('\0', 16, 31).intern(), false)
                || KeyStoreHelper.prefs.getBoolean(decode('\0', 25, 47).intern(), false)
                || KeyStoreHelper.prefs.getBoolean(decode('\0', 27, 72).intern(), false)
                || KeyStoreHelper.prefs.getBoolean(decode('\0', 31, 99).intern(), false)) {
            // The flag key is a shared prefix plus the source's raw value, so each source has its
            // own flag; the same prefix is reused for the second source below.
            if (!KeyStoreHelper.prefs.getBoolean(decode('\ucf27', 20, 130).intern() + DataSourceType.GARLEREX_CONNECTOR.getRawValue(), false))
                dataSourceSupportOperation.execute(token, appId, appSecret, String.valueOf(DataSourceType.GARLEREX_CONNECTOR.getRawValue()));
        }

        if (KeyStoreHelper.prefs.getBoolean(decode('\u1dcb', 29, 150).intern(), false)
                && !KeyStoreHelper.prefs.getBoolean(decode('\ucf27', 20, 130).intern() + DataSourceType.SAMSUNG.getRawValue(), false)) {
            // An AsyncTask can only be executed once, so a new one is used here
            new DataSourceSupportOperation(new WeakReference<>(this), false)
                    .execute(token, appId, appSecret, String.valueOf(DataSourceType.SAMSUNG.getRawValue()));
        }

        // Uploading needs a token and app id; a missing secret is handled separately but ends the
        // same way.
        if (token != null && appId != null) {
            if (appSecret == null) {
                Log.w(TAG, decode('\u4ec0', 30, 239).intern());
                SynchronizationAlarmReceiver.completeWakefulIntent(intent);
                return;
            }

            // uploading
            String dynamicValueClassName = GarlerexDynamicValue.class.getSimpleName();
            // The window runs from the last stored upload time for this token and class up to now.
            Date from = DateUtils.Companion.getLastUploadTimestamp(token, dynamicValueClassName);
            Date to = new Date();
            List<GarlerexDynamicValue> values = manager.getDynamicValues(from.getTime(), to.getTime());

            try {
                syncDynamicValues(token, appId, appSecret, values);
                // The stored timestamp advances only after syncDynamicValues returns, so a thrown
                // SyncFailedException leaves it unchanged and the same window is retried on the
                // next pass.
                KeyStoreHelper.prefs.edit().putLong(token + decode('\u1495', 17, 179).intern() + dynamicValueClassName, DateUtils.Companion.getLastLocalTimestamp(values, from).getTime()).apply();
                // Step evaluations are uploaded only when the dynamic values upload did not throw.
                StepsDailyEvaluationHandler stepsDailyEvaluationHandler = new StepsDailyEvaluationHandler(context, token, appId, appSecret);
                stepsDailyEvaluationHandler.upload();
            } catch (SyncFailedException e) {
                Log.e(TAG, decode('\u802c', 28, 211).intern(), e);
            } finally {
                // The finally block releases the wake lock on both success and
                // SyncFailedException.
                Log.d(TAG, decode('\0', 15, 196).intern());
                // Release the wake lock
                SynchronizationAlarmReceiver.completeWakefulIntent(intent);
            }
            return;
        }
        Log.w(TAG, decode('\u4ec0', 30, 239).intern());
        SynchronizationAlarmReceiver.completeWakefulIntent(intent);
    }


    /**
     * Never returns false. It returns true when the list is empty or the server reports success,
     * and throws otherwise.
     */
    private boolean syncDynamicValues(String token, String appId, String appSecret, List<GarlerexDynamicValue> values) throws SyncFailedException {
        if (values.size() > 0) {
            TokenResult result = new DataSourceClient(getApplicationContext()).syncValues(token, appId, appSecret, values, DataSourceType.GARLEREX_CONNECTOR);
            if (result != null && result.isSuccess())
                return true;

            // A null result gets a fixed message; otherwise the server's error message is used.
            throw new SyncFailedException(result == null ? decode('\0', 20, 269).intern() : result.getErrorMessage());
        }

        Log.w(TAG, decode('\u3adc', 61, 289).intern());
        return true;
    }

    /**
     * Decodes a string stored in the character table.
     */
    private static String decode(char key, int length, int offset) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            // Output character i is table[offset+i] XOR (i*decodeKey) XOR key, cut to 16 bits. For
            // i = 0 the middle term is 0, so only key applies. The range offset..offset+length-1
            // must lie inside the table.
            chars[i] = (char) (encodedChars[offset + i] ^ i * decodeKey ^ key);
        }
        return new String(chars);
    }

    static void initDecoder() {
        decodeKey = -5654900360320056096L;
        encodedChars = new char[]{};
    }
}
