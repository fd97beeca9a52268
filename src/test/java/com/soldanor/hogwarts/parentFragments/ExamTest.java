/*
 * Drives the parent's exam flow through the dashboard against the test server's data. It opens the
 * exam list, starts an exam, and moves between questions with next, previous and the numbered
 * bubbles. It answers multiple-choice and fill-in-the-blank questions and submits. Results are
 * checked both in the server's exam_attempts array and in the list shown afterwards. The static
 * helpers all work on the attend fragment's root view: one reads the question text, one clicks an
 * option by its label, and one fills blanks in order.
 */
package com.soldanor.hogwarts.parentFragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.soldanor.hogwarts.R;
import com.soldanor.hogwarts.parentDashboard.ParentDashboardActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ExamTest extends ParentTest {

    /**
     * Reads the question currently bound to txt_question; the wait conditions below poll it to
     * know when a question has loaded.
     */
    static String question(View v) {
        return ((TextView) v.findViewById(R.id.txt_question)).getText().toString();
    }

    /**
     * Clicks every radio button whose label equals value. If no label matches, nothing is clicked
     * and no error is raised, so a later assertion on the checked button is what catches it.
     */
    static void choose(View v, String value) {
        RadioGroup g = v.findViewById(R.id.rg_mcq_options);
        for (int i = 0; i < g.getChildCount(); i++) {
            RadioButton b = (RadioButton) g.getChildAt(i);
            if (b.getText().toString().equals(value)) b.performClick();
        }
    }

    /**
     * The blanks container holds one TextInputLayout per blank. The count is asserted first, so
     * passing the wrong number of answers fails the test instead of leaving blanks untouched.
     * Answers go in child order: fill(v, "3", "3") sets blank 1, then blank 2.
     */
    static void fill(View v, String... answers) {
        LinearLayout blanks = v.findViewById(R.id.et_fib_answer);
        assertEquals(answers.length, blanks.getChildCount());
        for (int i = 0; i < answers.length; i++) ((TextInputLayout) blanks.getChildAt(i)).getEditText().setText(answers[i]);
    }

    @Test
    public void attendsAnExamAndSubmits() {
        ParentDashboardActivity a = parent();
        open(a, "exam", "Exam");
        // Two exams are expected; the second row's start button is hidden from the first bind.
        RecyclerView exams = list(shown(a, ExamListFragment.class).getView(), R.id.recycler_view_exam_list, 2);
        assertEquals(View.GONE, row(exams, 1).findViewById(R.id.btn_exam_start).getVisibility());
        View first = row(exams, 0);
        // The first row's holder is bound to position 1 and its start button must hide, then bound
        // back to 0 before it is clicked. This shows the adapter sets the button's visibility on
        // every bind, including for a recycled row.
        assertEquals(View.GONE, LeaveTest.rebound(exams, first, 1).findViewById(R.id.btn_exam_start).getVisibility());
        LeaveTest.rebound(exams, first, 0).findViewById(R.id.btn_exam_start).performClick();

        AttendExamFragment f = shown(a, AttendExamFragment.class);
        View v = f.getView();
        // Questions load asynchronously, so the test polls until the first question's text
        // appears.
        waitUntil(() -> question(v).equals("What is 7 x 8?"));
        choose(v, "56");
        v.findViewById(R.id.btn_next).performClick();
        waitUntil(() -> question(v).equals("Which fraction equals one half?"));
        // Going back must restore the earlier answer: the checked button of the option group still
        // reads "56".
        v.findViewById(R.id.btn_previous).performClick();
        assertEquals("What is 7 x 8?", question(v));
        assertEquals("56", ((RadioButton) v.findViewById(((RadioGroup) v.findViewById(R.id.rg_mcq_options)).getCheckedRadioButtonId())).getText().toString());

        RecyclerView bubbles = v.findViewById(R.id.recycler_view_question_number);
        // The third bubble (index 2) jumps straight to the two-blank question without passing
        // through next.
        row(bubbles, 2).findViewById(R.id.txt_question_count).performClick();
        assertTrue(question(v).startsWith("A triangle has ........ (1) ........"));
        fill(v, "3", "3");
        v.findViewById(R.id.btn_next).performClick();
        waitUntil(() -> question(v).startsWith("100 divided by 4"));
        // On the last question, submit replaces next.
        assertEquals(View.VISIBLE, v.findViewById(R.id.btn_submit).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.btn_next).getVisibility());
        fill(v, "25");
        v.findViewById(R.id.btn_submit).performClick();
        waitUntil(() -> "Your answers submitted successfully".equals(lastToast()));

        // The new attempt is read at index 1, after the entry already at index 0 of exam_attempts.
        // It must be marked attended, with a score of 3 for these answers.
        JsonObject attempt = server.data().getAsJsonArray("exam_attempts").get(1).getAsJsonObject();
        assertEquals("attended", attempt.get("status").getAsString());
        assertEquals(3, attempt.get("score").getAsInt());
        RecyclerView after = list(shown(a, ExamListFragment.class).getView(), R.id.recycler_view_exam_list, 2);
        // Once submitted, the exam at row 0 no longer offers a start button.
        assertEquals(View.GONE, row(after, 0).findViewById(R.id.btn_exam_start).getVisibility());
    }

    @Test
    public void singleQuestionAndEmptyExamsCanBeSubmitted() {
        // The maths paper keeps only its last question, a blank; a new exam's paper has none.
        JsonArray questions = server.data().getAsJsonArray("question_papers").get(0).getAsJsonObject().getAsJsonArray("questions");
        while (questions.size() > 1) questions.remove(0);
        // A second paper with an empty questions array is added under the id qp_empty.
        JsonObject paper = new JsonObject();
        paper.addProperty("_id", "qp_empty");
        paper.add("questions", new JsonArray());
        server.data().getAsJsonArray("question_papers").add(paper);
        // The copy is deep, so changing its id, paper and title leaves the original exam
        // untouched.
        JsonObject empty = server.data().getAsJsonArray("exams").get(0).getAsJsonObject().deepCopy();
        empty.addProperty("_id", "exam_empty");
        empty.addProperty("qp_id", "qp_empty");
        empty.addProperty("qp_title", "Empty Quiz");
        // The T09 to T10 change makes the copy's assigned time later. The assertions show it then
        // lists first, pushing the maths exam to row 1.
        empty.addProperty("assigned_date", empty.get("assigned_date").getAsString().replace("T09", "T10"));
        server.data().getAsJsonArray("exams").add(empty);
        ParentDashboardActivity a = parent();
        open(a, "exam", "Exam");
        RecyclerView exams = list(shown(a, ExamListFragment.class).getView(), R.id.recycler_view_exam_list, 3);
        assertEquals("Maths Unit Test 1", ((TextView) row(exams, 1).findViewById(R.id.txt_exam_title)).getText().toString());
        row(exams, 1).findViewById(R.id.btn_exam_start).performClick();

        View v = shown(a, AttendExamFragment.class).getView();
        // With one question, that question is both first and last, so submit shows at once.
        waitUntil(() -> question(v).startsWith("100 divided by 4"));
        assertEquals(View.VISIBLE, v.findViewById(R.id.btn_submit).getVisibility());
        fill(v, "25");
        // Tapping the only bubble re-shows the same question; submit stays, and next and previous
        // stay hidden.
        row(v.findViewById(R.id.recycler_view_question_number), 0).findViewById(R.id.txt_question_count).performClick();
        assertEquals(View.VISIBLE, v.findViewById(R.id.btn_submit).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.btn_next).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.btn_previous).getVisibility());
        // An empty blank is recorded as not attended and scores 0, as the assertions on the
        // attempt check.
        fill(v, "");
        v.findViewById(R.id.btn_submit).performClick();
        waitUntil(() -> "Your answers submitted successfully".equals(lastToast()));
        JsonObject attempt = server.data().getAsJsonArray("exam_attempts").get(1).getAsJsonObject();
        assertEquals(0, attempt.get("score").getAsInt());
        assertEquals(false, attempt.getAsJsonArray("answers").get(0).getAsJsonObject().get("is_attended").getAsBoolean());

        // Clearing recorded toasts stops the next wait from matching the success toast of the
        // first submission.
        ShadowToast.reset();
        RecyclerView after = list(shown(a, ExamListFragment.class).getView(), R.id.recycler_view_exam_list, 3);
        assertEquals("Empty Quiz", ((TextView) row(after, 0).findViewById(R.id.txt_exam_title)).getText().toString());
        row(after, 0).findViewById(R.id.btn_exam_start).performClick();
        View e = shown(a, AttendExamFragment.class).getView();
        // A paper with no questions still offers submit, and submitting it records an attempt,
        // here at index 2.
        assertEquals(View.VISIBLE, e.findViewById(R.id.btn_submit).getVisibility());
        e.findViewById(R.id.btn_submit).performClick();
        waitUntil(() -> "Your answers submitted successfully".equals(lastToast()));
        assertEquals("attended", server.data().getAsJsonArray("exam_attempts").get(2).getAsJsonObject().get("status").getAsString());
    }
}
