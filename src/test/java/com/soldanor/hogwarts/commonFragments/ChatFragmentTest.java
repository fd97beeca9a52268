/*
 * Runs the chat pages against the test server and its socket.io endpoint. Extra sockets join other
 * users' rooms, both to see what the app pushes and to push messages to it. A parent filters the
 * chat list, opens a teacher from the contacts and sends and receives messages live; after leaving
 * and coming back, the parent receives each message once. Group messages reach the group's
 * members, and one-to-one messages reach only their receiver. A teacher opens a group room, and
 * the server stores that message as a group message.
 */
package com.soldanor.hogwarts.commonFragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.soldanor.hogwarts.AppTest;
import com.soldanor.hogwarts.R;
import com.soldanor.hogwarts.utils.OnFragmentInteractionListener;
import com.soldanor.hogwarts.utils.Urls;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ChatFragmentTest extends AppTest {

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Opens the chat list page and waits for at least n conversations.
     */
    private static RecyclerView chatList(FragmentActivity a, int n) {
        ((OnFragmentInteractionListener) a).onFragmentInteraction("chat", "Chat");
        return list(shown(a, ChatListFragment.class).getView(), R.id.recycler_view_chat_list, n);
    }

    @Test
    public void parentChatsWithATeacherLiveThroughTheSocketServer() throws Exception {
        List<Object> received = new CopyOnWriteArrayList<>();
        // The teacher's socket joins before the parent signs in, so it misses nothing the parent
        // sends.
        Socket teacher = socket("teacher1", received);
        try {
            FragmentActivity a = signIn(PARENT);
            RecyclerView chats = chatList(a, 3);
            assertEquals("5 A/Mathematics", text(row(chats, 0), R.id.txt_chat_person_name));
            assertEquals(View.GONE, shown(a, ChatListFragment.class).getView().findViewById(R.id.newGroupConversion).getVisibility());
            // The search ignores case: ARJ leaves only Arjun Mehta, who has one unread message.
            type(a, R.id.search_teacher, "ARJ");
            waitUntil(() -> chats.getAdapter().getItemCount() == 1);
            assertEquals("Arjun Mehta", text(row(chats, 0), R.id.txt_chat_person_name));
            assertEquals("1", text(row(chats, 0), R.id.msg_count));
            type(a, R.id.search_teacher, "");
            waitUntil(() -> chats.getAdapter().getItemCount() == 3);
            // Row 0 is the group again, and it shows no unread count.
            assertEquals("", text(row(chats, 0), R.id.msg_count));

            a.findViewById(R.id.newConversion).performClick();
            RecyclerView contacts = list(shown(a, ChatContactFragment.class).getView(), R.id.recycler_view_chat_list, 2);
            assertEquals("Tina Thomas", text(row(contacts, 0), R.id.txt_chat_person_name));
            row(contacts, 0).performClick();

            View chat = shown(a, ChatFragment.class).getView();
            RecyclerView messages = list(chat, R.id.recycler_view_chat_message_list, 3);
            assertEquals("Good morning, is there homework today?", text(row(messages, 0), R.id.chat_message));
            type(a, R.id.chat_my_message, "See you at the meeting");
            chat.findViewById(R.id.chat_send_message).performClick();
            // Waits both for the fourth message row and for the teacher's socket to get the push;
            // the server also stores the message as the last chat.
            waitUntil(() -> messages.getAdapter().getItemCount() == 4 && !received.isEmpty());
            JsonArray stored = server.data().getAsJsonArray("chats");
            assertEquals("See you at the meeting", stored.get(stored.size() - 1).getAsJsonObject().get("message").getAsString());
            assertTrue("getMessage carries an object", received.get(0) instanceof JSONObject);
            JSONObject pushed = (JSONObject) received.get(0);
            assertEquals("See you at the meeting", pushed.getString("message"));
            assertEquals("parent1", pushed.getString("sender_id"));
            // The input is emptied, so a second tap sends nothing.
            chat.findViewById(R.id.chat_send_message).performClick();
            assertFalse("no send began", ShadowDialog.getLatestDialog().isShowing());

            // The teacher's socket pushes a message to parent1's room, and the open conversation
            // adds it as row 4.
            teacher.emit("privateMessage", fromTeacher("parent1", "Priya Rao", "Yes, at 4 pm"));
            waitUntil(() -> messages.getAdapter().getItemCount() == 5);
            assertEquals("Yes, at 4 pm", text(row(messages, 4), R.id.chat_message));

            // Back from another page the conversation listens on one socket, so a message shows once;
            // the parent's send makes sure the new socket has joined before the teacher writes.
            ((OnFragmentInteractionListener) a).onFragmentInteraction("calendar", "Calendar");
            shown(a, CalendarFragment.class);
            a.onBackPressed();
            View again = shown(a, ChatFragment.class).getView();
            // The four reloaded rows, plus the parent's and the teacher's new messages, make the
            // six checked below; a second listening socket would add See you twice.
            RecyclerView reloaded = list(again, R.id.recycler_view_chat_message_list, 4);
            type(a, R.id.chat_my_message, "Thank you");
            again.findViewById(R.id.chat_send_message).performClick();
            waitUntil(() -> received.size() == 2);
            teacher.emit("privateMessage", fromTeacher("parent1", "Priya Rao", "See you"));
            waitUntil(() -> "See you".equals(text(row(reloaded, reloaded.getAdapter().getItemCount() - 1), R.id.chat_message)));
            assertEquals(6, reloaded.getAdapter().getItemCount());
        } finally {
            // Disconnecting in finally keeps the extra socket from outliving a test that fails.
            teacher.disconnect();
        }
    }

    /** A socket of a user other than the app's, in the room of its user id, keeping what it gets. */
    private static Socket socket(String userId, List<Object> received) {
        // forceNew gives each helper its own connection instead of a manager shared with other
        // sockets to the same URL, so two helpers can sit in different rooms.
        IO.Options own = new IO.Options();
        own.forceNew = true;
        Socket s;
        try {
            s = IO.socket(Urls.SOCKET_URL, own);
        } catch (java.net.URISyntaxException e) {
            throw new AssertionError(e);
        }
        // The listener is set before connecting so that no early message is lost. The callbacks
        // come on socket threads, which is why the tests pass copy-on-write lists.
        s.on("getMessage", args -> received.add(args[0]));
        s.connect();
        // socket.io buffers an emit made before the connection opens and sends it once connected.
        s.emit("join", userId);
        return s;
    }

    /** A chat message from teacher1, as the teacher's app emits it. */
    private static JSONObject fromTeacher(String receiverId, String receiverName, String message) throws org.json.JSONException {
        // Holds the fields the app reads; the fixed created_date keeps the message the same in
        // every run.
        JSONObject m = new JSONObject();
        m.put("sender_id", "teacher1");
        m.put("sender_name", "Tina Thomas");
        m.put("receiver_id", receiverId);
        m.put("receiver_name", receiverName);
        m.put("message", message);
        m.put("created_date", "2026-12-17T10:00:00.000Z");
        return m;
    }

    @Test
    public void groupMessagesReachTheGroupsMembersLive() throws Exception {
        List<Object> toTeacher = new CopyOnWriteArrayList<>(), toOther = new CopyOnWriteArrayList<>();
        Socket teacher = socket("teacher1", toTeacher), other = socket("teacher2", toOther);
        try {
            // parent2's only conversation is the 5 A/Mathematics group.
            FragmentActivity a = signIn("parent2@tora.test");
            RecyclerView chats = chatList(a, 1);
            assertEquals("5 A/Mathematics", text(row(chats, 0), R.id.txt_chat_person_name));
            row(chats, 0).performClick();
            View chat = shown(a, ChatFragment.class).getView();
            RecyclerView messages = list(chat, R.id.recycler_view_chat_message_list, 1);

            // The parent's message to the group reaches its teacher, once to the group's members only;
            // the parent's socket has joined its room by then, as the emit follows the join.
            type(a, R.id.chat_my_message, "Noted, thanks");
            chat.findViewById(R.id.chat_send_message).performClick();
            waitUntil(() -> toTeacher.size() == 1);
            assertEquals("Noted, thanks", ((JSONObject) toTeacher.get(0)).getString("message"));

            // The teacher's group message reaches the parent of a child in the class; a one-to-one
            // message to the parent, sent first, belongs to another conversation and stays out.
            teacher.emit("privateMessage", fromTeacher("parent2", "Nair", "A word about Meera"));
            teacher.emit("privateMessage", fromTeacher("cr_5a_maths", "5 A/Mathematics", "Test on Friday"));
            // The three rows are the one stored, the parent's own and the group message; the
            // one-to-one message to parent2 is not among them.
            waitUntil(() -> messages.getAdapter().getItemCount() == 3);
            assertEquals("Test on Friday", text(row(messages, 2), R.id.chat_message));

            // A one-to-one message goes to its receiver alone.
            teacher.emit("privateMessage", fromTeacher("teacher2", "Arjun Mehta", "Staff meeting"));
            waitUntil(() -> toOther.size() == 1);
            assertEquals("Staff meeting", ((JSONObject) toOther.get(0)).getString("message"));
            // Idles the main looper once more, so any wrongly routed message would already be in
            // the lists.
            waitUntil(() -> true);
            assertEquals(3, messages.getAdapter().getItemCount());
            assertEquals(1, toTeacher.size());
        } finally {
            teacher.disconnect();
            other.disconnect();
        }
    }

    @Test
    public void teacherOpensAGroupConversation() {
        FragmentActivity a = signIn(TEACHER);
        chatList(a, 2);
        // Only a teacher gets the group button; the parent's test checks that it is hidden.
        View groups = a.findViewById(R.id.newGroupConversion);
        assertEquals(View.VISIBLE, groups.getVisibility());
        groups.performClick();
        RecyclerView rooms = list(shown(a, ChatContactFragment.class).getView(), R.id.recycler_view_chat_list, 2);
        assertEquals("5 A/Mathematics", text(row(rooms, 0), R.id.txt_chat_person_name));
        row(rooms, 0).performClick();
        View chat = shown(a, ChatFragment.class).getView();
        RecyclerView messages = list(chat, R.id.recycler_view_chat_message_list, 1);
        assertEquals("Bring a ruler tomorrow.", text(row(messages, 0), R.id.chat_message));
        type(a, R.id.chat_my_message, "Also a compass");
        chat.findViewById(R.id.chat_send_message).performClick();
        waitUntil(() -> messages.getAdapter().getItemCount() == 2);
        // Index 5 is the entry after the five chats the server starts with.
        JsonObject sent = server.data().getAsJsonArray("chats").get(5).getAsJsonObject();
        assertEquals("group", sent.get("type").getAsString());
        assertEquals("cr_5a_maths", sent.get("group_id").getAsString());
    }
}
