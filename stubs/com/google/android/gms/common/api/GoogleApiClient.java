/*
 * Stand-in for Google Play services' GoogleApiClient (sign-in service). connect() answers on the
 * main thread: it signs in with the account name set on the builder, or else with the device's
 * Google account (AccountManager, type com.google). A name the device lacks fails with
 * INVALID_ACCOUNT; no Google account fails with SIGN_IN_REQUIRED, resolved by the account picker.
 */
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(android.os.Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final Context context;
        private final ConnectionCallbacks callbacks;
        private final OnConnectionFailedListener failedListener;
        private String accountName;

        public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
            this.context = context;
            this.callbacks = callbacks;
            this.failedListener = failedListener;
        }

        public Builder addApi(Api api) {
            return this;
        }

        public Builder addScope(Scope scope) {
            return this;
        }

        public Builder setAccountName(String accountName) {
            this.accountName = accountName;
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }

    private final Builder builder;
    private boolean connecting;
    private String signedIn;

    private GoogleApiClient(Builder builder) {
        this.builder = builder;
    }

    /** The signed-in account's name, or null. */
    public String getAccountName() {
        return signedIn;
    }

    public void connect() {
        connecting = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            connecting = false;
            String wanted = builder.accountName;
            for (Account account : AccountManager.get(builder.context).getAccountsByType("com.google")) {
                if (wanted == null || wanted.equals(account.name)) {
                    signedIn = account.name;
                    builder.callbacks.onConnected(null);
                    return;
                }
            }
            Intent picker = wanted != null ? null : AccountManager.newChooseAccountIntent(null, null,
                    new String[] {"com.google"}, null, null, null, null);
            builder.failedListener.onConnectionFailed(new ConnectionResult(
                    wanted != null ? ConnectionResult.INVALID_ACCOUNT : ConnectionResult.SIGN_IN_REQUIRED, picker));
        });
    }

    public boolean isConnecting() {
        return connecting;
    }

    public boolean isConnected() {
        return signedIn != null;
    }

    public void disconnect() {
        signedIn = null;
    }
}
