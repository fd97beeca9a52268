/*
 * Holds app-wide constants and two small helpers. String groups sit inside @StringDef annotation
 * types so lint can check that an annotated String parameter only takes the listed values; members
 * of an annotation type are implicitly public static final, so these types act as constant
 * holders. Other annotation types hold prebuilt model objects: the tiles for a child's profile
 * screen and the blood-group choices. The class also has a map from chapter content codes to
 * display labels, lists of card background resources, a builder for a non-cancelable progress
 * dialog and a connectivity check.
 */
package com.soldanor.hogwarts.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.annotation.StringDef;

import com.soldanor.hogwarts.R;
import com.soldanor.hogwarts.commonFragments.models.BasicModel;
import com.soldanor.hogwarts.parentFragments.models.ChildProfileModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Constant {
    public static String DEFAULT_PROFILE = "default";

    /**
     * Resource IDs for spinner dropdown rows and for the closed spinner item, kept here so
     * adapters can share the same layouts.
     */
    public static final int _dropdownRes = R.layout.simple_spinner_dropdown_item;
    public static final int _singleItemRes = R.layout.simple_spinner_item;

    @StringDef({pageConst.PAGE_HOME, pageConst.PAGE_PROFILE, pageConst.PAGE_CHG_PSWD, pageConst.PAGE_EDIT_PROFILE,
            pageConst.PAGE_CLASS_SETUP, pageConst.PAGE_NEW_ATTENDANCE, pageConst.PAGE_STUDENTS, pageConst.PAGE_PROXY_CLASS,
            pageConst.PAGE_FEE, pageConst.PAGE_TIMETABLE, pageConst.PAGE_ATTENDANCE, pageConst.PAGE_EXAM, pageConst.PAGE_REMARKS,
            pageConst.PAGE_LESSON_PLAN, pageConst.PAGE_CHAT_CONTACT, pageConst.PAGE_CHAT, pageConst.PAGE_LEAVE_REQUEST, pageConst.PAGE_LEAVE_REQUEST_STAFF,
            pageConst.PAGE_REPORTS, pageConst.PAGE_ATTENDANCE_REPORT, pageConst.PAGE_ATTEND_EXAM, pageConst.PAGE_CHILD_ATTENDANCE, pageConst.PAGE_CHILD_PROFILE,
            pageConst.PAGE_CONTENT, pageConst.PAGE_CHAPTER, pageConst.PAGE_CONTENT_VIEW, pageConst.PAGE_CHAT_MSG, pageConst.PAGE_PDF_REPORT, pageConst.PAGE_PDF_VIEWER,
            pageConst.PAGE_TEACHER_HOME, pageConst.PAGE_MY_CLASS, pageConst.PAGE_PARENT_HOME, pageConst.PAGE_CREATE_VIDEO_CLASS, pageConst.PAGE_CALENDAR,
            pageConst.PAGE_IMAGES, pageConst.PAGE_VIDEO_CLASS, pageConst.PAGE_TORA_REPORT, pageConst.PAGE_CCAVENUE_WEBVIEW, pageConst.PAGE_ANNOUNCEMENT, pageConst.PAGE_AUDIO,
            pageConst.PAGE_CERTIFICATE_REQUEST, pageConst.PAGE_LIBRARY_AVAILABLE, pageConst.PAGE_LIBRARY_CHECKOUT, pageConst.PAGE_FPI})
    public @interface pageConst {
        String PAGE_HOME = "home";
        String PAGE_TEACHER_HOME = "teacherHome";
        String PAGE_PARENT_HOME = "parentHome";
        String PAGE_PROFILE = "profile";
        String PAGE_TIMETABLE = "timetable";
        String PAGE_FEE = "fees";
        String PAGE_EDIT_PROFILE = "editProfile";
        String PAGE_CHG_PSWD = "changePassword";
        String PAGE_CLASS_SETUP = "classroomSetup";
        String PAGE_NEW_ATTENDANCE = "newAttendance";
        String PAGE_ATTENDANCE = "attendance";
        String PAGE_STUDENTS = "students";
        String PAGE_PROXY_CLASS = "proxyClass";
        String PAGE_EXAM = "exam";
        String PAGE_REMARKS = "remarks";
        String PAGE_LESSON_PLAN = "lessonPlan";
        String PAGE_CHAT = "chat";
        String PAGE_CHAT_CONTACT = "chatContact";
        String PAGE_LEAVE_REQUEST = "leaveRequest";
        String PAGE_LEAVE_REQUEST_STAFF = "leaveRequestStaff";
        String PAGE_REPORTS = "reports";
        String PAGE_ATTENDANCE_REPORT = "attendanceReport";
        String PAGE_ATTEND_EXAM = "attendExam";
        String PAGE_CHILD_ATTENDANCE = "childAttendance";
        String PAGE_CHILD_PROFILE = "childProfile";
        String PAGE_CONTENT = "content";
        String PAGE_CHAPTER = "chapter";
        String PAGE_CONTENT_VIEW = "contentView";
        String PAGE_CHAT_MSG = "chatMessage";
        String PAGE_PDF_REPORT = "pdfReports";
        String PAGE_PDF_VIEWER = "pdfViewer";
        String PAGE_MY_CLASS = "myClass";
        String PAGE_CREATE_VIDEO_CLASS = "createVideoClass";
        String PAGE_VIDEO_CLASS = "videoClass";
        String PAGE_CALENDAR = "calendar";
        // The value "gallery" differs from the constant's name and is the same as
        // GALLERY_TYPES.IMAGES, just as PAGE_AUDIO equals GALLERY_TYPES.AUDIO, so one string
        // matches both groups.
        String PAGE_IMAGES = "gallery";
        String PAGE_TORA_REPORT = "toraReports";
        String PAGE_CCAVENUE_WEBVIEW = "ccavenueWebView";
        String PAGE_ANNOUNCEMENT = "broadcastMessages";
        String PAGE_AUDIO = "audio";
        String PAGE_CERTIFICATE_REQUEST = "certificateRequest";
        String PAGE_LIBRARY_AVAILABLE = "libraryAvailable";
        // PAGE_LIBRARY_CHECKOUT carries the key "library", while PAGE_LIBRARY_AVAILABLE has a key
        // of its own.
        String PAGE_LIBRARY_CHECKOUT = "library";
        String PAGE_FPI = "fpi";

    }

    @StringDef({roles.STUDENT, roles.PARENT, roles.TEACHER})
    public @interface roles {
        String STUDENT = "student@tora";
        String PARENT = "parent@tora";
        String TEACHER = "teacher@tora";
    }

    /**
     * Not a StringDef: each member is a ChildProfileModel built once, when the interface is first
     * initialized, pairing a label, a pageConst key and a drawable. As static fields, each
     * instance is shared by every reader.
     */
    public @interface childItem {
        ChildProfileModel CHAT = new ChildProfileModel("Chat", pageConst.PAGE_CHAT, R.drawable.chat);
        ChildProfileModel ANNOUNCEMENT = new ChildProfileModel("Announcement", pageConst.PAGE_ANNOUNCEMENT, R.drawable.announcement);
        ChildProfileModel ATTENDANCE = new ChildProfileModel("Attendance", pageConst.PAGE_CHILD_ATTENDANCE, R.drawable.attendance);
        ChildProfileModel CLASSROOM = new ChildProfileModel("Classroom", pageConst.PAGE_MY_CLASS, R.drawable.classroom);
        ChildProfileModel LEAVE = new ChildProfileModel("Leave", pageConst.PAGE_LEAVE_REQUEST, R.drawable.leave);
        ChildProfileModel EXAM = new ChildProfileModel("Exam", pageConst.PAGE_EXAM, R.drawable.exam);
        ChildProfileModel CALENDAR = new ChildProfileModel("Calendar", pageConst.PAGE_CALENDAR, R.drawable.calendar);
        ChildProfileModel FEES = new ChildProfileModel("Fees", pageConst.PAGE_FEE, R.drawable.fees);
        ChildProfileModel TIMETABLE = new ChildProfileModel("Timetable", pageConst.PAGE_TIMETABLE, R.drawable.timetable);
        ChildProfileModel REPORTS = new ChildProfileModel("Reports", pageConst.PAGE_REPORTS, R.drawable.reports);
        ChildProfileModel REMARKS = new ChildProfileModel("Remarks", pageConst.PAGE_REMARKS, R.drawable.remarks);
        ChildProfileModel LESSON_PLAN = new ChildProfileModel("Lesson Plan", pageConst.PAGE_LESSON_PLAN, R.drawable.lessonplan);
        ChildProfileModel VIDEO_CLASS = new ChildProfileModel("Online Class", pageConst.PAGE_VIDEO_CLASS, R.drawable.onlineclass);
        ChildProfileModel AUDIO = new ChildProfileModel("Audio", pageConst.PAGE_AUDIO, R.drawable.audio);
        ChildProfileModel IMAGES = new ChildProfileModel("Gallery", pageConst.PAGE_IMAGES, R.drawable.gallery);
        ChildProfileModel CERTIFICATES = new ChildProfileModel("Certificates", pageConst.PAGE_CERTIFICATE_REQUEST, R.drawable.icon_pdf);
        /**
         * The Library tile opens PAGE_LIBRARY_CHECKOUT and uses R.drawable.fpi as its icon.
         */
        ChildProfileModel LIBRARY = new ChildProfileModel("Library", pageConst.PAGE_LIBRARY_CHECKOUT, R.drawable.fpi);
    }

    @StringDef({FCM_CODE.FEES, FCM_CODE.ATTENDANCE, FCM_CODE.PROXY_CLASS, FCM_CODE.ANNONCEMENT})
    public @interface FCM_CODE {
        String FEES = "F00";
        String ATTENDANCE = "F02";
        String PROXY_CLASS = "F03";
        String ANNONCEMENT = "F01";

    }

    /**
     * Codes for the kinds of chapter material; chapterContentTypeNames gives each one its display
     * label.
     */
    @StringDef({chapterContentTypes.LECTURE, chapterContentTypes.HOMEWORK, chapterContentTypes.CLASSWORK, chapterContentTypes.EXTRACURRICULAR})
    public @interface chapterContentTypes {
        String LECTURE = "lecture_note";
        String HOMEWORK = "home_work";
        String CLASSWORK = "class_work";
        String EXTRACURRICULAR = "extra_curricular";
    }

    /**
     * Filled once during class initialization and read-only afterwards.
     */
    public static final Map<String, String> chapterContentTypeNames = initMap();

    /**
     * Returns an unmodifiable view, so put or remove on chapterContentTypeNames throws
     * UnsupportedOperationException, and looking up an unknown code returns null. Each call builds
     * a new map.
     */
    public static Map<String, String> initMap() {
        Map<String, String> map = new HashMap<>();
        map.put(chapterContentTypes.LECTURE, "Lecture Notes");
        map.put(chapterContentTypes.HOMEWORK, "Home Works");
        map.put(chapterContentTypes.CLASSWORK, "Class Works");
        map.put(chapterContentTypes.EXTRACURRICULAR, "Extra Curricular");

        return Collections.unmodifiableMap(map);
    }


    /**
     * Each BasicModel pairs an upper-case and a lower-case form of one blood group.
     */
    public @interface bloodGroup {
        BasicModel aPos = new BasicModel("A+", "a+");
        BasicModel bPos = new BasicModel("B+", "b+");
        BasicModel abPos = new BasicModel("AB+", "ab+");
        BasicModel oPos = new BasicModel("O+", "o+");

        BasicModel aNeg = new BasicModel("A-", "a-");
        BasicModel bNeg = new BasicModel("B-", "b-");
        BasicModel abNeg = new BasicModel("AB-", "ab-");
        BasicModel oNeg = new BasicModel("O-", "o-");

        /**
         * values lists the groups as A, B, O, AB with positive before negative, which is not the
         * order of the fields above; it is a mutable ArrayList held statically, so adding or
         * removing entries changes it for every reader.
         */
        ArrayList<BasicModel> values = new ArrayList<>(Arrays.asList(aPos, aNeg, bPos, bNeg, oPos, oNeg, abPos, abNeg));
    }

    /**
     * The dialog is returned unshown, so the caller must call show() and later dismiss(); because
     * it is not cancelable, Back does not close it and it has to be dismissed on every path.
     */
    public static ProgressDialog getProgressDialog(Context ctx, String msg) {
        ProgressDialog progressDialog = new ProgressDialog(ctx);
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(false);
        return progressDialog;
    }

    /**
     * Returns true as soon as any network reports CONNECTED, and false when the service or the
     * list is missing or no network is connected. It scans all interfaces, not only the active
     * one.
     */
    public static boolean checkInternetConnection(Context ctx) {
        ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo[] info = connectivityManager.getAllNetworkInfo();

            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;

    }


    @StringDef({questionTypes.MCQ, questionTypes.FIB})
    public @interface questionTypes {
        String MCQ = "MCQ";
        String FIB = "FIB";
    }


    /**
     * cardBgs has six entries and cardBgColors five, so an index that is valid for one list can be
     * out of range for the other.
     */
    public static ArrayList<Integer> cardBgs = new ArrayList<>(Arrays.asList(R.drawable.cardbgone, R.drawable.cardbgtwo, R.drawable.cardbgthree, R.drawable.cardbgfour, R.drawable.cardbgfive, R.drawable.cardbgsix));

    public static ArrayList<Integer> cardBgColors = new ArrayList<>(Arrays.asList(R.color.cardbgone, R.color.cardbgtwo, R.color.cardbgthree, R.color.cardbgfour, R.color.cardbgfive));

    /**
     * These values equal PAGE_IMAGES and PAGE_AUDIO in pageConst.
     */
    @StringDef({GALLERY_TYPES.IMAGES, GALLERY_TYPES.AUDIO})
    public @interface GALLERY_TYPES {
        String IMAGES = "gallery";
        String AUDIO = "audio";
    }

    @StringDef({CERTIFICATE_TYPES.BC, CERTIFICATE_TYPES.LC, CERTIFICATE_TYPES.TC})
    public @interface CERTIFICATE_TYPES {
        String BC = "bonafide_certificate";
        String LC = "leaving_certificate";
        String TC = "tax_certificate";
    }

    /**
     * States of a certificate request; NR stands for the state in which nothing has been requested
     * yet.
     */
    @StringDef({CR_STATUS.GENERATED, CR_STATUS.APPROVED, CR_STATUS.PENDING, CR_STATUS.NR})
    public @interface CR_STATUS {
        String GENERATED = "generated";
        String APPROVED = "approved";
        String PENDING = "pending";
        String NR = "not_requested";
    }
}
