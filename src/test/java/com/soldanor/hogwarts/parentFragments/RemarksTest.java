/*
 * Tests the remarks list: three remarks, each showing its text, its author and a star rating, with
 * rows that respond to clicks.
 */
package com.soldanor.hogwarts.parentFragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soldanor.hogwarts.R;
import com.soldanor.hogwarts.parentDashboard.ParentDashboardActivity;

import org.junit.Test;

public class RemarksTest extends ParentTest {

    @Test
    public void remarksWithStarsAndAuthors() {
        ParentDashboardActivity a = parent();
        open(a, "remarks", "Remarks");
        RecyclerView rv = list(shown(a, RemarksFragment.class).getView(), R.id.recycler_view_recycle, 3);
        assertEquals(3, rv.getAdapter().getItemCount());
        View first = row(rv, 0);
        assertEquals("Excellent work in the maths olympiad", ((TextView) first.findViewById(R.id.txt_remark)).getText().toString());
        assertEquals("Tina Thomas", ((TextView) first.findViewById(R.id.txt_added_by)).getText().toString());
        // Star ratings are floats, so 5 is compared with a 0.01 tolerance.
        assertEquals(5f, ((RatingBar) first.findViewById(R.id.remark_rating)).getRating(), 0.01);
        // performClick is true only when the row has a click listener set.
        assertTrue(first.performClick());
    }
}
