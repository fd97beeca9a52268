/*
 * Shows one chapter content item as a PDF with its title. For content that is not a lecture note,
 * it lets a teacher tag a classroom student with a rating, a remark and an approve or reject
 * decision. onCreateView reads the signed-in user and the selected content from SharedPreferences,
 * then picks a mode from the user's role. A parent, or a teacher once the tag is approved, sees
 * the tagged student read-only through setTagStudent; otherwise a teacher loads the active
 * students into a spinner through getStudents. Save and reject both go through saveTagStudent, and
 * a "student tagged" reply switches the screen to the read-only view.
 */
package com.soldanor.hogwarts.commonFragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.github.barteksc.pdfviewer.PDFView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.soldanor.hogwarts.R;
import com.soldanor.hogwarts.api.RetrofitClientInstance;
import com.soldanor.hogwarts.commonFragments.models.BasicModel;
import com.soldanor.hogwarts.commonFragments.models.ChapterContentModel;
import com.soldanor.hogwarts.login.LoginData;
import com.soldanor.hogwarts.parentDashboard.ChildModel;
import com.soldanor.hogwarts.utils.ApiResponse;
import com.soldanor.hogwarts.utils.Constant;
import com.soldanor.hogwarts.utils.LoadPdfUrl;
import com.soldanor.hogwarts.utils.OnFragmentInteractionListener;
import com.soldanor.hogwarts.utils.Urls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Two view groups hold the tag: tagStudentWrapper is the editable form (spinner, rating, remark)
 * and taggedStudentWrappper is the read-only summary. setTagStudent shows the summary and hides
 * the form, while updateTagStudent shows the form. Every request shows the shared progress dialog
 * through a LOADING status before it is enqueued, and both callbacks dismiss it.
 */
public class ChapterContentViewFragment extends Fragment {

    /**
     * Host callback used to set the header; it is null between onDetach and the next onAttach,
     * which is why onResume checks it.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Stays false unless the role list contains "parent@tora", so a user with neither role takes
     * the teacher path below.
     */
    boolean isParent;
    SharedPreferences mPreferencesReader;
    ProgressDialog mProgressDialog;
    LoginData loginData;
    ChildModel childData;

    TextView contentViewName;
    LinearLayout tagStudentWrapper;
    RatingBar tagStudentRating;
    TextInputEditText tagStudentRemark;
    Spinner tagStudent;
    Button contentSave;
    Button contentReject;
    PDFView contentPdfView;

    LinearLayout taggedStudentWrappper;
    TextView taggedStudentName;
    RatingBar taggedStudentRating;
    TextView taggedStudentRemark;
    /**
     * Decoded from the "chapterContentKey" preference in onCreateView. Its student field is the
     * tag being shown or edited, and both renderStudentSuccessResponse and saveTagStudent replace
     * it locally.
     */
    ChapterContentModel content;
    /**
     * Assigned only in renderStudentSuccessResponse, just before updateTagStudent uses it, so
     * updateTagStudent must not run before the student list has loaded.
     */
    ArrayAdapter<BasicModel> dataAdapter;
    boolean isNewTagged;

    public ChapterContentViewFragment() {
    }

    /**
     * Throws a RuntimeException when the host activity does not implement the listener, so the
     * rest of the class only has to handle the detached, null case.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * The header is set on every resume, so it is restored when this fragment comes back to the
     * front.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mListener != null)
            mListener.updateHeader("Chapter", R.color.white);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_chapter_content_view, container, false);

        mProgressDialog = Constant.getProgressDialog(getActivity(), "Please wait...");
        contentViewName = root.findViewById(R.id.contentViewName);
        taggedStudentName = root.findViewById(R.id.taggedStudentName);
        tagStudentWrapper = root.findViewById(R.id.tagStudentWrapper);
        tagStudentRating = root.findViewById(R.id.tagStudentRating);
        tagStudentRemark = root.findViewById(R.id.tagStudentRemark);
        tagStudent = root.findViewById(R.id.tagStudent);
        contentSave = root.findViewById(R.id.contentSave);
        contentSave.setOnClickListener(saveClick);
        contentReject = root.findViewById(R.id.contentReject);
        contentReject.setOnClickListener(rejectClick);
        taggedStudentWrappper = root.findViewById(R.id.taggedStudentWrappper);
        taggedStudentRating = root.findViewById(R.id.taggedStudentRating);
        taggedStudentRemark = root.findViewById(R.id.taggedStudentRemark);
        contentPdfView = root.findViewById(R.id.contentPdfView);
        // The same preferences reader is pointed at three files in turn: login data from
        // "loginPrefName", content from "chapterContentName", and the child from "childPrefName".
        // Each read must happen before the field is reassigned.
        mPreferencesReader = getActivity().getSharedPreferences("loginPrefName", Context.MODE_PRIVATE);
        loginData = LoginData.create(mPreferencesReader.getString("loginPrefKey", null));
        mPreferencesReader = getActivity().getSharedPreferences("chapterContentName", Context.MODE_PRIVATE);
        content = ChapterContentModel.create(mPreferencesReader.getString("chapterContentKey", null));

        // Hands the content's docUrl and the PDF view to LoadPdfUrl; none of the tagging steps
        // below depends on this load.
        new LoadPdfUrl(getActivity().getApplicationContext(), getActivity(), contentPdfView).execute(content.docUrl);
        contentViewName.setText(content.title);
        // Role ids are matched as exact strings; a user holding both roles is treated as a teacher
        // because that test comes first.
        List<String> roleId = loginData.getUser_obj().getRole_id();
        if (roleId.contains("teacher@tora")) {
            isParent = false;
        } else if (roleId.contains("parent@tora")) {
            isParent = true;
            mPreferencesReader = getActivity().getSharedPreferences("childPrefName", Context.MODE_PRIVATE);
            childData = ChildModel.create(mPreferencesReader.getString("childPrefKey", null));
        }

        // For lecture notes, no tag view is set up and no student request is made.
        if (!content.type.equals("lecture_note")) {
            // Parents never load the student list and see a tag only if one exists. For a teacher,
            // an approved tag is shown read-only, while a missing or unapproved tag opens the
            // editable form with the student list.
            if (isParent) {
                if (content.student != null)
                    setTagStudent();
            } else {
                if (content.student != null && content.student.isApproved)
                    setTagStudent();
                else
                    getStudents();
            }

        }
        return root;
    }

    /**
     * Save and reject differ only in the is_approved value that saveTagStudent sends.
     */
    View.OnClickListener saveClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            saveTagStudent(true);
        }
    };

    View.OnClickListener rejectClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            saveTagStudent(false);
        }
    };

    /**
     * Requests the students of content.classroomId with the same three auth headers used by every
     * request here. Nothing is sent when no logged-in name is stored.
     */
    public void getStudents() {
        if (loginData != null && loginData.getName() != null) {

            HashMap<String, String> headers = new HashMap<>();
            headers.put("x-auth-token", loginData.getAuth_token());
            headers.put("Content-Type", "application/json");
            headers.put("x-auth-userid", loginData.getUserId());

            consumeStudentResponse(ApiResponse.loading());
            RetrofitClientInstance.getApiCallInterface().getClassRoomStudents(content.classroomId, headers).enqueue(new Callback<JsonElement>() {
                @Override
                public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                    mProgressDialog.dismiss();
                    consumeStudentResponse(ApiResponse.success(response.body()));
                }

                @Override
                public void onFailure(Call<JsonElement> call, Throwable t) {
                    Log.e("ToraError", "Error : " + t.toString());
                    consumeStudentResponse(ApiResponse.error(t));
                    mProgressDialog.dismiss();
                }
            });
        }
    }

    /**
     * SUCCESS and ERROR dismiss the dialog and stop if the fragment is no longer attached, since
     * Toasts and getResources need the activity. LOADING only shows the dialog.
     */
    private void consumeStudentResponse(ApiResponse response) {
        switch (response.status) {
            case SUCCESS:
                mProgressDialog.dismiss();
                if (getActivity() == null) break;
                renderStudentSuccessResponse(response);
                break;
            case ERROR:
                mProgressDialog.dismiss();
                if (getActivity() == null) break;
                Toast.makeText(getActivity(), getResources().getString(R.string.error_string), Toast.LENGTH_SHORT).show();
                break;
            case LOADING:
                mProgressDialog.show();
                break;
        }
    }

    /**
     * Continues only when the status object's "code" equals Urls.CODE_200, then reads the "data"
     * array from dataObj. Entries whose boolean "status" is true become BasicModel(name, _id). For
     * example, entries with status true, false, true give a two-row spinner.
     */
    private void renderStudentSuccessResponse(ApiResponse response) {
        int code;
        if (!response.statusObj.isJsonNull()) {
            code = response.statusObj.get("code").getAsInt();
            if (code == Urls.CODE_200) {
                JsonArray studentArray = (JsonArray) response.dataObj.get("data");
                List<BasicModel> studentList = new ArrayList<>();
                if (studentArray != null) {
                    for (int i = 0; i < studentArray.size(); i++) {
                        JsonObject obj = (JsonObject) studentArray.get(i);
                        Boolean status = obj.get("status").getAsBoolean();
                        if (status) {
                            String name = obj.get("name").getAsString();
                            String id = obj.get("_id").getAsString();

                            BasicModel model = new BasicModel(name, id);
                            studentList.add(model);
                        }
                    }

                    dataAdapter = new ArrayAdapter<BasicModel>(getActivity(), android.R.layout.simple_spinner_item, studentList);
                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    tagStudent.setAdapter(dataAdapter);
                    // With no student tagged yet, the first active student is preselected, so the
                    // form opens with a selection. An empty list hides the spinner instead. A
                    // student already tagged is put into the form.
                    if (content.student == null) {
                        if (studentList.size() != 0) {
                            tagStudent.setVisibility(View.VISIBLE);
                            BasicModel data = studentList.get(0);
                            content.student = new ChapterContentModel.TaggedStudent(data.id, data.name);
                            updateTagStudent();
                        } else {
                            tagStudent.setVisibility(View.GONE);
                        }
                    } else {
                        updateTagStudent();
                    }
                }

            } else {
                Toast.makeText(getActivity(), "Error to fetch value", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.error_string), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fills the editable form from content.student. The rating is copied only when it is above -1,
     * and the remark only when the review is non-empty; otherwise those widgets keep what they
     * already hold.
     */
    private void updateTagStudent() {
        BasicModel data = new BasicModel(content.student.name, content.student.id);
        // ArrayAdapter.getPosition compares items with equals and returns -1 when the tagged
        // student is not in the loaded list.
        tagStudent.setSelection(dataAdapter.getPosition(data));
        tagStudentWrapper.setVisibility(View.VISIBLE);
        if (content.student.rating > -1)
            tagStudentRating.setRating(content.student.rating);
        if (!TextUtils.isEmpty(content.student.review))
            tagStudentRemark.setText(content.student.review);
    }

    /**
     * Rating and remark rows are made visible only when the tag has a rating above -1 or a
     * non-empty review; otherwise they keep their layout visibility.
     */
    private void setTagStudent() {
        taggedStudentWrappper.setVisibility(View.VISIBLE);
        tagStudentWrapper.setVisibility(View.GONE);
        taggedStudentName.setText(content.student.name);
        if (content.student.rating > -1) {
            taggedStudentRating.setVisibility(View.VISIBLE);
            taggedStudentRating.setRating(content.student.rating);
        }
        if (!TextUtils.isEmpty(content.student.review)) {
            taggedStudentRemark.setVisibility(View.VISIBLE);
            taggedStudentRemark.setText(content.student.review);
        }
    }

    /**
     * Posts the tag for the current spinner selection with the form's rating and remark, and sends
     * approve as is_approved: true from the save button, false from reject. Nothing is sent when
     * no logged-in name is stored.
     */
    private void saveTagStudent(boolean approve) {
        if (loginData != null && loginData.getName() != null) {

            HashMap<String, String> headers = new HashMap<>();
            headers.put("x-auth-token", loginData.getAuth_token());
            headers.put("Content-Type", "application/json");
            headers.put("x-auth-userid", loginData.getUserId());

            consumeResponse(ApiResponse.loading());

            HashMap<String, Object> body = new HashMap<>();
            body.put("_id", content.id);
            // The selected spinner item supplies both the student id that is sent and the name
            // kept locally.
            BasicModel selectedItem = (BasicModel) tagStudent.getSelectedItem();
            body.put("student_id", selectedItem.id);
            body.put("rating", tagStudentRating.getRating());
            body.put("remarks", tagStudentRemark.getText().toString());
            body.put("is_approved", approve);
            // content.student is replaced before the request is sent, so the read-only view shown
            // on success displays exactly the submitted values. The replacement is kept even if
            // the call fails.
            content.student = new ChapterContentModel.TaggedStudent(selectedItem.id, selectedItem.name, tagStudentRating.getRating(), tagStudentRemark.getText().toString(), approve);

            RetrofitClientInstance.getApiCallInterface().tagStudent(headers, body).enqueue(new Callback<JsonElement>() {
                @Override
                public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                    mProgressDialog.dismiss();
                    consumeResponse(ApiResponse.success(response.body()));
                }

                @Override
                public void onFailure(Call<JsonElement> call, Throwable t) {
                    Log.e("ToraError", "Error : " + t.toString());
                    consumeResponse(ApiResponse.error(t));
                    mProgressDialog.dismiss();
                }
            });
        }
    }

    /**
     * Routes statuses the same way as consumeStudentResponse, but sends a success to
     * renderSuccessResponse.
     */
    private void consumeResponse(ApiResponse response) {
        switch (response.status) {
            case SUCCESS:
                mProgressDialog.dismiss();
                if (getActivity() == null) break;
                renderSuccessResponse(response);
                break;
            case ERROR:
                mProgressDialog.dismiss();
                if (getActivity() == null) break;
                Toast.makeText(getActivity(), getResources().getString(R.string.error_string), Toast.LENGTH_SHORT).show();
                break;
            case LOADING:
                mProgressDialog.show();
                break;
        }
    }

    /**
     * Under code 200, only the exact message "student tagged" shows the confirmation and switches
     * to the read-only view. Any other message under code 200 changes nothing on screen.
     */
    private void renderSuccessResponse(ApiResponse response) {
        int code;
        String message;
        if (!response.statusObj.isJsonNull()) {
            code = response.statusObj.get("code").getAsInt();
            if (code == Urls.CODE_200) {
                message = response.dataObj.get("message").getAsString();
                if (message.equals("student tagged")) {
                    Toast.makeText(getActivity(), "Student tagged successfully", Toast.LENGTH_SHORT).show();
                    if (content.student != null)
                        setTagStudent();
                }
            } else {
                Toast.makeText(getActivity(), "Error to fetch value", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.error_string), Toast.LENGTH_SHORT).show();
        }
    }
}
