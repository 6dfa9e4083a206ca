/*
 * Stand-in for Google Fit's RecordingClient (play-services-fitness is not served by any registry).
 * Google Fit itself is a service on the device: this keeps each account's subscriptions in memory.
 */
package com.google.android.gms.fitness;

import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Subscription;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class RecordingClient {
    private final List<Subscription> subscriptions;

    RecordingClient(List<Subscription> subscriptions) {
        this.subscriptions = subscriptions;
    }

    public Task<List<Subscription>> listSubscriptions() {
        synchronized (subscriptions) {
            // Tasks here are complete at once, unlike Google Fit, whose tasks complete after the
            // service answers.
            return Tasks.forResult(new ArrayList<>(subscriptions));
        }
    }

    /**
     * Subscribing to a type again keeps the one subscription.
     */
    public Task<Void> subscribe(DataType dataType) {
        synchronized (subscriptions) {
            for (Subscription subscription : subscriptions) {
                if (subscription.getDataType().equals(dataType)) {
                    return Tasks.forResult(null);
                }
            }
            subscriptions.add(new Subscription(dataType));
        }
        return Tasks.forResult(null);
    }
}
