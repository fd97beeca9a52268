/*
 * Drives the parent dashboard after a parent signs in: the drawer header with the current child
 * and the list of the other children, the bottom tabs, the category tiles and the page each opens,
 * switching children and its status rules, and logout. The current page is named by the simple
 * class name of the fragment in frame_child_container, so tests compare strings rather than
 * fragment instances. Saved preferences for the current child, the feature map and the login are
 * read directly to confirm what the activity stored.
 */
package com.soldanor.hogwarts.parentDashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import com.soldanor.hogwarts.AppTest;
import com.soldanor.hogwarts.R;
import com.soldanor.hogwarts.commonFragments.HomeFragment;
import com.soldanor.hogwarts.login.LoginActivity;
import com.soldanor.hogwarts.parentFragments.ChildCategoryFragment;

import org.junit.Test;

import java.util.Map;

public class ParentDashboardActivityTest extends AppTest {

    /** Page shown by each category tile and bottom tab, by its title. */
    private static final Map<String, String> PAGES = Map.ofEntries(
            Map.entry("Attendance", "ChildAttendanceFragment"), Map.entry("Announcement", "AnnoncementFragment"),
            Map.entry("Audio", "AudioFragment"), Map.entry("Calendar", "CalendarFragment"),
            Map.entry("Classroom", "MyClassFragment"), Map.entry("Gallery", "GalleryFragment"),
            Map.entry("Library", "LibraryCheckoutFragment"), Map.entry("Reports", "ReportTypesFragment"),
            Map.entry("Online Class", "MyVideoClassFragment"), Map.entry("Lesson Plan", "LessonPlanFragment"),
            Map.entry("Exam", "ExamListFragment"), Map.entry("Timetable", "TimetableFragment"),
            Map.entry("Remarks", "RemarksFragment"), Map.entry("Fees", "FeeFragment"),
            Map.entry("Certificates", "CertificateRequestFragment"), Map.entry("Leave", "LeaveFragment"),
            Map.entry("Chat", "ChatListFragment"));

    static View header(ParentDashboardActivity a) {
        // The drawer header is child 0 of the NavigationView.
        return ((NavigationView) a.findViewById(R.id.navigation_view)).getHeaderView(0);
    }

    static String headerName(ParentDashboardActivity a) {
        return ((TextView) header(a).findViewById(R.id.txt_child_name)).getText().toString();
    }

    static String page(ParentDashboardActivity a) {
        Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.frame_child_container);
        // Null when the container holds no fragment, so callers write expected.equals(page(a)) to
        // avoid a NullPointerException.
        return f == null ? null : f.getClass().getSimpleName();
    }

    @Test
    public void startShowsChildrenTabsAndStoresFeatures() {
        ParentDashboardActivity a = (ParentDashboardActivity) signIn(PARENT);
        shown(a, HomeFragment.class);
        waitUntil(() -> "Asha Rao".equals(headerName(a)));
        assertEquals("5 A", ((TextView) header(a).findViewById(R.id.txt_child_class_name)).getText().toString());
        // The other-children list holds one row: the current child is in the header, not in this
        // list.
        RecyclerView others = list(header(a), R.id.recycler_view_child, 1);
        assertEquals("Ravi Rao", ((TextView) row(others, 0).findViewById(R.id.txt_child_name)).getText().toString());
        // The current child is saved under childPrefName/childPrefKey as a string
        // ChildModel.create parses; its id is child1.
        assertEquals("child1", ChildModel.create(app().getSharedPreferences("childPrefName", Context.MODE_PRIVATE).getString("childPrefKey", null)).id);

        BottomNavigationView nav = a.findViewById(R.id.bottomnav);
        // The tabs appear only once features have loaded, so the test waits on one tab and then
        // asserts the others.
        waitUntil(() -> nav.getMenu().findItem(R.id.action_myclass).isVisible());
        for (int id : new int[]{R.id.action_chat, R.id.action_calendar, R.id.action_onlineclass}) {
            assertTrue(nav.getMenu().findItem(id).isVisible());
        }
        // The feature map is saved as JSON under "priv"; its fees entry has category set to true.
        waitUntil(() -> app().getSharedPreferences("priv", Context.MODE_PRIVATE).getString("priv", null) != null);
        String priv = app().getSharedPreferences("priv", Context.MODE_PRIVATE).getString("priv", null);
        assertTrue(priv, priv.contains("\"fees\":{\"category\":true"));
    }

    @Test
    public void eachTileAndTabOpensItsPage() {
        ParentDashboardActivity a = (ParentDashboardActivity) signIn(PARENT);
        shown(a, HomeFragment.class);
        BottomNavigationView nav = a.findViewById(R.id.bottomnav);
        waitUntil(() -> nav.getMenu().findItem(R.id.action_myclass).isVisible());
        nav.setSelectedItemId(R.id.action_category);
        RecyclerView tiles = list(shown(a, ChildCategoryFragment.class).getView(), R.id.recycler_view_child_item, PAGES.size());
        assertEquals(PAGES.size(), tiles.getAdapter().getItemCount());
        for (int i = 0; i < PAGES.size(); i++) {
            View tile = row(tiles, i);
            // The title is read before the click because the tile list is replaced when another
            // page opens.
            String title = ((TextView) tile.findViewById(R.id.txt_child_item)).getText().toString();
            tile.performClick();
            waitUntil(() -> PAGES.get(title).equals(page(a)));
            nav.setSelectedItemId(R.id.action_category);
            // Each return to the category tab shows the category page again, so the list is looked
            // up afresh rather than reusing the old view.
            tiles = list(shown(a, ChildCategoryFragment.class).getView(), R.id.recycler_view_child_item, PAGES.size());
        }
        int[] tabs = {R.id.action_chat, R.id.action_calendar, R.id.action_onlineclass, R.id.action_myclass};
        String[] pages = {"ChatListFragment", "CalendarFragment", "MyVideoClassFragment", "MyClassFragment"};
        for (int i = 0; i < tabs.length; i++) {
            nav.setSelectedItemId(tabs[i]);
            // Copied into a local so the lambda captures an effectively final value.
            String expected = pages[i];
            waitUntil(() -> expected.equals(page(a)));
        }
    }

    @Test
    public void rteChildGetsNoFeesTile() {
        // The second parent's child gets one tile fewer than PAGES, and none of them is Fees.
        ParentDashboardActivity a = (ParentDashboardActivity) signIn("parent2@tora.test");
        waitUntil(() -> "Meera Nair".equals(headerName(a)));
        BottomNavigationView nav = a.findViewById(R.id.bottomnav);
        waitUntil(() -> nav.getMenu().findItem(R.id.action_myclass).isVisible());
        nav.setSelectedItemId(R.id.action_category);
        RecyclerView tiles = list(shown(a, ChildCategoryFragment.class).getView(), R.id.recycler_view_child_item, PAGES.size() - 1);
        assertEquals(PAGES.size() - 1, tiles.getAdapter().getItemCount());
        for (int i = 0; i < PAGES.size() - 1; i++) {
            assertTrue(!"Fees".equals(((TextView) row(tiles, i).findViewById(R.id.txt_child_item)).getText().toString()));
        }
    }

    @Test
    public void switchChildFromTheDrawer() {
        // The second student is changed on the server before sign-in to approved, old admission
        // and a class, so switching to them is allowed.
        JsonObject ravi = server.data().getAsJsonArray("students").get(1).getAsJsonObject();
        ravi.addProperty("signup_status", "approved");
        ravi.addProperty("admission_status", "old");
        ravi.addProperty("class_id", "class_5a");
        ParentDashboardActivity a = (ParentDashboardActivity) signIn(PARENT);
        waitUntil(() -> "Asha Rao".equals(headerName(a)));
        // Waits for Home's announcement list to load before switching, so the switch happens on a
        // settled page.
        list(shown(a, HomeFragment.class).getView(), R.id.recycler_home_announcement, 1);
        RecyclerView others = list(header(a), R.id.recycler_view_child, 1);
        // Each row holds the name expected in the header after tapping the only other child, that
        // child's stored id, and the name that moves into the other-children list; three switches
        // go there, back and there again.
        String[][] switches = {{"Ravi Rao", "child2", "Asha Rao"}, {"Asha Rao", "child1", "Ravi Rao"}, {"Ravi Rao", "child2", "Asha Rao"}};
        for (String[] to : switches) {
            row(others, 0).findViewById(R.id.switchChild).performClick();
            waitUntil(() -> to[0].equals(headerName(a)));
            assertEquals(to[1], ChildModel.create(app().getSharedPreferences("childPrefName", Context.MODE_PRIVATE).getString("childPrefKey", null)).id);
            assertEquals(to[2], ((TextView) row(others, 0).findViewById(R.id.txt_child_name)).getText().toString());
            // Home's welcome message follows the switch as well.
            waitUntil(() -> ("Hi " + to[0]).equals(welcome(a)));
        }
        // The header menu's Home opens Home again after another page.
        ((BottomNavigationView) a.findViewById(R.id.bottomnav)).setSelectedItemId(R.id.action_calendar);
        waitUntil(() -> "CalendarFragment".equals(page(a)));
        shadowOf(a).clickMenuItem(R.id.action_home);
        waitUntil(() -> "HomeFragment".equals(page(a)) && "Hi Ravi Rao".equals(welcome(a)));
    }

    private static String welcome(ParentDashboardActivity a) {
        return ((TextView) shown(a, HomeFragment.class).getView().findViewById(R.id.welcomeMsg)).getText().toString();
    }

    @Test
    public void switchChildStatusRules() {
        ParentDashboardActivity a = (ParentDashboardActivity) signIn(PARENT);
        waitUntil(() -> "Asha Rao".equals(headerName(a)));
        String inProcess = "Your application is still in process. Contact school for further details.";
        String rejected = "Your application is rejected. Contact school for further details.";
        // The seed's Ravi: a new admission, sign-up pending.
        row(list(header(a), R.id.recycler_view_child, 1), 0).performClick();
        // The toast is checked right after the click, without waiting for the server.
        assertEquals(inProcess, lastToast());
        // Built models go straight to onItemClick to try other statuses: a pending sign-up gives
        // the in-process message even for an old admission, a rejected one gives the rejected
        // message, and the header keeps the current child.
        a.onItemClick(child("pending", "old", false));
        assertEquals(inProcess, lastToast());
        a.onItemClick(child("rejected", "old", false));
        assertEquals(rejected, lastToast());
        assertEquals("Asha Rao", headerName(a));
    }

    private static ChildModel child(String signup, String admission, boolean isNew) {
        // Only the sign-up status, admission status and isNew flag vary between calls; the other
        // arguments stay fixed.
        return new ChildModel("Ravi Rao", "", "child2", "5ef0a63191150f1b80fea0d2", "default", "", 0, signup, admission, true, isNew, "male", false);
    }

    @Test
    public void logoutReturnsToLogin() {
        ParentDashboardActivity a = (ParentDashboardActivity) signIn(PARENT);
        waitUntil(() -> "Asha Rao".equals(headerName(a)));
        // Logout returns to LoginActivity, clears the stored login and shows the logout string
        // resource.
        header(a).findViewById(R.id.logout).performClick();
        assertTrue(follow(a) instanceof LoginActivity);
        assertNull(app().getSharedPreferences("loginPrefName", Context.MODE_PRIVATE).getString("loginPrefKey", null));
        assertEquals(app().getString(R.string.logout_message), lastToast());
    }
}
