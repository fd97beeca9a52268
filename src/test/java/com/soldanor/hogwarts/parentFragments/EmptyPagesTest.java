/*
 * Empties each list the parent pages read on the test server, then opens every page and expects
 * its empty-state text to be shown. The video-class page also keeps its create button hidden for a
 * parent.
 */
package com.soldanor.hogwarts.parentFragments;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.soldanor.hogwarts.R;
import com.soldanor.hogwarts.parentDashboard.ParentDashboardActivity;

import org.junit.Test;

public class EmptyPagesTest extends ParentTest {

    @Test
    public void pagesWithNothingToListSaySo() {
        for (String list : new String[]{"leaves", "video_classes", "exams", "fees", "checkouts", "books", "pdf_reports", "tora_reports", "remarks"}) {
            // Replaces each named array before sign-in, so every page below loads from an empty
            // list.
            server.data().add(list, new JsonArray());
        }
        ParentDashboardActivity a = parent();
        // Each row gives the page key, its title, the id of its empty-state view and the text
        // expected; the two library pages share libEmpty and the two report pages share pdfEmpty.
        Object[][] pages = {
                {"leaveRequest", "Leave", R.id.leaveHistoryEmpty, "No leave applied yet"},
                {"videoClass", "Online Class", R.id.videoClassEmpty, "No online classes"},
                {"exam", "Exam", R.id.examListEmpty, "No exams"},
                {"fees", "Fees", R.id.feeEmpty, "No fees"},
                {"library", "Library", R.id.libEmpty, "No books checked out"},
                {"libraryAvailable", "Library - Available Books", R.id.libEmpty, "No books available"},
                {"pdfReports", "Academic Reports", R.id.pdfEmpty, "No reports"},
                {"toraReports", "Tora Reports", R.id.pdfEmpty, "No reports"},
                {"remarks", "Remarks", R.id.remarksEmpty, "No remarks"}};
        for (Object[] p : pages) {
            open(a, (String) p[0], (String) p[1]);
            waitUntil(() -> {
                // Looked up through the activity on each try, since each page replaces the one
                // before.
                TextView empty = a.findViewById((Integer) p[2]);
                return empty != null && empty.isShown() && p[3].equals(empty.getText().toString());
            });
            if (p[0].equals("videoClass")) {
                // A parent can't create a class: the create button stays hidden.
                assertEquals(View.GONE, a.findViewById(R.id.btn_vc_create).getVisibility());
            }
        }
    }
}
