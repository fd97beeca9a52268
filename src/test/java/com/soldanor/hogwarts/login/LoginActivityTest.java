/*
 * Covers the login screen: e-mail and password sign-in for each role, a stored login skipping the
 * form at start, Google sign-in, forgotten passwords, and FCM token upload with push
 * notifications. Checks look at the next started activity, the stored login preference, toasts and
 * the records the test server keeps. Google sign-in tests set the account e-mail through a system
 * property and clear it in finally so later tests start without it.
 */
package com.soldanor.hogwarts.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.soldanor.hogwarts.AppTest;
import com.soldanor.hogwarts.R;
import com.soldanor.hogwarts.parentDashboard.ParentDashboardActivity;
import com.soldanor.hogwarts.teacherDashboard.DashboardActivity;
import com.soldanor.hogwarts.utils.FCMService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

public class LoginActivityTest extends AppTest {

    private static Activity login() {
        // Builds a LoginActivity through its full lifecycle setup without signing anyone in.
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static CharSequence error(Activity a, int id) {
        return ((TextInputLayout) a.findViewById(id)).getError();
    }

    @Test
    public void parentSignsInToParentDashboard() {
        FragmentActivity a = signIn(PARENT);
        assertTrue(a instanceof ParentDashboardActivity);
        // The login is kept as a string under loginPrefName/loginPrefKey, which LoginData.create
        // parses back; the user id must be parent1.
        String stored = app().getSharedPreferences("loginPrefName", Context.MODE_PRIVATE).getString("loginPrefKey", null);
        assertEquals("parent1", LoginData.create(stored).getUserId());
    }

    @Test
    public void teacherSignsInToTeacherDashboard() {
        FragmentActivity a = signIn(TEACHER);
        assertTrue(a instanceof DashboardActivity);
    }

    @Test
    public void storedLoginOpensItsDashboardAtStart() {
        signIn(TEACHER);
        // A second login screen finds the stored login, forwards to the teacher dashboard and
        // finishes itself.
        Activity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(follow(again) instanceof DashboardActivity);
        assertTrue(again.isFinishing());
    }

    @Test
    public void refusedPasswordAndEmptyFieldsAreRefused() {
        Activity a = login();
        // Clicking with both fields empty sets both field errors at once and sends nothing.
        a.findViewById(R.id.login_button).performClick();
        assertEquals("Please, Enter e-mail", error(a, R.id.login_email));
        assertEquals("Please, Enter password", error(a, R.id.login_password));

        type(a, R.id.login_email, PARENT);
        type(a, R.id.login_password, "wrong1");
        a.findViewById(R.id.login_button).performClick();
        waitUntil(() -> "Invalid e-mail or password".equals(lastToast()));
        // A refused password starts no activity and leaves no stored login.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertNull(app().getSharedPreferences("loginPrefName", Context.MODE_PRIVATE).getString("loginPrefKey", null));
    }

    @Test
    public void googleSignInOpensTheAccountsDashboard() {
        System.setProperty("hogwarts.google.email", PARENT);
        try {
            Activity a = login();
            a.findViewById(R.id.login_google_button).performClick();
            // The click starts an activity for result; feeding RESULT_OK back with an empty intent
            // lets the login screen complete the sign-in for the e-mail set above.
            Intent request = shadowOf(a).getNextStartedActivity();
            shadowOf(a).receiveResult(request, Activity.RESULT_OK, new Intent());
            assertTrue(follow(a) instanceof ParentDashboardActivity);
        } finally {
            System.clearProperty("hogwarts.google.email");
        }
    }

    @Test
    public void googleSignInRefusals() {
        Activity a = login();
        a.findViewById(R.id.login_google_button).performClick();
        // With no e-mail property set, the result fails at once, so the toast is checked without
        // waiting.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        assertEquals("Google sign-in failed", lastToast());

        System.setProperty("hogwarts.google.email", "nobody@tora.test");
        try {
            a.findViewById(R.id.login_google_button).performClick();
            shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
            // An e-mail the server has no account for is refused with a toast naming it, and no
            // dashboard is started.
            waitUntil(() -> "No account for nobody@tora.test".equals(lastToast()));
            assertNull(shadowOf(a).getNextStartedActivity());
        } finally {
            System.clearProperty("hogwarts.google.email");
        }
    }

    @Test
    public void forgotPasswordShowsTheServersMessage() {
        Activity a = login();
        a.findViewById(R.id.login_forgot_password).performClick();
        // An empty e-mail is refused with a field error before any request.
        assertEquals("Please, Enter e-mail", error(a, R.id.login_email));

        type(a, R.id.login_email, TEACHER);
        a.findViewById(R.id.login_forgot_password).performClick();
        waitUntil(() -> "A new password has been sent to teacher@tora.test".equals(lastToast()));
        // The server records each sent mail; the first one must be addressed to the teacher.
        JsonObject mail = server.data().getAsJsonArray("mails").get(0).getAsJsonObject();
        assertEquals(TEACHER, mail.get("to").getAsString());

        type(a, R.id.login_email, "nobody@tora.test");
        a.findViewById(R.id.login_forgot_password).performClick();
        waitUntil(() -> "No account with the e-mail nobody@tora.test".equals(lastToast()));
    }

    @Test
    public void fcmTokenIsSentAfterSignInAndAPushOpensLogin() {
        // The service gets its token before anyone signs in; after the parent signs in, the token
        // reaches the server with that user's id.
        ServiceController<FCMService> fcm = Robolectric.buildService(FCMService.class).create();
        fcm.get().onNewToken("token-abc");
        signIn(PARENT);
        waitUntil(() -> server.data().getAsJsonArray("device_tokens").size() > 0);
        JsonObject saved = server.data().getAsJsonArray("device_tokens").get(0).getAsJsonObject();
        assertEquals("token-abc", saved.get("token").getAsString());
        assertEquals("parent1", saved.get("user_id").getAsString());

        // The gcm.n keys give the message a notification block with this title and body, alongside
        // a data field named code.
        Bundle b = new Bundle();
        b.putString("gcm.n.e", "1");
        b.putString("gcm.n.title", "Fees due");
        b.putString("gcm.n.body", "Term 2 fees are due");
        b.putString("code", "F00");
        fcm.get().onMessageReceived(new RemoteMessage(b));
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Fees due", shadowOf(n).getContentTitle().toString());
        // The notification's tap intent targets LoginActivity.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(LoginActivity.class.getName(), open.getComponent().getClassName());

        // A data-only message has no notification block to show.
        Bundle dataOnly = new Bundle();
        dataOnly.putString("code", "F01");
        fcm.get().onMessageReceived(new RemoteMessage(dataOnly));
        // The count stays at 1, so the data-only message posted nothing.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
    }
}
