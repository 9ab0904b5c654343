// Part of the plain Facebook login stand-in (see FacebookLoginActivity): starts the sign-in screen,
// turns its result into an AccessToken with its Profile, and signs out (nothing is kept to clear).
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

import java.util.UUID;

public class LoginManager {

    /** Request code of the sign-in screen (below 0x10000, as support activities require). */
    public static final int REQUEST_CODE = 0xFB01;

    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void logOut() {
    }

    /** Opens the stand-in sign-in screen; used by LoginButton. */
    public void startLogin(Activity activity) {
        activity.startActivityForResult(new Intent(activity, FacebookLoginActivity.class), REQUEST_CODE);
    }

    /** Called by CallbackManager with the sign-in screen's result. */
    public void finishLogin(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            callback.onCancel();
            return;
        }
        String name = data.getStringExtra(FacebookLoginActivity.NAME).trim();
        int space = name.indexOf(' ');
        String email = data.getStringExtra(FacebookLoginActivity.EMAIL).trim();
        String userId = UUID.nameUUIDFromBytes(email.toLowerCase().getBytes()).toString();
        Profile profile = new Profile(space < 0 ? name : name.substring(0, space),
                space < 0 ? null : name.substring(space + 1).trim());
        callback.onSuccess(new LoginResult(new AccessToken(userId, profile, email)));
    }
}
