package com.garlerex.connector;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

/**
 * Retrieves user credentials.
 * <p>
 * <b>IMPLEMENTATION GUIDE</b>
 * <p>
 * This service provides a channel between the wearable device and the mobile device
 * in order to send user credentials to the wearable device.
 *
 * @see WearableListenerService
 * @see MessageEvent
 */
public class UserSynchronizationService extends WearableListenerService {
    private static long decodeKey = -5659376171350102959L;

    static Context appContext;

    private static char[] encodedChars = {};

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        Log.d(UserSynchronizationService.class.getSimpleName(), decode('\0', 19, 0).intern() + messageEvent.getPath());

        Credentials credentials = new Credentials();
        String token = credentials.getAccessToken();
        String appId = credentials.getAppId();
        String appSecret = credentials.getAppSecret();
        if (token == null) {
            Log.w(UserSynchronizationService.class.getSimpleName(), decode('\0', 18, 79).intern());
        } else if (messageEvent.getPath().equals(decode('\ucda8', 21, 19).intern()))
        {
            byte[] payload = TokenPayload.toJsonBytes(new TokenPayload(token, appId, appSecret));
            GoogleApiClient googleApiClient = new GoogleApiClient.Builder(this).addApi(Wearable.API).build();
            googleApiClient.blockingConnect();
            Wearable.MessageApi.sendMessage(googleApiClient, messageEvent.getSourceNodeId(), decode('\0', 23, 40).intern(), payload).await();
            googleApiClient.disconnect();
        } else if (messageEvent.getPath().equals(decode('\uc064', 16, 63).intern())) {
            //ignore
        }
    }

    /**
     * Decodes a string stored in the character table.
     */
    private static String decode(char key, int length, int offset) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) (encodedChars[offset + i] ^ i * decodeKey ^ key);
        }
        return new String(chars);
    }
}
