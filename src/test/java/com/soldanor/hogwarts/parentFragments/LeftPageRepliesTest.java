package com.soldanor.hogwarts.parentFragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.soldanor.hogwarts.R;
import com.soldanor.hogwarts.commonFragments.HomeFragment;
import com.soldanor.hogwarts.parentDashboard.ParentDashboardActivity;

import org.junit.Test;

import java.util.HashMap;

/** A reply that comes once the parent has left its page finds that page detached. */
public class LeftPageRepliesTest extends ParentTest {

    /** Opens each page and leaves it before its load's reply comes. */
    private static void leaveEachPage(ParentDashboardActivity a) {
        for (String page : new String[]{"certificateRequest", "pdfReports", "remarks", "videoClass", "fees", "childAttendance", "libraryAvailable"}) {
            backBeforeReply(a, () -> a.onFragmentInteraction(page, page));
        }
        HashMap<String, Object> exam = new HashMap<>();
        exam.put("page", "attendExam");
        exam.put("title", "Maths Unit Test 1");
        exam.put("examId", "exam1");
        backBeforeReply(a, () -> a.onFragmentInteraction(exam));
        backBeforeReply(a, () -> openTabs(a, "leaveRequest", "Leave"));
    }

    @Test
    public void repliesToALeftPageAreDropped() {
        ParentDashboardActivity a = parent();
        shown(a, HomeFragment.class);
        leaveEachPage(a);

        // A certificate request sent just before leaving still reaches the server.
        open(a, "certificateRequest", "Certificates");
        View tax = shown(a, CertificateRequestFragment.class).getView().findViewById(R.id.tax_certificate_request);
        waitUntil(() -> tax.getVisibility() == View.VISIBLE);
        backBeforeReply(a, tax::performClick);
        assertEquals("tax_certificate", server.data().getAsJsonArray("certificates").get(2).getAsJsonObject().get("type").getAsString());

        // With the server gone, each load fails after its page is left.
        server.stop();
        leaveEachPage(a);

        // Back from the exam list opens Category and keeps the list; a turn of the screen as it
        // opens makes the activity again, so the list that sent the request is detached.
        a.recreate();
        a.onFragmentInteraction("exam", "Exam");
        a.getSupportFragmentManager().executePendingTransactions();
        assertTrue(loading());
        waitUntil(() -> !loading());
    }
}
