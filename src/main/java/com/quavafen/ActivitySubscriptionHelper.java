/*
 * Keeps the fitness recording client subscribed to activity segments, distance deltas and step
 * count deltas for the last signed-in account. The public subscribe reads the current
 * subscriptions through getActiveSubscriptions. Its callback drops the types already covered and
 * hands each remaining one to the private per-type subscribe. Each step looks up the account again
 * instead of passing it along. All calls are asynchronous and the Task of each subscription
 * request is not awaited, so subscribe returns before anything is subscribed.
 */
package com.quavafen;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Subscription;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class ActivitySubscriptionHelper {

    /**
     * Subscribes to the three data types below, skipping those that already have a subscription.
     * If the list could not be read, all three are requested again. Without a signed-in account
     * nothing is subscribed.
     */
    public static void subscribe(Context context) {
        getActiveSubscriptions(context, new OnSuccessListener<List<Subscription>>() {
            @Override
            public void onSuccess(List<Subscription> subscriptionList) {
                // Starts with all three wanted types, and the loop below removes those already
                // listed. Example: a list holding only a step count subscription leaves activity
                // segment and distance delta to request.
                HashSet<DataType> dataTypes = new HashSet<>();
                dataTypes.add(DataType.TYPE_ACTIVITY_SEGMENT);
                dataTypes.add(DataType.TYPE_DISTANCE_DELTA);
                dataTypes.add(DataType.TYPE_STEP_COUNT_DELTA);

                for (Subscription subscription : subscriptionList) {
                    // Removing a type that is not in the set does nothing, so listed subscriptions
                    // for other data types have no effect.
                    dataTypes.remove(subscription.getDataType());
                }

                for (DataType dataType : dataTypes) {
                    subscribe(context, dataType);
                }
            }
        });
    }

    /**
     * Calls resultCallback once, and never with a failure, unless no account is signed in. A failed
     * lookup gives an empty list.
     */
    private static void getActiveSubscriptions(Context context, final OnSuccessListener<List<Subscription>> resultCallback) {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        if (account == null) {
            return;
        }
        Fitness.getRecordingClient(context, account)
                .listSubscriptions()
                .addOnCompleteListener(new OnCompleteListener<List<Subscription>>() {
                    @Override
                    public void onComplete(Task<List<Subscription>> task) {
                        if (task.isSuccessful()) {
                            resultCallback.onSuccess(task.getResult());
                        } else {
                            ErrorLogHelper.log("Fitness.RecordingClient.listSubscriptions()", null, task.getException());
                            resultCallback.onSuccess(Collections.emptyList());
                        }
                    }
                });
    }

    /**
     * Only called from the success callback above, which runs only after getActiveSubscriptions
     * has found an account. The returned Task is not used there.
     */
    private static Task<Void> subscribe(Context context, DataType dataType) {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        return Fitness.getRecordingClient(context, account).subscribe(dataType);
    }
}
