// Part of the plain Facebook login stand-in (see login/FacebookLoginActivity): a locally made token
// for the profile that was signed in.
package com.facebook;

public class AccessToken {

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
}
