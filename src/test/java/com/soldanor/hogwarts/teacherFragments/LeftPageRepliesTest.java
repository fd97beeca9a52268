package com.soldanor.hogwarts.teacherFragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soldanor.hogwarts.R;
import com.soldanor.hogwarts.commonFragments.HomeFragment;
import com.soldanor.hogwarts.teacherDashboard.DashboardActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;

/** A reply that comes once the teacher has gone Back from its page finds that page detached. */
public class LeftPageRepliesTest extends TeacherTest {

    private static HashMap<String, Object> classPage(String page) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("page", page);
        map.put("title", "Attendance");
        map.put("class_id", "class_5a");
        map.put("class_name", "5 A");
        map.put("subject_id", "sub_maths");
        map.put("subject_name", "Mathematics");
        return map;
    }

    /** Opens each page and leaves it before its load's reply comes. */
    private static void leaveEachPage(DashboardActivity a) {
        backBeforeReply(a, () -> a.onFragmentInteraction("attendance", "Attendance"));
        backBeforeReply(a, () -> a.onFragmentInteraction(classPage("attendanceReport")));
        backBeforeReply(a, () -> a.onFragmentInteraction(classPage("newAttendance")));
        backBeforeReply(a, () -> a.onFragmentInteraction("fpi", "FPI"));
        backBeforeReply(a, () -> a.onFragmentInteraction("teacherHome", "Category"));
        backBeforeReply(a, () -> openTabs(a, "proxyClass", "Proxy Class"));
    }

    @Test
    public void repliesToAPageLeftByBackAreDropped() {
        DashboardActivity a = teacher();
        shown(a, HomeFragment.class);
        leaveEachPage(a);

        // A leave decision and a dispute sent just before leaving still reach the server.
        a.onFragmentInteraction(classPage("newAttendance"));
        RecyclerView students = list(shown(a, NewAttendanceFragment.class).getView(), R.id.recycler_view_new_attendance, 3);
        backBeforeReply(a, () -> {
            for (int i = 0; i < 3; i++) {
                View r = row(students, i);
                if (((TextView) r.findViewById(R.id.student_name)).getText().toString().equals("Meera Nair")) {
                    r.findViewById(R.id.leave_detail_button).performClick();
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The dialog hands the tap on through the main looper: that one task alone.
            shadowOf(Looper.getMainLooper()).runOneTask();
        });
        assertEquals("approved", record("leaves", "lv3").get("approve_status").getAsString());

        open(a, "fpi", "FPI");
        RecyclerView remarks = list(shown(a, FpiFragment.class).getView(), R.id.recycler_view_fpi, 3);
        backBeforeReply(a, () -> {
            ((EditText) row(remarks, 1).findViewById(R.id.et_reason)).setText("Meeting time was moved without notice");
            row(remarks, 1).findViewById(R.id.btn_send_dispute).performClick();
        });
        assertTrue(record("fpi", "fpi1").toString().contains("Meeting time was moved without notice"));

        // With the server gone, each load fails after its page is left.
        server.stop();
        leaveEachPage(a);
    }
}
