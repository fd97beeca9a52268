/*
 * Robolectric tests of the lesson-plan page, which is opened through the activity's interaction
 * callback. The parent sees three plans, expands a completed plan's description and opens its PDF
 * in a dialog. Going Back before the list answers must still let the loading dialog close. The
 * teacher sees four plans and completes a pending one, and both the server record and the row must
 * change. The last test adds a fifth plan to the seeded data before sign-in and checks that each
 * row shows the PDF marker and completion date of its own record.
 */
package com.soldanor.hogwarts.commonFragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.github.barteksc.pdfviewer.PDFView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.soldanor.hogwarts.AppTest;
import com.soldanor.hogwarts.R;
import com.soldanor.hogwarts.utils.OnFragmentInteractionListener;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class LessonPlanFragmentTest extends AppTest {

    /**
     * Opens the page and returns its list; n is the row count expected for the signed-in role, 3
     * for the parent and 4 or 5 for the teacher.
     */
    private static RecyclerView plans(FragmentActivity a, int n) {
        ((OnFragmentInteractionListener) a).onFragmentInteraction("lessonPlan", "Lesson Plan");
        return list(shown(a, LessonPlanFragment.class).getView(), R.id.recycler_view_lesson_plan, n);
    }

    @Test
    public void parentReadsPlansShowsDescriptionAndOpensThePdf() {
        FragmentActivity a = signIn(PARENT);
        RecyclerView rv = plans(a, 3);
        assertEquals(3, rv.getAdapter().getItemCount());
        View done = row(rv, 0);
        assertEquals("Fractions", ((TextView) done.findViewById(R.id.txt_lp_title)).getText().toString());
        // A completed plan shows its completion date and hides the complete button; the pending
        // plan in teacherCompletesAPlan shows the reverse.
        assertEquals(View.VISIBLE, done.findViewById(R.id.lp_completed_date_layout).getVisibility());
        assertEquals(View.GONE, done.findViewById(R.id.btn_lp_complete).getVisibility());
        done.findViewById(R.id.btn_lp_view).performClick();
        assertEquals(View.VISIBLE, done.findViewById(R.id.desc_wrapper).getVisibility());
        assertEquals("Introduce fractions with pizza slices, then equivalent fractions.", ((TextView) done.findViewById(R.id.txt_lp_description)).getText().toString());
        // The third plan has no PDF, so its marker is hidden; the last test ties this marker to
        // whether each record has pdf_url.
        assertEquals(View.GONE, row(rv, 2).findViewById(R.id.lp_has_pdf).getVisibility());

        done.findViewById(R.id.lp_has_pdf).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        PDFView pdf = dialog.findViewById(R.id.pdf);
        // A page count above zero shows that the viewer has finished reading the document into the
        // dialog.
        waitUntil(() -> pdf.getPageCount() > 0);
    }

    @Test
    public void leavingBeforeThePlansAnswerLetsTheReplyEndQuietly() {
        FragmentActivity a = signIn(PARENT);
        ((OnFragmentInteractionListener) a).onFragmentInteraction("lessonPlan", "Lesson Plan");
        // Pending transactions are run so that the fragment has started its load and shown the
        // loading dialog before that dialog is read.
        a.getSupportFragmentManager().executePendingTransactions();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // Back before the list answers: the page is gone, and its reply then only closes the dialog.
        a.onBackPressed();
        a.getSupportFragmentManager().executePendingTransactions();
        // After Back the fragment is gone, and the test only requires the late reply to close the
        // dialog without failing.
        waitUntil(() -> !loading.isShowing());
    }

    @Test
    public void teacherCompletesAPlan() {
        FragmentActivity a = signIn(TEACHER);
        RecyclerView rv = plans(a, 4);
        View pending = row(rv, 1);
        assertEquals("Decimals", ((TextView) pending.findViewById(R.id.txt_lp_title)).getText().toString());
        assertEquals(View.GONE, pending.findViewById(R.id.lp_completed_date_layout).getVisibility());
        pending.findViewById(R.id.btn_lp_complete).performClick();
        // The server record is read only after the success toast, once the request has been
        // answered; lessons index 1 is the record behind row 1.
        waitUntil(() -> "Lesson completed successfully".equals(lastToast()));
        JsonObject lp2 = server.data().getAsJsonArray("lessons").get(1).getAsJsonObject();
        assertEquals("completed", lp2.get("status").getAsString());
        // The row is looked up again inside the wait, since the view bound at position 1 can
        // change when the list updates.
        waitUntil(() -> row(rv, 1).findViewById(R.id.lp_completed_date_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, row(rv, 1).findViewById(R.id.btn_lp_complete).getVisibility());
    }

    @Test
    public void eachPlanScrolledIntoARowShowsItsOwnPdfAndCompletedDate() {
        JsonArray lessons = server.data().getAsJsonArray("lessons");
        // deepCopy makes the new record a separate object; only _id changes, so the fifth plan has
        // the same PDF and completion fields as the fourth.
        JsonObject more = lessons.get(3).getAsJsonObject().deepCopy();
        more.addProperty("_id", "lp5");
        lessons.add(more);
        FragmentActivity a = signIn(TEACHER);
        RecyclerView rv = plans(a, 5);
        // i runs from 0 to 4 to cover all five plans; each row is scrolled to first, so rows whose
        // views are reused are checked too.
        for (int i = 0; i <= 4; i++) {
            View r = scrolledTo(rv, i);
            JsonObject lp = lessons.get(i).getAsJsonObject();
            // The expected state comes from the record: pdf_url present gives VISIBLE and absent
            // gives GONE, and completed_date follows the same rule for the date layout.
            assertEquals(lp.has("pdf_url") ? View.VISIBLE : View.GONE, r.findViewById(R.id.lp_has_pdf).getVisibility());
            assertEquals(lp.has("completed_date") ? View.VISIBLE : View.GONE, r.findViewById(R.id.lp_completed_date_layout).getVisibility());
        }
    }
}
