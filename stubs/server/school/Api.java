/*
 * The REST routes of the stand-in school server (see SchoolServer): one line a path of
 * ApiCallInterface, each reading or changing the in-memory data. Replies carry what the app's
 * callers parse; the wrapping {status:{code}, data} is added by SchoolServer.
 */
package school;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import school.SchoolServer.Fail;
import school.SchoolServer.Req;

/**
 * Maps each REST path in register() to a handler that reads or changes the shared JSON object db,
 * whose named arrays act as tables of rows keyed by _id. Handlers find rows by scanning whole
 * arrays through select, byId and need. need turns a missing row into a Fail with code 404, and
 * blank required input becomes a Fail with code 400, while several refusals come back as an object
 * with isSuccess false instead. New rows take ids from one counter shared by every instance, so
 * ids never repeat within the process. Dates are stored as local-time ISO text from iso and
 * compared through their yyyy-MM-dd part from day, so sorting and same-day checks work on plain
 * strings. Sign-in puts a random token into the server's token map, and logout removes it.
 */
final class Api {
    private static final String[] CERTIFICATES = {"bonafide_certificate", "leaving_certificate", "tax_certificate"};
    private static final AtomicInteger SEQ = new AtomicInteger(1000);
    private final SchoolServer s;
    private final JsonObject db;

    Api(SchoolServer s) {
        this.s = s;
        this.db = s.db;
    }

    void register() {
        // Account (public: no token yet)
        s.open("POST", "/v1/login", q -> signIn(q.str("email"), q.str("password"), true));
        s.open("POST", "/v1/google-signin", q -> signIn(q.str("email"), null, false));
        s.open("POST", "/v1/forgot_password", this::forgotPassword);
        s.open("POST", "/v1/user/registration", this::register);
        s.open("GET", "/v1/class/get/{school_id}", q -> arr(select("classes", "school_id", q.p[0]).stream().map(c -> pick(c, "_id", "name"))));
        s.open("GET", "/v1/server_now", q -> new JsonPrimitive(iso(new Date())));
        s.route("GET", "/v1/logout", q -> {
            s.tokens.remove(q.token);
            return obj("message", "Logged out successfully");
        });
        s.route("POST", "/v1/fcm/save-dev-token", this::saveToken);
        s.route("GET", "/v1/my-child/get", q -> arr(select("students", "parent_id", q.uid).stream().map(this::child)));
        s.route("POST", "/v1/privileges/get-modules", this::modules);
        s.route("POST", "/v1/privileges/get-features", this::features);
        s.route("POST", "/v1/dashboard/get-app-home-details", this::home);
        // Profile
        s.route("GET", "/v1/profile/view/{user_id}", q -> profile(person(q.p[0])));
        s.route("POST", "/v1/profile/update", this::updateProfile);
        s.route("POST", "/v1/profile/image-update", this::updateProfileImage);
        s.route("POST", "/v1/reset_password", this::changePassword);
        // Announcements
        s.route("POST", "/v1/broadcast-message/get-all", q -> obj("data", obj("received", announcements(q.uid, q.str("school_id")))));
        s.route("POST", "/v1/broadcast-message/reply", this::reply);
        // Classrooms, chapters and content
        s.route("GET", "/v1/class-room/get/{school_id}", this::classrooms);
        s.route("GET", "/v1/my-class/get/{user_id}", q -> arr(strings(need("users", q.p[0]), "my_classes").stream().map(id -> classroom(need("classrooms", id)))));
        s.route("GET", "/v1/my-class/add/{classroom_id}/{user_id}", q -> myClass(q, true));
        s.route("GET", "/v1/my-class/remove/{classroom_id}/{user_id}", q -> myClass(q, false));
        s.route("GET", "/v1/child-class-room/get/{class_id}/{school_id}/{student_id}", this::childClassrooms);
        s.route("GET", "/v1/student/get/{classroom_id}", q -> arr(classStudents(str(need("classrooms", q.p[0]), "class_id")).stream()
                .map(st -> pick(st, "_id", "name", "gender", "admission_no", "status"))));
        s.route("POST", "/v1/student-status/update", this::studentStatus);
        s.route("POST", "/v1/class-room/getchapterNew", q -> arr(sorted(select("chapters", "classroom_id", q.str("_id")), "created_date", false).stream()
                .map(c -> pick(c, "_id", "name", "created_date"))));
        s.route("POST", "/v1/class-room/addchapterNew", this::addChapter);
        s.route("POST", "/v1/class-room/get-chapter-contentNew", this::contents);
        s.route("POST", "/v1/class-room/addteacherlectureNew", this::addContent);
        s.route("POST", "/v1/tag-studentNew", this::tagStudent);
        s.route("POST", "/v1/tag-student/get", this::taggedStudents);
        // Lesson plans
        s.route("GET", "/v1/lesson/get/{class_id}/{school_id}", q -> lessons(l -> eq(l, "class_id", q.p[0]) && eq(l, "school_id", q.p[1])));
        s.route("GET", "/v1/lesson/get-all/{school_id}", q -> lessons(l -> eq(l, "school_id", q.p[0])));
        s.route("GET", "/v1/lesson/complete/{lesson_id}", this::completeLesson);
        // Chat
        s.route("GET", "/v1/chat/getteachers/{user_id}/{school_id}", q -> arr(objects(all("users")).stream()
                .filter(u -> eq(u, "school_id", q.p[1]) && !eq(u, "_id", q.p[0])).map(this::contact)));
        s.route("POST", "/v1/chat/get-class-teachers", q -> arr(select("classrooms", "class_id", q.str("classId")).stream()
                .map(c -> str(c, "teacher_id")).distinct().map(id -> contact(need("users", id)))));
        s.route("GET", "/v1/chat/get-received-chat/{user_id}/{class_id}/{child_id}", this::conversations);
        s.route("POST", "/v1/chat/get", this::messages);
        s.route("POST", "/v1/chat/send", this::sendMessage);
        // Timetable, calendar, gallery
        s.route("GET", "/v1/timetable/get-class/{class_id}/{school_id}", this::classTimetable);
        s.route("GET", "/v1/timetable/get-teacher/{teacher_id}/{school_id}", this::teacherTimetable);
        s.route("GET", "/v1/calendar/get-all-event/{school_id}", q -> arr(select("events", "school_id", q.p[0]).stream()
                .map(e -> pick(e, "_id", "event", "start_date", "is_holiday"))));
        s.route("POST", "/v1/calendar-attendance/get", this::childAttendance);
        s.route("POST", "/v1/gallery/get", q -> arr(select("gallery", "school_id", q.str("schoolId"), "type", q.str("type")).stream()
                .map(g -> pick(g, "_id", "name", "url"))));
        // Attendance and leave
        s.route("GET", "/v1/class-students/get/{class_id}/{subject_id}/{school_id}", this::attendanceSheet);
        s.route("POST", "/v1/attendance/save", this::saveAttendance);
        s.route("POST", "/v1/attendance/subjectwise-report", this::attendanceReport);
        s.route("POST", "/v1/leave/apply", this::applyLeave);
        s.route("GET", "/v1/leave/my-leave/{student_id}", q -> arr(sorted(select("leaves", "student_id", q.p[0]), "from_date", true).stream().map(Api::leave)));
        s.route("POST", "/v1/leave/approve-status", this::leaveStatus);
        // FPI, remarks, proxies
        s.route("GET", "/v1/fpi/get-report/{user_id}", this::fpi);
        s.route("POST", "/v1/fpi/dispute", this::dispute);
        s.route("GET", "/v1/remarks/get-remark/{student_id}", q -> {
            JsonArray list = arr(sorted(select("remarks", "student_id", q.p[0]), "added_date", true).stream().map(r -> without(r, "student_id")));
            return obj("isData", list.size() > 0, "remarksData", obj("remarks", list));
        });
        s.route("GET", "/v1/proxy-period/teacher-view-upcoming/{user_id}", q -> proxies(q.p[0], "upcoming"));
        s.route("GET", "/v1/proxy-period/teacher-view-completed/{user_id}", q -> proxies(q.p[0], "completed"));
        s.route("GET", "/v1/proxy-period/complete/{proxy_id}", q -> {
            need("proxies", q.p[0]).addProperty("status", "completed");
            return obj("message", "Completed Successfully");
        });
        // Online classes
        s.route("GET", "/v1/vc/teacher/{user_id}", q -> videoClasses(v -> eq(v, "user_id", q.p[0])));
        s.route("GET", "/v1/vc/student/{class_id}/{school_id}", q -> videoClasses(v -> eq(v, "class_id", q.p[0]) && eq(v, "school_id", q.p[1])));
        s.route("POST", "/v1/vc/create", this::createVideoClass);
        // Exams
        s.route("GET", "/v1/parent-exam/get/{class_id}/{student_id}", this::exams);
        s.route("POST", "/v1/exam/start", this::startExam);
        s.route("GET", "/v1/exam-questions/get/{exam_id}", q -> need("question_papers", str(need("exams", q.p[0]), "qp_id")).get("questions"));
        s.route("POST", "/v1/exam/submit", this::submitAnswer);
        s.route("POST", "/v1/exam/stop", this::stopExam);
        // Library, reports, certificates
        s.route("GET", "/v1/book/available/{school_id}", q -> arr(select("books", "school_id", q.p[0]).stream()
                .filter(b -> select("checkouts", "book_id", str(b, "_id")).isEmpty()).map(Api::book)));
        s.route("GET", "/v1/book/checkout-books/{user_id}", this::checkouts);
        s.route("POST", "/v1/pdf-reports/get-reports", q -> reports(q, "pdf_reports", "_id", "title", "url"));
        s.route("POST", "/v1/tora-reports/get-reports", q -> reports(q, "tora_reports", "_id", "title", "url", "is_payable", "amount", "payment_status"));
        s.route("GET", "/v1/certificate-request/student/get/{child_id}", this::certificates);
        s.route("POST", "/v1/certificate-request/student/request", this::requestCertificate);
        // Fees and payments
        s.route("POST", "/v1/child-fee/get", q -> arr(classFees(q).stream().map(f -> obj("_id", str(f, "_id"), "status", paid(f, q.str("student_id")),
                "due_date", str(f, "due_date"), "description", str(f, "description"), "amount", f.get("amount"), "category", str(f, "category")))));
        s.route("POST", "/v1/child-fee-category/get", this::feeCategories);
        s.route("POST", "/v1/razor-pay/order", this::order);
        s.route("POST", "/v1/payment/update", this::payment);
    }

    // ---- account ----

    private JsonElement signIn(String email, String password, boolean checkPassword) {
        if (blank(email) || (checkPassword && blank(password))) throw new Fail(400, "Please enter e-mail and password");
        JsonObject u = userByEmail(email);
        if (u == null && !checkPassword) throw new Fail(404, "No account for " + email);
        if (u == null || (checkPassword && !password.equals(str(u, "password")))) throw new Fail(401, "Invalid e-mail or password");
        String token = UUID.randomUUID().toString().replace("-", "");
        s.tokens.put(token, str(u, "_id"));
        return obj("name", str(u, "name"), "userId", str(u, "_id"), "auth_token", token, "school_id", str(u, "school_id"), "userName", str(u, "email"),
                "user_obj", obj("role_id", u.get("role_id"), "profileImg", str(u, "profile_img"), "phone", str(u, "phone"), "gender", str(u, "gender")));
    }

    private JsonElement forgotPassword(Req q) {
        JsonObject u = userByEmail(q.str("email"));
        if (u == null) throw new Fail(404, "No account with the e-mail " + q.str("email"));
        String password = UUID.randomUUID().toString().substring(0, 8);
        u.addProperty("password", password);
        mail(str(u, "email"), "Password reset", "Your new password is " + password);
        return obj("message", "A new password has been sent to " + str(u, "email"));
    }

    private JsonElement register(Req q) {
        JsonObject errors = new JsonObject();
        JsonArray childErrors = new JsonArray();
        if (blank(q.str("email")) || userByEmail(q.str("email")) != null) errors.addProperty("email", "E-mail is already registered");
        List<JsonObject> children = objects(q.b.getAsJsonArray("child_details"));
        List<JsonObject> known = new ArrayList<>();
        for (JsonObject c : children) {
            JsonObject st = null;
            if ("alreadyStudent".equals(str(c, "status"))) {
                st = objects(all("students")).stream().filter(x -> eq(x, "admission_no", str(c, "admission_no")) && !blank(str(x, "admission_no"))).findFirst().orElse(null);
                String error = st == null ? "Admission number not found" : str(st, "parent_id") != null ? "Admission number is already registered" : null;
                if (error != null) childErrors.add(obj("name", str(c, "name"), "errors", obj("admission_no", error)));
            }
            known.add(st);
        }
        if (errors.size() > 0 || childErrors.size() > 0) {
            return obj("isSuccess", false, "errors", childErrors.size() > 0 ? obj("errors", errors, "child_details", childErrors) : obj("errors", errors));
        }
        String password = UUID.randomUUID().toString().substring(0, 8);
        JsonObject u = obj("_id", newId("user"), "name", q.str("name"), "email", q.str("email"), "password", password, "role_id", arr(List.of("parent@tora")),
                "school_id", q.str("schoolId"), "phone", q.str("phone"), "gender", "", "profile_img", "default", "blood_group", "");
        for (String k : new String[]{"address_line1", "address_line2", "district", "state", "country", "pincode"}) u.addProperty(k, q.str(k));
        all("users").add(u);
        for (int i = 0; i < children.size(); i++) {
            JsonObject c = children.get(i), st = known.get(i);
            if (st == null) {
                st = obj("_id", newId("stu"), "name", str(c, "name"), "class_id", null, "requested_class", str(c, "class"), "school_id", q.str("schoolId"),
                        "admission_no", "", "profile_img", "default", "is_rte", false, "admission_status", "new", "status", false, "stars", new JsonArray());
                all("students").add(st);
            } else {
                st.addProperty("admission_status", "old");
            }
            st.addProperty("parent_id", str(u, "_id"));
            st.addProperty("signup_status", "pending");
            st.addProperty("gender", str(c, "gender"));
            st.addProperty("blood_group", str(c, "blood_group"));
            st.addProperty("dob", str(c, "dob"));
        }
        mail(q.str("email"), "Welcome", "Your password is " + password);
        return obj("isSuccess", true, "message", "Registered successfully", "user_id", str(u, "_id"));
    }

    private JsonElement saveToken(Req q) {
        if (blank(q.str("token"))) throw new Fail(400, "token is required");
        String user = blank(q.str("user_id")) ? q.uid : q.str("user_id");
        all("device_tokens").asList().removeIf(t -> eq(t.getAsJsonObject(), "token", q.str("token")));
        all("device_tokens").add(obj("user_id", user, "token", q.str("token")));
        return obj("message", "Token saved");
    }

    private JsonElement modules(Req q) {
        Set<String> list = new LinkedHashSet<>();
        for (String role : strings(q.b, "roles")) {
            JsonArray m = db.getAsJsonObject("modules").getAsJsonArray(role);
            if (m != null) list.addAll(strings(m));
        }
        return arr(list);
    }

    private JsonElement features(Req q) {
        JsonObject priv = new JsonObject();
        for (String m : strings(q.b, "module")) {
            JsonElement f = db.getAsJsonObject("features").get(m);
            if (f != null) priv.add(m, f.deepCopy());
        }
        return obj("isSuccess", true, "priv", priv);
    }

    private JsonElement home(Req q) {
        boolean parent = q.b.has("is_parent") && q.b.get("is_parent").getAsBoolean();
        Set<String> rooms = parent ? ids(select("classrooms", "class_id", q.str("class_id"))) : teacherRooms(q.str("user_id"));
        List<JsonObject> posts = sorted(objects(all("contents")).stream()
                .filter(c -> rooms.contains(str(c, "classroom_id")) && !bool(c, "is_student_notes")).collect(Collectors.toList()), "created_date", true);
        JsonArray ann = new JsonArray();
        for (JsonElement a : announcements(q.uid, q.str("school_id"))) ann.add(pick(a.getAsJsonObject(), "_id", "message", "send_date"));
        return obj("isSuccess", true, "announcement", ann,
                "classwork", arr(posts.stream().filter(c -> eq(c, "type", "class_work")).map(c -> pick(c, "_id", "title", "created_date"))),
                "lecturenote", arr(posts.stream().filter(c -> eq(c, "type", "lecture_note")).map(c -> pick(c, "_id", "title", "created_date"))));
    }

    // ---- profile ----

    private JsonObject person(String id) {
        JsonObject p = byId("users", id);
        if (p == null) p = byId("students", id);
        if (p == null) throw new Fail(404, "No user " + id);
        return p;
    }

    private JsonElement profile(JsonObject p) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"_id", "name", "email", "phone", "address_line1", "address_line2", "district", "state", "country", "pincode", "blood_group", "profile_img", "gender"}) {
            o.addProperty(k, str(p, k) == null ? "" : str(p, k));
        }
        if (p.has("class_id")) o.addProperty("admission_no", str(p, "admission_no"));
        return o;
    }

    private JsonElement updateProfile(Req q) {
        JsonObject p = person(blank(q.str("_id")) ? q.uid : q.str("_id"));
        if (blank(q.str("name"))) throw new Fail(400, "Name is required");
        for (String k : new String[]{"name", "phone", "address_line1", "address_line2", "district", "state", "country", "pincode", "blood_group", "profile_img"}) {
            if (q.str(k) != null) p.addProperty(k, q.str(k));
        }
        return obj("data", profile(p), "message", "Profile details updated");
    }

    private JsonElement updateProfileImage(Req q) {
        JsonObject p = person(blank(q.str("_id")) ? q.uid : q.str("_id"));
        String url = q.str("profile_img") != null ? q.str("profile_img") : q.str("url");
        if (blank(url)) throw new Fail(400, "profile_img is required");
        p.addProperty("profile_img", url);
        return obj("data", profile(p), "message", "Profile image updated");
    }

    private JsonElement changePassword(Req q) {
        JsonObject u = need("users", q.uid);
        String now = q.str("current_password"), next = q.str("new_password");
        if (!String.valueOf(now).equals(str(u, "password"))) return obj("isSuccess", false, "message", "Current password is incorrect");
        if (next == null || next.trim().length() < 6) return obj("isSuccess", false, "message", "New password should have at least 6 characters");
        u.addProperty("password", next);
        return obj("isSuccess", true, "message", "Password changed successfully");
    }

    // ---- announcements ----

    private JsonArray announcements(String uid, String schoolId) {
        List<String> roles = strings(need("users", uid), "role_id");
        JsonArray out = new JsonArray();
        for (JsonObject a : sorted(select("broadcasts", "school_id", schoolId), "send_date", true)) {
            if (strings(a, "to_roles").stream().noneMatch(roles::contains)) continue;
            JsonArray mine = arr(objects(a.getAsJsonArray("replies")).stream().filter(r -> eq(r, "user_id", uid)).map(r -> pick(r, "_id", "message", "date")));
            out.add(obj("_id", str(a, "_id"), "message", str(a, "message"), "creator", str(a, "creator"), "send_date", str(a, "send_date"),
                    "is_reply", bool(a, "is_reply"), "reply", mine));
        }
        return out;
    }

    private JsonElement reply(Req q) {
        JsonObject a = need("broadcasts", q.str("_id"));
        if (blank(q.str("msg"))) throw new Fail(400, "Please enter reply");
        a.getAsJsonArray("replies").add(obj("_id", newId("rp"), "user_id", q.uid, "message", q.str("msg"), "date", iso(new Date())));
        return obj("message", "Reply sent");
    }

    // ---- classrooms, chapters, content ----

    private JsonObject classroom(JsonObject c) {
        return obj("_id", str(c, "_id"), "class_id", str(c, "class_id"), "class_name", str(need("classes", str(c, "class_id")), "name"),
                "subject_id", str(c, "subject_id"), "subject_name", str(need("subjects", str(c, "subject_id")), "name"));
    }

    private JsonElement classrooms(Req q) {
        List<String> mine = strings(need("users", q.uid), "my_classes");
        JsonArray out = new JsonArray();
        for (JsonObject c : select("classrooms", "school_id", q.p[0])) {
            JsonObject row = classroom(c);
            row.addProperty("students", classStudents(str(c, "class_id")).size());
            row.addProperty("is_favourite", mine.contains(str(c, "_id")));
            out.add(row);
        }
        return out;
    }

    private JsonElement myClass(Req q, boolean add) {
        need("classrooms", q.p[0]);
        JsonObject u = need("users", q.p[1]);
        if (!u.has("my_classes")) u.add("my_classes", new JsonArray());
        JsonArray list = u.getAsJsonArray("my_classes");
        list.remove(new JsonPrimitive(q.p[0]));
        if (add) list.add(q.p[0]);
        return obj("isSuccess", true, "message", add ? "Added to my classes" : "Removed from my classes");
    }

    private JsonElement childClassrooms(Req q) {
        JsonObject st = need("students", q.p[2]);
        if (!eq(st, "class_id", q.p[0])) return new JsonArray();
        return arr(select("classrooms", "class_id", q.p[0], "school_id", q.p[1]).stream().map(this::classroom));
    }

    /** The students of a class whose sign-up is not pending or rejected. */
    private List<JsonObject> classStudents(String classId) {
        return select("students", "class_id", classId).stream()
                .filter(st -> str(st, "signup_status") == null || eq(st, "signup_status", "approved")).collect(Collectors.toList());
    }

    private JsonElement studentStatus(Req q) {
        JsonObject st = need("students", q.str("_id"));
        if (!q.b.has("status")) throw new Fail(400, "status is required");
        st.addProperty("status", q.b.get("status").getAsBoolean());
        return obj("isSuccess", true, "message", "Status updated");
    }

    private JsonElement addChapter(Req q) {
        need("classrooms", q.str("_id"));
        String name = q.str("name");
        if (blank(name)) throw new Fail(400, "Please enter chapter name");
        if (select("chapters", "classroom_id", q.str("_id")).stream().anyMatch(c -> str(c, "name").equalsIgnoreCase(name.trim()))) {
            return obj("message", "ChapterExists");
        }
        JsonObject c = obj("_id", newId("ch"), "classroom_id", q.str("_id"), "school_id", q.str("school_id"), "name", name.trim(), "user_id", q.str("user_id"),
                "created_date", iso(new Date()));
        all("chapters").add(c);
        return obj("message", "Chapter added", "data", c);
    }

    private JsonElement contents(Req q) {
        return arr(sorted(select("contents", "classroom_id", q.str("classroom_id"), "chapter_id", q.str("chapter_id"), "type", q.str("type")), "created_date", false)
                .stream().map(c -> pick(c, "_id", "title", "notes", "doc_type", "created_date", "is_student_notes", "is_approved", "is_student_tagged",
                        "student_id", "student_name", "remarks", "rating")));
    }

    /** notes arrives as {type, url}; it is kept as the url, the plain string the content list reads. */
    private JsonElement addContent(Req q) {
        need("chapters", q.str("chapter_id"));
        JsonElement notes = q.b.get("notes");
        String url = notes != null && notes.isJsonObject() ? str(notes.getAsJsonObject(), "url") : q.str("notes");
        String docType = notes != null && notes.isJsonObject() ? str(notes.getAsJsonObject(), "type") : "pdf";
        if (blank(q.str("title")) || blank(url)) throw new Fail(400, "title and notes are required");
        boolean student = q.b.has("isStudentNotes") && q.b.get("isStudentNotes").getAsBoolean();
        JsonObject st = student ? need("students", q.str("student_id")) : null;
        JsonObject c = obj("_id", newId("cn"), "classroom_id", q.str("_id"), "chapter_id", q.str("chapter_id"), "school_id", q.str("school_id"),
                "type", q.str("note_type"), "title", q.str("title"), "notes", url.replace("\"", ""), "doc_type", docType, "user_id", q.str("user_id"),
                "is_student_notes", student, "is_approved", false, "is_student_tagged", student,
                "student_id", st == null ? null : str(st, "_id"), "student_name", st == null ? null : str(st, "name"), "created_date", iso(new Date()));
        all("contents").add(c);
        return obj("message", "Leature added", "data", c);
    }

    private JsonElement tagStudent(Req q) {
        JsonObject c = need("contents", q.str("_id")), st = need("students", q.str("student_id"));
        c.addProperty("is_student_tagged", true);
        c.addProperty("student_id", str(st, "_id"));
        c.addProperty("student_name", str(st, "name"));
        c.add("rating", q.b.has("rating") ? q.b.get("rating") : JsonNull.INSTANCE);
        c.addProperty("remarks", q.str("remarks"));
        c.addProperty("is_approved", q.b.has("is_approved") && q.b.get("is_approved").getAsBoolean());
        return obj("message", "student tagged");
    }

    /** Tagged contents, narrowed by the body's _id (content) and/or student_id. */
    private JsonElement taggedStudents(Req q) {
        return arr(objects(all("contents")).stream()
                .filter(c -> bool(c, "is_student_tagged") && (blank(q.str("_id")) || eq(c, "_id", q.str("_id")))
                        && (blank(q.str("student_id")) || eq(c, "student_id", q.str("student_id"))))
                .map(c -> pick(c, "_id", "title", "type", "student_id", "student_name", "rating", "remarks", "is_approved")));
    }

    // ---- lesson plans ----

    private JsonElement lessons(Predicate<JsonObject> filter) {
        JsonArray out = new JsonArray();
        for (JsonElement e : all("lessons")) {
            JsonObject l = e.getAsJsonObject();
            if (!filter.test(l)) continue;
            JsonObject row = without(l, "school_id");
            row.addProperty("class_name", str(need("classes", str(l, "class_id")), "name"));
            row.addProperty("subject_name", str(need("subjects", str(l, "subject_id")), "name"));
            out.add(row);
        }
        return out;
    }

    private JsonElement completeLesson(Req q) {
        JsonObject l = need("lessons", q.p[0]);
        l.addProperty("status", "completed");
        l.addProperty("completed_date", iso(new Date()));
        return obj("message", "Lesson completed");
    }

    // ---- chat ----

    private JsonObject contact(JsonObject u) {
        return obj("_id", str(u, "_id"), "name", str(u, "name"), "gender", str(u, "gender"), "profile_img", str(u, "profile_img"));
    }

    /** The classrooms a teacher teaches or keeps in my classes. */
    private Set<String> teacherRooms(String uid) {
        Set<String> rooms = new LinkedHashSet<>(ids(select("classrooms", "teacher_id", uid)));
        JsonObject u = byId("users", uid);
        if (u != null) rooms.addAll(strings(u, "my_classes"));
        return rooms;
    }

    /**
     * The user ids whose chat list shows this group: the classroom's teacher, teachers keeping it
     * in my classes, and the parents of the children in its class. Null when it is no classroom.
     */
    Set<String> groupMembers(String classroomId) {
        JsonObject room = byId("classrooms", classroomId);
        if (room == null) return null;
        Set<String> members = new LinkedHashSet<>();
        members.add(str(room, "teacher_id"));
        for (JsonObject u : objects(all("users"))) if (strings(u, "my_classes").contains(classroomId)) members.add(str(u, "_id"));
        for (JsonObject st : select("students", "class_id", str(room, "class_id"))) if (str(st, "parent_id") != null) members.add(str(st, "parent_id"));
        return members;
    }

    private JsonElement conversations(Req q) {
        String me = q.p[0];
        Map<String, JsonObject> rows = new LinkedHashMap<>();
        JsonObject child = "none".equals(q.p[2]) ? null : byId("students", q.p[2]);
        Set<String> groups = child != null ? ids(select("classrooms", "class_id", str(child, "class_id"))) : teacherRooms(me);
        for (JsonObject m : sorted(objects(all("chats")), "created_date", true)) {
            if (eq(m, "type", "group")) {
                String g = str(m, "group_id");
                if (groups.contains(g) && !rows.containsKey(g)) {
                    JsonObject room = classroom(need("classrooms", g));
                    rows.put(g, obj("_id", g, "name", str(room, "class_name") + "/" + str(room, "subject_name"), "gender", "group", "group_id", g, "msg_count", 0));
                }
                continue;
            }
            String other = eq(m, "sender_id", me) ? str(m, "receiver_id") : eq(m, "receiver_id", me) ? str(m, "sender_id") : null;
            JsonObject u = other == null ? null : byId("users", other);
            if (u == null || rows.containsKey(other)) continue;
            JsonObject row = contact(u);
            row.addProperty("msg_count", select("chats", "sender_id", other, "receiver_id", me).size());
            rows.put(other, row);
        }
        return arr(rows.values());
    }

    private JsonElement messages(Req q) {
        String a = q.str("sender_id"), b = q.str("receiver_id");
        Predicate<JsonObject> match = "group".equals(q.str("type"))
                ? m -> eq(m, "type", "group") && eq(m, "group_id", q.str("group_id"))
                : m -> !eq(m, "type", "group") && (eq(m, "sender_id", a) && eq(m, "receiver_id", b) || eq(m, "sender_id", b) && eq(m, "receiver_id", a));
        return arr(sorted(objects(all("chats")).stream().filter(match).collect(Collectors.toList()), "created_date", false).stream()
                .map(m -> pick(m, "sender_id", "receiver_id", "message", "created_date", "sender_name", "receiver_name", "type", "group_id")));
    }

    private JsonElement sendMessage(Req q) {
        if (blank(q.str("message")) || blank(q.str("receiver_id"))) throw new Fail(400, "message and receiver_id are required");
        boolean group = "group".equals(q.str("type"));
        JsonObject m = obj("_id", newId("msg"), "type", group ? "group" : "single", "group_id", group ? q.str("group_id") : "",
                "sender_id", q.str("sender_id"), "sender_name", q.str("sender_name"), "receiver_id", q.str("receiver_id"),
                "receiver_name", q.str("receiver_name"), "message", q.str("message"), "created_date", iso(new Date()));
        all("chats").add(m);
        return obj("data", m, "message", "Message sent");
    }

    // ---- timetable, calendar ----

    private JsonElement classTimetable(Req q) {
        JsonObject t = select("timetables", "class_id", q.p[0]).stream().findFirst().orElse(null);
        if (t == null) return obj("isSuccess", false);
        JsonArray days = new JsonArray();
        for (JsonObject d : objects(t.getAsJsonArray("days"))) {
            JsonArray periods = new JsonArray();
            for (String room : strings(d, "periods")) {
                JsonObject c = need("classrooms", room);
                periods.add(obj("subject_name", str(need("subjects", str(c, "subject_id")), "name"), "teacher_name", str(need("users", str(c, "teacher_id")), "name")));
            }
            days.add(obj("day", str(d, "day"), "periods", periods));
        }
        return obj("isSuccess", true, "timetable", obj("no_of_periods", t.get("no_of_periods"), "days", days));
    }

    /** The teacher's week from all class timetables: class and subject where the teacher teaches, blanks elsewhere. */
    private JsonElement teacherTimetable(Req q) {
        Map<String, JsonArray> days = new LinkedHashMap<>();
        int periods = 0;
        boolean any = false;
        for (JsonObject t : objects(all("timetables"))) periods = Math.max(periods, t.get("no_of_periods").getAsInt());
        for (JsonObject t : objects(all("timetables"))) {
            for (JsonObject d : objects(t.getAsJsonArray("days"))) {
                JsonArray row = days.computeIfAbsent(str(d, "day"), k -> new JsonArray());
                while (row.size() < periods) row.add(obj("class_name", "", "subject_name", ""));
                List<String> rooms = strings(d, "periods");
                for (int i = 0; i < rooms.size(); i++) {
                    JsonObject c = need("classrooms", rooms.get(i));
                    if (!eq(c, "teacher_id", q.p[0])) continue;
                    JsonObject room = classroom(c);
                    row.set(i, obj("class_name", str(room, "class_name"), "subject_name", str(room, "subject_name")));
                    any = true;
                }
            }
        }
        JsonArray out = new JsonArray();
        days.forEach((day, row) -> out.add(obj("day", day, "periods", row)));
        return any ? obj("isSuccess", true, "timetable", obj("no_of_periods", periods, "days", out)) : obj("isSuccess", false);
    }

    private JsonElement childAttendance(Req q) {
        JsonArray list = new JsonArray();
        for (JsonObject a : select("attendance", "date", day(q.str("selectedDate")), "student_id", q.str("childId"))) {
            list.add(obj("_id", str(a, "_id"), "subject_id", str(a, "subject_id"), "subject_name", str(need("subjects", str(a, "subject_id")), "name"), "status", str(a, "status")));
        }
        return obj("isSuccess", list.size() > 0, "data", list);
    }

    // ---- attendance and leave ----

    private JsonObject leaveOn(String studentId, String date) {
        return select("leaves", "student_id", studentId).stream().filter(l -> strings(l, "dates").contains(date)).findFirst().orElse(null);
    }

    private JsonElement attendanceSheet(Req q) {
        String today = day(iso(new Date()));
        JsonArray out = new JsonArray();
        for (JsonObject st : classStudents(q.p[0])) {
            JsonObject lv = leaveOn(str(st, "_id"), today);
            List<JsonObject> marked = select("attendance", "date", today, "class_id", q.p[0], "subject_id", q.p[1], "student_id", str(st, "_id"));
            boolean present = marked.isEmpty() ? lv == null || eq(lv, "approve_status", "rejected") : eq(marked.get(0), "status", "present");
            JsonObject row = obj("_id", str(st, "_id"), "name", str(st, "name"), "gender", str(st, "gender"), "admission_no", str(st, "admission_no"),
                    "isChecked", present, "isLeave", lv != null, "profile_img", str(st, "profile_img"));
            if (lv != null) row.add("leaveDetails", leave(lv));
            out.add(row);
        }
        return out;
    }

    private JsonElement saveAttendance(Req q) {
        String today = day(iso(new Date())), classId = q.str("class_id"), subjectId = q.str("subject_id");
        for (JsonObject row : objects(q.b.getAsJsonArray("attendance"))) {
            String id = str(row, "_id");
            need("students", id);
            boolean present = bool(row, "isChecked");
            JsonObject lv = row.has("leaveDetails") && row.get("leaveDetails").isJsonObject() ? row.getAsJsonObject("leaveDetails") : new JsonObject();
            String status = present ? "present" : bool(row, "isLeave") && !eq(lv, "approve_status", "rejected") ? "leave" : "absent";
            all("attendance").asList().removeIf(e -> {
                JsonObject a = e.getAsJsonObject();
                return eq(a, "date", today) && eq(a, "class_id", classId) && eq(a, "subject_id", subjectId) && eq(a, "student_id", id);
            });
            all("attendance").add(obj("_id", newId("at"), "date", today, "class_id", classId, "subject_id", subjectId, "student_id", id, "status", status,
                    "marked_by", q.str("user_id")));
        }
        return obj("isSuccess", true, "message", "Attendance saved");
    }

    private JsonElement attendanceReport(Req q) {
        JsonArray out = new JsonArray();
        for (JsonObject a : select("attendance", "date", day(q.str("dateString")), "class_id", q.str("classId"), "subject_id", q.str("subjectId"))) {
            JsonObject st = need("students", str(a, "student_id"));
            out.add(obj("_id", str(st, "_id"), "name", str(st, "name"), "admissionNo", str(st, "admission_no"), "isPresent", eq(a, "status", "present"),
                    "status", str(a, "status")));
        }
        return out;
    }

    private static JsonObject leave(JsonObject l) {
        return pick(l, "_id", "reason", "num_days", "from_date", "to_date", "approve_status", "has_attachment", "url");
    }

    private JsonElement applyLeave(Req q) {
        if (blank(q.str("reason")) || blank(q.str("fromDate"))) throw new Fail(400, "reason and fromDate are required");
        String student = q.str("studentId");
        List<String> dates = new ArrayList<>();
        for (String d : strings(q.b, "dates")) if (!dates.contains(day(d))) dates.add(day(d));
        if (dates.isEmpty()) dates.add(day(q.str("fromDate")));
        JsonArray taken = arr(dates.stream().filter(d -> {
            JsonObject l = leaveOn(student, d);
            return l != null && !eq(l, "approve_status", "rejected");
        }));
        if (taken.size() > 0) return obj("isSuccess", null, "isAlreadyApplied", true, "dates", taken);
        boolean doc = q.b.has("isDocUploaded") && q.b.get("isDocUploaded").getAsBoolean();
        JsonObject l = obj("_id", newId("lv"), "student_id", student, "class_id", q.str("classId"), "school_id", q.str("schoolId"),
                "is_staff", q.b.has("isStaff") && q.b.get("isStaff").getAsBoolean(), "reason", q.str("reason"),
                "from_date", day(q.str("fromDate")) + "T00:00:00.000Z", "to_date", day(blank(q.str("toDate")) ? q.str("fromDate") : q.str("toDate")) + "T00:00:00.000Z",
                "dates", arr(dates), "num_days", q.b.has("numDays") ? q.b.get("numDays").getAsInt() : dates.size(), "has_attachment", doc,
                "url", doc && q.str("docUrl") != null ? q.str("docUrl").replace("\"", "") : "", "approve_status", "created");
        all("leaves").add(l);
        return obj("isSuccess", true, "data", leave(l));
    }

    private JsonElement leaveStatus(Req q) {
        JsonObject l = need("leaves", q.str("id"));
        String status = q.str("status");
        if (!"approved".equals(status) && !"rejected".equals(status)) throw new Fail(400, "status must be approved or rejected");
        l.addProperty("approve_status", status);
        l.addProperty("approved_by", q.uid);
        return obj("isSuccess", true, "message", "Leave " + status);
    }

    // ---- FPI, proxies ----

    private JsonElement fpi(Req q) {
        JsonObject f = select("fpi", "user_id", q.p[0]).stream().findFirst().orElse(null);
        if (f == null || f.getAsJsonArray("remarks").size() == 0) return obj("isData", false, "fpiData", obj("_id", "", "remarks", new JsonArray()));
        return obj("isData", true, "fpiData", obj("_id", str(f, "_id"), "remarks", arr(sorted(objects(f.getAsJsonArray("remarks")), "added_date", true))));
    }

    private JsonElement dispute(Req q) {
        JsonObject f = need("fpi", q.str("fpi_id"));
        JsonObject r = objects(f.getAsJsonArray("remarks")).stream().filter(x -> eq(x, "_id", q.str("remark_id"))).findFirst()
                .orElseThrow(() -> new Fail(404, "No remark " + q.str("remark_id")));
        if (blank(q.str("reason"))) throw new Fail(400, "Please enter a reason");
        r.addProperty("is_dispute", true);
        r.addProperty("reason", q.str("reason"));
        return obj("isSuccess", true, "message", "Dispute sent");
    }

    private JsonElement proxies(String teacher, String status) {
        return arr(select("proxies", "teacher_id", teacher, "status", status).stream().map(p -> pick(p, "_id", "class_name", "period_name", "date")));
    }

    // ---- online classes ----

    private JsonObject videoClass(JsonObject v) {
        JsonObject o = without(v, "school_id");
        o.addProperty("class_name", byId("classes", str(v, "class_id")) == null ? "" : str(byId("classes", str(v, "class_id")), "name"));
        JsonObject sub = byId("subjects", str(v, "subject_id"));
        o.addProperty("subject_name", sub == null ? "" : str(sub, "name"));
        return o;
    }

    private JsonElement videoClasses(Predicate<JsonObject> filter) {
        return arr(sorted(objects(all("video_classes")).stream().filter(filter).collect(Collectors.toList()), "date", false).stream().map(this::videoClass));
    }

    private JsonElement createVideoClass(Req q) {
        for (String k : new String[]{"title", "class_id", "date", "start_time", "end_time"}) {
            if (blank(q.str(k))) throw new Fail(400, k + " is required");
        }
        need("classes", q.str("class_id"));
        String id = newId("vc");
        String date = q.str("date").contains("T") ? q.str("date") : day(q.str("date")) + "T00:00:00.000Z";
        JsonObject v = obj("_id", id, "title", q.str("title"), "class_id", q.str("class_id"), "subject_id", q.str("subject_id"), "date", date,
                "start_time", q.str("start_time"), "end_time", q.str("end_time"), "room_id", "tora-" + id,
                "user_id", blank(q.str("user_id")) ? q.uid : q.str("user_id"), "school_id", q.str("school_id"));
        all("video_classes").add(v);
        return obj("isSuccess", true, "message", "Video class created", "data", videoClass(v));
    }

    // ---- exams ----

    private JsonObject attempt(String exam, String student) {
        return select("exam_attempts", "exam_id", exam, "student_id", student).stream().findFirst().orElse(null);
    }

    private JsonElement exams(Req q) {
        return arr(sorted(select("exams", "class_id", q.p[0]), "assigned_date", true).stream().map(e -> {
            JsonObject a = attempt(str(e, "_id"), q.p[1]);
            return obj("_id", str(e, "_id"), "qp_title", str(e, "qp_title"), "assigned_date", str(e, "assigned_date"), "qp_id", str(e, "qp_id"),
                    "exam_status", obj("status", a == null ? "not attended" : str(a, "status")));
        }));
    }

    private JsonElement startExam(Req q) {
        JsonObject e = need("exams", q.str("exam_id"));
        need("students", q.str("student_id"));
        if (attempt(str(e, "_id"), q.str("student_id")) != null) return obj("message", "exam already attended");
        all("exam_attempts").add(obj("exam_id", str(e, "_id"), "student_id", q.str("student_id"), "status", "started", "started_at", iso(new Date()),
                "answers", new JsonArray()));
        return obj("message", "exam started successfully");
    }

    private JsonElement submitAnswer(Req q) {
        JsonObject a = attempt(q.str("exam_id"), q.str("student_id"));
        if (a == null || eq(a, "status", "attended")) return obj("message", a == null ? "exam not started" : "exam already attended");
        JsonElement result = q.b.get("result");
        if (result == null || !result.isJsonObject()) throw new Fail(400, "result is required");
        JsonObject r = result.getAsJsonObject();
        a.getAsJsonArray("answers").asList().removeIf(x -> eq(x.getAsJsonObject(), "question_id", str(r, "question_id")));
        a.getAsJsonArray("answers").add(r.deepCopy());
        return obj("message", "exam submitted successfully");
    }

    /** Closes the attempt and scores it: an answer counts when every blank or the chosen option matches. */
    private JsonElement stopExam(Req q) {
        JsonObject a = attempt(q.str("exam_id"), q.str("student_id"));
        if (a == null) return obj("message", "exam not started");
        JsonObject qp = need("question_papers", str(need("exams", q.str("exam_id")), "qp_id"));
        int score = 0;
        for (JsonObject question : objects(qp.getAsJsonArray("questions"))) {
            List<String> right = "MCQ".equals(str(question, "type"))
                    ? objects(question.getAsJsonArray("choice")).stream().filter(c -> bool(c, "correct")).map(c -> str(c, "value")).collect(Collectors.toList())
                    : objects(question.getAsJsonArray("answer")).stream().map(c -> str(c, "desc")).collect(Collectors.toList());
            for (JsonObject ans : objects(a.getAsJsonArray("answers"))) {
                if (!eq(ans, "question_id", str(question, "qn_id"))) continue;
                List<String> given = new ArrayList<>();
                JsonElement list = ans.get("answer");
                if (list != null && list.isJsonArray()) {
                    for (JsonElement g : list.getAsJsonArray()) {
                        given.add(g.isJsonObject() ? String.valueOf(str(g.getAsJsonObject(), g.getAsJsonObject().has("description") ? "description" : "desc")) : g.getAsString());
                    }
                }
                if (!right.isEmpty() && given.stream().map(x -> x.trim().toLowerCase(Locale.ROOT)).collect(Collectors.toList())
                        .equals(right.stream().map(x -> x.trim().toLowerCase(Locale.ROOT)).collect(Collectors.toList()))) score++;
            }
        }
        a.addProperty("status", "attended");
        a.addProperty("score", score);
        a.addProperty("stopped_at", iso(new Date()));
        return obj("message", "exam submitted successfully", "score", score);
    }

    // ---- library, reports, certificates ----

    private static JsonObject book(JsonObject b) {
        return pick(b, "_id", "book_title", "publisher_name", "author_name", "year_of_publication");
    }

    private JsonElement checkouts(Req q) {
        JsonArray books = new JsonArray();
        double fine = 0;
        for (JsonObject c : select("checkouts", "student_id", q.p[0])) {
            books.add(obj("_id", str(c, "_id"), "book", book(need("books", str(c, "book_id"))), "checkout_date", str(c, "checkout_date"), "due_date", str(c, "due_date")));
            fine += c.has("fine_amount") ? c.get("fine_amount").getAsDouble() : 0;
        }
        return obj("data", obj("hasFine", fine > 0, "fineDetails", obj("fine_amount", fine), "checkoutBooks", books));
    }

    private JsonElement reports(Req q, String col, String... keys) {
        JsonObject d = q.b.has("details") && q.b.get("details").isJsonObject() ? q.b.getAsJsonObject("details") : q.b;
        return arr(select(col, "class_id", str(d, "class_id"), "student_id", str(d, "student_id")).stream().map(r -> pick(r, keys)));
    }

    private JsonElement certificates(Req q) {
        if (byId("students", q.p[0]) == null) return obj("isSuccess", false, "certificates", new JsonArray());
        JsonArray out = new JsonArray();
        for (String type : CERTIFICATES) {
            JsonObject c = select("certificates", "student_id", q.p[0], "type", type).stream().findFirst().orElse(null);
            out.add(c == null ? obj("type", type, "status", "not_requested", "url", "") : pick(c, "type", "status", "url"));
        }
        return obj("isSuccess", true, "certificates", out);
    }

    private JsonElement requestCertificate(Req q) {
        String type = q.str("type");
        if (!Arrays.asList(CERTIFICATES).contains(type) || byId("students", q.str("student_id")) == null
                || !select("certificates", "student_id", q.str("student_id"), "type", type).isEmpty()) {
            return obj("isSuccess", false, "message", "Request not allowed");
        }
        all("certificates").add(obj("_id", newId("cert"), "student_id", q.str("student_id"), "class_id", q.str("class_id"), "school_id", q.str("school_id"),
                "requested_by", q.str("user_id"), "type", type, "status", "pending", "url", "", "requested_date", iso(new Date())));
        return obj("isSuccess", true, "message", "Request sent");
    }

    // ---- fees and payments ----

    private List<JsonObject> classFees(Req q) {
        return sorted(select("fees", "class_id", q.str("class_id")), "due_date", false);
    }

    private static boolean paid(JsonObject fee, String student) {
        return strings(fee, "paid_by").contains(student);
    }

    /** One row a category; its lines are the unpaid fees (all of them once it is paid). */
    private JsonElement feeCategories(Req q) {
        Map<String, List<JsonObject>> byCategory = new LinkedHashMap<>();
        for (JsonObject f : classFees(q)) byCategory.computeIfAbsent(str(f, "category"), k -> new ArrayList<>()).add(f);
        JsonArray out = new JsonArray();
        byCategory.forEach((category, fees) -> {
            List<JsonObject> open = fees.stream().filter(f -> !paid(f, q.str("student_id"))).collect(Collectors.toList());
            List<JsonObject> lines = open.isEmpty() ? fees : open;
            out.add(obj("_id", category, "total_amount", lines.stream().mapToDouble(f -> f.get("amount").getAsDouble()).sum(), "status", open.isEmpty(),
                    "due_date", str(lines.get(0), "due_date"), "fee_details", arr(lines.stream().map(f -> pick(f, "_id", "description", "amount")))));
        });
        return out;
    }

    private JsonElement order(Req q) {
        if (blank(q.str("fee_id")) || blank(q.str("amount"))) throw new Fail(400, "fee_id and amount are required");
        JsonObject o = obj("order_id", newId("order"), "key_id", "rzp_stub_key", "currency", "INR", "amount", q.str("amount"), "fee_id", q.str("fee_id"),
                "class_id", q.str("class_id"), "user_id", q.uid, "status", "created");
        all("orders").add(o);
        return obj("data", pick(o, "order_id", "key_id", "currency"));
    }

    /** Records the payment and marks its fees paid for the student, or its Tora reports paid. */
    private JsonElement payment(Req q) {
        if (blank(q.str("payment_id")) || blank(q.str("feeIds"))) throw new Fail(400, "payment_id and feeIds are required");
        for (JsonObject o : select("orders", "order_id", q.str("order_id"))) o.addProperty("status", "paid");
        for (String id : q.str("feeIds").split(",")) {
            JsonObject fee = byId("fees", id.trim()), report = byId("tora_reports", id.trim());
            if (fee != null && !paid(fee, q.str("student_id"))) fee.getAsJsonArray("paid_by").add(q.str("student_id"));
            if (report != null) report.addProperty("payment_status", "paid");
        }
        JsonObject p = obj("_id", newId("pay"), "order_id", q.str("order_id"), "payment_id", q.str("payment_id"), "signature", q.str("signature"),
                "amount", q.str("amount"), "fee_ids", q.str("feeIds"), "user_id", q.str("user_id"), "student_id", q.str("student_id"),
                "school_id", q.str("school_id"), "date", iso(new Date()));
        all("payments").add(p);
        return obj("data", p, "message", "Payment updated");
    }

    // ---- children ----

    private JsonObject child(JsonObject st) {
        JsonObject c = pick(st, "_id", "name", "school_id", "gender", "profile_img", "is_rte", "stars", "signup_status", "admission_status");
        JsonObject cls = byId("classes", str(st, "class_id"));
        if (cls != null) c.add("class_details", pick(cls, "_id", "name"));
        return c;
    }

    // ---- data helpers ----

    JsonArray all(String col) {
        if (!db.has(col)) db.add(col, new JsonArray());
        return db.getAsJsonArray(col);
    }

    JsonObject byId(String col, String id) {
        if (id == null) return null;
        for (JsonElement e : all(col)) if (eq(e.getAsJsonObject(), "_id", id)) return e.getAsJsonObject();
        return null;
    }

    JsonObject need(String col, String id) {
        JsonObject o = byId(col, id);
        if (o == null) throw new Fail(404, "No " + col + " with id " + id);
        return o;
    }

    /** The rows of col whose keys equal the given values (key, value, key, value...). */
    List<JsonObject> select(String col, String... kv) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : objects(all(col))) {
            boolean ok = true;
            for (int i = 0; i < kv.length && ok; i += 2) ok = eq(o, kv[i], kv[i + 1]);
            if (ok) out.add(o);
        }
        return out;
    }

    private JsonObject userByEmail(String email) {
        return email == null ? null : objects(all("users")).stream().filter(u -> email.trim().equalsIgnoreCase(str(u, "email"))).findFirst().orElse(null);
    }

    private void mail(String to, String subject, String body) {
        all("mails").add(obj("to", to, "subject", subject, "body", body, "date", iso(new Date())));
    }

    static String newId(String prefix) {
        return prefix + "_" + SEQ.incrementAndGet();
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull()) return null;
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static boolean eq(JsonObject o, String key, String value) {
        return value != null && value.equals(str(o, key));
    }

    static boolean bool(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() && (e.getAsJsonPrimitive().isBoolean() ? e.getAsBoolean() : Boolean.parseBoolean(e.getAsString()));
    }

    static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    static List<JsonObject> objects(JsonArray a) {
        List<JsonObject> out = new ArrayList<>();
        if (a != null) for (JsonElement e : a) if (e.isJsonObject()) out.add(e.getAsJsonObject());
        return out;
    }

    static List<String> strings(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) return new ArrayList<>();
        if (!e.isJsonArray()) return new ArrayList<>(List.of(e.getAsString()));
        return strings(e.getAsJsonArray());
    }

    static List<String> strings(JsonArray a) {
        List<String> out = new ArrayList<>();
        for (JsonElement e : a) if (!e.isJsonNull()) out.add(e.getAsString());
        return out;
    }

    static Set<String> ids(List<JsonObject> rows) {
        return rows.stream().map(r -> str(r, "_id")).collect(Collectors.toCollection(LinkedHashSet::new));
    }

    static List<JsonObject> sorted(List<JsonObject> rows, String key, boolean newestFirst) {
        Comparator<JsonObject> c = Comparator.comparing(r -> String.valueOf(sortKey(str(r, key))));
        rows.sort(newestFirst ? c.reversed() : c);
        return rows;
    }

    /** ISO dates sort as text; "EEE MMM dd yyyy..." dates are turned into ISO first. */
    private static String sortKey(String date) {
        if (date == null || date.length() < 15 || Character.isDigit(date.charAt(0))) return date;
        try {
            return iso(new SimpleDateFormat("EEE MMM dd yyyy", Locale.ENGLISH).parse(date.substring(0, 15)));
        } catch (java.text.ParseException e) {
            return date;
        }
    }

    static JsonObject pick(JsonObject o, String... keys) {
        JsonObject out = new JsonObject();
        for (String k : keys) if (o.has(k)) out.add(k, o.get(k).deepCopy());
        return out;
    }

    static JsonObject without(JsonObject o, String... keys) {
        JsonObject out = o.deepCopy();
        for (String k : keys) out.remove(k);
        return out;
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], json(kv[i + 1]));
        return o;
    }

    static JsonArray arr(java.util.Collection<?> items) {
        return arr(items.stream());
    }

    static JsonArray arr(java.util.stream.Stream<?> items) {
        JsonArray a = new JsonArray();
        items.forEach(x -> a.add(json(x)));
        return a;
    }

    private static JsonElement json(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        return new JsonPrimitive(String.valueOf(v));
    }

    /** The date's yyyy-MM-dd, from ISO text or an unpadded "yyyy-M-d". */
    static String day(String date) {
        if (date == null) return null;
        String[] p = date.split("T", 2)[0].split("-");
        if (p.length != 3) return date;
        return p[0] + "-" + (p[1].length() == 1 ? "0" : "") + p[1] + "-" + (p[2].length() == 1 ? "0" : "") + p[2];
    }

    /** Now (or a date) as the server's ISO text, in local time so its day is the seed's day. */
    static String iso(Date d) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
        f.setTimeZone(TimeZone.getDefault());
        return f.format(d);
    }
}
