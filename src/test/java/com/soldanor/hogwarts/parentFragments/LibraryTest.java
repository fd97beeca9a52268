/*
 * Tests the library pages: the checked-out list with a fine that can be shown and paid, the
 * available-books tab, and a zero fine hiding both the pay button and the fine text.
 */
package com.soldanor.hogwarts.parentFragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soldanor.hogwarts.R;
import com.soldanor.hogwarts.parentDashboard.ParentDashboardActivity;

import org.junit.Test;

public class LibraryTest extends ParentTest {

    @Test
    public void checkedOutBooksWithFineThenAvailableBooks() {
        ParentDashboardActivity a = parent();
        open(a, "library", "Library");
        LibraryCheckoutFragment f = shown(a, LibraryCheckoutFragment.class);
        RecyclerView rv = list(f.getView(), R.id.recycler_view_checkout_books, 2);
        assertEquals("The Jungle Book", ((TextView) row(rv, 0).findViewById(R.id.bookName)).getText().toString());
        // performClick returns true only when the row has a click listener; tapping it fills the
        // fine text with the book's fine.
        assertTrue(row(rv, 0).performClick());
        TextView fine = f.getView().findViewById(R.id.fineDetailsTxt);
        assertTrue(fine.getText().toString().contains("Rs.30.0"));

        f.getView().findViewById(R.id.payFine).performClick();
        // The fine payment ends with a failed checkout. The page must stay resumed, with no
        // payment recorded.
        waitUntil(() -> lastToast() != null && lastToast().startsWith("Payment failed"));
        assertTrue(f.isResumed());
        assertEquals(0, server.data().getAsJsonArray("payments").size());

        f.getView().findViewById(R.id.availableBooksBtm).performClick();
        RecyclerView avail = list(shown(a, LibraryAvailableFragment.class).getView(), R.id.recycler_view_available_books, 2);
        // The available tab lists two books, with Malgudi Days first and clickable.
        assertEquals(2, avail.getAdapter().getItemCount());
        assertEquals("Malgudi Days", ((TextView) row(avail, 0).findViewById(R.id.bookName)).getText().toString());
        assertTrue(row(avail, 0).performClick());
    }

    @Test
    public void noFineHidesPay() {
        // A fine_amount of 0 on the first checkout hides both the fine text and the pay button.
        server.data().getAsJsonArray("checkouts").get(0).getAsJsonObject().addProperty("fine_amount", 0);
        ParentDashboardActivity a = parent();
        open(a, "library", "Library");
        LibraryCheckoutFragment f = shown(a, LibraryCheckoutFragment.class);
        list(f.getView(), R.id.recycler_view_checkout_books, 2);
        assertEquals(View.GONE, f.getView().findViewById(R.id.payFine).getVisibility());
        assertEquals(View.GONE, f.getView().findViewById(R.id.fineDetailsTxt).getVisibility());
    }
}
