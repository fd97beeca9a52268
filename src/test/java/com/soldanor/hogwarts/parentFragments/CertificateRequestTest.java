/*
 * Checks the current child's certificate page: which request, view and status controls each
 * certificate type shows, a request that lands on the test server, and a downloaded certificate
 * opened as a PDF. A second test makes the download fail, first with a missing file and then with
 * the server stopped, and expects neither case to open a viewer or report success.
 */
package com.soldanor.hogwarts.parentFragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;
import com.soldanor.hogwarts.R;
import com.soldanor.hogwarts.parentDashboard.ParentDashboardActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class CertificateRequestTest extends ParentTest {

    @Test
    public void statusPerTypeRequestAndView() {
        ParentDashboardActivity a = parent();
        open(a, "certificateRequest", "Certificates");
        View v = shown(a, CertificateRequestFragment.class).getView();
        View taxRequest = v.findViewById(R.id.tax_certificate_request);
        // Waits on the tax request button because the controls are set only after the statuses
        // load.
        waitUntil(() -> taxRequest.getVisibility() == View.VISIBLE);
        // The bonafide certificate can be viewed, the leaving certificate shows a status, and
        // neither offers a new request.
        assertEquals(View.VISIBLE, v.findViewById(R.id.bonafide_certificate_view).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.bonafide_certificate_request).getVisibility());
        assertEquals(View.VISIBLE, v.findViewById(R.id.leaving_certificate_status).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.leaving_certificate_request).getVisibility());

        taxRequest.performClick();
        waitUntil(() -> "Request sent successfully".equals(lastToast()));
        // The new request is the third certificate record (index 2), of type tax_certificate and
        // pending.
        JsonObject tax = server.data().getAsJsonArray("certificates").get(2).getAsJsonObject();
        assertEquals("tax_certificate", tax.get("type").getAsString());
        assertEquals("pending", tax.get("status").getAsString());

        v.findViewById(R.id.bonafide_certificate_view).performClick();
        // A one-element array lets the lambda store the intent it finds.
        Intent[] open = new Intent[1];
        waitUntil(() -> (open[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, open[0].getAction());
        assertEquals("application/pdf", open[0].getType());
        // The toast names where the file was saved; the file name joins the child's name and the
        // certificate type.
        assertTrue(lastToast().startsWith("Your certificate is downloaded in - "));
        assertTrue(lastToast().endsWith("Asha Rao Bonafide Certificate.pdf"));
    }

    @Test
    public void certificateThatFailsToDownloadIsNotOpened() {
        // Points the first certificate's url at a file the server doesn't have.
        server.data().getAsJsonArray("certificates").get(0).getAsJsonObject().addProperty("url", "/uploads/docs/missing.pdf");
        ParentDashboardActivity a = parent();
        open(a, "certificateRequest", "Certificates");
        View view = shown(a, CertificateRequestFragment.class).getView().findViewById(R.id.bonafide_certificate_view);
        waitUntil(() -> view.getVisibility() == View.VISIBLE);
        viewFails(a, view); // the file server has no such file
        // With the server stopped the next attempt can't connect at all.
        server.stop();
        viewFails(a, view); // the file server can't be reached
    }

    private static void viewFails(ParentDashboardActivity a, View view) {
        view.performClick();
        // The click shows a progress dialog; once it closes, no activity was started and no
        // success toast appeared.
        Dialog wait = ShadowDialog.getLatestDialog();
        waitUntil(() -> !wait.isShowing());
        assertNull(shadowOf(a).getNextStartedActivity());
        // String.valueOf turns a missing toast into "null", so the check doesn't throw.
        assertFalse(String.valueOf(lastToast()).startsWith("Your certificate is downloaded"));
    }
}
