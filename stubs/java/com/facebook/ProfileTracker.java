// Part of the plain Facebook login stand-in (see login/FacebookLoginActivity): tracking lets the
// caller's code run; the stand-in keeps no current profile to report changes of.
package com.facebook;

public abstract class ProfileTracker {

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    public void startTracking() {
    }

    public void stopTracking() {
    }
}
