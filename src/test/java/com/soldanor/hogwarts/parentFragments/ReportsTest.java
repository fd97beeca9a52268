/*
 * Tests the report pages. Academic PDF reports open in the viewer. A missing file must not leave
 * the progress bar showing. Tora reports need a confirmed payment before they open, unless they
 * are free. assertPdfShown waits until the viewer has rendered at least one page.
 */
package com.soldanor.hogwarts.parentFragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.barteksc.pdfviewer.PDFView;
import com.soldanor.hogwarts.R;
import com.soldanor.hogwarts.parentDashboard.ParentDashboardActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ReportsTest extends ParentTest {

    static void assertPdfShown(ParentDashboardActivity a) {
        // The viewer loads the file asynchronously, so the check waits for a page count above
        // zero.
        PDFView pdf = shown(a, PdfViewerFragment.class).getView().findViewById(R.id.pdf_viewer);
        waitUntil(() -> pdf.getPageCount() > 0);
    }

    @Test
    public void academicReportOpensInViewer() {
        ParentDashboardActivity a = parent();
        open(a, "reports", "Reports");
        shown(a, ReportTypesFragment.class).getView().findViewById(R.id.pdf_reports_type).performClick();
        RecyclerView rv = list(shown(a, PdfReportFragment.class).getView(), R.id.recycler_view_pdf_report, 2);
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("Term 1 Report Card", ((TextView) row(rv, 0).findViewById(R.id.pdf_report_name)).getText().toString());
        row(rv, 0).findViewById(R.id.pdf_report_wrapper).performClick();
        assertPdfShown(a);
    }

    @Test
    public void reportWhoseFileIsMissingEndsTheWait() {
        // The first report's URL is pointed at a file the server cannot supply.
        server.data().getAsJsonArray("pdf_reports").get(0).getAsJsonObject().addProperty("url", "/uploads/docs/missing.pdf");
        ParentDashboardActivity a = parent();
        open(a, "reports", "Reports");
        shown(a, ReportTypesFragment.class).getView().findViewById(R.id.pdf_reports_type).performClick();
        RecyclerView rv = list(shown(a, PdfReportFragment.class).getView(), R.id.recycler_view_pdf_report, 2);
        row(rv, 0).findViewById(R.id.pdf_report_wrapper).performClick();
        View bar = shown(a, PdfViewerFragment.class).getView().findViewById(R.id.pdf_viewer_progress);
        // Once the viewer shows, the progress bar is already gone for the missing file.
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void payableToraReportIsPaidThenOpens() {
        ParentDashboardActivity a = parent();
        open(a, "reports", "Reports");
        shown(a, ReportTypesFragment.class).getView().findViewById(R.id.tora_reports_type).performClick();
        ToraReportFragment f = shown(a, ToraReportFragment.class);
        RecyclerView rv = list(f.getView(), R.id.recycler_view_pdf_report, 3);
        // Row 1 is the payable report; tapping it asks before paying, and the positive button
        // creates an order for the child's class.
        row(rv, 1).findViewById(R.id.pdf_report_wrapper).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> lastToast() != null && lastToast().startsWith("Payment failed"));
        assertEquals("class_5a", server.data().getAsJsonArray("orders").get(0).getAsJsonObject().get("class_id").getAsString());
        // After the failed checkout the report is still pending.
        assertEquals("pending", server.data().getAsJsonArray("tora_reports").get(1).getAsJsonObject().get("payment_status").getAsString());

        // The current adapter is kept so that the reload after payment can be detected as a new
        // adapter.
        RecyclerView.Adapter<?> before = rv.getAdapter();
        pay(a, lastOrder());
        waitUntil(() -> "Payment Successfull".equals(lastToast()));
        assertEquals("paid", server.data().getAsJsonArray("tora_reports").get(1).getAsJsonObject().get("payment_status").getAsString());
        // The recorded payment amount starts with 250.
        assertTrue(server.data().getAsJsonArray("payments").get(0).getAsJsonObject().get("amount").getAsString().startsWith("250"));
        // Resetting the dialogs lets the null check below prove that the paid report opens without
        // asking again.
        ShadowAlertDialog.reset();
        waitUntil(() -> rv.getAdapter() != before);
        row(rv, 1).findViewById(R.id.pdf_report_wrapper).performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertPdfShown(a);
    }

    @Test
    public void freeToraReportOpensWithoutPaying() {
        ParentDashboardActivity a = parent();
        // Opening toraReports directly reaches the same list without going through the report
        // types page.
        open(a, "toraReports", "Tora Reports");
        RecyclerView rv = list(shown(a, ToraReportFragment.class).getView(), R.id.recycler_view_pdf_report, 3);
        ShadowAlertDialog.reset();
        row(rv, 0).findViewById(R.id.pdf_report_wrapper).performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertPdfShown(a);
        // A free report opens without asking and creates no order.
        assertEquals(0, server.data().getAsJsonArray("orders").size());
    }
}
