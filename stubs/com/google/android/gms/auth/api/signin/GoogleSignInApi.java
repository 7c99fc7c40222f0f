/*
 * Stand-in for Google sign-in: the intent of the sign-in screen (the Google Play services app's,
 * not here), and the reading of what that screen returns, the account id under EXTRA_ACCOUNT_ID.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInApi {

    public static final String EXTRA_ACCOUNT_ID = "com.google.android.gms.auth.ACCOUNT_ID";

    /**
     * The library's version takes a GoogleApiClient.
     */
    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN").setPackage("com.google.android.gms");
    }

    /** Null when the screen returned nothing; an unsuccessful result when it returned no account. */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null) {
            return null;
        }
        String id = data.getStringExtra(EXTRA_ACCOUNT_ID);
        return new GoogleSignInResult(id == null ? null : new GoogleSignInAccount(id));
    }
}
