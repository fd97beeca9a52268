package com.soldanor.hogwarts.teacherFragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.soldanor.hogwarts.R;
import com.soldanor.hogwarts.teacherDashboard.DashboardActivity;

import org.junit.Test;

public class ProxyClassFragmentTest extends TeacherTest {

    /** The tab of class c, from the proxy screen's own fragment manager. */
    private static <T extends Fragment> T tab(ProxyClassFragment p, Class<T> c) {
        Fragment[] f = new Fragment[1];
        waitUntil(() -> {
            for (Fragment x : p.getChildFragmentManager().getFragments()) {
                if (c.isInstance(x) && x.getView() != null) {
                    f[0] = x;
                    return true;
                }
            }
            return false;
        });
        return c.cast(f[0]);
    }

    private static String className(RecyclerView rv, int i, int id) {
        return ((TextView) row(rv, i).findViewById(id)).getText().toString();
    }

    @Test
    public void completingAProxyMovesItToCompleted() {
        DashboardActivity a = teacher();
        open(a, "proxyClass", "Proxy Class");
        ProxyClassFragment p = shown(a, ProxyClassFragment.class);
        RecyclerView upcoming = list(tab(p, UpcomingProxyFragment.class).getView(), R.id.recycler_view_upcoming_proxy, 2);
        RecyclerView completed = list(tab(p, CompletedProxyFragment.class).getView(), R.id.recycler_view_completed_proxy, 1);
        assertEquals(2, upcoming.getAdapter().getItemCount());
        assertEquals("7 C", className(completed, 0, R.id.completedProxyClassName));
        // A tap on a completed row reaches its page, which stays shown.
        assertTrue(row(completed, 0).performClick());
        assertTrue(p.isResumed());

        assertEquals("6 B", className(upcoming, 0, R.id.upcomingProxyClassName));
        row(upcoming, 0).findViewById(R.id.upcomingProxyComplete).performClick();
        waitUntil(() -> "Completed Successfully".equals(lastToast()));
        assertEquals("completed", record("proxies", "px1").get("status").getAsString());
        waitUntil(() -> upcoming.getAdapter().getItemCount() == 1 && completed.getAdapter().getItemCount() == 2);
        assertEquals("5 A", className(upcoming, 0, R.id.upcomingProxyClassName));

        // Completing the last one leaves the words of an empty list.
        row(upcoming, 0).findViewById(R.id.upcomingProxyComplete).performClick();
        TextView empty = a.findViewById(R.id.upcomingProxyEmpty);
        waitUntil(() -> empty.isShown() && completed.getAdapter().getItemCount() == 3);
        assertEquals("No upcoming proxy classes", empty.getText().toString());
    }
}
