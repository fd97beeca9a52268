/*
 * Shows a child's per-subject attendance for one day, chosen on a calendar. On view creation it
 * reads the stored login and child records from shared preferences, then asks the server for its
 * current time. A successful reply sets the calendar's date and range and fetches attendance for
 * the server's date, and each later day tap fetches attendance for the tapped day. Both requests
 * pass through the same loading/success/error handling: a LOADING state shows the shared progress
 * dialog, and a reply becomes either a colored subject list or an empty-state text. The host
 * activity must implement OnFragmentInteractionListener, which sets the header title on resume.
 */
package com.soldanor.hogwarts.parentFragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.applandeo.materialcalendarview.CalendarView;
import com.applandeo.materialcalendarview.EventDay;
import com.applandeo.materialcalendarview.exceptions.OutOfDateRangeException;
import com.applandeo.materialcalendarview.listeners.OnDayClickListener;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.soldanor.hogwarts.R;
import com.soldanor.hogwarts.api.RetrofitClientInstance;
import com.soldanor.hogwarts.login.LoginData;
import com.soldanor.hogwarts.parentDashboard.ChildModel;
import com.soldanor.hogwarts.parentFragments.adapters.ChildAttendanceAdapter;
import com.soldanor.hogwarts.parentFragments.models.ChildAttendanceModel;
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

public class ChildAttendanceFragment extends Fragment {
    CalendarView calendar;
    RecyclerView mRecyclerView;
    /**
     * Reused for two preference files in turn, first the login file and then the child file.
     */
    SharedPreferences mPreferencesReader;
    /**
     * Shared by the server-time and attendance requests: each LOADING state shows it, and both the
     * Retrofit callbacks and the SUCCESS/ERROR branches dismiss it.
     */
    ProgressDialog mProgressDialog;
    LoginData loginData;
    /**
     * Empty-state text, shown in place of the list when the attendance reply has isSuccess false
     * or an empty data array.
     */
    TextView childAttendance;
    /**
     * Stays null unless stored login data with a name exists; getAttendance returns without a
     * request while it is null.
     */
    ChildModel childData;

    private OnFragmentInteractionListener mListener;

    public ChildAttendanceFragment() {
        // Required empty public constructor
    }

    /**
     * Throws if the host activity does not implement OnFragmentInteractionListener, so mListener
     * is set whenever the fragment is attached.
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

    /**
     * Drops the reference to the host activity, so onResume skips the header update while the
     * listener is null.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Converts the tapped day to a string and fetches attendance for it; getAttendance reads that
     * string as dd/MM/yyyy.
     */
    OnDayClickListener selectDate = new OnDayClickListener() {
        @Override
        public void onDayClick(EventDay eventDay) {
            String date = UtilFunctions.convertDateToString(eventDay.getCalendar().getTime());
            getAttendance(date);
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        if (mListener != null) {
            mListener.updateHeader("Attendance", R.color.white);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_child_attendance, container, false);
        mProgressDialog = Constant.getProgressDialog(getActivity(), "Please wait...");
        mPreferencesReader = getActivity().getSharedPreferences("loginPrefName", Context.MODE_PRIVATE);
        // Returns null for a missing key; the server-time request below reads the auth token and
        // user id from this object, and is not made without it.
        loginData = LoginData.create(mPreferencesReader.getString("loginPrefKey", null));
        // The day-click listener is attached before the server time arrives, so taps made before
        // the calendar is set up still fetch attendance.
        calendar = mView.findViewById(R.id.calendarView);
        calendar.setOnDayClickListener(selectDate);
        mRecyclerView = mView.findViewById(R.id.recycler_child_attend_report);
        childAttendance = mView.findViewById(R.id.calAttendChildDetail);
        // getServerTime only starts the request here; the calendar's date, range and styling are
        // applied later from its callback.
        try {
            getServerTime();
        } catch (OutOfDateRangeException e) {
            e.printStackTrace();
        }

        // The child record is only loaded when the login record has a name, and it is read after
        // the server-time request has been enqueued; getAttendance skips its request while
        // childData is still null.
        if (loginData != null && loginData.getName() != null) {
            mPreferencesReader = getActivity().getSharedPreferences("childPrefName", Context.MODE_PRIVATE);
            childData = ChildModel.create(mPreferencesReader.getString("childPrefKey", null));
        }

        return mView;
    }

    /**
     * Builds the auth headers from loginData, shows the progress dialog through the LOADING state
     * and enqueues the request; the reply is handled asynchronously by consumeServerTimeResponse.
     * Does nothing if no login data was stored.
     */
    private void getServerTime() throws OutOfDateRangeException {
        if (loginData == null) return;
        HashMap<String, String> headerMap = new HashMap<>();
        headerMap.put("x-auth-token", loginData.getAuth_token());
        headerMap.put("Content-Type", "application/json");
        headerMap.put("x-auth-userid", loginData.getUserId());
        ApiResponse apiResponse = ApiResponse.loading();
        consumeServerTimeResponse(apiResponse);
        Call<JsonElement> call = RetrofitClientInstance.getApiCallInterface()
                .getServerTime(headerMap);

        // Both callbacks wrap the reply in an ApiResponse and pass it to
        // consumeServerTimeResponse; an OutOfDateRangeException raised while configuring the
        // calendar is only logged.
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                mProgressDialog.dismiss();
                ApiResponse responseObject;
                try {
                    responseObject = ApiResponse.success(response.body());
                    consumeServerTimeResponse(responseObject);
                } catch (OutOfDateRangeException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                ApiResponse errorResponse;
                Log.e("ToraError", "Error : " + t.toString());

                try {
                    errorResponse = ApiResponse.error(t);
                    consumeServerTimeResponse(errorResponse);
                } catch (OutOfDateRangeException e) {
                    e.printStackTrace();
                }

                mProgressDialog.dismiss();
            }
        });
    }

    /**
     * Maps the three states to UI: LOADING shows the dialog, SUCCESS renders the reply and ERROR
     * shows a toast. The getActivity() checks skip all UI work when the fragment is no longer
     * attached, since a reply can arrive after the user has left.
     */
    private void consumeServerTimeResponse(ApiResponse apiResponse) throws OutOfDateRangeException {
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
                Toast.makeText(getActivity(),
                        getResources().getString(R.string.error_string),
                        Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Expects statusObj with an integer "code" and dataObj with a "data" string in yyyy-MM-dd
     * form. On CODE_200 it moves the calendar to the server date, bounds its range around the
     * server's year, styles it, makes it visible and fetches attendance for that date. Any other
     * code, or a JSON-null status, only shows a toast.
     */
    private void renderServerSuccessResponse(ApiResponse response) throws OutOfDateRangeException {
        if (!response.statusObj.isJsonNull()) {
            if (response.statusObj.get("code").getAsInt() == Urls.CODE_200) {
                Date d = UtilFunctions.convertStringDate(response.dataObj.get("data").getAsString());
                int serverYear = Integer.parseInt(UtilFunctions.getYear(d));
                Calendar min = Calendar.getInstance();
                Calendar max = Calendar.getInstance();
                Calendar current = Calendar.getInstance();
                // For a server year Y, the minimum date is set in year Y - 100 and the maximum in
                // year Y + 10, so browsing reaches roughly a century back and a decade ahead.
                min.set(serverYear - 100, 1, 1);
                max.set(serverYear + 10, 12, 31);
                current.setTime(d);
                calendar.setDate(current);
                calendar.setMinimumDate(min);
                calendar.setMaximumDate(max);
                calendar.setHeaderColor(R.color.white);
                calendar.setHeaderLabelColor(R.color.primary);
                calendar.setForwardButtonImage(getActivity().getDrawable(R.drawable.icon_angle_right));
                calendar.setPreviousButtonImage(getActivity().getDrawable(R.drawable.icon_angle_left));
                calendar.setVisibility(View.VISIBLE);
                // Converts the server date to dd/MM/yyyy because getAttendance takes that form and
                // converts it back to yyyy-MM-dd for the request parameter.
                String date = UtilFunctions.convertDateFormat(response.dataObj.get("data").getAsString(), "yyyy-MM-dd", "dd/MM/yyyy");
                getAttendance(date);
            } else {
                Toast.makeText(getActivity(), "Error to fetch value", Toast.LENGTH_SHORT)
                        .show();
            }

        } else {
            Toast.makeText(getActivity(),
                    getResources().getString(R.string.error_string),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Takes a dd/MM/yyyy date and sends it as yyyy-MM-dd, together with the child's id, class id
     * and school id, using the auth headers from loginData; the reply goes to
     * consumeAttendanceResponse. Without a stored child it returns before the dialog is shown.
     */
    private void getAttendance(String selectedDate) {
        if (childData == null) return;
        HashMap<String, String> headerMap = new HashMap<>();
        headerMap.put("x-auth-token", loginData.getAuth_token());
        headerMap.put("Content-Type", "application/json");
        headerMap.put("x-auth-userid", loginData.getUserId());
        ApiResponse apiResponse = ApiResponse.loading();
        consumeAttendanceResponse(apiResponse);
        HashMap<String, String> paramObject = new HashMap<>();

        paramObject.put("selectedDate", UtilFunctions.convertDateFormat(selectedDate, "dd/MM/yyyy", "yyyy-MM-dd"));
        paramObject.put("childId", childData.id);
        paramObject.put("classId", childData.classId);
        paramObject.put("schoolId", childData.schoolId);
        Call<JsonElement> call = RetrofitClientInstance.getApiCallInterface()
                .getChildAttendance(headerMap, paramObject);

        // Unlike the server-time callbacks, these need no try/catch, because rendering attendance
        // throws no checked exception.
        call.enqueue(new Callback<JsonElement>() {

            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                mProgressDialog.dismiss();
                ApiResponse responseObject = ApiResponse.success(response.body());
                consumeAttendanceResponse(responseObject);
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                ApiResponse errorResponse;
                Log.e("ToraError", "Error : " + t.toString());
                errorResponse = ApiResponse.error(t);
                consumeAttendanceResponse(errorResponse);
                mProgressDialog.dismiss();
            }
        });
    }

    /**
     * Uses the same state handling as consumeServerTimeResponse, but renders the attendance reply
     * into the list.
     */
    private void consumeAttendanceResponse(ApiResponse apiResponse) {
        switch (apiResponse.status) {
            case LOADING:
                mProgressDialog.show();
                break;
            case SUCCESS:
                mProgressDialog.dismiss();
                if (getActivity() == null) break;
                renderAttendanceSuccessResponse(apiResponse);
                break;
            case ERROR:
                mProgressDialog.dismiss();
                if (getActivity() == null) break;
                Toast.makeText(getActivity(),
                        getResources().getString(R.string.error_string),
                        Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Builds one ChildAttendanceModel per entry of dataObj's "data" array, reading _id,
     * subject_name, subject_id and status as strings, and shows the list. A false isSuccess or an
     * empty array shows the empty-state text instead. A non-200 code or a JSON-null status only
     * shows a toast and leaves the previous list and visibility unchanged.
     */
    private void renderAttendanceSuccessResponse(ApiResponse response) {
        if (!response.statusObj.isJsonNull()) {
            if (response.statusObj.get("code").getAsInt() == Urls.CODE_200) {
                if (response.dataObj.get("isSuccess").getAsBoolean()) {
                    JsonArray subjectArray = response.dataObj.get("data").getAsJsonArray();
                    ArrayList<ChildAttendanceModel> mArrayList = new ArrayList<>();
                    if (subjectArray != null && subjectArray.size() > 0) {

                        for (int k = 0; k < subjectArray.size(); k++) {
                            JsonObject object = subjectArray.get(k).getAsJsonObject();
                            String id = object.get("_id").getAsString();
                            String subjectName = object.get("subject_name").getAsString();
                            String subject_id = object.get("subject_id").getAsString();
                            String status = object.get("status").getAsString();
                            // Colors cycle through Constant.cardBgColors by index; with four
                            // colors, for example, entries 0 and 4 share the first color.
                            int cardColor = Constant.cardBgColors.get(k % Constant.cardBgColors.size());
                            mArrayList.add(new ChildAttendanceModel(id, subject_id, subjectName, status, cardColor));
                        }
                        mRecyclerView.setVisibility(View.VISIBLE);
                        childAttendance.setVisibility(View.GONE);
                        setList(mArrayList);
                    } else {
                        mRecyclerView.setVisibility(View.GONE);
                        childAttendance.setVisibility(View.VISIBLE);
                    }
                } else {
                    mRecyclerView.setVisibility(View.GONE);
                    childAttendance.setVisibility(View.VISIBLE);
                }
            } else {
                Toast.makeText(getActivity(), "Error to fetch value", Toast.LENGTH_SHORT)
                        .show();
            }

        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.error_string), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Each call replaces both the adapter and the layout manager, so a new day's reply fully
     * replaces the previous rows.
     */
    private void setList(ArrayList<ChildAttendanceModel> mList) {
        ChildAttendanceAdapter mAdapter = new ChildAttendanceAdapter(getActivity(), mList);
        mRecyclerView.setAdapter(mAdapter);
        LinearLayoutManager mLayout = new LinearLayoutManager(getActivity()
                .getApplicationContext(),
                LinearLayoutManager.VERTICAL,
                false);
        mRecyclerView.setLayoutManager(mLayout);
    }
}
