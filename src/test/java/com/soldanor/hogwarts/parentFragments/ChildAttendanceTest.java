/*
 * Opens the attendance calendar for the current child, picks a day through the fragment's
 * day-click listener, and checks the per-subject list that replaces the no-detail view. A second
 * test signs in as a parent with no child and expects the list never to get an adapter.
 */
package com.soldanor.hogwarts.parentFragments;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.applandeo.materialcalendarview.EventDay;
import com.google.gson.JsonObject;
import com.soldanor.hogwarts.R;
import com.soldanor.hogwarts.login.LoginActivity;
import com.soldanor.hogwarts.parentDashboard.ParentDashboardActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Calendar;

public class ChildAttendanceTest extends ParentTest {

    @Test
    public void attendanceOfAChosenDay() {
        ParentDashboardActivity a = parent();
        open(a, "childAttendance", "Attendance");
        ChildAttendanceFragment f = shown(a, ChildAttendanceFragment.class);
        View none = f.getView().findViewById(R.id.calAttendChildDetail);
        // Before a day is picked both the calendar and the no-detail view are shown.
        waitUntil(() -> f.getView().findViewById(R.id.calendarView).getVisibility() == View.VISIBLE && none.getVisibility() == View.VISIBLE);

        Calendar yesterday = Calendar.getInstance();
        // The day before today has two subject records, the first Mathematics, as the assertions
        // below show.
        yesterday.add(Calendar.DATE, -1);
        // Calls the fragment's selectDate listener directly with an EventDay, as a tap on the
        // calendar would.
        f.selectDate.onDayClick(new EventDay(yesterday));
        RecyclerView rv = list(f.getView(), R.id.recycler_child_attend_report, 2);
        assertEquals(View.GONE, none.getVisibility());
        assertEquals("Mathematics", ((TextView) row(rv, 0).findViewById(R.id.chid_attend_subject)).getText().toString());
        assertEquals(2, rv.getAdapter().getItemCount());
    }

    @Test
    public void parentWithoutAChildSeesNoAttendance() {
        // deepCopy keeps the original user record unchanged while the copy gets its own id and
        // e-mail but the same password.
        JsonObject parent = server.data().getAsJsonArray("users").get(3).getAsJsonObject().deepCopy();
        parent.addProperty("_id", "parent3");
        parent.addProperty("email", "parent3@tora.test");
        server.data().getAsJsonArray("users").add(parent);
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_email, "parent3@tora.test");
        type(login, R.id.login_password, "parent123");
        login.findViewById(R.id.login_button).performClick();
        ParentDashboardActivity a = (ParentDashboardActivity) follow(login);
        // Waits until the feature map is stored, so the dashboard has finished loading before a
        // page is opened.
        waitUntil(() -> app().getSharedPreferences("priv", Context.MODE_PRIVATE).contains("priv"));

        open(a, "childAttendance", "Attendance");
        ChildAttendanceFragment f = shown(a, ChildAttendanceFragment.class);
        waitUntil(() -> f.getView().findViewById(R.id.calendarView).getVisibility() == View.VISIBLE);
        f.selectDate.onDayClick(new EventDay(Calendar.getInstance()));
        // A wait with an always-true condition, so the adapter is checked after the day click's
        // effects have settled.
        waitUntil(() -> true);
        // With no child, the list is never given an adapter.
        assertEquals(null, ((RecyclerView) f.getView().findViewById(R.id.recycler_child_attend_report)).getAdapter());
    }
}
