package com.soldanor.hogwarts.teacherFragments;

import static com.soldanor.hogwarts.parentFragments.LeaveTest.day;
import static com.soldanor.hogwarts.parentFragments.LeaveTest.onScreen;
import static com.soldanor.hogwarts.parentFragments.LeaveTest.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.soldanor.hogwarts.R;
import com.soldanor.hogwarts.commonFragments.HomeFragment;
import com.soldanor.hogwarts.parentFragments.ApplyLeaveFragment;
import com.soldanor.hogwarts.parentFragments.LeaveHistoryFragment;
import com.soldanor.hogwarts.teacherDashboard.DashboardActivity;

import org.junit.Test;

import java.util.Calendar;

public class StaffLeaveTest extends TeacherTest {

    @Test
    public void appliesAsStaffAndSeesItInHistory() {
        DashboardActivity a = teacher();
        open(a, "leaveRequest", "Leave");
        ApplyLeaveFragment f = onScreen(a, ApplyLeaveFragment.class);
        // A school day: tomorrow, or the day after when tomorrow is a Sunday.
        int day = day(1).get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ? 2 : 1;
        pick(a, f, day, day);
        type(a, R.id.applyLeaveReason, "Board exam duty");
        f.getView().findViewById(R.id.applyLeaveSave).performClick();
        waitUntil(() -> "Applied successfully".equals(lastToast()));
        shown(a, HomeFragment.class);

        JsonArray leaves = server.data().getAsJsonArray("leaves");
        JsonObject leave = leaves.get(leaves.size() - 1).getAsJsonObject();
        assertEquals("teacher1", leave.get("student_id").getAsString());
        assertTrue(leave.get("is_staff").getAsBoolean());
        assertEquals(1, leave.getAsJsonArray("dates").size());

        open(a, "leaveRequest", "Leave");
        RecyclerView rv = list(onScreen(a, LeaveHistoryFragment.class).getView(), R.id.recycler_view_leave_history, 2);
        assertEquals(2, rv.getAdapter().getItemCount());
        View row = row(rv, 0);
        assertEquals("Board exam duty", ((TextView) row.findViewById(R.id.leaveHistoryTitle)).getText().toString());
        assertEquals("Pending", ((TextView) row.findViewById(R.id.leaveHistoryStatus)).getText().toString());
        assertEquals("Workshop attendance", ((TextView) row(rv, 1).findViewById(R.id.leaveHistoryTitle)).getText().toString());
    }
}
