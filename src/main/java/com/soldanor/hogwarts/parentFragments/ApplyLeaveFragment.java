/*
 * Lets a parent apply for leave for the child stored in preferences, or any other user apply for
 * themselves, by picking a date range, optionally attaching a photo, and posting the request.
 * Tapping the from-date field fetches the server time, then the school's events, and only then
 * opens a range picker. That picker starts at the server date and disables Sundays and holidays.
 * The picker's listener fills the form, builds a new LeaveModel and rebuilds strArrDate with the
 * working days; a later upload writes the document URL into that model, and the save listener
 * reads both to build the request body. The network calls share one progress dialog field and the
 * same three auth headers taken from the stored login.
 */
package com.soldanor.hogwarts.parentFragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.applandeo.materialcalendarview.CalendarUtils;
import com.applandeo.materialcalendarview.CalendarView;
import com.applandeo.materialcalendarview.DatePicker;
import com.applandeo.materialcalendarview.EventDay;
import com.applandeo.materialcalendarview.builders.DatePickerBuilder;
import com.applandeo.materialcalendarview.exceptions.OutOfDateRangeException;
import com.applandeo.materialcalendarview.listeners.OnSelectDateListener;
import com.bumptech.glide.Glide;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.soldanor.hogwarts.R;
import com.soldanor.hogwarts.api.RetrofitClientInstance;
import com.soldanor.hogwarts.commonFragments.models.EventModel;
import com.soldanor.hogwarts.login.LoginData;
import com.soldanor.hogwarts.parentDashboard.ChildModel;
import com.soldanor.hogwarts.parentFragments.models.LeaveModel;
import com.soldanor.hogwarts.utils.ApiResponse;
import com.soldanor.hogwarts.utils.Constant;
import com.soldanor.hogwarts.utils.OnFragmentInteractionListener;
import com.soldanor.hogwarts.utils.ProgressRequestBody;
import com.soldanor.hogwarts.utils.Urls;
import com.soldanor.hogwarts.utils.UtilFunctions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ApplyLeaveFragment extends Fragment implements ProgressRequestBody.UploadCallbacks {

  /**
   * Host activity, set in onAttach and cleared in onDetach; used to set the header on resume and
   * to navigate after a successful save.
   */
  private OnFragmentInteractionListener mListener;
  /**
   * Shared by every request in this fragment; created in onCreateView and replaced by uploadFile,
   * after which later requests show the upload dialog instead.
   */
  ProgressDialog mProgressDialog;
  /**
   * Reused for two preference files: the login file first, then the selected-child file.
   */
  SharedPreferences mPreferencesReader;
  LoginData loginData;
  ChildModel childData;
  TextInputLayout fromLayout, toLayout, daysLayout, reasonLayout;
  LinearLayout buttonLayout;
  TextInputEditText from, to, days, reason;
  Button save, upload;
  ImageView leaveDocument;
  /**
   * Start and end of the latest selection; calEnd is set only when more than one day was picked,
   * and both are read back to preselect days when the picker reopens.
   */
  Calendar calStart, calEnd;
  /**
   * Set from the server-time response before the events request is sent; it gives the picker's
   * first selectable day and the base year for its last one.
   */
  Date serverDate;
  /**
   * Replaced on every picker selection and null until the first one; the save listener and the
   * upload callback both write into it.
   */
  LeaveModel leaveDetail;
  /**
   * Working days of the current selection as yyyy-MM-dd strings, rebuilt by getNumDays and sent as
   * the "dates" parameter.
   */
  ArrayList<String> strArrDate = new ArrayList<>();
  /**
   * Events from the latest calendar response; getNumDays reads their holiday flags to leave those
   * days out of the count.
   */
  ArrayList<EventModel> eventList = new ArrayList<>();
  /**
   * Raw number of days the picker returned, Sundays and holidays included; zero means nothing was
   * picked yet, so the picker opens without a preselection.
   */
  int numDays = 0;
  /**
   * Request codes passed to requestPermissions and matched again in onRequestPermissionsResult;
   * both storage permissions share the same code.
   */
  private static final int STORAGE_PERMISSION_CODE = 101;
  private static final int CAMERA_PERMISSION_CODE = 100;

  /**
   * Starts the chain server time, then events, then picker; each step declares
   * OutOfDateRangeException, so the chain's first call has to catch it here.
   */
  View.OnClickListener openCalendar = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      try {
        getServerTime();
      } catch (OutOfDateRangeException e) {
        e.printStackTrace();
      }
    }
  };

  View.OnClickListener uploadDocument = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      selectImage(getActivity());
    }
  };

  /**
   * Checks the reason first: an empty field and "ab" are both rejected with a toast, while "abc"
   * passes and is written into leaveDetail before the body is built.
   */
  View.OnClickListener saveLeave = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      String reasonStr = reason.getText().toString();

      if (reasonStr.isEmpty()) {
        Toast.makeText(getActivity(), "Please enter reason for leave", Toast.LENGTH_SHORT).show();
        return;
      } else if (reasonStr.length() < 3) {
        Toast.makeText(getActivity(), "Reason should have minimum 3 characters", Toast.LENGTH_SHORT).show();
        return;
      }

      leaveDetail.setReason(reasonStr);

      // The same three headers are built for every request in this fragment, from the token and
      // user id of the stored login.
      HashMap<String, String> headers = new HashMap<>();
      headers.put("x-auth-token", loginData.getAuth_token());
      headers.put("Content-Type", "application/json");
      headers.put("x-auth-userid", loginData.getUserId());

      // Shows the progress dialog before the request is queued; both callbacks dismiss it again.
      consumeSaveResponse(ApiResponse.loading());

      // Both ends are sent as yyyy-MM-dd strings, the same format getNumDays uses for strArrDate.
      String strStart = UtilFunctions.convertDateToString(leaveDetail.fromDate, "yyyy-MM-dd");
      String strEnd = UtilFunctions.convertDateToString(leaveDetail.toDate, "yyyy-MM-dd");

      HashMap<String, Object> params = new HashMap<>();
      params.put("fromDate", strStart);
      params.put("toDate", strEnd);

      // Only the working days go here, not every day of the range, so a Monday-to-Sunday selection
      // sends six dates at most.
      params.put("dates", strArrDate);

      params.put("reason", leaveDetail.reason);
      // days was set to strArrDate.size() when the selection was made, so it matches the length of
      // the dates list sent above.
      params.put("numDays", leaveDetail.days);
      // onSelect replaces leaveDetail with a new LeaveModel, so document fields written by an
      // upload made before a later selection are not on the model sent here.
      params.put("isDocUploaded", leaveDetail.isDoc);
      params.put("docUrl", leaveDetail.docUrl);

      // A parent role sends the selected child's ids; any other role is sent as staff, with its
      // own user id as studentId and the literal "staff" as classId.
      if (loginData.getUser_obj().getRole_id().contains("parent@tora")) {
        params.put("studentId", childData.id);
        params.put("classId", childData.classId);
        params.put("schoolId", childData.schoolId);
        params.put("isStaff", false);
      } else {
        params.put("isStaff", true);
        params.put("studentId", loginData.getUserId());
        params.put("classId", "staff");
        params.put("schoolId", loginData.getSchool_id());
      }

      RetrofitClientInstance.getApiCallInterface().applyLeave(headers, params).enqueue(new Callback<JsonElement>() {
        @Override
        public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
          // The response is passed on whatever its HTTP status; renderSaveSuccessResponse decides
          // from the status object in the body.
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
  };

  View.OnClickListener cancelLeve = new View.OnClickListener() {
    @Override
    public void onClick(View view) {

    }
  };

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

  @Override
  public void onResume() {
    super.onResume();
    if (mListener != null) {
      mListener.updateHeader("Leave Management", R.color.white);
    }
  }

  public ApplyLeaveFragment() {
    // Required empty public constructor
  }

  public static ApplyLeaveFragment newInstance(int position) {
    ApplyLeaveFragment fragment = new ApplyLeaveFragment();
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View view = inflater.inflate(R.layout.fragment_apply_leave, container, false);

    mProgressDialog = Constant.getProgressDialog(getActivity(), "Please wait...");
    mPreferencesReader = getActivity().getSharedPreferences("loginPrefName", Context.MODE_PRIVATE);

    loginData = LoginData.create(mPreferencesReader.getString("loginPrefKey", null));

    // The child record is read for every role, but only the parent branch of the save listener
    // uses it.
    mPreferencesReader = getActivity().getSharedPreferences("childPrefName", Context.MODE_PRIVATE);
    childData = ChildModel.create(mPreferencesReader.getString("childPrefKey", null));

    upload = view.findViewById(R.id.uploadDocument);
    upload.setOnClickListener(uploadDocument);

    save = view.findViewById(R.id.applyLeaveSave);
    save.setOnClickListener(saveLeave);

    fromLayout = view.findViewById(R.id.applyLeaveFromDateWrapper);
    // Only the from-date field opens the picker; the to-date field is made visible after a
    // multi-day selection.
    fromLayout.getEditText().setOnClickListener(openCalendar);
    toLayout = view.findViewById(R.id.applyLeaveToDateWrapper);
    daysLayout = view.findViewById(R.id.applyLeaveNumDaysWrapper);
    reasonLayout = view.findViewById(R.id.applyLeaveReasonWrapper);
    buttonLayout = view.findViewById(R.id.applyLeaveSCButtonwrapper);

    from = view.findViewById(R.id.applyLeaveFromDate);
    to = view.findViewById(R.id.applyLeaveToDate);
    days = view.findViewById(R.id.applyLeaveNumDays);
    reason = view.findViewById(R.id.applyLeaveReason);

    leaveDocument = view.findViewById(R.id.leaveDocument);

    return view;
  }

  /**
   * Three-state handler for the save call; the success and error branches do nothing more once the
   * fragment has no activity, since the toast and getResources both need one.
   */
  private void consumeSaveResponse(ApiResponse response) {
    switch (response.status) {
      case LOADING:
        mProgressDialog.show();
        break;
      case SUCCESS:
        mProgressDialog.dismiss();
        if (getActivity() == null) break;
        renderSaveSuccessResponse(response);
        break;
      case ERROR:
        mProgressDialog.dismiss();
        if (getActivity() == null) break;
        Toast.makeText(getActivity(), getResources().getString(R.string.error_string), Toast.LENGTH_SHORT).show();
        break;
    }
  }

  /**
   * A status code of 200 with a non-null true isSuccess shows a toast and asks the host to open
   * "parentHome". A JSON-null isSuccess means the server reports an overlap, and its "dates" are
   * listed in the toast.
   */
  private void renderSaveSuccessResponse(ApiResponse response) {

    if (response.statusObj.isJsonNull()) {
      Toast.makeText(getActivity(), getResources().getString(R.string.error_string), Toast.LENGTH_SHORT).show();
    } else {
      if (response.statusObj.get("code").getAsInt() == Urls.CODE_200) {
        if (!response.dataObj.get("isSuccess").isJsonNull()) {
          if (response.dataObj.get("isSuccess").getAsBoolean()) {
            Toast.makeText(getActivity(), "Applied successfully", Toast.LENGTH_SHORT).show();
            if (mListener != null) {
              mListener.onFragmentInteraction("parentHome", "Category");
            }
          }
        } else {
          if (response.dataObj.get("isAlreadyApplied").getAsBoolean()) {
            JsonArray arr = response.dataObj.get("dates").getAsJsonArray();
            String appliedDates = "";
            // Joins the dates with " , " between them but not after the last, so ["a","b","c"]
            // becomes "a , b , c".
            for (int i = 0; i < arr.size(); i++) {
              appliedDates += arr.get(i).getAsString();
              if (i + 1 != arr.size()) appliedDates += " , ";
            }
            Toast.makeText(getActivity(), "Leave already applied on " + appliedDates, Toast.LENGTH_SHORT).show();
          }
        }
      } else {
        Toast.makeText(getActivity(), "Error to fetch value", Toast.LENGTH_SHORT).show();
      }
    }
  }

  private String convertDateFormat(Date date) {
    return UtilFunctions.convertDateToString(date, "yyyy-MM-dd");
  }
  /**
   * Counts the selected days that are neither Sundays nor holiday events, and puts each counted
   * day in strArrDate as yyyy-MM-dd, in place of an earlier selection. For example, seven days from Monday to Sunday with one
   * holiday on Wednesday give 7 - 2 = 5. Sunday is checked first, so a holiday that falls on a
   * Sunday is only counted once.
   */
  private int getNumDays(List<Calendar> list) {
    // Cleared first so working days from an earlier selection do not stay in the list.
    strArrDate.clear();
    int totalNumHoliday = 0;
    for (int i = 0; i < list.size(); i++) {
      boolean skip = false;
      Calendar cal = list.get(i);
      if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
        skip = true;
        totalNumHoliday += 1;
      } else {
        for (int j = 0; j < eventList.size(); j++) {
          EventModel event = eventList.get(j);
          // Calendar.compareTo compares full instants, so a holiday matches only when both
          // calendars hold the same time of day as well as the same date.
          if (event.isHoliday && event.date.compareTo(cal) == 0) {
            skip = true;
            totalNumHoliday += 1;
          }
        }
      }
      if (!skip) {
        strArrDate.add(convertDateFormat(cal.getTime()));
      }
    }
    // The count is the selection size minus every skipped day, and it equals the number of strings
    // added to strArrDate above.
    return list.size() - totalNumHoliday;
  }

  /**
   * Requests the school's events; it is only reached after serverDate is set, because the renderer
   * reads that field to bound the picker.
   */
  private void getCalendar() throws OutOfDateRangeException {
    HashMap<String, String> headers = new HashMap<>();
    headers.put("x-auth-token", loginData.getAuth_token());
    headers.put("Content-Type", "application/json");
    headers.put("x-auth-userid", loginData.getUserId());

    consumeCalendarResponse(ApiResponse.loading());

    RetrofitClientInstance.getApiCallInterface().getEvents(loginData.getSchool_id(), headers).enqueue(new Callback<JsonElement>() {
      @Override
      public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
        mProgressDialog.dismiss();
        try {
          consumeCalendarResponse(ApiResponse.success(response.body()));
        } catch (OutOfDateRangeException e) {
          e.printStackTrace();
        }
      }

      @Override
      public void onFailure(Call<JsonElement> call, Throwable t) {
        Log.e("ToraError", "Error : " + t.toString());
        try {
          consumeCalendarResponse(ApiResponse.error(t));
        } catch (OutOfDateRangeException e) {
          e.printStackTrace();
        }
        mProgressDialog.dismiss();
      }
    });
  }

  /**
   * Same three-state pattern as the save handler, but success leads on to building and showing the
   * picker.
   */
  private void consumeCalendarResponse(ApiResponse response) throws OutOfDateRangeException {
    switch (response.status) {
      case LOADING:
        mProgressDialog.show();
        break;
      case SUCCESS:
        mProgressDialog.dismiss();
        if (getActivity() == null) break;
        renderCalendarSuccessResponse(response);
        break;
      case ERROR:
        mProgressDialog.dismiss();
        if (getActivity() == null) break;
        Toast.makeText(getActivity(), getResources().getString(R.string.error_string), Toast.LENGTH_SHORT).show();
        break;
    }
  }

  /**
   * Collects only the Sundays between the two bounds; the caller uses the list as the picker's
   * disabled days and then appends holidays to it.
   */
  private List<Calendar> disableSundays(Calendar minDate, Calendar maxDate) {
    List<Calendar> list = new LinkedList<>();
    List<Calendar> allDates = CalendarUtils.getDatesRange(minDate, maxDate);
    for (int i = 0; i < allDates.size(); i++) {
      if (allDates.get(i).get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
        list.add(allDates.get(i));
      }
    }
    return list;
  }

  private void renderCalendarSuccessResponse(ApiResponse response) throws OutOfDateRangeException {
    if (response.statusObj.isJsonNull()) {
      Toast.makeText(getActivity(), getResources().getString(R.string.error_string), Toast.LENGTH_SHORT).show();
    } else {
      if (response.statusObj.get("code").getAsInt() == Urls.CODE_200) {
        // The events array sits under "data" of the response's data object.
        JsonArray arr = response.dataObj.get("data").getAsJsonArray();
        ArrayList<EventDay> list = new ArrayList<EventDay>();
        if (arr != null) {
          // The server date's year as a number, used as the base for the picker's maximum date.
          int year = Integer.parseInt(UtilFunctions.getYear(serverDate));
          Calendar maxDate = Calendar.getInstance();
          Calendar calServerDate = Calendar.getInstance();

          // Calendar months count from zero and the default calendar is lenient, so month 12 rolls
          // over: for a server year Y the maximum becomes January 31 of Y+2.
          maxDate.set(year + 1, 12, 31);

          // server date is the first selectable day of the picker
          calServerDate.setTime(serverDate);

          // Built before the events loop so holiday days can be appended to the same list.
          List<Calendar> disabledDates = disableSundays(calServerDate, maxDate);
          // Cleared on each reopen so events from an earlier response are not counted twice by
          // getNumDays.
          eventList.clear();

          for (int i = 0; i < arr.size(); i++) {
            JsonObject obj = arr.get(i).getAsJsonObject();
            String title = obj.get("event").getAsString();
            // start_date is parsed with the pattern "EEE MMM dd yyyy", a day name, month name, day
            // and year.
            Date date = UtilFunctions.convertStringDate(obj.get("start_date").getAsString(), "EEE MMM dd yyyy");
            boolean isHoliday = obj.get("is_holiday").getAsBoolean();

            Calendar cal = Calendar.getInstance();
            cal.setTime(date);

            if (isHoliday) {
              // Holidays get a red dot and other events a grey one in the picker.
              list.add(new EventDay(cal, R.drawable.icon_dot_red));
              // Sundays from the server date onward are already in disabledDates, so only
              // holidays on other weekdays are added here.
              if (cal.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) disabledDates.add(cal);
            } else {
              list.add(new EventDay(cal, R.drawable.icon_dot_grey));
            }

            // Every event is kept, holiday or not; getNumDays skips those whose holiday flag is
            // false.
            eventList.add(new EventModel(title, cal, isHoliday));
          }
          // A range picker from the server date to the computed maximum, with the events and
          // disabled days above; the chosen days go to listener.
          DatePickerBuilder builder = new DatePickerBuilder(getContext(), listener)
                  .setDate(calServerDate)
                  .setMinimumDate(calServerDate)
                  .setMaximumDate(maxDate)
                  .setEvents(list)
                  .setDisabledDays(disabledDates)
                  .pickerType(CalendarView.RANGE_PICKER)
                  .setHeaderColor(R.color.white)
                  .setHeaderLabelColor(R.color.primary)
                  .setForwardButtonSrc(R.drawable.icon_angle_right)
                  .setPreviousButtonSrc(R.drawable.icon_angle_left)
                  .setSelectionColor(R.color.primary)
                  .setSelectionLabelColor(R.color.white)
                  .setTodayLabelColor(R.color.primary)
                  .setDialogButtonsColor(R.color.primary);

          // Restores the previous selection on reopen: one picked day gives only calStart, more
          // give calStart, the range between, and calEnd.
          if (numDays > 0) {
            List<Calendar> selectedDays = new LinkedList<>();
            selectedDays.add(calStart);
            if (numDays > 1) {
              List<Calendar> betweenDates = CalendarUtils.getDatesRange(calStart, calEnd);

              for (int i = 0; i < betweenDates.size(); i++) {
                selectedDays.add(betweenDates.get(i));
              }
              selectedDays.add(calEnd);
            }
            builder.setSelectedDays(selectedDays);
          }
          // The picker is built and shown only after all options, including any preselection, are
          // set.
          DatePicker datePicker = builder.build();
          datePicker.show();
        }
      } else {
        Toast.makeText(getActivity(), "Error to fetch value", Toast.LENGTH_SHORT).show();
      }
    }
  }

  /**
   * First step of the date-picking chain; its result sets serverDate before the events are
   * requested.
   */
  private void getServerTime() throws OutOfDateRangeException {
    HashMap<String, String> headers = new HashMap<>();
    headers.put("x-auth-token", loginData.getAuth_token());
    headers.put("Content-Type", "application/json");
    headers.put("x-auth-userid", loginData.getUserId());

    consumeServerTimeResponse(ApiResponse.loading());

    RetrofitClientInstance.getApiCallInterface().getServerTime(headers).enqueue(new Callback<JsonElement>() {
      @Override
      public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
        mProgressDialog.dismiss();
        try {
          consumeServerTimeResponse(ApiResponse.success(response.body()));
        } catch (OutOfDateRangeException e) {
          e.printStackTrace();
        }
      }

      @Override
      public void onFailure(Call<JsonElement> call, Throwable t) {
        Log.e("ToraError", "Error : " + t.toString());
        try {
          consumeServerTimeResponse(ApiResponse.error(t));
        } catch (OutOfDateRangeException e) {
          e.printStackTrace();
        }
        mProgressDialog.dismiss();
      }
    });
  }

  private void consumeServerTimeResponse(ApiResponse response) throws OutOfDateRangeException {
    switch (response.status) {
      case LOADING:
        mProgressDialog.show();
        break;
      case SUCCESS:
        mProgressDialog.dismiss();
        if (getActivity() == null) break;
        renderServerSuccessResponse(response);
        break;
      case ERROR:
        mProgressDialog.dismiss();
        if (getActivity() == null) break;
        Toast.makeText(getActivity(), getResources().getString(R.string.error_string), Toast.LENGTH_SHORT).show();
        break;
    }
  }

  /**
   * On a 200 code it parses "data" into serverDate and only then calls getCalendar; any other code
   * stops the chain with a toast and no picker.
   */
  private void renderServerSuccessResponse(ApiResponse response) throws OutOfDateRangeException {
    if (response.statusObj.isJsonNull()) {
      Toast.makeText(getActivity(), getResources().getString(R.string.error_string), Toast.LENGTH_SHORT).show();
    } else {
      if (response.statusObj.get("code").getAsInt() == Urls.CODE_200) {
        serverDate = UtilFunctions.convertStringDate(response.dataObj.get("data").getAsString());
        getCalendar();
      } else {
        Toast.makeText(getActivity(), "Error to fetch value", Toast.LENGTH_SHORT).show();
      }
    }
  }

  /**
   * The picker hands back the chosen days in order: the first is the start and the last is the
   * end. The days field shows the count without Sundays and holidays, and the LeaveModel stores
   * the number of those days in strArrDate, which save sends as numDays.
   */
  private OnSelectDateListener listener = new OnSelectDateListener() {
    @Override
    public void onSelect(List<Calendar> cal) {
      calStart = cal.get(0); //get first index as start date

      // Kept as the raw size, Sundays and holidays included, so the same days can be preselected
      // when the picker opens again.
      numDays = cal.size();

      Date strtDate = calStart.getTime();
      String strtDateString = UtilFunctions.convertDateToString(strtDate);
      from.setText(strtDateString);
      fromLayout.setVisibility(View.VISIBLE);
      reasonLayout.setVisibility(View.VISIBLE);
      daysLayout.setVisibility(View.VISIBLE);
      // getNumDays rebuilds strArrDate here, before the LeaveModel below reads its size.
      days.setText(String.valueOf(getNumDays(cal)));
      upload.setVisibility(View.VISIBLE);
      save.setVisibility(View.VISIBLE);
      buttonLayout.setVisibility(View.VISIBLE);
      // For a single day the field hint becomes "Date" and the days field is forced to "1",
      // whatever getNumDays returned.
      if (cal.size() == 1) {
        from.setHint("Date");
        days.setText("1");
        // getNumDays has already listed a working day; it is added only when it is not there yet.
        String day = convertDateFormat(strtDate);
        if (!strArrDate.contains(day)) strArrDate.add(day);
        // The start date is used as both ends, and strArrDate.size() is the day count.
        leaveDetail = new LeaveModel("", "", strtDate, strtDate, strArrDate.size(), false, "", "");
      } else {
        // Only multi-day selections set calEnd and show the to-date field.
        calEnd = cal.get(cal.size() - 1); //get last index as end date

        Date endDate = calEnd.getTime();
        String endDateString = UtilFunctions.convertDateToString(endDate);

        from.setHint("From Date");
        to.setText(endDateString);
        toLayout.setVisibility(View.VISIBLE);
        leaveDetail = new LeaveModel("", "", strtDate, endDate, strArrDate.size(), false, "", "");
      }
    }
  };

  /**
   * Offers camera or gallery; the camera result comes back with request code 0 and the gallery
   * with 1, as onActivityResult expects.
   */
  private void selectImage(Context context) {
    final CharSequence[] options = {"Take Photo", "Choose from Gallery", "Cancel"};

    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setTitle("Leave Document");

    builder.setItems(options, new DialogInterface.OnClickListener() {

      @Override
      public void onClick(DialogInterface dialog, int item) {
        if (options[item].equals("Take Photo")) {
          // Permission requests are sent and the camera intent is launched straight after, without
          // waiting; grant results arrive separately in onRequestPermissionsResult.
          checkPermission(
                  Manifest.permission.WRITE_EXTERNAL_STORAGE,
                  STORAGE_PERMISSION_CODE);

          checkPermission(
                  Manifest.permission.READ_EXTERNAL_STORAGE,
                  STORAGE_PERMISSION_CODE);

          checkPermission(
                  Manifest.permission.CAMERA,
                  CAMERA_PERMISSION_CODE);

          // Create intent to Open Camera
          Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

          // Start activity
          startActivityForResult(intent, 0);

        } else if (options[item].equals("Choose from Gallery")) {
          // Same sequence for the gallery, with only the two storage permissions requested before
          // the pick intent starts.
          checkPermission(
                  Manifest.permission.WRITE_EXTERNAL_STORAGE,
                  STORAGE_PERMISSION_CODE);

          checkPermission(
                  Manifest.permission.READ_EXTERNAL_STORAGE,
                  STORAGE_PERMISSION_CODE);

          // Create intent to Open Image applications like
          // Gallery, Google Photos
          Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                  MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
          // Start the Intent
          startActivityForResult(galleryIntent, 1);

        } else if (options[item].equals("Cancel")) {
          dialog.dismiss();
        }
      }
    });
    builder.show();
  }

  /**
   * Asks only when the permission is currently denied; an already granted permission brings no
   * prompt and no result callback.
   */
  public void checkPermission(String permission, int requestCode) {
    // Checking if permission is not granted
    if (ContextCompat.checkSelfPermission(getActivity(), permission) == PackageManager.PERMISSION_DENIED) {
      ActivityCompat.requestPermissions(
              getActivity(),
              new String[]{permission},
              requestCode);
    }

  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    // Checking whether user granted the permission or not.
    if (requestCode == CAMERA_PERMISSION_CODE) {
      // Showing the toast messsage
      if (grantResults.length > 0
              && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        Toast.makeText(getActivity(),
                "Camera Permission Granted",
                Toast.LENGTH_SHORT).show();
      } else {
        Toast.makeText(getActivity(),
                "Camera Permission Denied",
                Toast.LENGTH_SHORT).show();
      }
    } else if (requestCode == STORAGE_PERMISSION_CODE) {
      // Showing the toast messsage
      if (grantResults.length > 0
              && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        Toast.makeText(getActivity(),
                "Storage Permission Granted",
                Toast.LENGTH_SHORT).show();
      } else {
        Toast.makeText(getActivity(),
                "Storage Permission Denied",
                Toast.LENGTH_SHORT).show();
      }
    }
  }

  /**
   * PNG is lossless, so Android ignores the quality value 80 for this format.
   */
  private byte[] convertToBytes(Bitmap bitmap) {
    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
    bitmap.compress(Bitmap.CompressFormat.PNG, 80, byteArrayOutputStream);

    return byteArrayOutputStream.toByteArray();
  }

  /**
   * Writes the bytes to image.png in the app's internal files directory, overwriting the file each
   * time, and sends it as the multipart part "file" with the folder path as a text part.
   */
  private void uploadFile(byte[] bytes, String path) {
    mProgressDialog = Constant.getProgressDialog(getActivity(), "Uploading...");
    mProgressDialog.show();
    if (bytes != null) {
      try {
        File sourceFile = new File(getActivity().getApplicationContext().getFilesDir(), "image.png");
        FileOutputStream outputStream = new FileOutputStream(sourceFile);
        outputStream.write(bytes);
        outputStream.flush();
        outputStream.close();

        // ProgressRequestBody reports upload progress to this fragment through its UploadCallbacks
        // methods.
        ProgressRequestBody fileBody = new ProgressRequestBody(sourceFile, this, "png");
        MultipartBody.Part filePart = MultipartBody.Part.createFormData("file", sourceFile.getName(), fileBody);
        RequestBody folderPath = RequestBody.create(MediaType.parse("text/plain"), path);

        RetrofitClientInstance.getFileServerInterface().uploadFile(folderPath, filePart).enqueue(new Callback<String>() {
          @Override
          public void onResponse(Call<String> call, Response<String> response) {
            mProgressDialog.dismiss();
            // Stops after dismissing the dialog if the fragment has left its activity, since the
            // toast and resources need one.
            if (getActivity() == null) return;
            if (!response.isSuccessful()) {
              Toast.makeText(getActivity(), getResources().getString(R.string.error_string), Toast.LENGTH_SHORT).show();
              return;
            }
            leaveDetail.setDoc(true);
            // The returned string has its quote marks stripped, so a body of "\"abc/x.png\"" is
            // stored as abc/x.png.
            leaveDetail.setDocUrl(response.body().toString().replace("\"", ""));
            Toast.makeText(getActivity(), "Uploaded Successfully", Toast.LENGTH_SHORT).show();
          }

          @Override
          public void onFailure(Call<String> call, Throwable t) {
            Log.e("ToraError", "Error : " + t.toString());
            mProgressDialog.dismiss();
          }
        });
      } catch (FileNotFoundException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Any result but a cancel shows the preview and hides the upload button before the
    // request code is checked.
    if (resultCode != Activity.RESULT_CANCELED) {
      leaveDocument.setVisibility(View.VISIBLE);
      upload.setVisibility(View.GONE);
      // Uploads are placed under a folder named after the user id, such as userId/leaveDoc/.
      String path = loginData.getUserId() + "/leaveDoc/";
      switch (requestCode) {
        // The camera result carries only a small bitmap under the extra "data", which is previewed
        // and then uploaded.
        case 0:
          if (resultCode == Activity.RESULT_OK && data != null) {
            // Get Capture Image
            Bitmap captureImage = (Bitmap) data.getExtras().get("data");
            // Set the Image in ImageView using Glide for
            // Capture Image
            Glide.with(getActivity().getApplicationContext())
                    .asBitmap()
                    .load(captureImage)
                    .into(leaveDocument);
            uploadFile(convertToBytes(captureImage), path);
          }
          break;

        // If Image is selected successfully
        case 1:
          if (resultCode == Activity.RESULT_OK && data != null) {
            // The gallery result gives a content URI, which is read into a full bitmap through the
            // content resolver before preview and upload.
            Uri uri = data.getData();

            try {
              Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uri);
              Glide.with(getActivity().getApplicationContext())
                      .asBitmap()
                      .load(bitmap)
                      .into(leaveDocument);
              uploadFile(convertToBytes(bitmap), path);
            } catch (IOException e) {
              e.printStackTrace();
            }
          }
          break;
      }
    }
  }

  @Override
  public void uploadStart() {

  }

  @Override
  public void onProgressUpdate(int percentage) {

  }

  @Override
  public void onError() {

  }

  @Override
  public void onFinish() {

  }
}
