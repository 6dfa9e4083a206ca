/*
 * Lets a multi-URI callback serve where a single-URI callback is expected: each URI is forwarded
 * as a one-element array, and null stays null.
 */
package com.quavafen;

import android.net.Uri;
import android.webkit.ValueCallback;

public class UriValueCallbackAdapter implements ValueCallback<Uri> {
    private final ValueCallback<Uri[]> adaptee;

    public UriValueCallbackAdapter(ValueCallback<Uri[]> callback) {
        adaptee = callback;
    }

    @Override
    public void onReceiveValue(Uri value) {
        if (value != null) {
            adaptee.onReceiveValue(new Uri[]{value});
        } else {
            adaptee.onReceiveValue(null);
        }
    }
}
