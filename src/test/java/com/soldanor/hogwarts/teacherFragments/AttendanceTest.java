/*
 * Exercises the teacher's attendance flow: list classrooms, filter them to one, take attendance,
 * settle pending leave requests through a dialog, save the marks, and view the daily report with
 * its three rates. takeAttendance leads to the new-attendance list, student finds a row by its
 * displayed name, decide answers the leave dialog and waits for its toast, and marks reads the
 * saved attendance back from the server. Some tests replace the server's students or classrooms
 * table during a run to reach the empty-state texts.
 */
package com.soldanor.hogwarts.teacherFragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.soldanor.hogwarts.R;
import com.soldanor.hogwarts.teacherDashboard.DashboardActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import java.util.HashMap;
import java.util.Map;

public class AttendanceTest extends TeacherTest {

    /** Opens Attendance, searches, and takes attendance for 5 A Mathematics. */
    private RecyclerView takeAttendance(DashboardActivity a) {
        open(a, "attendance", "Attendance");
        AttendanceFragment f = shown(a, AttendanceFragment.class);
        RecyclerView classes = list(f.getView(), R.id.recycler_view_attend_class, 5);
        // The search narrows the five listed classrooms to exactly one, which is asserted next.
        type(a, R.id.search_classroom, "5 a/math");
        assertEquals(1, classes.getAdapter().getItemCount());
        row(classes, 0).findViewById(R.id.btn_attend_new).performClick();
        NewAttendanceFragment n = shown(a, NewAttendanceFragment.class);
        // The new-attendance list is expected to hold three students.
        return list(n.getView(), R.id.recycler_view_new_attendance, 3);
    }

    private static View student(RecyclerView rv, String name) {
        // Scans the adapter's rows for the displayed name. If no row matches, it throws an
        // AssertionError carrying the name, so a missing student fails the test directly.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View r = row(rv, i);
            if (((TextView) r.findViewById(R.id.student_name)).getText().toString().equals(name)) {
                return r;
            }
        }
        throw new AssertionError(name);
    }

    /** Today's marks on the server for 5 A Mathematics, by student. */
    private Map<String, String> marks() {
        Map<String, String> m = new HashMap<>();
        for (JsonElement e : server.data().getAsJsonArray("attendance")) {
            JsonObject at = e.getAsJsonObject();
            // Only records with marked_by are counted, so attendance rows that lack the field are
            // skipped. Results are keyed by student_id, and a later record for the same student
            // replaces an earlier one.
            if (at.has("marked_by")) {
                m.put(at.get("student_id").getAsString(), at.get("status").getAsString());
            }
        }
        return m;
    }

    /**
     * Presses the given dialog button and waits for the status toast. Positive approves the leave
     * and negative rejects it, as the two tests show.
     */
    private static void decide(RecyclerView rv, String name, int button) {
        student(rv, name).findViewById(R.id.leave_detail_button).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        d.getButton(button).performClick();
        waitUntil(() -> "Status updated successfully".equals(lastToast()));
    }

    @Test
    public void takesAttendanceAndShowsTheReport() {
        DashboardActivity a = teacher();
        RecyclerView rv = takeAttendance(a);
        assertEquals("Leave Status: Pending", ((TextView) student(rv, "Meera Nair").findViewById(R.id.leave_detail_button)).getText().toString());

        // Saving while a leave request is still pending is refused with a toast, and no marks are
        // written.
        a.findViewById(R.id.btn_attend_save).performClick();
        assertEquals("Please Approve or reject the student leave request", lastToast());
        assertTrue(marks().isEmpty());

        decide(rv, "Meera Nair", DialogInterface.BUTTON_POSITIVE);
        assertEquals("approved", record("leaves", "lv3").get("approve_status").getAsString());
        waitUntil(() -> ((TextView) student(rv, "Meera Nair").findViewById(R.id.leave_detail_button)).getText().toString().equals("Leave Status: Approved"));
        // Approval ticks the leave box; in the rejection test, rejection ticks the absent box
        // instead.
        assertTrue(((CheckBox) student(rv, "Meera Nair").findViewById(R.id.attendance_leave_radio)).isChecked());
        student(rv, "Asha Rao").findViewById(R.id.attendance_absent_radio).performClick();
        a.findViewById(R.id.btn_attend_save).performClick();
        waitUntil(() -> "Attendance saved successfully".equals(lastToast()));
        // The third student was not touched and is saved as present by default.
        Map<String, String> want = new HashMap<>();
        want.put("child1", "absent");
        want.put("stu_meera", "leave");
        want.put("stu_kabir", "present");
        assertEquals(want, marks());

        AttendanceFragment back = shown(a, AttendanceFragment.class);
        RecyclerView classes = list(back.getView(), R.id.recycler_view_attend_class, 5);
        row(classes, 0).findViewById(R.id.btn_attend_chart).performClick();
        AttendanceReportFragment r = shown(a, AttendanceReportFragment.class);
        RecyclerView report = list(r.getView(), R.id.recycler_attendance_report, 3);
        // One student in each state out of three gives 1/3, shown as 33% for present, absent and
        // leave.
        assertEquals("33%", ((TextView) a.findViewById(R.id.donut_progress_present)).getText().toString());
        assertEquals("33%", ((TextView) a.findViewById(R.id.donut_progress_absent)).getText().toString());
        assertEquals("33%", ((TextView) a.findViewById(R.id.donut_progress_leave)).getText().toString());
        assertEquals(3, report.getAdapter().getItemCount());
        // A tap on a row reaches the report, which stays shown.
        assertTrue(row(report, 0).performClick());
        assertTrue(r.isResumed());
    }

    @Test
    public void rejectedLeaveIsMarkedAbsent() {
        DashboardActivity a = teacher();
        RecyclerView rv = takeAttendance(a);
        assertEquals(View.GONE, student(rv, "Asha Rao").findViewById(R.id.leave_detail_button).getVisibility());
        decide(rv, "Meera Nair", DialogInterface.BUTTON_NEGATIVE);
        assertEquals("rejected", record("leaves", "lv3").get("approve_status").getAsString());
        waitUntil(() -> ((TextView) student(rv, "Meera Nair").findViewById(R.id.leave_detail_button)).getText().toString().equals("Leave Status: Rejected"));
        assertTrue(((CheckBox) student(rv, "Meera Nair").findViewById(R.id.attendance_absent_radio)).isChecked());
        a.findViewById(R.id.btn_attend_save).performClick();
        waitUntil(() -> "Attendance saved successfully".equals(lastToast()));
        assertEquals("absent", marks().get("stu_meera"));
    }

    @Test
    public void reportForAChosenDay() {
        DashboardActivity a = teacher();
        open(a, "attendance", "Attendance");
        RecyclerView classes = list(shown(a, AttendanceFragment.class).getView(), R.id.recycler_view_attend_class, 5);
        row(classes, 0).findViewById(R.id.btn_attend_chart).performClick();
        AttendanceReportFragment r = shown(a, AttendanceReportFragment.class);
        // No marks yet today: the rates give way to the empty text.
        waitUntil(() -> a.findViewById(R.id.attendProgressRprt).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, a.findViewById(R.id.attendanceEmpty).getVisibility());
        assertEquals("No attendance marked on this day", ((TextView) a.findViewById(R.id.attendanceEmpty)).getText().toString());

        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        a.findViewById(R.id.searchDate).performClick();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months are zero-based like the picker's, so the values pass through unchanged.
        d.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        list(r.getView(), R.id.recycler_attendance_report, 3);
        assertEquals(new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault()).format(yesterday.getTime()),
                ((TextView) a.findViewById(R.id.searchDateVal)).getText().toString());
        // For the chosen day the report shows 67% present, 33% absent and 0% leave, which fits two
        // of three present and one absent.
        assertEquals("67%", ((TextView) a.findViewById(R.id.donut_progress_present)).getText().toString());
        assertEquals("33%", ((TextView) a.findViewById(R.id.donut_progress_absent)).getText().toString());
        assertEquals("0%", ((TextView) a.findViewById(R.id.donut_progress_leave)).getText().toString());
    }

    @Test
    public void aClassWithoutStudentsAndATeacherWithoutClassroomsSaySo() {
        // Gson's add replaces the existing students member, leaving the class with no students.
        server.data().add("students", new JsonArray());
        DashboardActivity a = teacher();
        open(a, "attendance", "Attendance");
        // Only the students table is empty here, so the classroom list still has five entries.
        row(list(shown(a, AttendanceFragment.class).getView(), R.id.recycler_view_attend_class, 5), 0).findViewById(R.id.btn_attend_new).performClick();
        shown(a, NewAttendanceFragment.class);
        waitUntil(() -> a.findViewById(R.id.attendanceNewEmpty).isShown());
        assertEquals("No students in this class", ((TextView) a.findViewById(R.id.attendanceNewEmpty)).getText().toString());

        // Emptying the classrooms table as well and reopening the page brings up the no-classrooms
        // text.
        server.data().add("classrooms", new JsonArray());
        open(a, "attendance", "Attendance");
        shown(a, AttendanceFragment.class);
        waitUntil(() -> a.findViewById(R.id.classRoomEmpty).isShown());
        assertEquals("No classrooms found", ((TextView) a.findViewById(R.id.classRoomEmpty)).getText().toString());
    }
}
