// Part of the plain Facebook login stand-in (see login/FacebookLoginActivity): tracking lets the
// caller's code run; the stand-in keeps no current token to report changes of.
package com.facebook;

public abstract class AccessTokenTracker {

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    public void startTracking() {
    }

    public void stopTracking() {
    }
}
