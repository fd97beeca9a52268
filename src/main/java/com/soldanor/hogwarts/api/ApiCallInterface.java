/*
 * Declares, as a Retrofit service interface, the HTTP calls the app makes to its backend.
 * RetrofitClientInstance turns it into a proxy, and each method returns an unexecuted Call that
 * the caller must run with execute or enqueue. Most responses arrive as a raw Gson JsonElement, so
 * each caller walks the JSON tree itself. Path placeholders are filled from @Path arguments by
 * matching name, and request bodies are plain HashMaps that the Gson converter writes as JSON.
 * Authenticated calls take the caller's header map on every call. Login, sign-up, forgot-password
 * and Google sign-in take no header map and fix the JSON content type by annotation.
 */
package com.soldanor.hogwarts.api;

import com.google.gson.JsonElement;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;

public interface ApiCallInterface {

    //=================================================FORGOT PASSWORD SERVICE==========================================
    @Headers("Content-Type: application/json")
    @POST("/v1/forgot_password")
    Call<JsonElement> forgotPassword(@Body HashMap forgotObj);
    //=============================================LOGIN SERVICE=========================================================
    @Headers("Content-Type: application/json")
    @POST("/v1/login")
    Call<JsonElement> login(@Body HashMap loginObj);
    //=============================================Google Sign In SERVICE=================================================
    @Headers("Content-Type: application/json")
    @POST("/v1/google-signin")
    Call<JsonElement> googleSignIn(@Body HashMap loginObj);
    //=============================================ADD TO MY CLASS=========================================================
    @GET("/v1/my-class/add/{classroom_id}/{user_id}")
    Call<JsonElement> addToMyClass(@Path("classroom_id")String classroom_id,@Path("user_id")String user_id, @HeaderMap Map<String,String> headers);
    //=============================================CREATE VIDEO CLASS=========================================================
    @POST("/v1/vc/create")
    Call<JsonElement> createVideoClass(@HeaderMap Map<String,String> headers, @Body HashMap requestBody);
    //=============================================REMOVE FROM MY CLASS=========================================================
    @GET("/v1/my-class/remove/{classroom_id}/{user_id}")
    Call<JsonElement> removeFromMyClass(@Path("classroom_id")String classroom_id,@Path("user_id")String user_id, @HeaderMap Map<String,String> headers);
    //=============================================GET MY CLASS SERVICE========================================================
    @GET("/v1/my-class/get/{user_id}")
    Call<JsonElement> getMyClass(@Path("user_id")String user_id, @HeaderMap Map<String,String> headers);
    //=============================================GET CLASS LP SERVICE========================================================
    @GET("/v1/lesson/get/{class_id}/{school_id}")
    Call<JsonElement> getClassLp(@Path("class_id")String class_id,@Path("school_id")String school_id, @HeaderMap Map<String,String> headers);
    //=============================================GET EXAM QUESTION PAPERS================================================
    @GET("/v1/exam-questions/get/{exam_id}")
    Call<JsonElement> getQp(@Path("exam_id")String exam_id,@HeaderMap Map<String,String> headers);
    //=============================================COMPLETE LP=============================================================
    @GET("/v1/lesson/complete/{lesson_id}")
    Call<JsonElement> completeLp(@Path("lesson_id")String lesson_id,@HeaderMap Map<String,String> headers);
    //=============================================GET VIDEO CLASSES=========================================================
    @GET("/v1/vc/teacher/{user_id}")
    Call<JsonElement> getTeacherVideoClass(@Path("user_id")String user_id, @HeaderMap Map<String,String> headers);
    /**
     * Student video classes are looked up by class id and school id, unlike the teacher variant
     * above, which takes a single user id. Both values are plain strings substituted by
     * placeholder name, so swapping the two arguments sends the school id as the class id without
     * any error.
     */
    @GET("/v1/vc/student/{class_id}/{school_id}")
    Call<JsonElement> getStudentVideoClass(@Path("class_id")String class_id, @Path("school_id")String school_id,@HeaderMap Map<String,String> headers);
    //=================================================SIGN UP SERVICE===================================================
    @Headers("Content-Type: application/json")
    @POST("/v1/user/registration")
    Call<JsonElement> signUp(@Body HashMap signUpObj);
    //====================================================LOGOUT APP SERVICE===================================================
    @GET("/v1/logout")
    Call<JsonElement> logout(@HeaderMap Map<String,String> headers);
    //====================================================SAVE FCM TOKEN===================================================
    @POST("/v1/fcm/save-dev-token")
    Call<JsonElement> saveFCMToken(@HeaderMap Map<String,String> headers, @Body HashMap requestBody);
    //=================================================APPLY LEAVE SERVICE===============================================
    @POST("/v1/leave/apply")
    Call<JsonElement> applyLeave(@HeaderMap Map<String,String> headers, @Body HashMap requestBody);
    //=================================================UPDATE LEAVE STATUS===============================================
    @POST("/v1/leave/approve-status")
    Call<JsonElement> updateLeaveStatus(@HeaderMap Map<String,String> headers, @Body HashMap requestBody);
    //=================================================DISPUTE REASON SERVICE===============================================
    @POST("/v1/fpi/dispute")
    Call<JsonElement> disputeReason(@HeaderMap Map<String,String> headers, @Body HashMap requestBody);
    //=================================================RESET PASSWORD SERVICE===============================================
    @POST("/v1/reset_password")
    Call<JsonElement> changePassword(@HeaderMap Map<String,String> headers, @Body HashMap requestBody);
    //=================================================START EXAM===============================================
    @POST("/v1/exam/start")
    Call<JsonElement> startExam(@HeaderMap Map<String,String> headers, @Body HashMap requestBody);
    //=================================================STOP EXAM===============================================
    @POST("/v1/exam/stop")
    Call<JsonElement> stopExam(@HeaderMap Map<String,String> headers, @Body HashMap requestBody);
    //=================================================SUBMIT ANSWER FOR A QUESTION===============================================
    @POST("/v1/exam/submit")
    Call<JsonElement> submitQuestion(@HeaderMap Map<String,String> headers, @Body HashMap requestBody);
    //=================================================GET ALL EVENTS============================================================
    @GET("/v1/calendar/get-all-event/{school_id}")
    Call<JsonElement> getEvents(@Path("school_id") String schoolId, @HeaderMap Map<String,String> headers);
    //=================================================GET FPI REPORTS====================================================
    @GET("/v1/fpi/get-report/{user_id}")
    Call<JsonElement> getFpiReports(@Path("user_id") String userId, @HeaderMap Map<String,String> headers);
    //=================================================GET REMARKS================================================================
    @GET("/v1/remarks/get-remark/{student_id}")
    Call<JsonElement> getRemarks(@Path("student_id") String userId, @HeaderMap Map<String,String> headers);
    //=================================================GET LEAVE STATUS===========================================================
    @GET("/v1/leave/my-leave/{student_id}")
    Call<JsonElement> getMyLeave(@Path("student_id") String userId, @HeaderMap Map<String,String> headers);
    //=================================================GET PROFILE SERVICE=============================================
    @GET("/v1/profile/view/{user_id}")
    Call<JsonElement> getProfile(@Path("user_id") String userId, @HeaderMap Map<String,String> headers);
    //=================================================GET CHILD ATTENDANCE=============================================
    @POST("/v1/calendar-attendance/get/")
    Call<JsonElement> getChildAttendance(@HeaderMap Map<String,String> headers, @Body HashMap requestBody);
    //=================================================GET EXAM LIST FOR STUDENTS=============================================
    @GET("/v1/parent-exam/get/{class_id}/{student_id}")
    Call<JsonElement> getExamList(@Path("class_id") String classId, @Path("student_id") String student_id, @HeaderMap Map<String,String> headers);
    //=================================================TAG STUDENT SERVICE=============================================
    @POST("/v1/tag-student/get")
    Call<JsonElement> getTagStudent(@HeaderMap Map<String,String> headers, @Body HashMap requestBody);
    //=================================================TAG STUDENT NEW SERVICE=============================================
    @POST("/v1/tag-studentNew")
    Call<JsonElement> tagStudent(@HeaderMap Map<String,String> headers, @Body HashMap requestBody);
    //=================================================CHAPTER CONTENT GET SERVICE=============================================
    @POST("/v1/class-room/get-chapter-contentNew")
    Call<JsonElement> getChapterContent(@HeaderMap Map<String,String> headers, @Body HashMap requestBody);
    //=================================================PDF REPORT SERVICE=============================================
    @POST("/v1/pdf-reports/get-reports/")
    Call<JsonElement> getPdfReports(@HeaderMap Map<String,String> headers, @Body HashMap requestBody);
    //=================================================TORA REPORT SERVICE=============================================
    @POST("/v1/tora-reports/get-reports/")
    Call<JsonElement> getToraReports(@HeaderMap Map<String,String> headers, @Body HashMap requestBody);
    //=================================================GET ALL AVAILABLE BOOKS=============================================
    @GET("/v1/book/available/{school_id}")
    Call<JsonElement> getAvailBooks(@Path("school_id") String schId, @HeaderMap Map<String,String> headers);
    //=================================================GET CHECKOUT BOOKS=============================================
    @GET("/v1/book/checkout-books/{user_id}")
    Call<JsonElement> getCheckoutBooks(@Path("user_id") String userId, @HeaderMap Map<String,String> headers);
    //=================================================UPDATE USER PROFILE=============================================
    @POST("/v1/profile/update")
    Call<JsonElement> updateProfile(@HeaderMap Map<String,String> headers, @Body HashMap requestBody);
    //=================================================FILE UPLOAD SERVICE=============================================
    @Multipart
    @POST("/server-uploads")
    Call<String> uploadFile(@Part("userPath") RequestBody userPath, @Part MultipartBody.Part file);
    @Multipart
    @POST("/server-uploads")
    Call<String> uploadFile(@Part("userPath") RequestBody userPath, @Part("files") RequestBody file);
    //=================================================GET SERVER TIME SERVICE=============================================
    @GET("/v1/server_now")
    Call<JsonElement> getServerTime(@HeaderMap Map<String,String> headers);
    //=================================================UPDATE PROFILE IMAGE=============================================
    @POST("/v1/profile/image-update")
    Call<JsonElement> updateProfileImage(@HeaderMap Map<String,String> headers, @Body HashMap requestBody);
    //=================================================GET GALLERY SERVICE=============================================
    @POST("/v1/gallery/get")
    Call<JsonElement> getGallery(@HeaderMap Map<String,String> headers, @Body HashMap requestBody);
    //=================================================GET ALL LESSON PLANS=============================================
    @GET("/v1/lesson/get-all/{school_id}")
    Call<JsonElement> getAllLp(@Path("school_id") String school_id,@HeaderMap Map<String,String> headers);
    //=================================================GET ALL CLASSES=============================================
    @GET("/v1/class/get/{school_id}")
    Call<JsonElement> getClass(@Path("school_id") String school_id,@HeaderMap Map<String,String> headers);
    //=================================================GET MODULES SERVICE=============================================
    @POST("/v1/privileges/get-modules")
    Call<JsonElement> getModules(@HeaderMap Map<String,String> headers, @Body HashMap requestBody);
    //=================================================GET DASHBOARD SERVICE=============================================
    @POST("/v1/dashboard/get-app-home-details")
    Call<JsonElement> getDashboard(@HeaderMap Map<String,String> headers, @Body HashMap requestBody);
    //=================================================GET FEATURES SERVICE=============================================
    @POST("/v1/privileges/get-features")
    Call<JsonElement> getFeatures(@HeaderMap Map<String,String> headers, @Body HashMap requestBody);
    //=================================================GET CLASSROOM SERVICE=============================================
    @GET("/v1/class-room/get/{school_id}")
    Call<JsonElement> getClassRoom(@Path("school_id") String school_id,@HeaderMap Map<String,String> headers);
    //=================================================GET TEACHER CHAT LIST=============================================
    @GET("/v1/chat/getteachers/{user_id}/{school_id}")
    Call<JsonElement> getChatUsers(@Path("user_id") String user_id,@Path("school_id") String school_id,@HeaderMap Map<String,String> headers);
    //=================================================GET CHAT MESSAGE=============================================
    @POST("/v1/chat/get")
    Call<JsonElement> getChatMessages(@HeaderMap Map<String,String> headers, @Body HashMap requestBody);
    //=================================================GET CHAT RECEIVED USERS=============================================
    @GET("/v1/chat/get-received-chat/{user_id}/{class_id}/{child_id}")
    Call<JsonElement> getChatReceivedUsers(@Path("user_id")String user_id, @Path("class_id")String class_id, @Path("child_id")String child_id, @HeaderMap Map<String,String> headers);
    //=================================================GET CLASS TEACHERS=============================================
    @POST("/v1/chat/get-class-teachers")
    Call<JsonElement> getClassTeachers(@HeaderMap Map<String,String> headers, @Body HashMap requestBody);
    //=================================================SEND CHAT MESSAGE=============================================
    @POST("/v1/chat/send")
    Call<JsonElement> sendChatMessage(@HeaderMap Map<String,String> headers, @Body HashMap requestBody);
    //=================================================GET CHILD CLASSROOM=============================================
    @GET("/v1/child-class-room/get/{class_id}/{school_id}/{studnet_id}")
    Call<JsonElement> getChildClassRoom(@Path("class_id") String class_id,@Path("school_id") String school_id,@Path("studnet_id") String student_id,@HeaderMap Map<String,String> headers);
    //=================================================GET COMPLETED PROXY PERIOD LIST=============================================
    @GET("/v1/proxy-period/teacher-view-completed/{user_id}")
    Call<JsonElement> getCompletedProxy(@Path("user_id")String user_id, @HeaderMap Map<String,String> headers);
    //=================================================GET UPCOMING PROXY PERIOD LIST=============================================
    @GET("/v1/proxy-period/teacher-view-upcoming/{user_id}")
    Call<JsonElement> getUpcomingProxy(@Path("user_id")String user_id, @HeaderMap Map<String,String> headers);
    //=================================================GET CLASSROOM STUDENTS=============================================
    @GET("/v1/student/get/{classroom_id}")
    Call<JsonElement> getClassRoomStudents(@Path("classroom_id")String classroom_id, @HeaderMap Map<String,String> headers);
    //=================================================COMPLETE UPCOMING PROXY=============================================
    @GET("/v1/proxy-period/complete/{proxy_id}")
    Call<JsonElement> completeProxy(@Path("proxy_id")String proxy_id, @HeaderMap Map<String,String> headers);
    //=================================================GET ALL ANNOUNCEMENTS=============================================
    @POST("/v1/broadcast-message/get-all")
    Call<JsonElement> getAllAnnouncements(@HeaderMap Map<String,String> headers, @Body HashMap requestBody);
    //=================================================SEND ANNOUNCEMENT REPLY=============================================
    @POST("/v1/broadcast-message/reply")
    Call<JsonElement> sendAnnouncementReply(@HeaderMap Map<String,String> headers, @Body HashMap requestBody);
    //=================================================GET ATTENDANCE REPORT=============================================
    @POST("/v1/attendance/subjectwise-report")
    Call<JsonElement> getAttendanceReport(@HeaderMap Map<String,String> headers, @Body HashMap requestBody);
    //=============================================GET FEES CATEGORY SERVICE=========================================================
    @POST("/v1/child-fee-category/get")
    Call<JsonElement> getFeesCategory(@HeaderMap Map<String,String> headers, @Body HashMap requestBody);
    //=============================================GET FEES SERVICE=========================================================
    @POST("/v1/child-fee/get")
    Call<JsonElement> getFees(@HeaderMap Map<String,String> headers, @Body HashMap requestBody);
    //=============================================GET CHILD CERTIFICATE REQUESTS=========================================================
    @GET("/v1/certificate-request/student/get/{child_id}")
    Call<JsonElement> getCertificateRequests(@Path("child_id")String child_id, @HeaderMap Map<String,String> headers);
    //=============================================SEND CERTIFICATE REQUEST=========================================================
    @POST("/v1/certificate-request/student/request")
    Call<JsonElement> sendCertificateRequest(@HeaderMap Map<String,String> headers, @Body HashMap requestBody);
    //=============================================GET RAZORPAY ORDER ID=========================================================
    @POST("/v1/razor-pay/order")
    Call<JsonElement> getRazorPayOrderId(@HeaderMap Map<String,String> headers, @Body HashMap requestBody);
    //=============================================UPDATE STUDENT CR STATUS=========================================================
    @POST("/v1/student-status/update")
    Call<JsonElement> updateStudentCRStatus(@HeaderMap Map<String,String> headers, @Body HashMap requestBody);
    //=============================================UPDATE PAYMENT=========================================================
    @POST("/v1/payment/update")
    Call<JsonElement> updatePayment(@HeaderMap Map<String,String> headers, @Body HashMap requestBody);
    //=================================================GET MY CHILD DETAILS===========================================================
    @GET("/v1/my-child/get")
    Call<JsonElement> getMyChild(@HeaderMap Map<String,String> headers);
    //=================================================GET CHAPTER LIST===========================================================
    @POST("/v1/class-room/getchapterNew")
    Call<JsonElement> getChapters(@HeaderMap Map<String,String> headers, @Body HashMap requestBody);
    //=================================================ADD CHAPTER===========================================================
    @POST("/v1/class-room/addchapterNew")
    Call<JsonElement> addChapter(@HeaderMap Map<String,String> headers, @Body HashMap requestBody);
    //=================================================ADD CHAPTER CONTENT===========================================================
    @POST("/v1/class-room/addteacherlectureNew")
    Call<JsonElement> addChapterContent(@HeaderMap Map<String,String> headers, @Body HashMap requestBody);
    //=================================================GET TIMETABLE===========================================================
    @GET("/v1/timetable/get-class/{class_id}/{school_id}")
    Call<JsonElement> getTimetable(@Path("class_id") String classId, @Path("school_id") String schoolId, @HeaderMap Map<String,String> headers);
    /**
     * The teacher timetable mirrors the class timetable call above but is keyed by teacher id and
     * school id. Both calls return the raw JSON and leave its layout to the caller.
     */
    @GET("/v1/timetable/get-teacher/{teacher_id}/{school_id}")
    Call<JsonElement> getTeacherTimetable(@Path("teacher_id") String teacherId, @Path("school_id") String schoolId, @HeaderMap Map<String,String> headers);
    //=================================================GET CLASSROOM ATTENDANCE===========================================================
    @GET("/v1/class-students/get/{class_id}/{subject_id}/{school_id}")
    Call<JsonElement> getClassAttendance(@Path("class_id") String classId,@Path("subject_id") String subject_id, @Path("school_id") String school_id, @HeaderMap Map<String,String> headers);
    //=================================================SAVE CLASSROOM ATTENDANCE===========================================================
    @POST("/v1/attendance/save")
    Call<JsonElement> saveClassAttendance(@HeaderMap Map<String,String> headers, @Body HashMap requestBody);
}
