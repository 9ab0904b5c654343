// Part of the plain Account Kit stand-in (see ui/AccountKitActivity): a locally made token for the
// signed-in account.
package com.facebook.accountkit;

public class AccessToken {

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
