// Part of the plain Google sign-in stand-in (see auth/api/signin/GoogleSignInActivity; the Play
// services are not rebuilt): a client that connects at once; it only remembers its context, for the
// sign-in intent, and whether it is connected.
package com.google.android.gms.common.api;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Context context;
    private boolean connected;

    private GoogleApiClient(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void connect() {
        connected = true;
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    /** Ends the connection that enableAutoManage tied to the activity. */
    public void stopAutoManage(FragmentActivity activity) {
        connected = false;
    }

    public static class Builder {
        private final Context context;
        private boolean autoManage;

        public Builder(Context context) {
            this.context = context;
        }

        /** The client is connected from the start (the activity's lifecycle is not followed). */
        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            autoManage = true;
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            return this;
        }

        public GoogleApiClient build() {
            GoogleApiClient client = new GoogleApiClient(context);
            client.connected = autoManage;
            return client;
        }
    }
}
