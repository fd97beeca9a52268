/*
 * Form for scheduling an online class. onCreateView wires the pickers and buttons, reads the
 * stored login, and loads the school's classrooms into the spinner, keeping a parallel list so
 * that a spinner position maps to a ClassroomModel. The date and time pickers store send-format
 * strings in dateValue, startValue and endValue and show display text in the fields. Save runs
 * isValid, then posts a body built from those values and the chosen classroom. The reply goes
 * through consumeResponse and renderSuccessResponse, which on code 200 shows a toast and asks the
 * host to switch to "videoClass"; Cancel switches there directly.
 */
package com.soldanor.hogwarts.teacherFragments;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.soldanor.hogwarts.R;
import com.soldanor.hogwarts.api.RetrofitClientInstance;
import com.soldanor.hogwarts.login.LoginData;
import com.soldanor.hogwarts.teacherFragments.models.ClassroomModel;
import com.soldanor.hogwarts.utils.ApiResponse;
import com.soldanor.hogwarts.utils.Constant;
import com.soldanor.hogwarts.utils.OnFragmentInteractionListener;
import com.soldanor.hogwarts.utils.Urls;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Form that schedules an online class ("createVideoClass", teacher only): title, classroom, date,
 * start and end time. A created class is listed on the "videoClass" page.
 */
public class CreateVideoClassFragment extends Fragment {

    /**
     * Host callbacks for the header and navigation; set in onAttach, cleared in onDetach, and
     * null-checked before each use.
     */
    private OnFragmentInteractionListener mListener;
    SharedPreferences mPreferencesReader;
    LoginData loginData;
    ProgressDialog mProgressDialog;
    TextInputLayout title;
    Spinner classroomSpinner;
    TextView date, startTime, endTime;
    Button save, cancel;
    /**
     * Parallel to the spinner entries: spinner position i is classrooms.get(i). setClassrooms
     * replaces it on each load.
     */
    ArrayList<ClassroomModel> classrooms = new ArrayList<>();
    // Values as sent: date "yyyy-MM-dd", times "HH:mm"; null until picked.
    String dateValue, startValue, endValue;

    public CreateVideoClassFragment() {
        // Required empty public constructor
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mListener != null) {
            mListener.updateHeader("Online Class", R.color.white);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_create_video_class, container, false);
        // Created before fetchClassrooms, which shows it at once.
        mProgressDialog = Constant.getProgressDialog(getActivity(), "Please wait...");
        title = view.findViewById(R.id.vc_title);
        classroomSpinner = view.findViewById(R.id.vc_classroom);
        date = view.findViewById(R.id.vc_date);
        startTime = view.findViewById(R.id.vc_start_time);
        endTime = view.findViewById(R.id.vc_end_time);
        save = view.findViewById(R.id.vc_save);
        cancel = view.findViewById(R.id.vc_cancel);

        date.setOnClickListener(dateListener);
        // Both time fields share one listener, which decides by view id whether the picked time is
        // the start or the end.
        startTime.setOnClickListener(timeListener);
        endTime.setOnClickListener(timeListener);
        save.setOnClickListener(saveListener);
        cancel.setOnClickListener(cancelListener);

        mPreferencesReader = getActivity().getSharedPreferences("loginPrefName", Context.MODE_PRIVATE);
        // fetchClassrooms and Save both check loginData for null, so without a stored login
        // nothing is sent.
        loginData = LoginData.create(mPreferencesReader.getString("loginPrefKey", null));

        fetchClassrooms();
        return view;
    }

    /**
     * Builds the three request headers from loginData; both callers check that loginData is
     * non-null first.
     */
    private HashMap<String, String> headers() {
        HashMap<String, String> headerMap = new HashMap<>();
        headerMap.put("x-auth-token", loginData.getAuth_token());
        headerMap.put("Content-Type", "application/json");
        headerMap.put("x-auth-userid", loginData.getUserId());
        return headerMap;
    }

    /**
     * Fills the classroom choice with the school's classrooms, shown as "class/subject".
     */
    private void fetchClassrooms() {
        if (loginData != null && loginData.getName() != null) {
            mProgressDialog.show();
            RetrofitClientInstance.getApiCallInterface().getClassRoom(loginData.getSchool_id(), headers()).enqueue(new Callback<JsonElement>() {
                @Override
                public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
                    mProgressDialog.dismiss();
                    // Returns before using getActivity or resources if the fragment was detached
                    // while the request was in flight.
                    if (getActivity() == null) return;
                    ApiResponse apiResponse = ApiResponse.success(response.body());
                    if (apiResponse.statusObj == null || apiResponse.statusObj.isJsonNull()) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.error_string), Toast.LENGTH_SHORT).show();
                    } else if (apiResponse.statusObj.get("code").getAsInt() == Urls.CODE_200) {
                        // A missing dataObj passes null, which gives an empty spinner; isValid
                        // then rejects any save.
                        setClassrooms(apiResponse.dataObj == null ? null : (JsonArray) apiResponse.dataObj.get("data"));
                    } else {
                        Toast.makeText(getActivity(), "Error to fetch value", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(@NonNull Call<JsonElement> call, Throwable t) {
                    Log.e("ToraError", "Error : " + t.toString());
                    mProgressDialog.dismiss();
                    if (getActivity() == null) return;
                    Toast.makeText(getActivity(), getResources().getString(R.string.error_string), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Each item needs string fields "_id", "class_id", "class_name", "subject_id" and
     * "subject_name". A spinner label joins the class and subject names: class_name "7A" with
     * subject_name "Maths" shows as "7A/Maths".
     */
    private void setClassrooms(JsonArray dataArray) {
        classrooms = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        if (dataArray != null) {
            for (int i = 0; i < dataArray.size(); i++) {
                JsonObject obj = (JsonObject) dataArray.get(i);
                ClassroomModel classroom = new ClassroomModel(obj.get("_id").getAsString(), obj.get("class_id").getAsString(),
                        obj.get("class_name").getAsString(), obj.get("subject_id").getAsString(), obj.get("subject_name").getAsString());
                classrooms.add(classroom);
                names.add(classroom.className + "/" + classroom.subjectName);
            }
        }
        // names and classrooms are filled in the same loop, so adapter positions line up with the
        // model list.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, names);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        classroomSpinner.setAdapter(dataAdapter);
    }

    View.OnClickListener dateListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Calendar now = Calendar.getInstance();
            // The picker opens on today's date.
            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                    // DatePicker months are zero-based.
                    dateValue = String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, dayOfMonth);
                    date.setText(String.format(Locale.US, "%02d/%02d/%04d", dayOfMonth, month + 1, year));
                    date.setError(null);
                }
            }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
            // A class is scheduled for today or later.
            datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
            datePickerDialog.show();
        }
    };

    View.OnClickListener timeListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            Calendar now = Calendar.getInstance();
            // The final true selects 24-hour mode, so a time of 2:05 pm is stored and shown as
            // "14:05".
            new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                    String value = String.format(Locale.US, "%02d:%02d", hourOfDay, minute);
                    // Any view other than the start field counts as the end field.
                    if (v.getId() == R.id.vc_start_time) {
                        startValue = value;
                    } else {
                        endValue = value;
                    }
                    ((TextView) v).setText(value);
                    ((TextView) v).setError(null);
                }
            }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true).show();
        }
    };

    /**
     * Every check runs instead of stopping at the first failure, so all field errors appear
     * together. Only the title error is cleared here; the pickers clear the date and time errors
     * when a value is set.
     */
    private boolean isValid() {
        boolean valid = true;
        title.setError(null);
        if (title.getEditText().getText().toString().trim().isEmpty()) {
            title.setError(getString(R.string.vc_title_empty));
            valid = false;
        }
        // An empty spinner reports position -1 (AdapterView.INVALID_POSITION), and positions past
        // the loaded list are also rejected; this keeps classrooms.get in Save in range.
        if (classroomSpinner.getSelectedItemPosition() < 0 || classroomSpinner.getSelectedItemPosition() >= classrooms.size()) {
            Toast.makeText(getActivity(), R.string.vc_classroom_empty, Toast.LENGTH_SHORT).show();
            valid = false;
        }
        if (dateValue == null) {
            date.setError(getString(R.string.vc_date_empty));
            valid = false;
        }
        if (startValue == null) {
            startTime.setError(getString(R.string.vc_time_empty));
            valid = false;
        }
        if (endValue == null) {
            endTime.setError(getString(R.string.vc_time_empty));
            valid = false;
        } else if (startValue != null && endValue.compareTo(startValue) <= 0) {
            // "HH:mm" strings order as the times do.
            endTime.setError(getString(R.string.vc_end_before_start));
            Toast.makeText(getActivity(), R.string.vc_end_before_start, Toast.LENGTH_SHORT).show();
            valid = false;
        }
        return valid;
    }

    View.OnClickListener saveListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // isValid runs first, so field errors are shown even when no login is stored and
            // nothing is sent.
            if (isValid() && loginData != null && loginData.getName() != null) {
                ClassroomModel classroom = classrooms.get(classroomSpinner.getSelectedItemPosition());
                HashMap<String, String> body = new HashMap<>();
                body.put("title", title.getEditText().getText().toString().trim());
                body.put("date", dateValue);
                body.put("start_time", startValue);
                body.put("end_time", endValue);
                body.put("class_id", classroom.classId);
                body.put("subject_id", classroom.subjectId);
                body.put("classroom_id", classroom.id);
                body.put("school_id", loginData.getSchool_id());
                body.put("user_id", loginData.getUserId());

                // Shows the progress dialog before the request is queued; both callbacks dismiss
                // it.
                consumeResponse(ApiResponse.loading());
                RetrofitClientInstance.getApiCallInterface().createVideoClass(headers(), body).enqueue(new Callback<JsonElement>() {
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
    };

    View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mListener != null) {
                // Leaves the form without sending anything; entered values are not kept.
                mListener.onFragmentInteraction("videoClass", "Online Class");
            }
        }
    };

    /**
     * getActivity checks skip UI work when the reply arrives after the fragment has been detached.
     */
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
        if (response.statusObj != null && !response.statusObj.isJsonNull()) {
            // Only code 200 counts as created; the toast is shown before the host switches to the
            // "videoClass" page.
            if (response.statusObj.get("code").getAsInt() == Urls.CODE_200) {
                Toast.makeText(getActivity(), R.string.vc_created, Toast.LENGTH_SHORT).show();
                if (mListener != null) {
                    mListener.onFragmentInteraction("videoClass", "Online Class");
                }
            } else {
                Toast.makeText(getActivity(), "Error to fetch value", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.error_string), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host without the listener fails immediately rather than later during
        // navigation.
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
}
