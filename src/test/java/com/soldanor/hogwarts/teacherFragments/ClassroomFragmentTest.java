/*
 * Checks the classroom setup page. The tests search classrooms, add one to and remove one from the
 * teacher's own classes (which My Class then lists), and add a student to a classroom. classrooms
 * opens the page and returns its list after five entries are expected, and text reads one TextView
 * of a row.
 */
package com.soldanor.hogwarts.teacherFragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soldanor.hogwarts.R;
import com.soldanor.hogwarts.commonFragments.MyClassFragment;
import com.soldanor.hogwarts.teacherDashboard.DashboardActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class ClassroomFragmentTest extends TeacherTest {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static RecyclerView classrooms(DashboardActivity a) {
        open(a, "classroomSetup", "Classroom Setup");
        return list(shown(a, ClassroomFragment.class).getView(), R.id.recycler_view_classroom, 5);
    }

    @Test
    public void addsAndRemovesMyClasses() {
        DashboardActivity a = teacher();
        RecyclerView rv = classrooms(a);
        // The search leaves one classroom. It is not yet among the teacher's classes, so its
        // remove button is hidden.
        type(a, R.id.search_classroom_setup, "english");
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals(View.GONE, row(rv, 0).findViewById(R.id.removeFromMyClass).getVisibility());
        row(rv, 0).findViewById(R.id.addToMyClass).performClick();
        waitUntil(() -> "Added to my classes".equals(lastToast()));
        waitUntil(() -> row(rv, 0).findViewById(R.id.removeFromMyClass).getVisibility() == View.VISIBLE);

        // This search gives two rows: row 0 can be removed from the teacher's classes, and row 1
        // is 6 B.
        type(a, R.id.search_classroom_setup, "science");
        assertEquals("6 B", text(row(rv, 1), R.id.classroom_class_name));
        row(rv, 0).findViewById(R.id.removeFromMyClass).performClick();
        waitUntil(() -> "Removed from my classes".equals(lastToast()));
        // my_classes is compared as JSON text, so both the order of the two ids and their quoting
        // matter.
        assertEquals("[\"cr_5a_maths\",\"cr_5a_english\"]", record("users", "teacher1").get("my_classes").toString());

        open(a, "myClass", "My Class");
        RecyclerView mine = list(shown(a, MyClassFragment.class).getView(), R.id.recycler_view_my_class, 2);
        List<String> subjects = new ArrayList<>();
        for (int i = 0; i < mine.getAdapter().getItemCount(); i++) {
            subjects.add(text(row(mine, i), R.id.txt_my_subject_name));
        }
        // My Class lists the subjects in the same order as the stored ids.
        assertEquals(List.of("Mathematics", "English"), subjects);
    }

    @Test
    public void togglesAStudentOfAClassroom() {
        DashboardActivity a = teacher();
        RecyclerView rv = classrooms(a);
        type(a, R.id.search_classroom_setup, "6 b");
        row(rv, 0).findViewById(R.id.students).performClick();
        ClassroomStudentFragment f = shown(a, ClassroomStudentFragment.class);
        RecyclerView students = list(f.getView(), R.id.recycler_view_classroom_student, 2);
        // Row 1 is a student who is not yet in the classroom, so only the add button is shown.
        View zoya = row(students, 1);
        assertEquals("Zoya Khan", text(zoya, R.id.studentName));
        assertEquals(View.GONE, zoya.findViewById(R.id.removeStudentCR).getVisibility());
        zoya.findViewById(R.id.addStudentCR).performClick();
        waitUntil(() -> "Student added to the classroom".equals(lastToast()));
        // A true status on the student record marks that the student has been added to the
        // classroom.
        assertTrue(record("students", "stu_zoya").get("status").getAsBoolean());
        waitUntil(() -> row(students, 1).findViewById(R.id.removeStudentCR).getVisibility() == View.VISIBLE);
    }
}
