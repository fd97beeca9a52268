/*
 * Opens the timetable page through the activity's fragment-interaction callback and reads its
 * table for a parent and for a teacher. Row 0 is the header with period numbers and column 0 holds
 * day names. A parent's cells pair the subject with the teacher's name, a teacher's cells pair the
 * subject with the class.
 */
package com.soldanor.hogwarts.commonFragments;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.soldanor.hogwarts.AppTest;
import com.soldanor.hogwarts.R;
import com.soldanor.hogwarts.utils.OnFragmentInteractionListener;

import org.junit.Test;

public class TimetableFragmentTest extends AppTest {

    private static TableLayout timetable(FragmentActivity a) {
        ((OnFragmentInteractionListener) a).onFragmentInteraction("timetable", "Timetable");
        TableLayout t = shown(a, TimetableFragment.class).getView().findViewById(R.id.timetable);
        // Waits for six rows in the table, the header plus the loaded day rows, before any cell is
        // read.
        waitUntil(() -> t.getChildCount() == 6);
        return t;
    }

    /** A cell's text; a teacher's cell holds the subject and the class one under the other. */
    private static String cell(TableLayout t, int row, int col) {
        View v = ((TableRow) t.getChildAt(row)).getChildAt(col);
        // Plain cells are TextViews; two-line cells are LinearLayouts whose two TextViews are
        // joined with a newline, which is why expected values contain \n.
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        LinearLayout ll = (LinearLayout) v;
        return ((TextView) ll.getChildAt(0)).getText() + "\n" + ((TextView) ll.getChildAt(1)).getText();
    }

    @Test
    public void parentSeesTheChildsClassWeek() {
        TableLayout t = timetable(signIn(PARENT));
        assertEquals(View.VISIBLE, t.getVisibility());
        assertEquals("Days", cell(t, 0, 0));
        // Header column 4 reads "4": column index matches the period number, since column 0 is the
        // "Days" label.
        assertEquals("4", cell(t, 0, 4));
        assertEquals("Monday", cell(t, 1, 0));
        assertEquals("Mathematics\nTina Thomas", cell(t, 1, 1));
        assertEquals("English\nArjun Mehta", cell(t, 1, 2));
    }

    @Test
    public void teacherSeesOwnPeriods() {
        TableLayout t = timetable(signIn(TEACHER));
        assertEquals("Monday", cell(t, 1, 0));
        assertEquals("Mathematics\n5 A", cell(t, 1, 1));
        assertEquals("Science\n6 B", cell(t, 1, 2));
        assertEquals("Science\n5 A", cell(t, 1, 3));
    }
}
