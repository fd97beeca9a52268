package com.soldanor.hogwarts.commonFragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.soldanor.hogwarts.AppTest;
import com.soldanor.hogwarts.R;
import com.soldanor.hogwarts.utils.OnFragmentInteractionListener;

import org.junit.Test;

import java.util.HashMap;

/** A reply that comes once the user has gone Back from a shared page finds that page detached. */
public class LeftPageRepliesTest extends AppTest {

    private static void open(FragmentActivity a, String page) {
        ((OnFragmentInteractionListener) a).onFragmentInteraction(page, page);
    }

    /** Opens a page that takes its class id or chat type with the request. */
    private static void open(FragmentActivity a, String page, String type) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("page", page);
        map.put("title", page);
        map.put("id", "cr_5a_maths");
        map.put("type", type);
        ((OnFragmentInteractionListener) a).onFragmentInteraction(map);
    }

    /** Opens each page that loads as it opens and leaves it before its load's reply comes. */
    private static void leaveEachParentPage(FragmentActivity a) {
        for (String page : new String[]{"gallery", "audio", "calendar", "broadcastMessages", "timetable", "myClass", "chat"}) {
            backBeforeReply(a, () -> open(a, page));
        }
        // Home is the page under all others: it is left from above the calendar.
        open(a, "calendar");
        shown(a, CalendarFragment.class);
        backBeforeReply(a, () -> open(a, "home"));
        a.onBackPressed();
    }

    /** Changes the password, from the page opened by the dashboard, and leaves before the answer. */
    private static void changePasswordAndLeave(FragmentActivity a, String password) {
        open(a, "changePassword");
        shown(a, ChangePasswordFragment.class);
        type(a, R.id.txt_ip_cp_current_password, "parent123");
        type(a, R.id.txt_ip_cp_new_password, password);
        type(a, R.id.txt_ip_cp_confirm_password, password);
        backBeforeReply(a, () -> a.findViewById(R.id.btn_cp_save).performClick());
    }

    @Test
    public void parentRepliesToALeftPageAreDropped() {
        FragmentActivity a = signIn(PARENT);
        shown(a, HomeFragment.class);
        leaveEachParentPage(a);

        // A profile and a password saved just before leaving still reach the server.
        shadowOf(a).clickMenuItem(R.id.action_profile);
        shown(a, ProfileFragment.class).getView().findViewById(R.id.profile_edit).performClick();
        shown(a, EditProfileFragment.class);
        type(a, R.id.txt_ip_profile_name, "Priya Rao Iyer");
        backBeforeReply(a, () -> a.findViewById(R.id.btn_profile_save).performClick());
        assertEquals("Priya Rao Iyer", server.data().getAsJsonArray("users").get(0).getAsJsonObject().get("name").getAsString());
        changePasswordAndLeave(a, "secret77");
        assertEquals("secret77", server.data().getAsJsonArray("users").get(0).getAsJsonObject().get("password").getAsString());

        // With the server gone, each load, and a password change, fails after its page is left.
        server.stop();
        changePasswordAndLeave(a, "secret88");
        leaveEachParentPage(a);
    }

    /** Opens each teacher page that loads as it opens and leaves it before its load's reply comes. */
    private static void leaveEachTeacherPage(FragmentActivity a) {
        backBeforeReply(a, () -> open(a, "chapter", ""));
        backBeforeReply(a, () -> open(a, "timetable"));
        backBeforeReply(a, () -> open(a, "chatContact", "single"));
        backBeforeReply(a, () -> open(a, "chatContact", "group"));
    }

    @Test
    public void teacherRepliesToALeftPageAreDropped() {
        FragmentActivity a = signIn(TEACHER);
        shown(a, HomeFragment.class);
        leaveEachTeacherPage(a);

        // A chapter added just before leaving still reaches the server.
        open(a, "chapter", "");
        RecyclerView chapters = list(shown(a, ChapterFragment.class).getView(), R.id.recycler_view_chapter, 2);
        type(a, R.id.etChapterName, "Geometry Shapes");
        backBeforeReply(a, () -> a.findViewById(R.id.chapterSave).performClick());
        assertEquals(4, server.data().getAsJsonArray("chapters").size());
        // A note whose tag waits for approval loads the class list to tag from.
        open(a, "chapter", "");
        chapters = list(shown(a, ChapterFragment.class).getView(), R.id.recycler_view_chapter, 2);
        row(chapters, 0).findViewById(R.id.classwork).performClick();
        RecyclerView notes = list(shown(a, ChapterContentFragment.class).getView(), R.id.recycler_view_content, 2);
        backBeforeReply(a, () -> row(notes, 1).performClick());
        // A class kept in the teacher's list is gone: the chat list's answer carries an error code.
        server.data().getAsJsonArray("classrooms").remove(0);
        backBeforeReply(a, () -> open(a, "chat"));

        // With the server gone, each load fails after its page is left.
        server.stop();
        leaveEachTeacherPage(a);
        backBeforeReply(a, () -> open(a, "contentView"));
    }
}
