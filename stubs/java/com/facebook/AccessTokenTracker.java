// Part of the plain Facebook login stand-in (see login/FacebookLoginActivity): while started, hears of
// each change of the current AccessToken.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public abstract class AccessTokenTracker {

    private static final List<AccessTokenTracker> started = new ArrayList<>();

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    public void startTracking() {
        synchronized (started) {
            if (!started.contains(this)) {
                started.add(this);
            }
        }
    }

    public void stopTracking() {
        synchronized (started) {
            started.remove(this);
        }
    }

    static void notifyChange(AccessToken oldToken, AccessToken newToken) {
        List<AccessTokenTracker> trackers;
        synchronized (started) {
            trackers = new ArrayList<>(started);
        }
        for (AccessTokenTracker t : trackers) {
            t.onCurrentAccessTokenChanged(oldToken, newToken);
        }
    }
}
