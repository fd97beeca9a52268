/*
 * Drives the announcements page as a signed-in parent against the test server. The tests read the
 * first announcement, send a reply that the server stores and the list then shows, and check that
 * an empty reply is refused. They also check that a closed announcement has no reply box, and that
 * typed text and reply lines do not spill across recycled rows. Each test starts with its own
 * fresh server, so the replies one test sends never reach another.
 */
package com.soldanor.hogwarts.commonFragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.soldanor.hogwarts.AppTest;
import com.soldanor.hogwarts.R;
import com.soldanor.hogwarts.utils.OnFragmentInteractionListener;

import org.junit.Test;

public class AnnoncementFragmentTest extends AppTest {

    /**
     * Returns the text of the last line in a row's reply list, whose first child holds the reply;
     * the row needs at least one reply line.
     */
    private static String replyText(View row) {
        LinearLayout replies = row.findViewById(R.id.my_reply_list);
        LinearLayout line = (LinearLayout) replies.getChildAt(replies.getChildCount() - 1);
        return ((TextView) line.getChildAt(0)).getText().toString();
    }

    @Test
    public void parentRepliesToAnAnnouncementAndTheListShowsIt() {
        FragmentActivity a = signIn(PARENT);
        ((OnFragmentInteractionListener) a).onFragmentInteraction("broadcastMessages", "Announcement");
        View v = shown(a, AnnoncementFragment.class).getView();
        RecyclerView rv = list(v, R.id.recycler_view_annoncement, 3);
        View first = row(rv, 0);
        assertEquals("School reopens on Monday after the break", ((TextView) first.findViewById(R.id.txt_bm_message)).getText().toString());
        assertEquals("Principal Rekha Iyer", ((TextView) first.findViewById(R.id.txt_bm_send_by)).getText().toString());

        ((EditText) first.findViewById(R.id.et_reply)).setText("We will be there");
        first.findViewById(R.id.btn_send_reply).performClick();
        waitUntil(() -> "Reply Send successfully".equals(lastToast()));
        // The reply lands on the first broadcast in the server's data, the one shown in row 0.
        JsonObject saved = server.data().getAsJsonArray("broadcasts").get(0).getAsJsonObject().getAsJsonArray("replies").get(0).getAsJsonObject();
        assertEquals("We will be there", saved.get("message").getAsString());
        // The list reloads after the send, so row 0 is looked up afresh on each check until it
        // shows its reply list.
        waitUntil(() -> rv.getAdapter().getItemCount() == 3 && row(rv, 0).findViewById(R.id.my_reply_list).getVisibility() == View.VISIBLE);
        assertEquals("We will be there", replyText(row(rv, 0)));
    }

    @Test
    public void emptyReplyIsRefusedAndClosedAnnouncementsTakeNoReply() {
        FragmentActivity a = signIn(PARENT);
        ((OnFragmentInteractionListener) a).onFragmentInteraction("broadcastMessages", "Announcement");
        RecyclerView rv = list(shown(a, AnnoncementFragment.class).getView(), R.id.recycler_view_annoncement, 3);
        row(rv, 0).findViewById(R.id.btn_send_reply).performClick();
        assertEquals("Please enter reply", lastToast());
        assertEquals(0, server.data().getAsJsonArray("broadcasts").get(0).getAsJsonObject().getAsJsonArray("replies").size());
        // Row 1 comes with a reply already stored on the server.
        assertEquals("Thank you for the update", replyText(row(rv, 1)));
        View closed = row(rv, 2);
        assertEquals("Fee payment portal is now open", ((TextView) closed.findViewById(R.id.txt_bm_message)).getText().toString());
        assertTrue(closed.findViewById(R.id.send_reply_layout).getVisibility() == View.GONE);
    }

    @Test
    public void aRowScrolledOntoAnotherAnnouncementShowsOnlyThatOnesReplies() {
        // Adds two copies of the first broadcast, whose replies start empty as the second test
        // checks. Each copy gets a new id and an older send date, which makes five rows.
        JsonArray broadcasts = server.data().getAsJsonArray("broadcasts");
        for (String id : new String[] {"bm5", "bm6"}) {
            JsonObject older = broadcasts.get(0).getAsJsonObject().deepCopy();
            older.addProperty("_id", id);
            older.addProperty("send_date", "2020-01-01T08:00:00.000Z");
            broadcasts.add(older);
        }
        FragmentActivity a = signIn(PARENT);
        ((OnFragmentInteractionListener) a).onFragmentInteraction("broadcastMessages", "Announcement");
        RecyclerView rv = list(shown(a, AnnoncementFragment.class).getView(), R.id.recycler_view_annoncement, 5);
        ((EditText) scrolledTo(rv, 0).findViewById(R.id.et_reply)).setText("We will be there");
        for (int i = 1; i <= 4; i++) {
            View r = scrolledTo(rv, i);
            assertEquals("", ((EditText) r.findViewById(R.id.et_reply)).getText().toString());
            assertEquals(i == 1 ? 1 : 0, ((LinearLayout) r.findViewById(R.id.my_reply_list)).getChildCount());
        }
        // The reuse carried no text along, so the send at row 4 is refused as empty.
        scrolledTo(rv, 4).findViewById(R.id.btn_send_reply).performClick();
        assertEquals("Please enter reply", lastToast());
        // Scrolling back binds the rows again, and the counts stay the same, so reply lines are
        // not added a second time.
        for (int i = 3; i >= 1; i--) {
            assertEquals(i == 1 ? 1 : 0, ((LinearLayout) scrolledTo(rv, i).findViewById(R.id.my_reply_list)).getChildCount());
        }
    }
}
