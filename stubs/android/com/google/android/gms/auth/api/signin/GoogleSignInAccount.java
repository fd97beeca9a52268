/*
 * Stand-in for Google sign-in's GoogleSignInAccount (play-services-auth), the signed-in account.
 * Written from the app's calls only; see GoogleSignIn.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    private final String email;

    GoogleSignInAccount(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
