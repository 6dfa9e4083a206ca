/*
 * Stand-in for Google Fit's Fitness entry point (play-services-fitness is not served by any
 * registry): a RecordingClient per signed-in account.
 */
package com.google.android.gms.fitness;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.data.Subscription;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Fitness {
    /**
     * Subscriptions live only in this process's memory here, unlike Google Fit, whose service
     * keeps them per account.
     */
    private static final Map<String, List<Subscription>> subscriptionsByAccount = new HashMap<>();

    public static synchronized RecordingClient getRecordingClient(Context context, GoogleSignInAccount account) {
        String key = account.getEmail() != null ? account.getEmail() : account.getId();
        List<Subscription> subscriptions = subscriptionsByAccount.get(key);
        if (subscriptions == null) {
            subscriptions = new ArrayList<>();
            subscriptionsByAccount.put(key, subscriptions);
        }
        return new RecordingClient(subscriptions);
    }
}
