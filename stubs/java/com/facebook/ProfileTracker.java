// Part of the plain Facebook login stand-in (see login/FacebookLoginActivity): while started, hears of
// each change of the current Profile.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public abstract class ProfileTracker {

    private static final List<ProfileTracker> started = new ArrayList<>();

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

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

    static void notifyChange(Profile oldProfile, Profile newProfile) {
        List<ProfileTracker> trackers;
        synchronized (started) {
            trackers = new ArrayList<>(started);
        }
        for (ProfileTracker t : trackers) {
            t.onCurrentProfileChanged(oldProfile, newProfile);
        }
    }
}
