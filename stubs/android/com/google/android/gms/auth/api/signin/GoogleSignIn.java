/*
 * Stand-in for Google sign-in's GoogleSignIn (play-services-auth), a sign-in service that cannot
 * be reached from here. Written from the app's calls only. The account that signs in is the one
 * whose e-mail the system property hogwarts.google.email names; with the property unset or empty,
 * sign-in fails with SIGN_IN_REQUIRED.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {

    /** The setting that names the signed-in account's e-mail. */
    public static final String EMAIL_PROPERTY = "hogwarts.google.email";

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    /** Answers the sign-in intent's result with the account the setting names. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = System.getProperty(EMAIL_PROPERTY);
        if (email == null || email.isEmpty()) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED,
                    "No account: " + EMAIL_PROPERTY + " is not set")));
        }
        return Tasks.forResult(new GoogleSignInAccount(email));
    }
}
