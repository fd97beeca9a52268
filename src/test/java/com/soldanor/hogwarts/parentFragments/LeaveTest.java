/*
 * Tests the leave pages: applying for a range of days with an attached document, checking the
 * reason and already-taken dates before saving, replacing one pick with another, and the history
 * list's badges and date labels. The static helpers are shared with the other page tests. onScreen
 * finds the visible fragment even inside a pager's child fragments; find searches a view tree by
 * type; rebound rebinds a row to another position; day gives a date at midnight; pick drives the
 * calendar dialog. Expected day counts are computed from the real calendar, so results depend on
 * which weekday the test runs.
 */
package com.soldanor.hogwarts.parentFragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.applandeo.materialcalendarview.CalendarView;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.soldanor.hogwarts.R;
import com.soldanor.hogwarts.parentDashboard.ParentDashboardActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class LeaveTest extends ParentTest {

    /** The fragment of this class whose view is on screen, a page of the leave pager included. */
    public static <T extends Fragment> T onScreen(FragmentActivity a, Class<T> c) {
        // The one-element array carries the fragment out of the wait lambda, which cannot assign a
        // local variable.
        Object[] f = new Object[1];
        waitUntil(() -> (f[0] = onScreen(a.getSupportFragmentManager(), c)) != null);
        return c.cast(f[0]);
    }

    static Fragment onScreen(FragmentManager m, Class<?> c) {
        for (Fragment x : m.getFragments()) {
            // A match must be resumed with its view attached, so a fragment whose view is detached
            // or not yet resumed is skipped.
            if (c.isInstance(x) && x.isResumed() && x.getView() != null && x.getView().isAttachedToWindow()) return x;
            // Only added fragments are searched for children. The recursion reaches fragments
            // nested in other fragments, such as the pages of the leave pager.
            Fragment page = x.isAdded() ? onScreen(x.getChildFragmentManager(), c) : null;
            if (page != null) return page;
        }
        return null;
    }

    /**
     * Depth-first search: the view itself is tested first, then each child in order. The first
     * match wins, and null is returned when none is found.
     */
    @SuppressWarnings("unchecked")
    static <T extends View> T find(View v, Class<T> c) {
        if (c.isInstance(v)) return (T) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), c);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** Binds a shown row's holder to another position, as the list does with a row scrolled off screen. */
    public static View rebound(RecyclerView rv, View row, int position) {
        // The same holder is rebound in place, so no scrolling or recycling is needed to test a
        // bind that follows an earlier one.
        rv.getAdapter().bindViewHolder(rv.getChildViewHolder(row), position);
        return row;
    }

    public static Calendar day(int fromToday) {
        // Time fields are zeroed so that dates compare by day. For example, day(0) is today at
        // 00:00 and day(1) is tomorrow at 00:00.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, fromToday);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /** Taps the from-date field, selects the days from..to in the picker and confirms. */
    public static void pick(FragmentActivity a, ApplyLeaveFragment f, int from, int to) {
        // Resetting stops getLatestDialog from returning a picker left over from an earlier pick.
        ShadowDialog.reset();
        ((TextInputLayout) f.getView().findViewById(R.id.applyLeaveFromDateWrapper)).getEditText().performClick();
        Dialog[] d = new Dialog[1];
        // The picker, not the progress dialog of the page still loading.
        waitUntil(() -> (d[0] = ShadowDialog.getLatestDialog()) != null && d[0].isShowing() && find(d[0].getWindow().getDecorView(), CalendarView.class) != null);
        // The range is inclusive: pick(a, f, 1, 7) selects seven days starting tomorrow.
        View root = d[0].getWindow().getDecorView();
        List<Calendar> range = new ArrayList<>();
        for (int i = from; i <= to; i++) range.add(day(i));
        find(root, CalendarView.class).setSelectedDates(range);
        // The confirm button's id is looked up by name in the app's resources rather than through
        // a constant.
        root.findViewById(a.getResources().getIdentifier("positiveButton", "id", a.getPackageName())).performClick();
    }

    @Test
    public void appliesLeaveWithDocumentAndSeesItInHistory() {
        ParentDashboardActivity a = parent();
        open(a, "leaveRequest", "Leave");
        ApplyLeaveFragment f = onScreen(a, ApplyLeaveFragment.class);
        pick(a, f, 1, 7);
        // The expected count excludes Sundays and the fourth day from today out of the seven days
        // picked.
        int working = 0;
        for (int i = 1; i <= 7; i++) if (day(i).get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY && i != 4) working++;
        View v = f.getView();
        assertEquals(String.valueOf(working), ((TextView) v.findViewById(R.id.applyLeaveNumDays)).getText().toString());

        v.findViewById(R.id.uploadDocument).performClick();
        // The first item of the upload dialog starts an activity for a result. The test answers it
        // with an 8x8 bitmap under "data", and the upload must then succeed.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        waitUntil(() -> "Uploaded Successfully".equals(lastToast()));

        type(a, R.id.applyLeaveReason, "Family wedding");
        v.findViewById(R.id.applyLeaveSave).performClick();
        waitUntil(() -> "Applied successfully".equals(lastToast()));
        // A successful save leaves the leave page for ChildCategoryFragment.
        shown(a, ChildCategoryFragment.class);
        JsonArray leaves = server.data().getAsJsonArray("leaves");
        JsonObject leave = leaves.get(leaves.size() - 1).getAsJsonObject();
        assertEquals("Family wedding", leave.get("reason").getAsString());
        assertEquals(working, leave.getAsJsonArray("dates").size());
        // The saved leave keeps its reason, one date per counted day, and the uploaded document's
        // path.
        assertTrue(leave.get("url").getAsString().startsWith("/uploads/parent1/leaveDoc/"));

        open(a, "leaveRequest", "Leave");
        // The history now holds the new leave at the top, making three rows.
        RecyclerView rv = list(onScreen(a, LeaveHistoryFragment.class).getView(), R.id.recycler_view_leave_history, 3);
        View row = row(rv, 0);
        assertEquals("Family wedding", ((TextView) row.findViewById(R.id.leaveHistoryTitle)).getText().toString());
        assertEquals("Pending", ((TextView) row.findViewById(R.id.leaveHistoryStatus)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.leaveHistoryDocAttach).getVisibility());
        row.findViewById(R.id.leaveHistoryDocAttach).performClick();
        AlertDialog doc = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(doc.isShowing());
        ImageView img = doc.findViewById(R.id.img);
        // The document image loads asynchronously into the dialog, so the test waits for a
        // drawable.
        waitUntil(() -> img.getDrawable() != null);
    }

    @Test
    public void reasonAndTakenDatesAreCheckedBeforeSaving() {
        // Two school days that already have a leave.
        int from = day(5).get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY || day(6).get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ? 7 : 5;
        // from is 5, unless day 5 or day 6 is a Sunday, in which case it is 7. For example, if
        // today is Tuesday, day 5 is Sunday, so days 7 and 8, the next Tuesday and Wednesday, are
        // used. These two dates go into a deep copy of the first leave, which is added as already
        // taken.
        String first = iso(day(from)), second = iso(day(from + 1));
        JsonObject taken = server.data().getAsJsonArray("leaves").get(0).getAsJsonObject().deepCopy();
        taken.addProperty("_id", "lv_taken");
        taken.add("dates", new Gson().toJsonTree(new String[]{first, second}));
        server.data().getAsJsonArray("leaves").add(taken);
        ParentDashboardActivity a = parent();
        open(a, "leaveRequest", "Leave");
        ApplyLeaveFragment f = onScreen(a, ApplyLeaveFragment.class);
        pick(a, f, from, from + 1);
        // The number of leaves is kept to prove that no refused save adds one.
        int before = server.data().getAsJsonArray("leaves").size();
        f.getView().findViewById(R.id.applyLeaveSave).performClick();
        // Checks run in order: an empty reason, then a reason under three characters, and only
        // then the taken dates, which are reported only after a wait.
        assertEquals("Please enter reason for leave", lastToast());
        type(a, R.id.applyLeaveReason, "ab");
        f.getView().findViewById(R.id.applyLeaveSave).performClick();
        assertEquals("Reason should have minimum 3 characters", lastToast());
        type(a, R.id.applyLeaveReason, "Family trip");
        f.getView().findViewById(R.id.applyLeaveSave).performClick();
        // The refusal lists both taken dates in yyyy-MM-dd form, joined by " , ".
        waitUntil(() -> ("Leave already applied on " + first + " , " + second).equals(lastToast()));
        assertEquals(before, server.data().getAsJsonArray("leaves").size());
    }

    @Test
    public void aNewPickReplacesTheLastAndOneDayCountsOnce() {
        ParentDashboardActivity a = parent();
        open(a, "leaveRequest", "Leave");
        ApplyLeaveFragment f = onScreen(a, ApplyLeaveFragment.class);
        TextView days = f.getView().findViewById(R.id.applyLeaveNumDays);
        pick(a, f, 1, 7);
        // one is tomorrow, or the day after if tomorrow is a Sunday, so that the single picked day
        // is counted.
        int one = day(1).get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ? 2 : 1;
        pick(a, f, one, one);
        // The second pick replaces the seven-day range rather than adding to it.
        assertEquals("1", days.getText().toString());
        type(a, R.id.applyLeaveReason, "Doctor visit");
        f.getView().findViewById(R.id.applyLeaveSave).performClick();
        waitUntil(() -> "Applied successfully".equals(lastToast()));
        JsonArray leaves = server.data().getAsJsonArray("leaves");
        JsonObject leave = leaves.get(leaves.size() - 1).getAsJsonObject();
        // Exactly one date is saved, and num_days is 1.
        assertEquals("[\"" + iso(day(one)) + "\"]", leave.getAsJsonArray("dates").toString());
        assertEquals(1, leave.get("num_days").getAsInt());
    }

    @Test
    public void leavePagesComeBackAfterAnotherPage() {
        ParentDashboardActivity a = parent();
        open(a, "leaveRequest", "Leave");
        onScreen(a, ApplyLeaveFragment.class);
        open(a, "fees", "Fees");
        shown(a, FeeFragment.class);
        // Back from the fee page must restore both leave pages: the history list with its two rows
        // and the apply form.
        a.onBackPressed();
        View leave = shown(a, LeaveFragment.class).getView();
        list(leave, R.id.recycler_view_leave_history, 2);
        assertNotNull(leave.findViewById(R.id.applyLeaveFromDateWrapper));
    }

    private static String iso(Calendar c) {
        // Locale.US keeps the digits and the format stable, matching the dates the server stores.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
    }

    @Test
    public void historyBadgesAndDateLabels() {
        ParentDashboardActivity a = parent();
        open(a, "leaveRequest", "Leave");
        RecyclerView rv = list(onScreen(a, LeaveHistoryFragment.class).getView(), R.id.recycler_view_leave_history, 2);
        // The one-day leave shows "Date" with no to-date; the two-day leave shows "From Date" and
        // a to-date.
        View oneDay = row(rv, 0), twoDays = row(rv, 1);
        assertEquals("Approved", ((TextView) oneDay.findViewById(R.id.leaveHistoryStatus)).getText().toString());
        assertEquals("Date", ((TextView) oneDay.findViewById(R.id.leaveHistoryFromDateTitle)).getText().toString());
        assertEquals(View.GONE, oneDay.findViewById(R.id.leaveHistoryToDateWrapper).getVisibility());
        assertEquals("Declined", ((TextView) twoDays.findViewById(R.id.leaveHistoryStatus)).getText().toString());
        assertEquals("From Date", ((TextView) twoDays.findViewById(R.id.leaveHistoryFromDateTitle)).getText().toString());
        assertEquals(View.VISIBLE, twoDays.findViewById(R.id.leaveHistoryToDateWrapper).getVisibility());
        assertEquals(View.GONE, twoDays.findViewById(R.id.leaveHistoryDocAttach).getVisibility());

        // After the holders are swapped, the row that showed a document must hide it again.
        rebound(rv, oneDay, 1);
        rebound(rv, twoDays, 0);
        assertEquals(View.GONE, oneDay.findViewById(R.id.leaveHistoryDocAttach).getVisibility());
        // performClick returns false when no click listener is set, so binding a leave without a
        // document also removes the title's listener.
        assertFalse(oneDay.findViewById(R.id.leaveHistoryTitle).performClick());
        // The former two-day row, now bound to the one-day leave, must hide its to-date again.
        assertEquals(View.GONE, twoDays.findViewById(R.id.leaveHistoryToDateWrapper).getVisibility());
    }
}
