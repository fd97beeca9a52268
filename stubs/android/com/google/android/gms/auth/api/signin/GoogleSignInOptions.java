/*
 * Stand-in for Google sign-in's GoogleSignInOptions (play-services-auth), part of a sign-in
 * service that cannot be reached from here. Written from the app's calls only; see GoogleSignIn.
 * The stand-in's account always carries its e-mail, so the options hold nothing.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

    private GoogleSignInOptions() {
    }

    public static final class Builder {

        public Builder(GoogleSignInOptions options) {
        }

        public Builder requestEmail() {
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions();
        }
    }
}
