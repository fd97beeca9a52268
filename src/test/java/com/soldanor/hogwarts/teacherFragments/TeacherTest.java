package com.soldanor.hogwarts.teacherFragments;

import com.google.gson.JsonObject;
import com.soldanor.hogwarts.AppTest;
import com.soldanor.hogwarts.teacherDashboard.DashboardActivity;

/** Signs in as the teacher and opens dashboard pages. */
abstract class TeacherTest extends AppTest {

    DashboardActivity teacher() {
        return (DashboardActivity) signIn(TEACHER);
    }

    /** Opens a page the way its tile or tab does. */
    static void open(DashboardActivity a, String page, String title) {
        a.onFragmentInteraction(page, title);
        waitUntil(() -> true);
    }

    /** The server's record with this id in the named list. */
    JsonObject record(String list, String id) {
        for (com.google.gson.JsonElement e : server.data().getAsJsonArray(list)) {
            if (e.getAsJsonObject().get("_id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }
}
