/*
 * Holds the app's shared constants: the server host and three ports, base URLs built from them, a
 * fixed school identifier, preference names and keys, response field names with two status codes,
 * the app name, and relative API endpoint paths. The host is read once from the hogwarts.host
 * system property when the class initializes, and the three base URLs are assembled from it at
 * that moment. The endpoint paths carry no host, so a full address needs one of the bases in front
 * of them.
 */
package com.soldanor.hogwarts.utils;

public class Urls {
       /**
        * Read once at class initialization, so setting hogwarts.host after this class has loaded
        * has no effect; without the property the built-in default host is used.
        */
       public static final String USER_IP = System.getProperty("hogwarts.host", "203.0.113.10");
       /**
        * The port strings are literal compile-time constants, so the compiler copies them into
        * every class that uses them. Changing one means recompiling those users, unlike the URL
        * fields below, which depend on a runtime property.
        */
       public static final String API_PORT = "3500";
       public static final String FILE_PORT = "4000";
        public static final String SOCKET_PORT = "3501";
        public static final String SOCKET_URL = "http://" + USER_IP + ":" + SOCKET_PORT;
        public static final String BASE_URL = "http://" + USER_IP + ":" + API_PORT;
        public static final String FILE_SERVER_URL = "http://" + USER_IP + ":" + FILE_PORT;

        /**
         * Fixed identifier string, used as an opaque value.
         */
        public static final String SCHOOL_ID = "5ef0a63191150f1b80fea0d2";

        /**
         * Preference names and keys come in pairs, one pair for login and one for child. The
         * values themselves are arbitrary strings, but they must stay unchanged for anything
         * already saved under them to be found again.
         */
        public final static String PREFS_LOGIN_NAME = "loginPrefName" ;
        public final static String PREFS_LOGIN_KEY = "loginPrefKey";
        public final static String PREFS_CHILD_NAME = "childPrefName" ;
        public final static String PREFS_CHILD_KEY = "childPrefKey";

        /**
         * Response field names as plain strings. The message field has two spellings, message and
         * msg, so each spelling has its own constant.
         */
        public static final String RES_ERROR = "error";
        public static final String RES_STATUS = "status";
        public static final String RES_STATUS_CODE = "code";
        /**
         * The status codes are ints, unlike the string keys around them, so they compare directly
         * with a numeric code value.
         */
        public static final int CODE_200 = 200;
        public static final int CODE_400 = 400;
        public static final String RES_DATA = "data";
        public static final String RES_MSG = "message";
        public static final String RES_MSG_SHORT = "msg";

        public static final String APP_NAME = "Void Demo School Buddy";
        /**
         * Endpoint paths are relative and start with a slash, and all of them sit under /v1 except
         * FILE_UPLOAD. Some end with a slash and some do not, which matters when more text is
         * appended: BASE_URL + GET_PROFILE ends in a slash, ready for a further path segment,
         * while BASE_URL + LOGIN does not.
         */
        public static final String LOGIN = "/v1/login";
        public static final String LOGOUT = "/v1/logout";
        public static final String GET_RECEIVED_CHAT_USERS = "/v1/chat/get-received-chat/";
        public static final String GET_CLASS_TEACHERS = "/v1/chat/get-class-teachers";
        public static final String SIGN_UP = "/v1/user/registration";
        public static final String GOOGLE_SIGN_IN = "/v1/google-signin";
        public static final String FORGOT_PASSWORD = "/v1/forgot_password";
        public static final String CHANGE_PASSWORD = "/v1/reset_password";

        public static final String CREATE_VIDEO_CLASS = "/v1/vc/create";
        public static final String GET_TEACHER_VIDEO_CLASS = "/v1/vc/teacher/";
        public static final String GET_STUDENT_VIDEO_CLASS = "/v1/vc/student/";
        public static final String GET_CHAT_USERS = "/v1/chat/getteachers/";   //getteachers
        public static final String GET_CHAT_MESSAGES = "/v1/chat/get";
        public static final String SEND_CHAT_MESSAGE = "/v1/chat/send";
        public static final String GET_SERVER_TIME = "/v1/server_now";
        public static final String SAVE_FCM_TOKEN = "/v1/fcm/save-dev-token";
        public static final String GET_PROFILE = "/v1/profile/view/";
        public static final String GET_ALL_ANNOUNCEMENT = "/v1/broadcast-message/get-all";
        public static final String GET_MY_CHILD = "/v1/my-child/get";
        public static final String GET_TIMETABLE = "/v1/timetable/get-class/";
        public static final String GET_TIMETABLE_TEACHER = "/v1/timetable/get-teacher/";
        public static final String GET_QP = "/v1/exam-questions/get/";
        public static final String GET_EXAM_LIST = "/v1/parent-exam/get/";
        public static final String GET_PDF_REPORTS = "/v1/pdf-reports/get-reports/";
        public static final String GET_TORA_REPORTS = "/v1/tora-reports/get-reports/"; //Tora Report
        public static final String GET_FEE = "/v1/child-fee/get";  //Get Fee Details
        public static final String GET_FEATURES = "/v1/privileges/get-features";
        public static final String GET_MODULES = "/v1/privileges/get-modules";
        public static final String GET_CLASS = "/v1/class/get/";
        public static final String GET_CLASSROOM = "/v1/class-room/get/";
        public static final String GET_CHILD_CLASSROOM = "/v1/child-class-room/get/";
        public static final String GET_CLASSROOM_STUDENTS = "/v1/student/get/";
        /**
         * TAG_STUDENT and GET_TAG_STUDENT differ beyond the get segment: the first uses
         * tag-studentNew and the second tag-student, so neither path is a prefix of the other.
         */
        public static final String TAG_STUDENT = "/v1/tag-studentNew";
        public static final String GET_TAG_STUDENT = "/v1/tag-student/get";
        /**
         * Several class-room paths end in New (getchapterNew, get-chapter-contentNew,
         * addchapterNew, addteacherlectureNew). The suffix is part of the path and must be kept
         * exactly as written.
         */
        public static final String GET_CHAPTERS = "/v1/class-room/getchapterNew";
        public static final String GET_CHAPTER_CONTENT = "/v1/class-room/get-chapter-contentNew";
        public static final String GET_COMPLETED_PROXY = "/v1/proxy-period/teacher-view-completed/";
        public static final String GET_CLASS_ATTENDANCE = "/v1/class-students/get/";
        public static final String GET_ALL_LP = "/v1/lesson/get-all/";
        public static final String SAVE_CLASS_ATTENDANCE = "/v1/attendance/save";
        public static final String GET_REMARKS = "/v1/remarks/get-remark/";
        public static final String GET_EVENTS = "/v1/calendar/get-all-event/";
        public static final String GET_CHILD_ATTENDANCE = "/v1/calendar-attendance/get/";
        public static final String GET_ATTENDANCE_REPORT = "/v1/attendance/subjectwise-report";
        public static final String GET_UPCOMING_PROXY = "/v1/proxy-period/teacher-view-upcoming/";
        public static final String GET_CLASS_LP = "/v1/lesson/get/";
        public static final String COMPLETE_LP = "/v1/lesson/complete/";
        public static final String COMPLETE_PROXY = "/v1/proxy-period/complete/";
        public static final String ADD_CHAPTER = "/v1/class-room/addchapterNew";
        public static final String ADD_CHAPTER_CONTENT = "/v1/class-room/addteacherlectureNew";
        public static final String START_EXAM = "/v1/exam/start";
        public static final String STOP_EXAM = "/v1/exam/stop";
        public static final String SUBMIT_QUESTION = "/v1/exam/submit";
        public static final String APPLY_LEAVE = "/v1/leave/apply";
        public static final String GET_MY_LEAVE = "/v1/leave/my-leave/";
        public static final String UPDATE_LEAVE_STATUS = "/v1/leave/approve-status";
        public static final String UPDATE_STUDENT_CR_STATUS = "/v1/student-status/update";

        public static final String FILE_UPLOAD = "/server-uploads";
        public static final String ADD_TO_MY_CLASS = "/v1/my-class/add/";
        public static final String REMOVE_FROM_MY_CLASS = "/v1/my-class/remove/";
        public static final String GET_MY_CLASS = "/v1/my-class/get/";
        public static final String GET_DASHBOARD = "/v1/dashboard/get-app-home-details";
        public static final String GET_CHECKOUT_BOOKS = "/v1/book/checkout-books/";
        public static final String GET_AVAIL_BOOKS = "/v1/book/available/";
        public static final String GET_FEE_CATEGORY = "/v1/child-fee-category/get";
        public static final String GET_GALLERY = "/v1/gallery/get";
        public static final String GET_RAZOR_PAY_ORDER_ID = "/v1/razor-pay/order";
        public static final String UPDATE_PAYMENT = "/v1/payment/update";
        public static final String UPDATE_PROFILE = "/v1/profile/update";
        public static final String UPDATE_PROFILE_IMAGE = "/v1/profile/image-update";
        public static final String GET_FPI_REPORTS = "/v1/fpi/get-report/";
        public static final String DISPUTE_REASON = "/v1/fpi/dispute";
        public static final String GET_CERTIFICATE_REQUESTS = "/v1/certificate-request/student/get/";
        public static final String SEND_CERTIFICATE_REQUEST = "/v1/certificate-request/student/request";
        public static final String SEND_ANN_REPLY = "/v1/broadcast-message/reply";

}
