/*
 * Stand-in for Google Play services' PendingResult: the result is worked out and handed to the
 * callback on the main thread.
 */
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Supplier;

public class PendingResult<R> {
    private final Supplier<R> result;

    public PendingResult(Supplier<R> result) {
        this.result = result;
    }

    public void setResultCallback(final ResultCallback<R> callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(result.get()));
    }
}
