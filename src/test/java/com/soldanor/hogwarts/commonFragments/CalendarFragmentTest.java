/*
 * Checks the calendar page for both roles. Each test calls the fragment's selectDate day listener
 * directly, with days counted relative to today. For a parent it checks the day's event, the
 * holiday flag and the child's attendance; for a teacher it checks events and holidays with no
 * attendance section. The expected events sit at these offsets from today, so the dates follow the
 * test's own clock.
 */
package com.soldanor.hogwarts.commonFragments;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.applandeo.materialcalendarview.EventDay;
import com.soldanor.hogwarts.AppTest;
import com.soldanor.hogwarts.R;
import com.soldanor.hogwarts.utils.OnFragmentInteractionListener;

import org.junit.Test;

import java.util.Calendar;

public class CalendarFragmentTest extends AppTest {

    /**
     * Returns midnight of today plus offset days in the default time zone, e.g. -1 for yesterday;
     * add rolls the month and year over as needed.
     */
    private static Calendar day(int offset) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DATE, offset);
        return c;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void parentSeesEventsHolidaysAndTheChildsAttendanceOfTheDay() {
        FragmentActivity a = signIn(PARENT);
        ((OnFragmentInteractionListener) a).onFragmentInteraction("calendar", "Calendar");
        CalendarFragment f = shown(a, CalendarFragment.class);
        View v = f.getView();
        waitUntil(() -> v.findViewById(R.id.event_wrapper).getVisibility() == View.VISIBLE);
        assertEquals("Parent teacher meeting", text(v, R.id.event));
        assertEquals(View.GONE, v.findViewById(R.id.isHoliday).getVisibility());
        // The attendance comes in its own reply, so it is waited for separately from the events.
        waitUntil(() -> v.findViewById(R.id.attendaceDetails).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, v.findViewById(R.id.calAttendChildDetail).getVisibility());

        // Yesterday has no event; the child's attendance for that day is a list of two entries,
        // which replaces the single-detail view.
        f.selectDate.onDayClick(new EventDay(day(-1)));
        assertEquals(View.GONE, v.findViewById(R.id.event_wrapper).getVisibility());
        RecyclerView rv = list(v, R.id.recycler_child_attend_report, 2);
        waitUntil(() -> rv.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, v.findViewById(R.id.calAttendChildDetail).getVisibility());
        assertEquals(2, rv.getAdapter().getItemCount());

        f.selectDate.onDayClick(new EventDay(day(4)));
        assertEquals("Founders day holiday", text(v, R.id.event));
        assertEquals(View.VISIBLE, v.findViewById(R.id.isHoliday).getVisibility());
    }

    @Test
    public void teacherSeesEventsWithoutAttendance() {
        FragmentActivity a = signIn(TEACHER);
        ((OnFragmentInteractionListener) a).onFragmentInteraction("calendar", "Calendar");
        CalendarFragment f = shown(a, CalendarFragment.class);
        View v = f.getView();
        waitUntil(() -> v.findViewById(R.id.event_wrapper).getVisibility() == View.VISIBLE);
        // A teacher's page has no attendance section, even on the holiday ten days back.
        f.selectDate.onDayClick(new EventDay(day(-10)));
        assertEquals("Festival holiday", text(v, R.id.event));
        assertEquals(View.VISIBLE, v.findViewById(R.id.isHoliday).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.attendaceDetails).getVisibility());
    }
}
