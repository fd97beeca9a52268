/*
 * Robolectric tests of the home page for each role. They cover the greeting, the announcement,
 * classwork and lecture-note lists with their seeded first rows, and the pages those taps open.
 * The parent case also goes Back from an opened announcement and checks that the home page is
 * shown again and still navigates.
 */
package com.soldanor.hogwarts.commonFragments;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.soldanor.hogwarts.AppTest;
import com.soldanor.hogwarts.R;

import org.junit.Test;

public class HomeFragmentTest extends AppTest {

    @Test
    public void parentHomeShowsChildGreetingSectionsAndOpensPages() {
        FragmentActivity a = signIn(PARENT);
        View v = shown(a, HomeFragment.class).getView();
        assertEquals("Hi Asha Rao", ((TextView) v.findViewById(R.id.welcomeMsg)).getText().toString());
        RecyclerView ann = list(v, R.id.recycler_home_announcement, 3);
        assertEquals("School reopens on Monday after the break", ((TextView) row(ann, 0).findViewById(R.id.annMessage)).getText().toString());
        RecyclerView cw = list(v, R.id.recycler_home_classwork, 1);
        assertEquals("Fraction worksheet", ((TextView) row(cw, 0).findViewById(R.id.cnTitle)).getText().toString());
        RecyclerView ln = list(v, R.id.recycler_home_lectureNote, 2);
        assertEquals("Plant parts", ((TextView) row(ln, 0).findViewById(R.id.cnTitle)).getText().toString());

        // Tapping an announcement row replaces home with the announcement page, so Back is needed
        // before home's lists can be used again.
        row(ann, 0).performClick();
        shown(a, AnnoncementFragment.class);
        a.onBackPressed();
        // v is fetched again after Back instead of reused, so the lecture-note list is read from
        // the view the home fragment shows now.
        v = shown(a, HomeFragment.class).getView();
        // The second lecture note, at index 1, leads to the class page rather than to a note
        // viewer.
        row(list(v, R.id.recycler_home_lectureNote, 2), 1).performClick();
        shown(a, MyClassFragment.class);
    }

    @Test
    public void teacherHomeGreetsByNameWithOwnAnnouncements() {
        FragmentActivity a = signIn(TEACHER);
        View v = shown(a, HomeFragment.class).getView();
        assertEquals("Hi Tina Thomas", ((TextView) v.findViewById(R.id.welcomeMsg)).getText().toString());
        // The teacher sees two announcements where the parent sees three, yet the first row's
        // message is the same for both.
        RecyclerView ann = list(v, R.id.recycler_home_announcement, 2);
        assertEquals(2, ann.getAdapter().getItemCount());
        assertEquals("School reopens on Monday after the break", ((TextView) row(ann, 0).findViewById(R.id.annMessage)).getText().toString());
        // The classwork section view, not one of its rows, is what opens the class page for the
        // teacher.
        v.findViewById(R.id.classWorkView).performClick();
        shown(a, MyClassFragment.class);
    }
}
