/*
 * Stand-in for the Samsung Health SDK's TrackerData (the SDK is not served by any registry): the
 * values of one tracker row that TrackerManager copies out of the provider's cursor.
 */
package com.samsung.android.sdk.shealth.tracker;

final class TrackerData {
    String controllerId;
    String displayNameResource;
    String iconResource;
    String introductionActivityName;
    String subscriptionState;
    String subscriptionActivityName;
    int availability;
    ServiceInfo.Type type;
}
