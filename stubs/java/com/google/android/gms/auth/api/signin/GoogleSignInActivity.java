// Plain stand-in for the Google sign-in screen (the served Play-services SDK is not used; the service
// is not rebuilt): the same name and e-mail form as the Facebook stand-in, returned as the signed-in
// account (see GoogleSignInApi).
package com.google.android.gms.auth.api.signin;

import android.os.Bundle;

import com.facebook.login.FacebookLoginActivity;

public class GoogleSignInActivity extends FacebookLoginActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Sign in with Google");
    }
}
