// Part of the plain Google sign-in stand-in (see GoogleSignInActivity): the intent that opens the
// sign-in screen, and the result read back from what it returned.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.UUID;

public class GoogleSignInApi {

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(client.getContext(), GoogleSignInActivity.class);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String name = data.getStringExtra(GoogleSignInActivity.NAME);
        String email = data.getStringExtra(GoogleSignInActivity.EMAIL);
        if (name == null || email == null) {
            return new GoogleSignInResult(null);
        }
        String id = UUID.nameUUIDFromBytes(email.trim().toLowerCase().getBytes()).toString();
        return new GoogleSignInResult(new GoogleSignInAccount(id, name.trim(), email.trim()));
    }
}
