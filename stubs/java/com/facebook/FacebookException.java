// Part of the plain Facebook login stand-in (see login/FacebookLoginActivity).
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
