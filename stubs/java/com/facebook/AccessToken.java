// Part of the plain Facebook login stand-in (see login/FacebookLoginActivity): a locally made token
// for the profile that was signed in; the current one is kept for the process.
package com.facebook;

public class AccessToken {

    private static AccessToken current;

    private final String userId;
    final Profile profile;
    final String email;

    public AccessToken(String userId, Profile profile, String email) {
        this.userId = userId;
        this.profile = profile;
        this.email = email;
    }

    public String getUserId() {
        return userId;
    }

    /** Makes the token (and its profile) current and tells the started trackers. */
    public static void setCurrentAccessToken(AccessToken token) {
        AccessToken old;
        synchronized (AccessToken.class) {
            old = current;
            current = token;
        }
        AccessTokenTracker.notifyChange(old, token);
        Profile.setCurrentProfile(token != null ? token.profile : null);
    }
}
