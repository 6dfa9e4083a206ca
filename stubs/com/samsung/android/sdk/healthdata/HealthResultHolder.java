/*
 * Stand-in for the Samsung Health SDK's HealthResultHolder (the SDK is not served by any registry):
 * holds the result of a request to S Health and hands it to a listener.
 */
package com.samsung.android.sdk.healthdata;

public class HealthResultHolder<T extends HealthResultHolder.BaseResult> {
    /** The base of every result. */
    public static class BaseResult {
    }

    /** Receives a result. */
    public interface ResultListener<T extends BaseResult> {
        void onResult(T result);
    }

    private final T result;

    HealthResultHolder(T result) {
        this.result = result;
    }

    /** The result is there already, so the listener gets it at once. */
    public void setResultListener(ResultListener<T> listener) {
        // Called synchronously inside setResultListener, unlike the SDK, which delivers results
        // asynchronously.
        listener.onResult(result);
    }
}
