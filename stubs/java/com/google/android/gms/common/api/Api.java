// Part of the plain Google Play services stand-in (see auth/api/signin/GoogleSignInActivity): names an
// API that a GoogleApiClient is built with, and the type of its options.
package com.google.android.gms.common.api;

public final class Api<O> {
}
