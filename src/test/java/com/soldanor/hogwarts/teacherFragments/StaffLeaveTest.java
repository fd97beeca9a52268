package com.soldanor.hogwarts.teacherFragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.applandeo.materialcalendarview.CalendarView;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.soldanor.hogwarts.R;
import com.soldanor.hogwarts.commonFragments.HomeFragment;
import com.soldanor.hogwarts.parentFragments.ApplyLeaveFragment;
import com.soldanor.hogwarts.parentFragments.LeaveHistoryFragment;
import com.soldanor.hogwarts.teacherDashboard.DashboardActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Calendar;

public class StaffLeaveTest extends TeacherTest {

    /** The page of this class whose view is on screen (pages of a pager left earlier may linger). */
    private static <T extends Fragment> T onScreen(DashboardActivity a, Class<T> c) {
        Object[] f = new Object[1];
        waitUntil(() -> {
            for (Fragment x : a.getSupportFragmentManager().getFragments()) {
                if (c.isInstance(x) && x.isResumed() && x.getView() != null && x.getView().isAttachedToWindow()) {
                    f[0] = x;
                    return true;
                }
            }
            return false;
        });
        return c.cast(f[0]);
    }

    private static CalendarView calendar(View v) {
        if (v instanceof CalendarView) return (CalendarView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            CalendarView c = calendar(((ViewGroup) v).getChildAt(i));
            if (c != null) return c;
        }
        return null;
    }

    private static Calendar day(int fromToday) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, fromToday);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    @Test
    public void appliesAsStaffAndSeesItInHistory() {
        DashboardActivity a = teacher();
        open(a, "leaveRequest", "Leave");
        ApplyLeaveFragment f = onScreen(a, ApplyLeaveFragment.class);
        ShadowDialog.reset();
        ((TextInputLayout) f.getView().findViewById(R.id.applyLeaveFromDateWrapper)).getEditText().performClick();
        Dialog[] d = new Dialog[1];
        // The picker, not the progress dialog of the page still loading.
        waitUntil(() -> (d[0] = ShadowDialog.getLatestDialog()) != null && d[0].isShowing() && calendar(d[0].getWindow().getDecorView()) != null);
        View picker = d[0].getWindow().getDecorView();
        // A school day: tomorrow, or the day after when tomorrow is a Sunday.
        calendar(picker).setSelectedDates(Arrays.asList(day(day(1).get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ? 2 : 1)));
        picker.findViewById(a.getResources().getIdentifier("positiveButton", "id", a.getPackageName())).performClick();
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
