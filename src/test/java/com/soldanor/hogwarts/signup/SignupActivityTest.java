/*
 * Drives the signup screen under Robolectric from start to finish, reaching it through the login
 * screen's signup link. open returns the screen with its child list loaded, parent fills the
 * parent fields, and child fills one child row, including a birth date picked through the date
 * dialog. alreadyStudent switches a row to an existing admission number. Each test then presses
 * save and checks the outcome: toasts, field errors, the records in the server's users, students
 * and mails tables, or an unchanged user count when the form is refused.
 */
package com.soldanor.hogwarts.signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.soldanor.hogwarts.AppTest;
import com.soldanor.hogwarts.R;
import com.soldanor.hogwarts.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class SignupActivityTest extends AppTest {


    /** SignupActivity, opened from LoginActivity's link, with its class list loaded. */
    private static Activity open() {
        // Signup is reached only by clicking the link on a fully set-up login activity; follow
        // then gives the activity that the click started.
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_signup).performClick();
        Activity a = follow(login);
        // Calling list on the child-details list with a count of 1 before returning lets callers
        // take row 0 straight away.
        list(a.getWindow().getDecorView(), R.id.recycler_view_signup_child_details, 1);
        return a;
    }

    private static void parent(Activity a, String email) {
        type(a, R.id.signupName, "Deepa Das");
        type(a, R.id.signupEmail, email);
        type(a, R.id.signupMobile, "9811122233");
        type(a, R.id.signupAddress1, "3 Canal Road");
        type(a, R.id.signupAddress2, "Kothrud");
        type(a, R.id.signupDistrict, "Pune");
        type(a, R.id.signupState, "Maharashtra");
        type(a, R.id.signupCountry, "India");
        type(a, R.id.signupPincode, "411038");
    }

    /**
     * Fills child row i and returns its view so that callers can set more fields on it. The row
     * must already exist, so for i of 1 the add-child button has to be clicked first.
     */
    private static View child(Activity a, int i, String name, boolean girl) {
        View row = row(a.findViewById(R.id.recycler_view_signup_child_details), i);
        ((TextInputLayout) row.findViewById(R.id.signupStudentName)).getEditText().setText(name);
        ((TextInputLayout) row.findViewById(R.id.signupDOB)).getEditText().performClick();
        // Clicking the date field opens a picker, which is the latest dialog. DatePickerDialog
        // months are zero-based.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2014, 5, 9);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The date text is written only after the positive click is handled, so the method waits
        // for a non-empty field before it sets the gender radio.
        waitUntil(() -> ((TextInputLayout) row.findViewById(R.id.signupDOB)).getEditText().length() > 0);
        ((RadioButton) row.findViewById(girl ? R.id.female : R.id.male)).setChecked(true);
        return row;
    }

    private static void alreadyStudent(View row, String admissionNo) {
        // The admission field is hidden until the outline is clicked, so the click must come
        // before the number is typed.
        row.findViewById(R.id.alreadyStudentOutline).performClick();
        ((TextInputLayout) row.findViewById(R.id.signupAdmissionNo)).getEditText().setText(admissionNo);
    }

    private static CharSequence error(View v, int id) {
        return ((TextInputLayout) v.findViewById(id)).getError();
    }

    /**
     * Scans a server table for the first record whose key equals value. A JSON null becomes a Java
     * null and never matches. Returns null when no record matches, so a caller that chains get on
     * the result fails with a NullPointerException.
     */
    private JsonObject byField(String table, String key, String value) {
        for (JsonElement e : server.data().getAsJsonArray(table)) {
            if (value.equals(e.getAsJsonObject().get(key).isJsonNull() ? null : e.getAsJsonObject().get(key).getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    @Test
    public void parentWithTwoChildrenSignsUp() {
        Activity a = open();
        View first = row(a.findViewById(R.id.recycler_view_signup_child_details), 0);
        // Expects the class spinner to offer three entries.
        assertEquals(3, ((Spinner) first.findViewById(R.id.signupClassId)).getAdapter().getCount());
        parent(a, "deepa@tora.test");
        // The first child is an existing student linked by admission number; the second is new and
        // asks for class 2.
        alreadyStudent(child(a, 0, "Kabir Das", false), "ADM1003");
        a.findViewById(R.id.addChild).performClick();
        View second = child(a, 1, "Nila Das", true);
        ((TextInputLayout) second.findViewById(R.id.signupNewClass)).getEditText().setText("2");
        ((Spinner) second.findViewById(R.id.signupBloodGroup)).setSelection(4);
        a.findViewById(R.id.signupSave).performClick();

        waitUntil(() -> "Successfully Register. Check your mail for password".equals(lastToast()));
        assertTrue(follow(a) instanceof LoginActivity);
        JsonObject user = byField("users", "email", "deepa@tora.test");
        assertEquals("411038", user.get("pincode").getAsString());
        // Both children must carry the new user's _id as parent_id: the existing one found by
        // admission number and the new one found by name.
        String id = user.get("_id").getAsString();
        assertEquals(id, byField("students", "admission_no", "ADM1003").get("parent_id").getAsString());
        JsonObject nila = byField("students", "name", "Nila Das");
        assertEquals(id, nila.get("parent_id").getAsString());
        assertEquals("o+", nila.get("blood_group").getAsString());
        assertEquals("female", nila.get("gender").getAsString());
        // A record in the mails table addressed to the new parent shows that the password mail was
        // queued.
        assertEquals("deepa@tora.test", byField("mails", "to", "deepa@tora.test").get("to").getAsString());
    }

    @Test
    public void formChecks() {
        Activity a = open();
        // Each value breaks one rule: an e-mail with no address form, a pincode starting with 0,
        // and a two-character address line.
        type(a, R.id.signupEmail, "not-an-email");
        type(a, R.id.signupPincode, "011001");
        type(a, R.id.signupAddress1, "ab");
        a.findViewById(R.id.signupSave).performClick();
        assertEquals("Please check the errors", lastToast());
        assertEquals("Please, Enter Name", error(a.getWindow().getDecorView(), R.id.signupName));
        assertEquals("Please, Enter Valid Email", error(a.getWindow().getDecorView(), R.id.signupEmail));
        assertEquals("Please, Enter valid pincode", error(a.getWindow().getDecorView(), R.id.signupPincode));
        assertEquals("Address line 1 should be greater than 3 characters", error(a.getWindow().getDecorView(), R.id.signupAddress1));
        // The untouched child row gets errors for name, date of birth and class, and shows its
        // gender error view.
        View row = row(a.findViewById(R.id.recycler_view_signup_child_details), 0);
        assertEquals("Please, Enter child name", error(row, R.id.signupStudentName));
        assertEquals("Please, select date of birth", error(row, R.id.signupDOB));
        assertEquals("Please, Enter Class", error(row, R.id.signupNewClass));
        assertEquals(View.VISIBLE, row.findViewById(R.id.genderErr).getVisibility());

        // Removing the only child row is refused with a toast, and the row count stays at 1.
        row.findViewById(R.id.removeChild).performClick();
        assertEquals("Atleast one child details needed to signup", lastToast());
        assertEquals(1, ((RecyclerView) a.findViewById(R.id.recycler_view_signup_child_details)).getAdapter().getItemCount());
        // 4 is the number of users the server starts with, so no user was created.
        assertEquals(4, server.data().getAsJsonArray("users").size());
    }

    @Test
    public void serverErrorsAreShownOnTheForm() {
        Activity a = open();
        // PARENT is an e-mail the server already holds, which produces the e-mail error awaited
        // below.
        parent(a, PARENT);
        View row = child(a, 0, "Kabir Das", false);
        ((TextInputLayout) row.findViewById(R.id.signupNewClass)).getEditText().setText("2");
        a.findViewById(R.id.signupSave).performClick();
        // Only the e-mail is refused: the reply has no child_details.
        waitUntil(() -> "E-mail is already registered".equals(String.valueOf(error(a.getWindow().getDecorView(), R.id.signupEmail))));
        assertEquals("Please check the errors", lastToast());

        // On the second attempt the child uses an unknown admission number; the server reports it,
        // and the earlier e-mail error stays shown.
        alreadyStudent(row, "ADM9999");
        a.findViewById(R.id.signupSave).performClick();
        waitUntil(() -> "Admission number not found".equals(String.valueOf(error(row(a.findViewById(R.id.recycler_view_signup_child_details), 0), R.id.signupAdmissionNo))));
        assertEquals("E-mail is already registered", error(a.getWindow().getDecorView(), R.id.signupEmail));
        assertEquals("Please check the errors", lastToast());
        assertEquals(4, server.data().getAsJsonArray("users").size());
    }

    @Test
    public void rowsFollowTheirChildWhenOneIsRemoved() {
        Activity a = open();
        RecyclerView rv = a.findViewById(R.id.recycler_view_signup_child_details);
        parent(a, "deepa@tora.test");
        alreadyStudent(child(a, 0, "Kabir Das", false), "ADM1003");
        a.findViewById(R.id.addChild).performClick();
        View second = child(a, 1, "Nila Das", true);
        ((TextInputLayout) second.findViewById(R.id.signupNewClass)).getEditText().setText("2");
        row(rv, 0).findViewById(R.id.removeChild).performClick();

        View nila = row(rv, 0);
        assertEquals("Nila Das", ((TextInputLayout) nila.findViewById(R.id.signupStudentName)).getEditText().getText().toString());
        assertTrue(((RadioButton) nila.findViewById(R.id.female)).isChecked());
        assertEquals(View.GONE, nila.findViewById(R.id.signupAdmissionNo).getVisibility());
        // The new child's row comes from the one Nila had: typing there must not reach her.
        a.findViewById(R.id.addChild).performClick();
        View ravi = child(a, 1, "Ravi Das", false);
        ((TextInputLayout) ravi.findViewById(R.id.signupNewClass)).getEditText().setText("3");
        a.findViewById(R.id.signupSave).performClick();

        waitUntil(() -> "Successfully Register. Check your mail for password".equals(lastToast()));
        // Each child keeps its own requested class, so typing in the reused row did not overwrite
        // the child that moved.
        assertEquals("2", byField("students", "name", "Nila Das").get("requested_class").getAsString());
        assertEquals("3", byField("students", "name", "Ravi Das").get("requested_class").getAsString());
    }

    @Test
    public void offlineFormNeitherAddsNorSends() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The default network is switched off before signup opens, so the screen shows the network
        // error toast when it starts.
        shadowOf((ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        login.findViewById(R.id.login_signup).performClick();
        Activity a = follow(login);
        assertEquals(a.getString(R.string.network_error), lastToast());
        // Offline, pressing add-child and then save ends in the error toast, and the user count
        // stays at 4.
        a.findViewById(R.id.addChild).performClick();
        a.findViewById(R.id.signupSave).performClick();
        assertEquals("Please check the errors", lastToast());
        assertEquals(4, server.data().getAsJsonArray("users").size());
    }
}
