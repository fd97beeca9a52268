/*
 * Shows one class and subject's attendance for a single day: present, absent and leave percentages
 * as donuts, plus a list of students. It first asks the server for its current date and loads the
 * report for that date. After that, the date picker loads the report again for any day up to
 * today. Class and subject ids come from the fragment arguments and login data from shared
 * preferences, and both are read before the first request. Each request has its own consume
 * method, and both share one progress dialog and skip rendering once the fragment is detached.
 */
package com.soldanor.hogwarts.teacherFragments;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.soldanor.hogwarts.R;
import com.soldanor.hogwarts.api.RetrofitClientInstance;
import com.soldanor.hogwarts.login.LoginData;
import com.soldanor.hogwarts.teacherFragments.adapters.AttendanceReportAdapter;
import com.soldanor.hogwarts.teacherFragments.models.AttendanceModel;
import com.soldanor.hogwarts.utils.ApiResponse;
import com.soldanor.hogwarts.utils.Constant;
import com.soldanor.hogwarts.utils.OnFragmentInteractionListener;
import com.soldanor.hogwarts.utils.Urls;
import com.soldanor.hogwarts.utils.UtilFunctions;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AttendanceReportFragment extends Fragment implements AttendanceReportAdapter.ItemListener {
    /**
     * Android recreates fragments through a public no-argument constructor; data has to arrive
     * through the arguments bundle instead.
     */
    public AttendanceReportFragment() {
        // Required empty public constructor
    }

    private OnFragmentInteractionListener mListener;
    SharedPreferences mPreferencesReader;
    RecyclerView mRecyclerView;
    TextView emptyText;
    LoginData loginData;
    ProgressDialog mProgressDialog;
    DonutProgress presentProgress, absentProgress, leaveProgress;
    LinearLayout dateSearch,progressReport;
    TextView searchDateVal;
    /**
     * Filled with the device's current date on each tap and used as the picker's initial
     * selection.
     */
    private int mYear, mMonth, mDay;
    /**
     * Start as empty strings and are replaced in onCreate when arguments exist; both are sent as
     * report filters.
     */
    String classId = "", subjectId = "";

    @Override
    public void onAttach(@NonNull Context context) {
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

    @Override
    public void onResume() {
        super.onResume();
        if (mListener != null) {
            mListener.updateHeader("Attendance Report", R.color.white);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so the ids are set before getServerTime starts the
        // first request.
        if (getArguments() != null) {
            classId = getArguments().getString("class_id");
            subjectId = getArguments().getString("subject_id");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_attendance_report, container, false);
        mProgressDialog = Constant.getProgressDialog(getActivity(), "Please wait...");
        mRecyclerView = view.findViewById(R.id.recycler_attendance_report);
        mPreferencesReader = getActivity().getSharedPreferences("loginPrefName",
                Context.MODE_PRIVATE);
        emptyText = view.findViewById(R.id.attendanceEmpty);
        dateSearch = view.findViewById(R.id.searchDate);
        dateSearch.setOnClickListener(openDate);
        searchDateVal = view.findViewById(R.id.searchDateVal);
        presentProgress = view.findViewById(R.id.donut_progress_present);
        absentProgress = view.findViewById(R.id.donut_progress_absent);
        leaveProgress = view.findViewById(R.id.donut_progress_leave);
        progressReport = view.findViewById(R.id.attendProgressRprt);
        // Must be read before getServerTime, whose headers use the token and user id.
        loginData = LoginData.create(mPreferencesReader.getString("loginPrefKey", null));
        // The first report is not requested with a device date; it waits for the server's date.
        getServerTime();
        return view;
    }

    View.OnClickListener openDate = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The picker opens on the device's current date each time, not on the date currently
            // shown.
            final Calendar c = Calendar.getInstance();
            mYear = c.get(Calendar.YEAR);
            mMonth = c.get(Calendar.MONTH);
            mDay = c.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                    // DatePicker months are zero-based, hence the +1, and nothing is zero-padded:
                    // day 5 of the third month becomes "<year>-3-5".
                    String searchingDate = year + "-" + (month + 1) + "-" + dayOfMonth;
                    fetchAttendReport(searchingDate);
                }
            }, mYear, mMonth, mDay);
            // The upper limit is one second before now, which blocks future days while keeping
            // today selectable.
            datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis() - 1000);
            datePickerDialog.show();
        }
    };

    /**
     * On success the server's date string goes to fetchAttendReport, so the first report uses the
     * server's day rather than the device clock.
     */
    private void getServerTime() {

        HashMap<String, String> headerMap = new HashMap<>();
        headerMap.put("x-auth-token", loginData.getAuth_token());
        headerMap.put("Content-Type", "application/json");
        headerMap.put("x-auth-userid", loginData.getUserId());
        // Marks LOADING before enqueueing, so the shared dialog is visible while the date request
        // is pending.
        consumeServerTimeResponse(ApiResponse.loading());
        RetrofitClientInstance.getApiCallInterface().getServerTime(headerMap).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
                mProgressDialog.dismiss();
                consumeServerTimeResponse(ApiResponse.success(response.body()));
            }

            @Override
            public void onFailure(@NonNull Call<JsonElement> call, Throwable t) {
                Log.e("ToraError", "Error : " + t.toString());
                consumeServerTimeResponse(ApiResponse.error(t));
                mProgressDialog.dismiss();
            }
        });
    }

    /**
     * Handles only the date request; the report request has its own consume method, and both use
     * the same dialog.
     */
    private void consumeServerTimeResponse(ApiResponse apiResponse) {
        switch (apiResponse.status) {
            case LOADING:
                mProgressDialog.show();
                break;

            case SUCCESS:
                mProgressDialog.dismiss();
                if (getActivity() == null) break;
                renderServerSuccessResponse(apiResponse);
                break;

            case ERROR:
                mProgressDialog.dismiss();
                if (getActivity() == null) break;
                Toast.makeText(getActivity(), getResources().getString(R.string.error_string), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Only a payload code equal to Urls.CODE_200 leads to a report request; any other code shows a
     * toast, and no report is loaded.
     */
    private void renderServerSuccessResponse(ApiResponse response) {

        if (!response.statusObj.isJsonNull()) {
            if (response.statusObj.get("code").getAsInt() == Urls.CODE_200) {
                // The date is read as a plain string and passed on unchanged; fetchAttendReport
                // both parses it for display and sends it as the filter.
                String serverDate = response.dataObj.get("data").getAsString();
                fetchAttendReport(serverDate);
            } else {
                Toast.makeText(getActivity(), "Error to fetch value", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.error_string), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called with the server date and with picked dates; the label is updated before the request,
     * so it shows the new date even if no request is sent or the request fails.
     */
    private void fetchAttendReport(String serverDate) {
        Date cDate = UtilFunctions.convertStringDate(serverDate);
        // The label shows the day, the full month name and a four-digit year.
        String gDate = UtilFunctions.convertDateToString(cDate, "dd MMMM yyyy");
        searchDateVal.setText(gDate);
        if (loginData != null) {
            // The report is requested only when a saved login with a name exists.
            if (loginData.getName() != null) {
                HashMap<String, String> headerMap = new HashMap<>();
                headerMap.put("x-auth-token", loginData.getAuth_token());
                headerMap.put("Content-Type", "application/json");
                headerMap.put("x-auth-userid", loginData.getUserId());
                HashMap<String, String> filterMap = new HashMap<>();
                // Filters by a single day, using the date string exactly as received.
                filterMap.put("type", "date");
                filterMap.put("dateString", serverDate);
                filterMap.put("classId", classId);
                filterMap.put("subjectId", subjectId);
                filterMap.put("schoolId", loginData.getSchool_id());
                consumeResponse(ApiResponse.loading());
                RetrofitClientInstance.getApiCallInterface().getAttendanceReport(headerMap, filterMap).enqueue(new Callback<JsonElement>() {
                    @Override
                    public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
                        mProgressDialog.dismiss();
                        consumeResponse(ApiResponse.success(response.body()));
                    }

                    @Override
                    public void onFailure(@NonNull Call<JsonElement> call, Throwable t) {
                        Log.e("ToraError", "Error : " + t.toString());
                        consumeResponse(ApiResponse.error(t));
                        mProgressDialog.dismiss();
                    }
                });
            }
        }
    }

    private void consumeResponse(ApiResponse apiResponse) {
        switch (apiResponse.status) {
            case LOADING:
                mProgressDialog.show();
                break;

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
        }
    }

    private void renderSuccessResponse(ApiResponse response) {

        if (!response.statusObj.isJsonNull()) {
            if (response.statusObj.get("code").getAsInt() == Urls.CODE_200) {
                JsonArray dataArray = response.dataObj.get("data").getAsJsonArray();
                // Every record is counted in the total, including any status other than leave,
                // present or absent, so the three percentages can add up to less than 100.
                double totalAttendace = (double) dataArray.size();
                ArrayList<AttendanceModel> arrList = new ArrayList<>();
                if (dataArray != null && dataArray.size() > 0) {
                    double presentCount = 0.00, absentCount = 0.00, leaveCount = 0.00;
                    for (int i = 0; i < dataArray.size(); i++) {
                        JsonObject objData = dataArray.get(i).getAsJsonObject();
                        String studentId = objData.get("_id").getAsString();
                        String name = objData.get("name").getAsString();
                        String admsnNo = objData.get("admissionNo").getAsString();
                        boolean isPresent = objData.get("isPresent").getAsBoolean();
                        String status = objData.get("status").getAsString();
                        // Exact lowercase comparisons; a record with any other status adds to the
                        // total only.
                        if (status.equals("leave")) {
                            leaveCount++;
                        } else if (status.equals("present")) {
                            presentCount++;
                        } else if (status.equals("absent")) {
                            absentCount++;
                        }
                        AttendanceModel attendanceModel = new AttendanceModel(studentId, name, admsnNo, isPresent, status);
                        arrList.add(attendanceModel);
                    }

                    double presentRate = (presentCount / totalAttendace);
                    Log.d("divide", String.valueOf(presentRate));
                    // Each rate is rounded on its own; for example, 7 present out of 20 gives 0.35
                    // and then 35. With one of each status out of three, every donut shows 33.
                    double pRate = Math.round(presentRate * 100d);
                    double abRate = Math.round((absentCount / totalAttendace) * 100d);
                    double lveRate = Math.round((leaveCount / totalAttendace) * 100d);
                    presentProgress.setDonut_progress(String.valueOf((int) pRate));
                    absentProgress.setDonut_progress(String.valueOf((int) abRate));
                    leaveProgress.setDonut_progress(String.valueOf((int) lveRate));
                    // The summary and the list are shown together; the empty branch hides both, so
                    // the previous day's figures don't stay on screen.
                    progressReport.setVisibility(View.VISIBLE);
                    emptyText.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.VISIBLE);
                    setList(arrList);
                } else {
                    progressReport.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.GONE);
                    emptyText.setVisibility(View.VISIBLE);
                }
            } else {
                Toast.makeText(getActivity(), "Error to fetch value", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.error_string), Toast.LENGTH_SHORT).show();
        }
    }

    private void setList(ArrayList<AttendanceModel> dataList) {
        //List Adapter
        AttendanceReportAdapter adapter = new AttendanceReportAdapter(getActivity(), dataList, this);
        mRecyclerView.setAdapter(adapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext(),
                RecyclerView.VERTICAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);
    }

    @Override
    public void onClick(AttendanceModel item) {

    }
}
