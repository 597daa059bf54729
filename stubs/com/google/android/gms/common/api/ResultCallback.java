/* Stand-in for Google Play services' callback of a PendingResult. */
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}
