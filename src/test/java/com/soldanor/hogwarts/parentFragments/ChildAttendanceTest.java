package com.soldanor.hogwarts.parentFragments;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.applandeo.materialcalendarview.EventDay;
import com.soldanor.hogwarts.R;
import com.soldanor.hogwarts.parentDashboard.ParentDashboardActivity;

import org.junit.Test;

import java.util.Calendar;

public class ChildAttendanceTest extends ParentTest {

    @Test
    public void attendanceOfAChosenDay() {
        ParentDashboardActivity a = parent();
        open(a, "childAttendance", "Attendance");
        ChildAttendanceFragment f = shown(a, ChildAttendanceFragment.class);
        View none = f.getView().findViewById(R.id.calAttendChildDetail);
        waitUntil(() -> f.getView().findViewById(R.id.calendarView).getVisibility() == View.VISIBLE && none.getVisibility() == View.VISIBLE);

        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        f.selectDate.onDayClick(new EventDay(yesterday));
        RecyclerView rv = list(f.getView(), R.id.recycler_child_attend_report, 2);
        assertEquals(View.GONE, none.getVisibility());
        assertEquals("Mathematics", ((TextView) row(rv, 0).findViewById(R.id.chid_attend_subject)).getText().toString());
        assertEquals(2, rv.getAdapter().getItemCount());
    }
}
