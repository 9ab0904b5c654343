// Part of the plain Facebook login stand-in (see login/FacebookLoginActivity).
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
