/*
 * Signs a user in and opens the dashboard that matches the user's role. onCreate first tries the
 * login stored in shared preferences and skips the form when that login holds a name. Otherwise
 * the e-mail form or Google sign-in sends a request whose reply goes through loginCallback,
 * consumeLoginResponse and renderLoginSuccessResponse. A good reply is stored as raw JSON, the
 * device's push token is sent, and openDashboard starts the parent or teacher dashboard and
 * finishes this activity. The forgot-password and sign-up links stay outside this path.
 */
package com.soldanor.hogwarts.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.soldanor.hogwarts.R;
import com.soldanor.hogwarts.api.RetrofitClientInstance;
import com.soldanor.hogwarts.parentDashboard.ParentDashboardActivity;
import com.soldanor.hogwarts.signup.SignupActivity;
import com.soldanor.hogwarts.teacherDashboard.DashboardActivity;
import com.soldanor.hogwarts.utils.ApiResponse;
import com.soldanor.hogwarts.utils.Constant;
import com.soldanor.hogwarts.utils.Urls;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The app's start. A stored login goes straight to its dashboard; otherwise the user signs in by
 * e-mail and password or with Google. The login JSON is stored in loginPrefName/loginPrefKey,
 * where every screen reads it.
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * Tags the Google sign-in request so onActivityResult can tell its result apart from others.
     */
    private static final int RC_GOOGLE_SIGN_IN = 9001;

    TextInputLayout email, password;
    Button login, googleLogin;
    TextView forgotPassword, signup;
    ProgressDialog mProgressDialog;
    GoogleSignInClient mGoogleSignInClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences mPreferencesReader = getSharedPreferences("loginPrefName", Context.MODE_PRIVATE);
        LoginData restoredData = LoginData.create(mPreferencesReader.getString("loginPrefKey", null));
        // Uses the same name check as ProfileFragment's fetchProfile, so a stored login without a
        // name counts as signed out.
        if (restoredData != null && restoredData.getName() != null) {
            openDashboard(restoredData);
            // openDashboard has already finished the activity; returning here keeps the login
            // layout from being set up.
            return;
        }

        // Reached only without a usable stored login.
        setContentView(R.layout.activity_login);
        mProgressDialog = Constant.getProgressDialog(this, "Please wait...");
        email = findViewById(R.id.login_email);
        password = findViewById(R.id.login_password);
        login = findViewById(R.id.login_button);
        login.setOnClickListener(loginListener);
        googleLogin = findViewById(R.id.login_google_button);
        googleLogin.setOnClickListener(googleListener);
        forgotPassword = findViewById(R.id.login_forgot_password);
        forgotPassword.setOnClickListener(forgotListener);
        signup = findViewById(R.id.login_signup);
        signup.setOnClickListener(signupListener);

        // The e-mail scope is requested because the account's e-mail is the only value sent to the
        // server.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
    }

    View.OnClickListener loginListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clears errors left from an earlier attempt before checking again.
            email.setError(null);
            password.setError(null);
            String mail = email.getEditText().getText().toString().trim();
            // Only the e-mail is trimmed; the password is sent exactly as typed, spaces included.
            String pass = password.getEditText().getText().toString();
            boolean valid = true;
            // Both fields are checked before deciding, so an empty e-mail and an empty password
            // are flagged together.
            if (mail.isEmpty()) {
                email.setError(getString(R.string.login_email_empty));
                valid = false;
            }
            if (pass.isEmpty()) {
                password.setError(getString(R.string.login_password_empty));
                valid = false;
            }
            if (valid) {
                HashMap<String, String> loginObj = new HashMap<>();
                loginObj.put("email", mail);
                loginObj.put("password", pass);
                // Shows the progress dialog before the request is queued.
                consumeLoginResponse(ApiResponse.loading());
                RetrofitClientInstance.getApiCallInterface().login(loginObj).enqueue(loginCallback);
            }
        }
    };

    View.OnClickListener googleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startActivityForResult(mGoogleSignInClient.getSignInIntent(), RC_GOOGLE_SIGN_IN);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_GOOGLE_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            // getResult throws on a failed task, so a failed or cancelled sign-in becomes null
            // here and leads to the toast below.
            GoogleSignInAccount account = task.isSuccessful() ? task.getResult() : null;
            if (account == null || account.getEmail() == null) {
                Toast.makeText(this, R.string.login_google_failed, Toast.LENGTH_SHORT).show();
                return;
            }
            HashMap<String, String> loginObj = new HashMap<>();
            loginObj.put("email", account.getEmail());
            consumeLoginResponse(ApiResponse.loading());
            // Only the e-mail goes to the server; the reply has the same shape as an e-mail login
            // and uses the same callback.
            RetrofitClientInstance.getApiCallInterface().googleSignIn(loginObj).enqueue(loginCallback);
        }
    }

    View.OnClickListener forgotListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            email.setError(null);
            String mail = email.getEditText().getText().toString().trim();
            // Without an e-mail there is nothing to reset, so the error is shown and no request
            // goes out.
            if (mail.isEmpty()) {
                email.setError(getString(R.string.login_email_empty));
                return;
            }
            HashMap<String, String> forgotObj = new HashMap<>();
            forgotObj.put("email", mail);
            // Shown directly, not through consumeLoginResponse, so that this reply is never read
            // as a login.
            mProgressDialog.show();
            RetrofitClientInstance.getApiCallInterface().forgotPassword(forgotObj).enqueue(new Callback<JsonElement>() {
                @Override
                public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                    mProgressDialog.dismiss();
                    // The server's message is shown when the reply carries one, whether the reset
                    // succeeded or was refused; otherwise a generic error appears.
                    String msg = messageOf(ApiResponse.success(response.body()).dataObj);
                    Toast.makeText(LoginActivity.this, msg != null ? msg : getString(R.string.error_string), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFailure(Call<JsonElement> call, Throwable t) {
                    Log.e("ToraError", "Error : " + t.toString());
                    mProgressDialog.dismiss();
                    Toast.makeText(LoginActivity.this, R.string.error_string, Toast.LENGTH_SHORT).show();
                }
            });
        }
    };

    View.OnClickListener signupListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startActivity(new Intent(LoginActivity.this, SignupActivity.class));
        }
    };

    /**
     * Shared by e-mail and Google sign-in, which answer in the same shape.
     */
    Callback<JsonElement> loginCallback = new Callback<JsonElement>() {
        @Override
        public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
            mProgressDialog.dismiss();
            // Any HTTP reply is passed on as success; renderLoginSuccessResponse checks the status
            // code inside the body.
            consumeLoginResponse(ApiResponse.success(response.body()));
        }

        @Override
        public void onFailure(Call<JsonElement> call, Throwable t) {
            Log.e("ToraError", "Error : " + t.toString());
            consumeLoginResponse(ApiResponse.error(t));
            mProgressDialog.dismiss();
        }
    };

    private void consumeLoginResponse(ApiResponse apiResponse) {
        switch (apiResponse.status) {
            case LOADING:
                mProgressDialog.show();
                break;

            case SUCCESS:
                mProgressDialog.dismiss();
                renderLoginSuccessResponse(apiResponse);
                break;

            case ERROR:
                mProgressDialog.dismiss();
                Toast.makeText(this, getResources().getString(R.string.error_string), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    private void renderLoginSuccessResponse(ApiResponse response) {
        if (response.statusObj != null && !response.statusObj.isJsonNull()) {
            // Sign-in succeeds only with code CODE_200, a data object and a name in it; every
            // other reply falls through to the message toast below.
            if (response.statusObj.get("code").getAsInt() == Urls.CODE_200 && response.dataObj != null) {
                // The data object is stored as raw JSON, the same string LoginData.create reads
                // back here in onCreate and in ProfileFragment.
                String json = response.dataObj.toString();
                LoginData loginData = LoginData.create(json);
                if (loginData != null && loginData.getName() != null) {
                    // commit, not apply: the dashboard reads the login in its onCreate.
                    SharedPreferences.Editor editor = getSharedPreferences("loginPrefName", Context.MODE_PRIVATE).edit();
                    editor.putString("loginPrefKey", json);
                    editor.commit();
                    // The token upload runs in the background and its result only reaches the log,
                    // so the dashboard opens whatever the upload returns.
                    sendFCMToken(loginData);
                    openDashboard(loginData);
                    return;
                }
            }
            String msg = messageOf(response.dataObj);
            // Example: data {"message": "Wrong password"} shows that text; a reply without a
            // usable message shows login_failed.
            Toast.makeText(this, msg != null ? msg : getString(R.string.login_failed), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, getResources().getString(R.string.error_string), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Registers this device for push messages with the token FCMService stored, if there is one.
     */
    private void sendFCMToken(LoginData loginData) {
        String token = getSharedPreferences("FCM_TOKEN", Context.MODE_PRIVATE).getString("FCM_TOKEN_VALUE", null);
        // With no token stored yet, there is nothing to register.
        if (token == null) {
            return;
        }
        HashMap<String, String> headers = new HashMap<>();
        headers.put("x-auth-token", loginData.getAuth_token());
        headers.put("Content-Type", "application/json");
        headers.put("x-auth-userid", loginData.getUserId());
        HashMap<String, String> body = new HashMap<>();
        body.put("token", token);
        // The user id is sent both in the header and in the body.
        body.put("user_id", loginData.getUserId());
        RetrofitClientInstance.getApiCallInterface().saveFCMToken(headers, body).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                Log.d("ToraLog", "FCM token saved: " + response.code());
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                Log.e("ToraError", "Error : " + t.toString());
            }
        });
    }

    private void openDashboard(LoginData loginData) {
        // A role list containing Constant.roles.PARENT opens ParentDashboardActivity. A missing
        // user object, a missing role list or any other role opens DashboardActivity.
        Class<?> target = loginData.getUser_obj() != null && loginData.getUser_obj().getRole_id() != null
                && loginData.getUser_obj().getRole_id().contains(Constant.roles.PARENT)
                ? ParentDashboardActivity.class : DashboardActivity.class;
        startActivity(new Intent(this, target));
        // Finishing removes this screen from the back stack, so Back from the dashboard does not
        // return here.
        finish();
    }

    /**
     * The message of a reply's data object, else null.
     */
    private static String messageOf(JsonObject obj) {
        if (obj == null) {
            return null;
        }
        JsonElement msg = obj.get("message");
        // Example: {"message": "Sent"} gives "Sent". {"message": null} or a nested object gives
        // null, as neither is a JSON primitive, and the caller falls back to a string resource.
        return msg != null && msg.isJsonPrimitive() ? msg.getAsString() : null;
    }
}
