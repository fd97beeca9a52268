/*
 * Exercises the profile screens against the test server: a signed-in user opens their own profile
 * from the header menu, edits it or changes the password, and each test then reads the server's
 * stored users to see what was or wasn't saved. The helpers read a field's text or a
 * TextInputLayout's error by view id, and type into the EditText inside a layout. Profile fields
 * fill in only after the server answers, so checks wait for a loaded name or a toast before
 * asserting.
 */
package com.soldanor.hogwarts.commonFragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.soldanor.hogwarts.AppTest;
import com.soldanor.hogwarts.R;

import org.junit.Test;

public class ProfileFragmentTest extends AppTest {

    /**
     * Reads the i-th user record as the server holds it now, so assertions see what the app sent.
     * Index 0 is the PARENT account and index 1 the TEACHER account, as the name checks below bear
     * out.
     */
    private JsonObject user(int i) {
        return server.data().getAsJsonArray("users").get(i).getAsJsonObject();
    }

    /**
     * Casts to TextView, so the id must name a TextView or subclass; called before the fragment's
     * view exists, getView() returns null and this throws.
     */
    private static String text(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    /**
     * Returns null when the layout has no error set, which the checks use to show that a field
     * passed.
     */
    private static CharSequence error(Fragment f, int id) {
        return ((TextInputLayout) f.getView().findViewById(id)).getError();
    }

    private static void type(Fragment f, int id, String s) {
        ((TextInputLayout) f.getView().findViewById(id)).getEditText().setText(s);
    }

    /** The own profile, opened from the header menu, once loaded. */
    private static ProfileFragment ownProfile(FragmentActivity a, String name) {
        shadowOf(a).clickMenuItem(R.id.action_profile);
        ProfileFragment p = shown(a, ProfileFragment.class);
        // Waits on the name rather than returning at once, because the profile view exists before
        // the user record has filled it.
        waitUntil(() -> name.equals(text(p, R.id.profile_name)));
        return p;
    }

    @Test
    public void ownProfileEditAndPasswordAreSavedThroughTheServer() {
        FragmentActivity a = signIn(PARENT);
        ProfileFragment p = ownProfile(a, "Priya Rao");
        assertEquals("parent@tora.test", text(p, R.id.profile_email));
        p.getView().findViewById(R.id.profile_edit).performClick();
        EditProfileFragment edit = shown(a, EditProfileFragment.class);
        // The pincode is already in the form before anything is typed, so the edit page is filled
        // from the stored profile.
        assertEquals("411001", ((TextInputLayout) edit.getView().findViewById(R.id.txt_ip_profile_pincode)).getEditText().getText().toString());
        type(edit, R.id.txt_ip_profile_name, "Priya Rao Iyer");
        type(edit, R.id.txt_ip_profile_district, "Mumbai");
        edit.getView().findViewById(R.id.btn_profile_save).performClick();
        // Waits for the success toast before reading the server, so the update request has
        // completed when user(0) is read.
        waitUntil(() -> "Profile updated successfully".equals(lastToast()));
        assertEquals("Priya Rao Iyer", user(0).get("name").getAsString());
        assertEquals("Mumbai", user(0).get("district").getAsString());
        // After saving, the profile page is shown again and must reload to show the new name.
        ProfileFragment again = shown(a, ProfileFragment.class);
        waitUntil(() -> "Priya Rao Iyer".equals(text(again, R.id.profile_name)));

        again.getView().findViewById(R.id.profile_change_password).performClick();
        ChangePasswordFragment cp = shown(a, ChangePasswordFragment.class);
        type(cp, R.id.txt_ip_cp_current_password, "parent123");
        type(cp, R.id.txt_ip_cp_new_password, "secret77");
        type(cp, R.id.txt_ip_cp_confirm_password, "secret77");
        cp.getView().findViewById(R.id.btn_cp_save).performClick();
        waitUntil(() -> "Password changed successfully".equals(lastToast()));
        // The server stores exactly the new password typed, and after success the profile page
        // comes back.
        assertEquals("secret77", user(0).get("password").getAsString());
        shown(a, ProfileFragment.class);
    }

    @Test
    public void childProfileFromTheDrawerHasNoEditing() {
        FragmentActivity a = signIn(PARENT);
        // The drawer's header is child 0 of the NavigationView; its child name is filled in after
        // loading, hence the wait.
        View header = ((NavigationView) a.findViewById(R.id.navigation_view)).getHeaderView(0);
        waitUntil(() -> "Asha Rao".equals(((TextView) header.findViewById(R.id.txt_child_name)).getText().toString()));
        header.findViewById(R.id.editProfile).performClick();
        ProfileFragment p = shown(a, ProfileFragment.class);
        waitUntil(() -> "Asha Rao".equals(text(p, R.id.profile_name)));
        assertEquals("B+", text(p, R.id.profile_blood_group));
        // A child's profile opened from the drawer hides the edit button completely (GONE), not
        // just disables it.
        assertEquals(View.GONE, p.getView().findViewById(R.id.profile_edit).getVisibility());
    }

    @Test
    public void editProfileChecks() {
        FragmentActivity a = signIn(TEACHER);
        ownProfile(a, "Tina Thomas").getView().findViewById(R.id.profile_edit).performClick();
        EditProfileFragment edit = shown(a, EditProfileFragment.class);
        // Each input breaks one rule: an empty name, a 2-digit mobile, a 2-character first address
        // line and a 6-digit pincode starting with 0.
        type(edit, R.id.txt_ip_profile_name, "");
        type(edit, R.id.txt_ip_profile_mobile, "12");
        type(edit, R.id.txt_ip_profile_address1, "ab");
        type(edit, R.id.txt_ip_profile_pincode, "011016");
        edit.getView().findViewById(R.id.btn_profile_save).performClick();
        assertEquals("Please, Enter Name", error(edit, R.id.txt_ip_profile_name));
        assertEquals("Please, Enter valid mobile number", error(edit, R.id.txt_ip_profile_mobile));
        assertEquals("Address line 1 should be greater than 3 characters", error(edit, R.id.txt_ip_profile_address1));
        assertEquals("Please, Enter valid pincode", error(edit, R.id.txt_ip_profile_pincode));
        // The state field, left as loaded, gets no error, so errors are set per failing field
        // rather than on all fields.
        assertNull(error(edit, R.id.txt_ip_profile_state));
        // A wait whose condition is always true, so the unchanged name below is read after the
        // click's effects have settled, showing that no update was saved.
        waitUntil(() -> true);
        assertEquals("Tina Thomas", user(1).get("name").getAsString());
    }

    @Test
    public void changePasswordChecks() {
        FragmentActivity a = signIn(TEACHER);
        ownProfile(a, "Tina Thomas").getView().findViewById(R.id.profile_change_password).performClick();
        ChangePasswordFragment cp = shown(a, ChangePasswordFragment.class);
        // First click: current password empty and new password 3 characters, under the minimum of
        // 6, so both errors appear together.
        type(cp, R.id.txt_ip_cp_new_password, "abc");
        type(cp, R.id.txt_ip_cp_confirm_password, "abcdefg");
        cp.getView().findViewById(R.id.btn_cp_save).performClick();
        assertEquals("Please, Enter current password", error(cp, R.id.txt_ip_cp_current_password));
        assertEquals("New password length should be greater than or equal to 6", error(cp, R.id.txt_ip_cp_new_password));
        // With a 6-character new password the length rule passes and the mismatch with the
        // 7-character confirmation is reported.
        type(cp, R.id.txt_ip_cp_new_password, "abcdef");
        cp.getView().findViewById(R.id.btn_cp_save).performClick();
        assertEquals("Confirm Password doesnot match new password", error(cp, R.id.txt_ip_cp_confirm_password));

        // Now every local check passes, so the request reaches the server, which refuses the wrong
        // current password; the stored password stays and the change-password page stays shown.
        type(cp, R.id.txt_ip_cp_current_password, "wrong-one");
        type(cp, R.id.txt_ip_cp_confirm_password, "abcdef");
        cp.getView().findViewById(R.id.btn_cp_save).performClick();
        waitUntil(() -> "Current password is incorrect".equals(lastToast()));
        assertEquals("teacher123", user(1).get("password").getAsString());
        shown(a, ChangePasswordFragment.class);
    }
}
