package com.soldanor.hogwarts.teacherFragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.soldanor.hogwarts.R;
import com.soldanor.hogwarts.teacherDashboard.DashboardActivity;

import org.junit.Test;

public class FpiFragmentTest extends TeacherTest {

    private RecyclerView remarks(DashboardActivity a) {
        open(a, "fpi", "FPI");
        return list(shown(a, FpiFragment.class).getView(), R.id.recycler_view_fpi, 3);
    }

    private static void dispute(RecyclerView rv, int i, String reason) {
        View r = row(rv, i);
        ((EditText) r.findViewById(R.id.et_reason)).setText(reason);
        r.findViewById(R.id.btn_send_dispute).performClick();
    }

    private JsonObject remark(String id) {
        for (com.google.gson.JsonElement e : record("fpi", "fpi1").getAsJsonArray("remarks")) {
            if (e.getAsJsonObject().get("_id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError(id);
    }

    @Test
    public void disputesARemark() {
        DashboardActivity a = teacher();
        RecyclerView rv = remarks(a);
        View late = row(rv, 1);
        assertEquals("Late to the staff meeting", ((TextView) late.findViewById(R.id.fpi_remark)).getText().toString());
        assertEquals(View.VISIBLE, late.findViewById(R.id.fpi_dispute_reason_edit_wrapper).getVisibility());
        assertEquals("Register was completed on the same day", ((TextView) row(rv, 2).findViewById(R.id.fpi_dispute_reason)).getText().toString());

        dispute(rv, 1, "Meeting time was moved without notice");
        waitUntil(() -> "Dispute Send successfully".equals(lastToast()));
        assertEquals("Meeting time was moved without notice", remark("fr2").get("reason").getAsString());
        waitUntil(() -> row(rv, 1).findViewById(R.id.fpi_dispute_reason_wrapper).getVisibility() == View.VISIBLE);
        assertEquals("Meeting time was moved without notice", ((TextView) row(rv, 1).findViewById(R.id.fpi_dispute_reason)).getText().toString());
    }

    @Test
    public void refusesAnEmptyOrShortReason() {
        DashboardActivity a = teacher();
        RecyclerView rv = remarks(a);
        dispute(rv, 0, "");
        assertEquals("Please enter reply", lastToast());
        dispute(rv, 0, "late");
        assertEquals("Reason should have minimum 5 characters", lastToast());
        assertFalse(remark("fr1").get("is_dispute").getAsBoolean());
    }
}
