/*
 * Stand-in for Google sign-in's entry point. Sign-in runs in the Google Play services app against
 * Google's servers, neither of which is here.
 */
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;

public final class Auth {
    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi();
}
