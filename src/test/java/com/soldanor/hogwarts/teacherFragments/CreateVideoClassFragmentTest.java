/*
 * Covers the online-class form: creating a class, checking the stored record, joining the class
 * through the Jitsi Meet activity, and refusing an incomplete form or one whose times are
 * reversed. form opens the class list, presses create and waits for the classroom spinner's five
 * entries. time sets an hour on a time picker, and ok presses a picker's positive button.
 */
package com.soldanor.hogwarts.teacherFragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.soldanor.hogwarts.R;
import com.soldanor.hogwarts.parentFragments.MyVideoClassFragment;
import com.soldanor.hogwarts.teacherDashboard.DashboardActivity;

import org.jitsi.meet.sdk.JitsiMeetActivity;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

public class CreateVideoClassFragmentTest extends TeacherTest {

    private static CreateVideoClassFragment form(DashboardActivity a) {
        open(a, "videoClass", "Online Class");
        MyVideoClassFragment list = shown(a, MyVideoClassFragment.class);
        list(list.getView(), R.id.recycler_view_my_video_class, 2);
        assertEquals(android.view.View.VISIBLE, a.findViewById(R.id.btn_vc_create).getVisibility());
        a.findViewById(R.id.btn_vc_create).performClick();
        CreateVideoClassFragment f = shown(a, CreateVideoClassFragment.class);
        Spinner classrooms = a.findViewById(R.id.vc_classroom);
        // The spinner's adapter may still be null right after the page opens, so both the adapter
        // and its count of five are awaited.
        waitUntil(() -> classrooms.getAdapter() != null && classrooms.getAdapter().getCount() == 5);
        return f;
    }

    private static void time(DashboardActivity a, int id, int hour) {
        a.findViewById(id).performClick();
        TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
        d.updateTime(hour, 0);
        ok(d);
    }

    /** Presses a picker's OK; the dialog hands the click on through the main looper. */
    private static void ok(android.app.AlertDialog d) {
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> true);
    }

    @Test
    public void createsAClassAndJoinsIt() {
        DashboardActivity a = teacher();
        form(a);
        type(a, R.id.vc_title, "Decimals recap");
        ((Spinner) a.findViewById(R.id.vc_classroom)).setSelection(3);
        a.findViewById(R.id.vc_date).performClick();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 2);
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months are zero-based like the picker's, so the values pass through unchanged.
        d.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        ok(d);
        time(a, R.id.vc_start_time, 14);
        // Start 14 and end 15 give a valid order, and the start is stored as "14:00".
        time(a, R.id.vc_end_time, 15);
        a.findViewById(R.id.vc_save).performClick();
        waitUntil(() -> "Online class created successfully".equals(lastToast()));

        JsonArray all = server.data().getAsJsonArray("video_classes");
        // The new record is taken as the last entry of the table.
        JsonObject made = all.get(all.size() - 1).getAsJsonObject();
        assertEquals("class_6b", made.get("class_id").getAsString());
        assertEquals("teacher1", made.get("user_id").getAsString());
        assertEquals("14:00", made.get("start_time").getAsString());

        RecyclerView rv = list(shown(a, MyVideoClassFragment.class).getView(), R.id.recycler_view_my_video_class, 3);
        int i = 0;
        // The loop has no upper bound: it relies on the new class being in the list.
        while (!((TextView) row(rv, i).findViewById(R.id.txt_vc_title)).getText().toString().equals("Decimals recap")) {
            i++;
        }
        row(rv, i).findViewById(R.id.btn_vc_join).performClick();
        // Join must start JitsiMeetActivity with the record's room_id as the room extra.
        Intent join = shadowOf(a).getNextStartedActivity();
        assertEquals(JitsiMeetActivity.class.getName(), join.getComponent().getClassName());
        assertEquals(made.get("room_id").getAsString(), join.getStringExtra(JitsiMeetActivity.EXTRA_ROOM));
    }

    @Test
    public void refusesAnIncompleteForm() {
        DashboardActivity a = teacher();
        form(a);
        // With an empty form, save sets errors on the title and the date.
        a.findViewById(R.id.vc_save).performClick();
        assertEquals("Please, Enter title", ((TextInputLayout) a.findViewById(R.id.vc_title)).getError().toString());
        assertEquals("Please, Select date", ((TextView) a.findViewById(R.id.vc_date)).getError().toString());

        type(a, R.id.vc_title, "Decimals recap");
        // A start of 15 with an end of 14 is refused with a toast. 3 stays as the number of seeded
        // classes, and the title error is cleared now that a title is filled in.
        time(a, R.id.vc_start_time, 15);
        time(a, R.id.vc_end_time, 14);
        a.findViewById(R.id.vc_save).performClick();
        assertEquals("End time should be after start time", lastToast());
        assertEquals(3, server.data().getAsJsonArray("video_classes").size());
        assertNull(((TextInputLayout) a.findViewById(R.id.vc_title)).getError());
    }
}
