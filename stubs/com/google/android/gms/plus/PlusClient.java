/* Stand-in for Google+'s PlusClient: only the listener for revoked access. */
package com.google.android.gms.plus;

import com.google.android.gms.common.ConnectionResult;

public class PlusClient {
    public interface OnAccessRevokedListener {
        void onAccessRevoked(ConnectionResult status);
    }
}
