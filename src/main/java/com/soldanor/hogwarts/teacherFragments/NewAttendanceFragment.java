/*
 * Shows a teacher the student roll for one class and subject so attendance can be marked, leave
 * requests settled and the result saved. onCreateView reads the stored login data, then
 * fetchAttendance loads the roll through Retrofit, and renderSuccessResponse turns the JSON rows
 * into NewAttendanceModel items for a RecyclerView. Tapping a row opens LeaveDialog, whose approve
 * or reject sends a status update and then reloads the roll. The save button refuses to post while
 * any student's leave is still "created"; otherwise it sends the whole list. Each request passes
 * through its own consume method, which shows the shared progress dialog while loading and
 * dismisses it on success or error.
 */
package com.soldanor.hogwarts.teacherFragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.soldanor.hogwarts.R;
import com.soldanor.hogwarts.api.RetrofitClientInstance;
import com.soldanor.hogwarts.dialog.LeaveDialog;
import com.soldanor.hogwarts.login.LoginData;
import com.soldanor.hogwarts.parentFragments.models.LeaveModel;
import com.soldanor.hogwarts.teacherFragments.adapters.NewAttendanceAdapter;
import com.soldanor.hogwarts.teacherFragments.models.NewAttendanceModel;
import com.soldanor.hogwarts.utils.ApiResponse;
import com.soldanor.hogwarts.utils.Constant;
import com.soldanor.hogwarts.utils.OnFragmentInteractionListener;
import com.soldanor.hogwarts.utils.Urls;
import com.soldanor.hogwarts.utils.UtilFunctions;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the adapter's ItemListener so that a tapped row reaches onClick below with its model.
 */
public class NewAttendanceFragment extends Fragment implements NewAttendanceAdapter.ItemListener {


    /**
     * Set in onAttach and cleared in onDetach; every use checks for null because network callbacks
     * can arrive after the fragment has left its host.
     */
    private OnFragmentInteractionListener mListener;

    RecyclerView mRecyclerView;
    ProgressDialog mProgressDialog;

    /**
     * Both ids come from the arguments bundle and are used for the fetch query and again in the
     * save body.
     */
    String classId;
    String subjectId;

    SharedPreferences mPreferencesReader;
    LoginData loginData;
    TextView emptyText;


    Button saveButton, cancelButton;

    /**
     * The empty defaults hold only when there is no arguments bundle; if the bundle lacks a key,
     * getString returns null and that null replaces the default.
     */
    String className = "";
    String subjectName = "";

    TextView subjectView, classView;
    LinearLayout btnLayout, detailLayout;

    /**
     * Holds the rows currently shown; setList replaces it with the same instance it gives the
     * adapter, and saveClick reads the rows from here.
     */
    ArrayList<NewAttendanceModel> list = new ArrayList<>();

    @Override
    public void onResume() {
        // Runs on every resume, so the host's header is reset each time this screen comes back to
        // the front.
        super.onResume();
        if (mListener != null) {
            mListener.updateHeader("New Attendance", R.color.white);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            classId = getArguments().getString("class_id");
            subjectId = getArguments().getString("subject_id");
            className = getArguments().getString("class_name");
            subjectName = getArguments().getString("subject_name");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_attendance, container, false);

        // Created before fetchAttendance runs, because consumeResponse shows and dismisses this
        // dialog.
        mProgressDialog = Constant.getProgressDialog(getActivity(), "Please wait...");

        mRecyclerView = view.findViewById(R.id.recycler_view_new_attendance);

        // The login JSON is read from the private preferences under a fixed key; fetchAttendance,
        // saveClick and updateStatus all depend on the loginData it yields.
        mPreferencesReader = getActivity().getSharedPreferences("loginPrefName", Context.MODE_PRIVATE);
        loginData = LoginData.create(mPreferencesReader.getString("loginPrefKey", null));
        emptyText = view.findViewById(R.id.attendanceNewEmpty);

        detailLayout = view.findViewById(R.id.attend_details_card);
        subjectView = view.findViewById(R.id.attend_subject_name);
        subjectView.setText(subjectName);

        classView = view.findViewById(R.id.attend_class_name);
        classView.setText(className);

        //button wrapper
        btnLayout = view.findViewById(R.id.linear_button_wrapper);

        saveButton = view.findViewById(R.id.btn_attend_save);
        saveButton.setOnClickListener(saveClick);

        cancelButton = view.findViewById(R.id.btn_attend_cancel);
        cancelButton.setOnClickListener(cancelClick);

        // Called last, after every view has been found, because renderSuccessResponse changes the
        // visibility of emptyText, detailLayout and btnLayout.
        fetchAttendance();
        return view;
    }

    /**
     * Does nothing at all, not even show the dialog, unless login data with a name is present; the
     * same guard protects the save and status-update requests.
     */
    private void fetchAttendance() {
        if (loginData != null && loginData.getName() != null) {
            // set header
            HashMap<String, String> headers = new HashMap<>();
            headers.put("x-auth-token", loginData.getAuth_token());
            headers.put("Content-Type", "application/json");
            headers.put("x-auth-userid", loginData.getUserId());
            // Shows the progress dialog before the request is queued; the callbacks below hide it
            // again.
            consumeResponse(ApiResponse.loading());

            Call<JsonElement> attendanceCall = RetrofitClientInstance.getApiCallInterface()
                    .getClassAttendance(classId, subjectId, loginData.getSchool_id(), headers);

            attendanceCall.enqueue(new Callback<JsonElement>() {
                @Override
                public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                    // consumeResponse also dismisses the dialog, so it is dismissed twice on each
                    // reply.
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
     * The getActivity() checks skip all UI work when a reply arrives after the fragment has been
     * detached, because a Toast or a resource lookup needs a context.
     */
    private void consumeResponse(ApiResponse apiResponse) {
        switch (apiResponse.status) {
            case SUCCESS:
                mProgressDialog.dismiss();
                if (getActivity() == null) break;
                renderSuccessResponse(apiResponse);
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
     * Expects statusObj to carry an integer "code" and dataObj to carry a "data" array; only code
     * 200 builds rows. The local list hides the field, and the field changes only through setList.
     */
    private void renderSuccessResponse(ApiResponse response) {
        if (!response.statusObj.isJsonNull()) {
            JsonObject status = response.statusObj;

            if (status.get("code").getAsInt() == Urls.CODE_200) {
                JsonArray data = (JsonArray) response.dataObj.get("data");
                ArrayList<NewAttendanceModel> list = new ArrayList<>();

                if (data != null && data.size() > 0) {
                    for (int i = 0; i < data.size(); i++) {
                        JsonObject rowObj = (JsonObject) data.get(i);
                        // These fields are read without null checks, so each row must contain _id,
                        // name, gender, admission_no, isChecked and isLeave.
                        String id = rowObj.get("_id").getAsString();
                        String name = rowObj.get("name").getAsString();
                        String gender = rowObj.get("gender").getAsString();
                        // Falls back to the default image when profile_img is absent or JSON null.
                        String profileImg = Constant.DEFAULT_PROFILE;

                        if (rowObj.get("profile_img") != null && !rowObj.get("profile_img").isJsonNull()) {
                            profileImg = rowObj.get("profile_img").getAsString();
                        }

                        String admissionNo = rowObj.get("admission_no").getAsString();
                        boolean isChecked = rowObj.get("isChecked").getAsBoolean();
                        boolean isLeave = rowObj.get("isLeave").getAsBoolean();
                        // Stays "" for a student without leave, so such a row never matches the
                        // "created" test in saveClick.
                        String leaveStatus = "";
                        LeaveModel leave = null;

                        // leaveDetails is read only for students on leave, and then all of its
                        // fields, including url, must be present.
                        if (isLeave) {
                            JsonObject leaveDetails = rowObj.get("leaveDetails").getAsJsonObject();
                            leaveStatus = leaveDetails.get("approve_status").getAsString();
                            String leaveId = leaveDetails.get("_id").getAsString();
                            String reason = leaveDetails.get("reason").getAsString();
                            Date fromDate = UtilFunctions.convertStringDate(leaveDetails.get("from_date").getAsString());
                            Date toDate = UtilFunctions.convertStringDate(leaveDetails.get("to_date").getAsString());

                            int numDays = leaveDetails.get("num_days").getAsInt();
                            boolean hasAttachment = leaveDetails.get("has_attachment").getAsBoolean();
                            String url = leaveDetails.get("url").getAsString();
                            leave = new LeaveModel(leaveId, reason, fromDate, toDate, numDays, hasAttachment, url, leaveStatus);

                        }

                        list.add(new NewAttendanceModel(id, name, gender, admissionNo, leaveStatus, leave, isLeave, isChecked, profileImg));
                    }
                    // For example, a "data" array of three students fills the list and shows the
                    // details card and buttons; an empty or missing array shows the empty text
                    // instead.
                    emptyText.setVisibility(View.GONE);
                    detailLayout.setVisibility(View.VISIBLE);
                    btnLayout.setVisibility(View.VISIBLE);
                    setList(list);

                } else {
                    // In this branch the field list keeps whatever rows it held before, but the
                    // save and cancel buttons are hidden.
                    emptyText.setVisibility(View.VISIBLE);
                    detailLayout.setVisibility(View.GONE);
                    btnLayout.setVisibility(View.GONE);
                }
            } else {
                Toast.makeText(getActivity(), "Error to fetch value", Toast.LENGTH_SHORT).show();
            }

        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.error_string), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Builds a new adapter and layout manager on each call, so a reload after a leave update
     * redraws the whole list from the fresh rows.
     */
    private void setList(ArrayList<NewAttendanceModel> attendanceModels) {
        list = attendanceModels;
        NewAttendanceAdapter adapter = new NewAttendanceAdapter(getActivity(), attendanceModels, this);
        mRecyclerView.setAdapter(adapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);
    }

    /**
     * Leaves without saving by asking the host to move to the "attendance" screen.
     */
    View.OnClickListener cancelClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onFragmentInteraction("attendance", "Attendance");
            }
        }
    };


    /**
     * Blocks saving while any on-leave student still has status "created". For example, with two
     * students on leave, one "approved" and one "created", leave is 2 and pending is 1, so only
     * the toast appears and no request is sent. pending can rise only inside the isLeave branch,
     * so pending > 0 already implies leave > 0.
     */
    View.OnClickListener saveClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //check if student on leave had approved or rejected
            boolean isLeaveStatusPending = false;
            int pending = 0;
            int leave = 0;
            for (int i = 0; i < list.size(); i++) {
                NewAttendanceModel model = list.get(i);
                if (model.isLeave) {
                    leave++;
                    if (model.status.equals("created")) {
                        pending++;
                    }
                }
            }
            if (leave > 0 && pending > 0) {
                isLeaveStatusPending = true;
            }
            if (isLeaveStatusPending) {
                Toast.makeText(getActivity(), "Please Approve or reject the student leave request", Toast.LENGTH_SHORT).show();
            }

            if (!isLeaveStatusPending) {
                if (loginData != null && loginData.getName() != null) {
                    // set header
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("x-auth-token", loginData.getAuth_token());
                    headers.put("Content-Type", "application/json");
                    headers.put("x-auth-userid", loginData.getUserId());
                    consumeSaveResponse(ApiResponse.loading());

                    // The body sends user_id, class_id, subject_id and school_id, plus an
                    // "attendance" array with one entry per row in list.
                    HashMap<String, Object> body = new HashMap<>();
                    body.put("user_id", loginData.getUserId());
                    body.put("class_id", classId);
                    body.put("subject_id", subjectId);
                    body.put("school_id", loginData.getSchool_id());
                    ArrayList<HashMap<String, Object>> saveAttendance = new ArrayList<>();
                    for (int i = 0; i < list.size(); i++) {
                        NewAttendanceModel model = list.get(i);
                        HashMap<String, Object> singleRow = new HashMap<>();
                        singleRow.put("_id", model.id);
                        singleRow.put("isLeave", model.isLeave);
                        // The model's isPresent goes out under the key isChecked, the same name
                        // that renderSuccessResponse reads.
                        singleRow.put("isChecked", model.isPresent);

                        // Every row gets a leaveDetails map, including students not on leave,
                        // whose approve_status is their status value.
                        HashMap<String, String> leaveDetails = new HashMap<>();
                        leaveDetails.put("approve_status", model.status);
                        singleRow.put("leaveDetails", leaveDetails);
                        saveAttendance.add(singleRow);

                    }

                    body.put("attendance", saveAttendance);

                    Call<JsonElement> saveCall = RetrofitClientInstance.getApiCallInterface()
                            .saveClassAttendance(headers, body);
                    saveCall.enqueue(new Callback<JsonElement>() {
                        @Override
                        public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                            mProgressDialog.dismiss();
                            consumeSaveResponse(ApiResponse.success(response.body()));
                        }

                        @Override
                        public void onFailure(Call<JsonElement> call, Throwable t) {
                            Log.e("ToraError", "Error : " + t.toString());
                            consumeSaveResponse(ApiResponse.error(t));
                            mProgressDialog.dismiss();
                        }
                    });
                }
            }
        }
    };

    /**
     * Follows the same pattern as consumeResponse, but routes success to
     * renderSaveSuccessResponse.
     */
    private void consumeSaveResponse(ApiResponse apiResponse) {
        switch (apiResponse.status) {
            case SUCCESS:
                mProgressDialog.dismiss();
                if (getActivity() == null) break;
                renderSaveSuccessResponse(apiResponse);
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
     * On code 200, confirms the save and sends the host back to the "attendance" screen. Any other
     * code or a JSON-null status only shows a toast and leaves the user here.
     */
    private void renderSaveSuccessResponse(ApiResponse response) {
        if (!response.statusObj.isJsonNull()) {
            JsonObject status = response.statusObj;

            if (status.get("code").getAsInt() == Urls.CODE_200) {
                Toast.makeText(getActivity(), "Attendance saved successfully", Toast.LENGTH_SHORT).show();
                if (mListener != null) {
                    mListener.onFragmentInteraction("attendance", "Attendance");
                }
            } else {
                Toast.makeText(getActivity(), "Error to fetch value", Toast.LENGTH_SHORT).show();
            }

        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.error_string), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fails at once if the host context does not implement OnFragmentInteractionListener, so
     * mListener is never of the wrong type.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Opens LeaveDialog for the tapped student's leave record. Approve and reject both hand the
     * request body built by the dialog to updateStatus.
     */
    @Override
    public void onClick(NewAttendanceModel item) {
        LeaveDialog.Callback callbacks = new LeaveDialog.Callback() {
            @Override
            public void approve(HashMap<String, String> body) {
                updateStatus(body);
            }

            @Override
            public void reject(HashMap<String, String> body) {
                updateStatus(body);
            }
        };

        LeaveDialog leaveDialog = new LeaveDialog(getContext(), item.leave, callbacks);
        leaveDialog.show();


    }


    /**
     * Posts the leave decision using the same auth headers as the fetch; a successful reply
     * triggers a full reload through renderUsSuccessResponse.
     */
    private void updateStatus(HashMap<String, String> body) {
        if (loginData != null && loginData.getName() != null) {
            // set header
            HashMap<String, String> headers = new HashMap<>();
            headers.put("x-auth-token", loginData.getAuth_token());
            headers.put("Content-Type", "application/json");
            headers.put("x-auth-userid", loginData.getUserId());
            consumeUsResponse(ApiResponse.loading());

            Call<JsonElement> uslCall = RetrofitClientInstance.getApiCallInterface()
                    .updateLeaveStatus(headers, body);

            uslCall.enqueue(new Callback<JsonElement>() {
                @Override
                public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                    mProgressDialog.dismiss();
                    consumeUsResponse(ApiResponse.success(response.body()));
                }

                @Override
                public void onFailure(Call<JsonElement> call, Throwable t) {
                    Log.e("ToraError", "Error : " + t.toString());
                    consumeUsResponse(ApiResponse.error(t));
                    mProgressDialog.dismiss();
                }
            });

        }
    }

    /**
     * Uses the same loading, success and error handling as consumeResponse, with success routed to
     * renderUsSuccessResponse.
     */
    private void consumeUsResponse(ApiResponse apiResponse) {
        switch (apiResponse.status) {
            case SUCCESS:
                mProgressDialog.dismiss();
                if (getActivity() == null) break;
                renderUsSuccessResponse(apiResponse);
                break;
            case ERROR:
                mProgressDialog.dismiss();
                if (getActivity() == null) break;
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.error_string), Toast.LENGTH_SHORT).show();
                break;
            case LOADING:
                mProgressDialog.show();
                break;

        }
    }

    /**
     * On code 200 the dataObj must contain a boolean isSuccess. When it is false nothing is shown;
     * when it is true the roll is fetched again, so the next save check sees the updated leave
     * status.
     */
    private void renderUsSuccessResponse(ApiResponse response) {
        if (!response.statusObj.isJsonNull()) {
            JsonObject status = response.statusObj;

            if (status.get("code").getAsInt() == Urls.CODE_200) {
                JsonObject data = response.dataObj;
                boolean isSuccess = data.get("isSuccess").getAsBoolean();

                if (isSuccess) {
                    Toast.makeText(getActivity(), "Status updated successfully", Toast.LENGTH_SHORT).show();
                    fetchAttendance();
                }
            } else {
                Toast.makeText(getActivity(), "Error to fetch value", Toast.LENGTH_SHORT).show();
            }

        } else {
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.error_string), Toast.LENGTH_SHORT).show();
        }

    }

}
