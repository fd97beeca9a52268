/*
 * Checks the teacher dashboard after signIn with the TEACHER account. The tests cover the Home
 * page and drawer header, the bottom tabs and the back stack they build, each category tile, and
 * logout. page reads the simple class name of the fragment in the main container, so pages are
 * compared by name. PAGES maps each tile's label to the page that tile must open. Back presses
 * unwind the visited tabs in reverse order down to Home, and Back on Home finishes the activity.
 */
package com.soldanor.hogwarts.teacherDashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.soldanor.hogwarts.AppTest;
import com.soldanor.hogwarts.R;
import com.soldanor.hogwarts.commonFragments.CalendarFragment;
import com.soldanor.hogwarts.commonFragments.ChatListFragment;
import com.soldanor.hogwarts.commonFragments.HomeFragment;
import com.soldanor.hogwarts.commonFragments.MyClassFragment;
import com.soldanor.hogwarts.login.LoginActivity;
import com.soldanor.hogwarts.parentFragments.MyVideoClassFragment;
import com.soldanor.hogwarts.teacherFragments.TeacherDashboardFragment;

import org.junit.Test;

import java.util.List;
import java.util.Map;

public class DashboardActivityTest extends AppTest {

    /** Page opened by each DashboardAdapter tile, by its text. */
    private static final Map<String, String> PAGES = Map.ofEntries(
            Map.entry("Attendance", "AttendanceFragment"), Map.entry("My Class", "MyClassFragment"),
            Map.entry("Broadcast Message", "AnnoncementFragment"), Map.entry("Classroom Setup", "ClassroomFragment"),
            Map.entry("Timetable", "TimetableFragment"), Map.entry("Chat", "ChatListFragment"),
            Map.entry("Fpi", "FpiFragment"), Map.entry("Calendar", "CalendarFragment"),
            Map.entry("Lesson Plan", "LessonPlanFragment"), Map.entry("Leave", "LeaveFragment"),
            Map.entry("Online Class", "MyVideoClassFragment"), Map.entry("Proxy Class", "ProxyClassFragment"));

    static View header(DashboardActivity a) {
        // Header view 0 of the drawer holds the teacher name and the logout button.
        return ((NavigationView) a.findViewById(R.id.navigation_view)).getHeaderView(0);
    }

    static String page(DashboardActivity a) {
        Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.frame_main_container);
        // Returns null for an empty container, so equals checks inside waitUntil come out false
        // instead of throwing.
        return f == null ? null : f.getClass().getSimpleName();
    }

    @Test
    public void startShowsTabsAndDrawerHeader() {
        DashboardActivity a = (DashboardActivity) signIn(TEACHER);
        shown(a, HomeFragment.class);
        assertEquals("Tina Thomas", ((TextView) header(a).findViewById(R.id.txtTeacherName)).getText().toString());
        BottomNavigationView nav = a.findViewById(R.id.bottomnav);
        // The loop asserts that the online-class tab is visible, so the test first waits for it to
        // appear.
        waitUntil(() -> nav.getMenu().findItem(R.id.action_onlineclass).isVisible());
        int[] tabs = {R.id.action_chat, R.id.action_calendar, R.id.action_onlineclass, R.id.action_myclass};
        String[] pages = {"ChatListFragment", "CalendarFragment", "MyVideoClassFragment", "MyClassFragment"};
        for (int i = 0; i < tabs.length; i++) {
            assertTrue(nav.getMenu().findItem(tabs[i]).isVisible());
            nav.setSelectedItemId(tabs[i]);
            String expected = pages[i];
            waitUntil(() -> expected.equals(page(a)));
        }
        // The modules preference holds JSON text. It must name proxyClass, and the stored string
        // is the failure message.
        String modules = app().getSharedPreferences("modules", Context.MODE_PRIVATE).getString("modules", null);
        assertTrue(modules, modules.contains("\"proxyClass\""));

        // Back goes through the pages opened, to Home, whose Back leaves the dashboard.
        shown(a, MyClassFragment.class);
        // Back is expected to reopen the tabs in the reverse of the order they were selected,
        // ending at Home.
        for (Class<? extends Fragment> c : List.of(MyVideoClassFragment.class, CalendarFragment.class, ChatListFragment.class, HomeFragment.class)) {
            a.onBackPressed();
            shown(a, c);
        }
        assertEquals("Home", ((TextView) a.findViewById(R.id.headerTitle)).getText().toString());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void eachCategoryTileOpensItsPage() {
        DashboardActivity a = (DashboardActivity) signIn(TEACHER);
        shown(a, HomeFragment.class);
        BottomNavigationView nav = a.findViewById(R.id.bottomnav);
        nav.setSelectedItemId(R.id.action_category);
        RecyclerView tiles = list(shown(a, TeacherDashboardFragment.class).getView(), R.id.recyclerView, PAGES.size());
        assertEquals(PAGES.size(), tiles.getAdapter().getItemCount());
        for (int i = 0; i < PAGES.size(); i++) {
            View tile = row(tiles, i);
            String text = ((TextView) tile.findViewById(R.id.dashboard_text)).getText().toString();
            tile.performClick();
            waitUntil(() -> PAGES.get(text).equals(page(a)));
            // After each page the category tab is reselected, and the tile list is fetched again
            // from the shown fragment instead of reusing the earlier view.
            nav.setSelectedItemId(R.id.action_category);
            tiles = list(shown(a, TeacherDashboardFragment.class).getView(), R.id.recyclerView, PAGES.size());
        }
    }

    @Test
    public void logoutReturnsToLogin() {
        DashboardActivity a = (DashboardActivity) signIn(TEACHER);
        header(a).findViewById(R.id.logout).performClick();
        assertTrue(follow(a) instanceof LoginActivity);
        assertTrue(a.isFinishing());
        // Logout must also remove the stored login key.
        assertNull(app().getSharedPreferences("loginPrefName", Context.MODE_PRIVATE).getString("loginPrefKey", null));
    }
}
