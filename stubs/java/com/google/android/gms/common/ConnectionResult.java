// Part of the plain Google sign-in stand-in (see auth/api/signin/GoogleSignInActivity): why a
// GoogleApiClient failed to connect (this stand-in always connects).
package com.google.android.gms.common;

public class ConnectionResult {
}
