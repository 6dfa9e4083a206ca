/*
 * Wraps a client to a remote data-source service. The first instance created does one-time process
 * setup, getAccessToken gets a token and persists it through Credentials, and most other calls
 * read that stored token back, throwing IOException when it is absent. Upload overloads funnel
 * typed values into two private senders that either return true or throw SyncFailedException. Step
 * detection, activity recognition and location tracking share static started flags and persisted
 * preference flags, and the sync alarm and a DataSourceSupportOperation run only when the other
 * two sources report disabled. Messages and preference keys come from decode over a character
 * table filled in the static initializer.
 */
package com.garlerex.connector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.NetworkOnMainThreadException;
import android.util.Log;
import android.webkit.WebView;

import androidx.core.app.ActivityCompat;

import java.io.File;
import java.io.IOException;
import java.io.SyncFailedException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.Date;

import net.sqlcipher.database.SQLiteDatabase;

public class Connector {

    /**
     * XOR key combined with each character's index in decode; set once in initStrings.
     */
    private static long stringKey;

    /**
     * Table that decode slices; each call reads one contiguous range, and the ranges used in this
     * class run back to back from offset 0 up to 638.
     */
    private static char[] encodedChars;

    static {
        // Runs before any constructor or static method can call decode, so the key and table are
        // ready when the first string is needed.
        initStrings();
    }

    private static final String TAG = Connector.class.getSimpleName();

    /**
     * Process-wide; set by the first constructor whose setup finishes, so later instances skip
     * that setup. While it is false, the methods that check it either throw IOException or return
     * false or do nothing.
     */
    private static boolean initialized = false;

    /**
     * Guards startStepDetection and stopStepDetection within the process so a repeated start does
     * not launch the service twice; unlike the preference read by isStepDetectionEnabled, it is
     * not persisted.
     */
    private static boolean stepDetectionStarted = false;

    /**
     * Same guard for activity recognition; static, so every instance shares it.
     */
    private static boolean activityRecognitionStarted = false;

    /**
     * Set by each startLocationTracking call that passes its checks; stopLocationTracking acts
     * only while it is true.
     */
    private static boolean locationTrackingStarted = false;

    /**
     * Holds the application context, so the instance does not keep an Activity alive.
     */
    private Context appContext;

    private String appId;

    private String appSecret;

    /**
     * Public and mutable; getAccessToken reads it at call time, so a change made after
     * construction affects the next token request.
     */
    public String partnerUserId;

    public String language;

    private StepSensorListener stepDetectionHelper;

    private ActivityTracker activityRecognitionHelper;

    private LocationUpdater locationHelper;

    /**
     * Null until startSHealthIntegration runs; stopSHealthIntegration checks for null before
     * disconnecting.
     */
    private SamsungHealthAssistant samsungAssistant;

    public Connector(Context context, String appId, String appSecret) {
        // Delegates with a null partner user id and language, which getAccessToken forwards
        // unchanged.
        this(context, appId, appSecret, null, null);
    }

    public Connector(Context context, String appId, String appSecret, String partnerUserId) {
        this(context, appId, appSecret, partnerUserId, null);
    }

    public Connector(Context context, String appId, String appSecret,
                     String partnerUserId, String language) {
        this.appContext = context.getApplicationContext();
        this.appId = appId;
        this.appSecret = appSecret;
        this.partnerUserId = partnerUserId;
        this.language = language;
        // The helpers receive the context exactly as passed, not appContext.
        activityRecognitionHelper = new ActivityTracker(context);
        locationHelper = new LocationUpdater(context);
        stepDetectionHelper = new StepSensorListener(context);
        // Setup order: the SQLCipher native libraries load, an existing file in the app files
        // directory is deleted, then keys are initialised, generated and checked before the sync
        // service gets its context. initialized is set last, so an exception partway through
        // leaves setup to be retried by the next constructor.
        if (!initialized) {
            SQLiteDatabase.loadLibs(appContext);
            File dbFile = new File(appContext.getFilesDir(), decode('\0', 26, 0).intern());
            if (dbFile.exists()) {
                dbFile.delete();
            }
            KeyStoreHelper.initKeyStore(appContext);
            KeyStoreHelper.generateKeys();
            KeyStoreHelper.ensureKeys();
            UserSynchronizationService.appContext = appContext;
            initialized = true;
        }
    }

    /**
     * Sends the partner id, language and app credentials, and on success stores the token with
     * appId and appSecret so the token-based methods below can find it. It performs network I/O,
     * so Android raises NetworkOnMainThreadException if it is called on the main thread.
     */
    public String getAccessToken() throws IOException, NetworkOnMainThreadException {

        if (!initialized) {
            throw new IOException(decode('\0', 20, 26).intern());
        }

        TokenResult tokenResult = new DataSourceClient(appContext).requestAccessToken(
                partnerUserId, language, appId, appSecret
        );

        // A null result and a failed result both end in SyncFailedException; the message gets
        // either a fixed suffix or the server's error text.
        if (tokenResult == null || !tokenResult.isSuccess()) {
            throw new SyncFailedException(decode('\u0fd8', 24, 46).intern()
                    + (tokenResult == null ? decode('\u576a', 17, 70).intern() : tokenResult.getErrorMessage()));
        }

        String accessToken = tokenResult.getValue();
        Credentials credentials = new Credentials();
        // Persisted before returning; the other methods build a new Credentials and read these
        // values back rather than using this instance's fields.
        credentials.save(accessToken, appId, appSecret);
        return accessToken;
    }

    public String getDataSourceUrl() throws IOException, NetworkOnMainThreadException {

        if (!initialized) {
            throw new IOException(decode('\0', 20, 26).intern());
        }

        // Uses the appId and appSecret stored with the token, which can differ from this
        // instance's fields if another instance saved them.
        Credentials credentials = new Credentials();
        String accessToken = credentials.getAccessToken();
        if (accessToken == null) {
            throw new IOException(decode('\0', 67, 87).intern());
        }
        String appId = credentials.getAppId();
        String appSecret = credentials.getAppSecret();

        TokenResult tokenResult = new DataSourceClient(appContext).requestDataSourceUrl(accessToken, appId, appSecret);

        if (tokenResult == null || !tokenResult.isSuccess()) {
            throw new SyncFailedException(decode('\0', 31, 154).intern()
                    + (tokenResult == null ? decode('\u576a', 17, 70).intern() : tokenResult.getErrorMessage()));
        }

        return tokenResult.getValue();
    }

    /**
     * Hands this connector to WebViewLoadTask, which runs asynchronously, so the method returns
     * before the page loads.
     */
    public void handleDataSourceConnection(WebView webView) {
        new WebViewLoadTask(webView).execute(this);
    }

    public void handleDataSourceDirectConnection(boolean forceBrowser, int requestCode,
                                                 boolean relogin, WebView webView,
                                                 ConnectorCallback connectorCallback) {
        // forceBrowser picks AuthCodeTask; otherwise AccessTokenTask runs and receives relogin.
        // Both get connectorCallback and requestCode.
        if (forceBrowser) {
            new AuthCodeTask(appContext, requestCode, webView, connectorCallback).execute(this);
        } else {
            new AccessTokenTask(appContext, requestCode, relogin,
                    webView, connectorCallback).execute(this);
        }
    }

    public void enableCookieDeletion(boolean enabled) {
        // Uses the same key as isCookieDeletionEnabled; apply() writes asynchronously.
        KeyStoreHelper.prefs.edit().putBoolean(decode('\0', 29, 185).intern(), enabled).apply();
    }

    public boolean isCookieDeletionEnabled() {
        // Defaults to true when the key was never written, so deletion stays on until
        // enableCookieDeletion(false) is called.
        return KeyStoreHelper.prefs.getBoolean(decode('\0', 29, 185).intern(), true);
    }

    /**
     * Each overload boxes its value into Object for sendDailyValue, so the overload chosen decides
     * the type that reaches DataSourceClient. For example, passing the int literal 5 picks this
     * long form and sends a Long.
     */
    public boolean uploadDailyDynamicValue(Date date, int valueId, long value)
            throws IOException, NetworkOnMainThreadException {

        return sendDailyValue(date, valueId, value);
    }


    public boolean uploadDailyDynamicValue(Date date, int valueId, double value)
            throws IOException, NetworkOnMainThreadException {

        return sendDailyValue(date, valueId, value);
    }


    public boolean uploadDailyDynamicValue(Date date, int valueId, boolean value)
            throws IOException, NetworkOnMainThreadException {

        return sendDailyValue(date, valueId, value);
    }


    public boolean uploadDailyDynamicValue(Date date, int valueId, String value)
            throws IOException, NetworkOnMainThreadException {

        return sendDailyValue(date, valueId, value);
    }


    public boolean uploadDailyDynamicValue(Date date, int valueId, Date value)
            throws IOException, NetworkOnMainThreadException {

        return sendDailyValue(date, valueId, value);
    }


    private boolean sendDailyValue(Date date, int valueId, Object value)
            throws IOException, NetworkOnMainThreadException {
        // Does not check initialized; without a stored token from an earlier getAccessToken it
        // throws IOException before any network request.
        Credentials credentials = new Credentials();
        String accessToken = credentials.getAccessToken();
        if (accessToken == null) {
            throw new IOException(decode('\0', 67, 87).intern());
        }
        String appId = credentials.getAppId();
        String appSecret = credentials.getAppSecret();

        TokenResult tokenResult = new DataSourceClient(appContext).uploadDailyValue(
                accessToken, appId, appSecret, date, valueId, value);

        // Returns true only on success; every failure throws, so callers never receive false.
        if (tokenResult != null && tokenResult.isSuccess()) {
            return true;
        }

        throw new SyncFailedException(decode('\u7544', 35, 214).intern()
                + (tokenResult == null ? decode('\u576a', 17, 70).intern() : tokenResult.getErrorMessage()));
    }


    /**
     * Same boxing as the daily overloads, without a date.
     */
    public boolean uploadConstantValue(int valueId, long value)
            throws IOException, NetworkOnMainThreadException {

        return sendConstantValue(valueId, value);
    }


    public boolean uploadConstantValue(int valueId, double value)
            throws IOException, NetworkOnMainThreadException {

        return sendConstantValue(valueId, value);
    }


    public boolean uploadConstantValue(int valueId, boolean value)
            throws IOException, NetworkOnMainThreadException {

        return sendConstantValue(valueId, value);
    }


    public boolean uploadConstantValue(int valueId, String value)
            throws IOException, NetworkOnMainThreadException {

        return sendConstantValue(valueId, value);
    }


    public boolean uploadConstantValue(int valueId, Date value)
            throws IOException, NetworkOnMainThreadException {

        return sendConstantValue(valueId, value);
    }

    /**
     * Mirrors sendDailyValue with the test inverted: failure throws, success falls through to
     * true.
     */
    private boolean sendConstantValue(int valueId, Object value)
            throws IOException, NetworkOnMainThreadException {
        Credentials credentials = new Credentials();
        String accessToken = credentials.getAccessToken();
        if (accessToken == null) {
            throw new IOException(decode('\0', 67, 87).intern());
        }
        String appId = credentials.getAppId();
        String appSecret = credentials.getAppSecret();

        TokenResult tokenResult = new DataSourceClient(appContext).uploadConstantValue(accessToken, appId, appSecret, valueId, value);

        if (tokenResult == null || !tokenResult.isSuccess()) {
            throw new SyncFailedException(decode('\u7544', 35, 214).intern()
                    + (tokenResult == null ? decode('\u576a', 17, 70).intern() : tokenResult.getErrorMessage()));
        }

        return true;
    }

    /**
     * Checks run in order: setup, hardware feature, stored token. The static flag is consulted
     * only after them, so a second call while started does nothing.
     */
    public void startStepDetection() throws IOException {

        if (!initialized) {
            throw new IOException(decode('\0', 20, 26).intern());
        }

        if (!isStepDetectionSupported()) {
            throw new IOException(decode('\uae52', 45, 249).intern());
        }

        Credentials credentials = new Credentials();
        String accessToken = credentials.getAccessToken();
        if (accessToken == null) {
            throw new IOException(decode('\0', 67, 87).intern());
        } else {
            if (!stepDetectionStarted) {
                stepDetectionStarted = true;

                // The token reaches the service as an intent extra.
                Intent serviceIntent = new Intent(appContext, StepDetectionService.class);
                serviceIntent.putExtra(decode('\0', 6, 294).intern(), accessToken);
                StepSensorListener.enableStepTracking();

                // From Android O onward a service started from the background must go through
                // startForegroundService; earlier releases use startService.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    appContext.startForegroundService(serviceIntent);
                } else {
                    appContext.startService(serviceIntent);
                }

                // Reads the other sources' persisted enabled flags, so the alarm starts and the
                // source is registered only when neither of them reports enabled.
                if (!isActivityRecognitionEnabled() && !isLocationTrackingEnabled()) {
                    SyncAlarmScheduler syncAlarmScheduler = new SyncAlarmScheduler(appContext);
                    syncAlarmScheduler.startAlarm();

                    // false marks a start and the matching stop calls pass true; the arguments are
                    // the token, app id, app secret and the source type's raw value as a string.
                    new DataSourceSupportOperation(
                            new WeakReference<>(appContext), false)
                            .execute(
                                    accessToken,
                                    appId,
                                    appSecret,
                                    String.valueOf(DataSourceType.GARLEREX_CONNECTOR.getRawValue()));
                }
            }
        }
    }


    /**
     * Returns silently when setup has not run or detection is not started, so repeated calls have
     * no further effect.
     */
    public void stopStepDetection() {
        if (!initialized) {
            return;
        }
        if (stepDetectionStarted) {
            stepDetectionStarted = false;
            Intent serviceIntent = new Intent(appContext, StepDetectionService.class);
            appContext.stopService(serviceIntent);
            StepSensorListener.disableStepTracking();
            // Also stops a service intent addressed to SyncAlarmScheduler, before the alarm itself
            // may be cancelled below.
            Intent syncAlarm = new Intent(appContext, SyncAlarmScheduler.class);
            appContext.stopService(syncAlarm);

            // If activity recognition or location still reports enabled, the alarm keeps running
            // and no deregistration is sent.
            if (!isActivityRecognitionEnabled() && !isLocationTrackingEnabled()) {
                SyncAlarmScheduler syncAlarmScheduler = new SyncAlarmScheduler(appContext);
                syncAlarmScheduler.cancelAlarm();

                String accessToken = new Credentials().getAccessToken();
                new DataSourceSupportOperation(
                        new WeakReference<>(appContext), true)
                        .execute(
                                accessToken, appId, appSecret,
                                String.valueOf(DataSourceType.GARLEREX_CONNECTOR.getRawValue()));
            }
        }
    }


    /**
     * Returns false before setup; otherwise asks PackageManager whether the decoded system feature
     * is present.
     */
    public boolean isStepDetectionSupported() {
        if (!initialized) {
            return false;
        }

        PackageManager packageManager = this.appContext.getPackageManager();
        return packageManager.hasSystemFeature(decode('\u7637', 35, 300).intern());
    }


    /**
     * Persisted, so it can be true in a new process where stepDetectionStarted is still false.
     */
    public boolean isStepDetectionEnabled() {
        if (!initialized) {
            return false;
        }
        return KeyStoreHelper.prefs.getBoolean(decode('\0', 16, 335).intern(), false);
    }


    /**
     * Unlike step detection there is no hardware check; a repeated call while started is ignored.
     */
    public void startActivityRecognition() throws IOException {

        if (!initialized) {
            throw new IOException(decode('\0', 20, 26).intern());
        }

        Credentials credentials = new Credentials();
        String accessToken = credentials.getAccessToken();
        if (accessToken == null) {
            throw new IOException(decode('\0', 67, 87).intern());
        }

        if (!activityRecognitionStarted) {
            activityRecognitionStarted = true;
            // The static enable call runs before updates start on this instance's tracker.
            ActivityTracker.enableActivityTracking();
            activityRecognitionHelper.startActivityUpdates();

            if (!isStepDetectionEnabled() && !isLocationTrackingEnabled()) {
                SyncAlarmScheduler syncAlarmScheduler = new SyncAlarmScheduler(appContext);
                syncAlarmScheduler.startAlarm();

                new DataSourceSupportOperation(
                        new WeakReference<>(appContext), false)
                        .execute(
                                accessToken,
                                appId,
                                appSecret,
                                String.valueOf(DataSourceType.GARLEREX_CONNECTOR.getRawValue()));
            }
        }
    }


    public void stopActivityRecognition() {

        if (!initialized)
            return;

        // Only the static flag gates this, so a stop through one instance ends recognition started
        // through another.
        if (activityRecognitionStarted) {
            activityRecognitionStarted = false;
            ActivityTracker.disableActivityTracking();
            activityRecognitionHelper.stopActivityUpdates();

            if (!isStepDetectionEnabled() && !isLocationTrackingEnabled()) {
                SyncAlarmScheduler syncAlarmScheduler = new SyncAlarmScheduler(appContext);
                syncAlarmScheduler.cancelAlarm();

                String accessToken = new Credentials().getAccessToken();
                new DataSourceSupportOperation(new WeakReference<>(appContext), true)
                        .execute(
                                accessToken,
                                appId,
                                appSecret,
                                String.valueOf(DataSourceType.GARLEREX_CONNECTOR.getRawValue()));
            }
        }
    }


    public boolean isActivityRecognitionEnabled() {
        if (!initialized) {
            return false;
        }
        return KeyStoreHelper.prefs.getBoolean(decode('\0', 25, 351).intern(), false);
    }


    /**
     * backgroundUpdate chooses between two modes; each call enables one and disables the other, so
     * a second call with the opposite value switches modes.
     */
    public void startLocationTracking(boolean backgroundUpdate)
            throws IOException {

        if (!initialized) {
            throw new IOException(decode('\0', 20, 26).intern());
        }

        Credentials credentials = new Credentials();
        String accessToken = credentials.getAccessToken();
        if (accessToken == null) {
            throw new IOException(decode('\0', 67, 87).intern());
        }

        // The permission is checked before any state changes, so a refusal leaves the flag and the
        // alarm untouched.
        if (ActivityCompat.checkSelfPermission(
                appContext, decode('\0', 39, 376).intern())
                != PackageManager.PERMISSION_GRANTED) {
            throw new IOException(decode('\0', 82, 415).intern());
        }

        // No started check comes first, so each successful call repeats the alarm and registration
        // step below whenever the other two sources report disabled.
        locationTrackingStarted = true;

        if (!isStepDetectionEnabled() && !isActivityRecognitionEnabled()) {
            SyncAlarmScheduler syncAlarmScheduler = new SyncAlarmScheduler(appContext);
            syncAlarmScheduler.startAlarm();

            new DataSourceSupportOperation(
                    new WeakReference<>(appContext), false)
                    .execute(
                            accessToken,
                            appId,
                            appSecret,
                            String.valueOf(DataSourceType.GARLEREX_CONNECTOR.getRawValue()));
        }

        if (backgroundUpdate) {
            LocationUpdater.enableBackgroundTracking();
            LocationUpdater.disableTracking();
            locationHelper.startBackgroundUpdates();
        } else {
            LocationUpdater.enableTracking();
            LocationUpdater.disableBackgroundTracking();
            locationHelper.startForegroundUpdates();
        }
    }


    public void stopLocationTracking() {
        if (!initialized) {
            return;
        }

        if (locationTrackingStarted) {
            locationTrackingStarted = false;
            // Both mode flags are cleared, whichever mode was active.
            LocationUpdater.disableBackgroundTracking();
            LocationUpdater.disableTracking();
            locationHelper.stopTracking();

            if (!isStepDetectionEnabled() && !isActivityRecognitionEnabled()) {
                SyncAlarmScheduler syncAlarmScheduler = new SyncAlarmScheduler(appContext);
                syncAlarmScheduler.cancelAlarm();

                String accessToken = new Credentials().getAccessToken();
                new DataSourceSupportOperation(
                        new WeakReference<>(appContext), true)
                        .execute(
                                accessToken,
                                appId,
                                appSecret,
                                String.valueOf(DataSourceType.GARLEREX_CONNECTOR.getRawValue()));
            }
        }
    }


    /**
     * True if either persisted location flag is set, so both modes count as enabled.
     */
    public boolean isLocationTrackingEnabled() {
        return readHighAccuracyFlag() || readTrackingFlag();
    }


    /**
     * Reports only the first of the two flags that isLocationTrackingEnabled combines.
     */
    public boolean isLocationBestAccuracy() {
        return readHighAccuracyFlag();
    }

    private static boolean readHighAccuracyFlag() {
        return KeyStoreHelper.prefs.getBoolean(decode('\0', 27, 497).intern(), false);
    }

    private static boolean readTrackingFlag() {
        return KeyStoreHelper.prefs.getBoolean(decode('\0', 31, 524).intern(), false);
    }

    /**
     * Needs all three stored credentials but does not check initialized; the registration call
     * follows the connect request.
     */
    public void startSHealthIntegration(Activity activity) throws IOException {
        Credentials credentials = new Credentials();
        String accessToken = credentials.getAccessToken();
        String appId = credentials.getAppId();
        String appSecret = credentials.getAppSecret();

        if (accessToken == null || appId == null || appSecret == null) {
            throw new IOException(decode('\0', 67, 87).intern());
        }

        // Stores the Activity in a static field of SynchronizationIntentService, while connect
        // receives appContext.
        SynchronizationIntentService.context = activity;

        samsungAssistant = new SamsungHealthAssistant(
                accessToken, appId, appSecret, activity);
        samsungAssistant.connect(appContext);

        Log.i(TAG, decode('\0', 27, 555).intern());

        new DataSourceSupportOperation(
                new WeakReference<>(appContext), false)
                .execute(
                        accessToken, appId, appSecret,
                        String.valueOf(DataSourceType.SAMSUNG.getRawValue()));
    }

    public boolean isSHealthIntegrationEnabled() {
        if (!initialized) {
            return false;
        }
        return KeyStoreHelper.prefs.getBoolean(decode('\u405e', 29, 582).intern(), false);
    }


    public boolean isSHealthSupported(Activity activity) {
        if (!initialized) {
            return false;
        }
        // Empty credentials are passed because only the install check is used.
        return new SamsungHealthAssistant("", "", "", activity).isSamsungHealthInstalled(appContext);
    }


    /**
     * Returns silently when no token is stored. Otherwise deregistration runs even when the
     * integration flag is off, and disconnect happens only if the flag is set and this instance
     * created the assistant.
     */
    public void stopSHealthIntegration() {
        Credentials credentials = new Credentials();
        String accessToken = credentials.getAccessToken();
        String appId = credentials.getAppId();
        String appSecret = credentials.getAppSecret();

        if (accessToken == null) {
            return;
        }

        if (isSHealthIntegrationEnabled()) {
            if (samsungAssistant != null) {
                samsungAssistant.disconnect();
            }
            Log.i(TAG, decode('\0', 27, 611).intern());
        }

        new DataSourceSupportOperation(
                new WeakReference<>(appContext), true)
                .execute(
                        accessToken, appId, appSecret,
                        String.valueOf(DataSourceType.SAMSUNG.getRawValue()));
    }

    // Decodes a slice of the encoded character table.
    private static String decode(char mask, int length, int offset) {
        // Each output char is table[offset + index] XOR index * stringKey XOR mask, computed as a
        // long and cut to its low 16 bits by the casts. At index 0 the product is 0, so with mask
        // '\0' the first char equals table[offset]; decode('\0', 26, 0) reads table[0] through
        // table[25].
        char[] chars = new char[length];
        for (int index = 0; index < length; index++) {
            chars[index] = (char) (int) (encodedChars[offset + index] ^ index * stringKey ^ mask);
        }
        return new String(chars);
    }

    static void initStrings() {
        try {
            stringKey = 1587615996774405762L;
            char[] chars = new char[638];
            // The bytes are read as ISO-8859-1 and viewed as big-endian chars, two bytes per char,
            // into 638 entries; 638 is where the last slice used above ends (611 + 27).
            ByteBuffer.wrap(""
                    .getBytes("ISO-8859-1")).asCharBuffer().get(chars, 0, 638);
            encodedChars = chars;
        } catch (Throwable throwable) {
            // Any failure, checked or not, passes through rethrowUnchecked unchanged and makes
            // class initialization fail.
            throw rethrowUnchecked(throwable);
        }
    }

    /**
     * The unchecked cast to T lets a checked Throwable be thrown without a throws clause, because
     * T is inferred as RuntimeException at the call site. The RuntimeException return type lets
     * callers write throw rethrowUnchecked(...), though the method never returns.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
