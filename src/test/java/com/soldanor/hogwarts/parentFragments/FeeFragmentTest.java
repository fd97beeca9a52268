/*
 * Tests the fee page: fee categories with their pay and paid states, the order created before
 * checkout, and the paid path taken through ParentTest.pay. Flags under features.fees in the
 * server data switch the page to a flat list and hide paying. Checkout never completes on its own
 * in these tests; a toast starting "Payment failed" marks the end of each attempt.
 */
package com.soldanor.hogwarts.parentFragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.soldanor.hogwarts.R;
import com.soldanor.hogwarts.parentDashboard.ParentDashboardActivity;

import org.junit.Test;

public class FeeFragmentTest extends ParentTest {

    @Test
    public void paysACategoryOfFees() {
        ParentDashboardActivity a = parent();
        open(a, "fees", "Fees");
        FeeFragment f = shown(a, FeeFragment.class);
        RecyclerView rv = list(f.getView(), R.id.fee_recycler_view, 3);
        View tuition = row(rv, 0);
        assertEquals("Tuition", ((TextView) tuition.findViewById(R.id.txt_fee_category)).getText().toString());
        // An unpaid category shows pay and hides the paid label.
        assertEquals(View.GONE, tuition.findViewById(R.id.txt_fee_paid).getVisibility());

        tuition.findViewById(R.id.btn_fee_pay).performClick();
        waitUntil(() -> lastToast() != null && lastToast().startsWith("Payment failed"));
        JsonObject order = server.data().getAsJsonArray("orders").get(0).getAsJsonObject();
        // The order names the fee and the child's class. No payment exists until the test answers
        // the order as paid.
        assertEquals("fee2", order.get("fee_id").getAsString());
        assertEquals("class_5a", order.get("class_id").getAsString());
        assertEquals(0, server.data().getAsJsonArray("payments").size());

        // pay reports the latest order as paid, the same way the checkout's success callback
        // would.
        pay(a, lastOrder());
        waitUntil(() -> "Payment Successfull".equals(lastToast()));
        // The server marks the fee at index 1 as paid by child1; the list must then reload and
        // swap the tuition row's pay button for the paid label.
        assertTrue(server.data().getAsJsonArray("fees").get(1).getAsJsonObject().getAsJsonArray("paid_by").toString().contains("child1"));
        waitUntil(() -> rv.getAdapter() != null && row(rv, 0).findViewById(R.id.txt_fee_paid).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, row(rv, 0).findViewById(R.id.btn_fee_pay).getVisibility());
    }

    @Test
    public void paymentWithNoFeeToRecordSaysSo() {
        ParentDashboardActivity a = parent();
        // The checkout answers paid to a dashboard that holds no fee, as one recreated meanwhile.
        pay(a, "order_none");
        // With no fee held by the dashboard, the success callback shows the generic error string
        // and records nothing.
        waitUntil(() -> a.getString(R.string.error_string).equals(lastToast()));
        assertEquals(0, server.data().getAsJsonArray("payments").size());
    }

    @Test
    public void recycledRowsSwapPayAndPaid() {
        // Turning off categories gives one row per fee, four rows instead of three.
        server.data().getAsJsonObject("features").getAsJsonObject("fees").addProperty("category", false);
        ParentDashboardActivity a = parent();
        open(a, "fees", "Fees");
        RecyclerView rv = list(shown(a, FeeFragment.class).getView(), R.id.fee_recycler_view, 4);
        View paid = row(rv, 0), open = row(rv, 1);
        assertEquals(View.VISIBLE, open.findViewById(R.id.btn_fee_pay).getVisibility());
        // The paid and open rows' holders are swapped between positions. Both visibilities must
        // follow the new data, so each bind has to set the paid label and the pay button for
        // either state.
        LeaveTest.rebound(rv, paid, 1);
        LeaveTest.rebound(rv, open, 0);
        assertEquals(View.GONE, paid.findViewById(R.id.txt_fee_paid).getVisibility());
        assertEquals(View.VISIBLE, paid.findViewById(R.id.btn_fee_pay).getVisibility());
        assertEquals(View.GONE, open.findViewById(R.id.btn_fee_pay).getVisibility());
    }

    @Test
    public void flatListWithoutPayWhenPrivSaysSo() {
        JsonObject fees = server.data().getAsJsonObject("features").getAsJsonObject("fees");
        fees.addProperty("category", false);
        // With paying off, unpaid rows show neither the paid label nor a pay button.
        fees.addProperty("pay", false);
        ParentDashboardActivity a = parent();
        open(a, "fees", "Fees");
        RecyclerView rv = list(shown(a, FeeFragment.class).getView(), R.id.fee_recycler_view, 4);
        assertEquals(4, rv.getAdapter().getItemCount());
        View paid = row(rv, 0), open = row(rv, 1);
        assertEquals(View.VISIBLE, paid.findViewById(R.id.txt_fee_paid).getVisibility());
        // The paid row's amount is INVISIBLE rather than GONE, so it keeps its space in the
        // layout.
        assertEquals(View.INVISIBLE, paid.findViewById(R.id.total_amount).getVisibility());
        assertEquals(View.GONE, open.findViewById(R.id.txt_fee_paid).getVisibility());
        assertEquals(View.GONE, open.findViewById(R.id.btn_fee_pay).getVisibility());
    }
}
