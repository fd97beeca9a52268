/*
 * Tests the online class list: the rows show the classes, and joining starts JitsiMeetActivity
 * with the class's room and the parent's name as extras.
 */
package com.soldanor.hogwarts.parentFragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soldanor.hogwarts.R;
import com.soldanor.hogwarts.parentDashboard.ParentDashboardActivity;

import org.jitsi.meet.sdk.JitsiMeetActivity;
import org.junit.Test;

public class MyVideoClassTest extends ParentTest {

    @Test
    public void joinsTheClassRoom() {
        ParentDashboardActivity a = parent();
        open(a, "videoClass", "Online Class");
        RecyclerView rv = list(shown(a, MyVideoClassFragment.class).getView(), R.id.recycler_view_my_video_class, 2);
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("Fractions live revision", ((TextView) row(rv, 0).findViewById(R.id.txt_vc_title)).getText().toString());
        row(rv, 0).findViewById(R.id.btn_vc_join).performClick();
        // The join intent is read from the activities started by the dashboard; its room and user
        // name extras are checked.
        Intent join = shadowOf(a).getNextStartedActivity();
        assertEquals(JitsiMeetActivity.class.getName(), join.getComponent().getClassName());
        assertEquals("tora-vc1-fractions", join.getStringExtra(JitsiMeetActivity.EXTRA_ROOM));
        assertEquals("Asha Rao", join.getStringExtra(JitsiMeetActivity.EXTRA_USER_NAME));
    }
}
