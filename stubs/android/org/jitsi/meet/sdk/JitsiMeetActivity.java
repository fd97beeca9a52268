/*
 * Stand-in for the Jitsi Meet SDK's JitsiMeetActivity (org.jitsi.react:jitsi-meet-sdk, not served
 * by the registries this build uses). Written from the app's calls only. launch() starts this
 * activity with the conference's room, subject, server and user name as extras; it joins no call
 * and shows the room name. The app's manifest registers it.
 */
package org.jitsi.meet.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class JitsiMeetActivity extends Activity {

    public static final String EXTRA_ROOM = "org.jitsi.meet.sdk.room";
    public static final String EXTRA_SUBJECT = "org.jitsi.meet.sdk.subject";
    public static final String EXTRA_SERVER_URL = "org.jitsi.meet.sdk.serverURL";
    public static final String EXTRA_USER_NAME = "org.jitsi.meet.sdk.userName";

    public static void launch(Context context, JitsiMeetConferenceOptions options) {
        Intent intent = new Intent(context, JitsiMeetActivity.class);
        intent.putExtra(EXTRA_ROOM, options.getRoom());
        intent.putExtra(EXTRA_SUBJECT, options.getSubject());
        if (options.getServerURL() != null) {
            intent.putExtra(EXTRA_SERVER_URL, options.getServerURL().toString());
        }
        if (options.getUserInfo() != null) {
            intent.putExtra(EXTRA_USER_NAME, options.getUserInfo().getDisplayName());
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String subject = intent.getStringExtra(EXTRA_SUBJECT);
        if (subject != null) {
            setTitle(subject);
        }
        TextView room = new TextView(this);
        room.setGravity(Gravity.CENTER);
        room.setText(intent.getStringExtra(EXTRA_ROOM));
        setContentView(room);
    }
}
