/*
 * Shows the school's event calendar and, for a parent account, the selected child's per-subject
 * attendance for a chosen day. Loading is a chain of requests: onCreateView asks the server for
 * its current time, the time handler stores it in serverDate and then requests the school's
 * events, and the events handler fills the calendar, records each event in eventList and selects
 * the server's date. Selecting a day, either by tap or by that first selection, goes through
 * setEvent, which shows the matching event from eventList and, when isParent is set, requests
 * attendance for that day. Each request builds the same header map from the stored login data, and
 * each response passes through a consume method that routes the loading, success and error states
 * to the shared progress dialog.
 */
package com.soldanor.hogwarts.commonFragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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
import com.soldanor.hogwarts.commonFragments.models.EventModel;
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

public class CalendarFragment extends Fragment {
    /**
     * Host activity, cast in onAttach and cleared in onDetach, so header updates are skipped while
     * the fragment is detached.
     */
    private OnFragmentInteractionListener mListener;
    CalendarView calendar;
    SharedPreferences mPreferencesReader;
    ProgressDialog mProgressDialog;
    /**
     * Current date as reported by the server. It stays null until the server-time response
     * arrives, and renderCalendarSuccessResponse reads it, which is why the events request is only
     * made after it is set.
     */
    Date serverDate;
    /**
     * Events parsed from calendar responses, searched by setEvent to find the text for a selected
     * day; each successful response appends its entries to this list.
     */
    ArrayList<EventModel> eventList = new ArrayList<>();
    LinearLayout eventWrapper, childDetails;
    TextView isHoliday, eventTitle, childAttendTitle, childAttendance;
    RecyclerView mRecyclerView;

    LoginData loginData;
    /**
     * True only when the logged-in user's role id contains the parent marker; it decides whether
     * selecting a day also fetches attendance.
     */
    boolean isParent;
    /**
     * Child record loaded from the child preferences store. getAttendance reads its ids, so it has
     * to be set whenever isParent is true.
     */
    ChildModel childData;

    /**
     * Every day tap forwards the tapped day's Calendar to setEvent.
     */
    OnDayClickListener selectDate = new OnDayClickListener() {
        @Override
        public void onDayClick(EventDay eventDay) {
            setEvent(eventDay.getCalendar());

        }
    };

    /**
     * Sets the host header each time the fragment resumes, not only when it is first created.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mListener != null) {
            mListener.updateHeader("Calendar", R.color.white);
        }
    }

    /**
     * Fails fast with a RuntimeException if the host activity cannot receive header updates and
     * navigation requests.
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

    public CalendarFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_calendar, container, false);
        mProgressDialog= Constant.getProgressDialog(getActivity(),"Please wait...");
        mPreferencesReader = getActivity().getSharedPreferences("loginPrefName", Context.MODE_PRIVATE);

        // getServerTime below reads the auth token and user id from this object, so it has to be
        // assigned before that call.
        loginData = LoginData.create(mPreferencesReader.getString("loginPrefKey", null));

        calendar = view.findViewById(R.id.calendarView);
        calendar.setOnDayClickListener(selectDate);

        eventWrapper = view.findViewById(R.id.event_wrapper);
        eventTitle = view.findViewById(R.id.event);
        isHoliday = view.findViewById(R.id.isHoliday);

        childDetails = view.findViewById(R.id.attendaceDetails);
        mRecyclerView = view.findViewById(R.id.recycler_child_attend_report);
        childAttendance= view.findViewById(R.id.calAttendChildDetail);
        childAttendTitle = view.findViewById(R.id.calAttendTitle);
        // Starts the request chain. Retrofit's enqueue returns at once and delivers callbacks
        // later on the Android main thread, so the role check below runs before any response is
        // handled, and isParent and childData are ready when setEvent first runs.
        try {
            getServerTime();
        } catch (OutOfDateRangeException e) {
            e.printStackTrace();
        }

        if(loginData!=null && loginData.getName()!=null) {

            // A role id containing this marker selects parent mode, which switches the preferences
            // reader to the child store to load the selected child.
            if(loginData.getUser_obj().getRole_id().contains("parent@tora")){
                isParent =true;
                mPreferencesReader = getActivity().getSharedPreferences("childPrefName", Context.MODE_PRIVATE);
                childData = ChildModel.create(mPreferencesReader.getString("childPrefKey", null));

            }else {
                isParent= false;
            }

        }

            return view;
    }

    /**
     * Hides the event panel, then shows the first eventList entry whose date equals the given day.
     * Calendar.compareTo compares exact millisecond instants, so an entry matches only when its
     * stored time equals the given Calendar's time, not merely its day. For parents, attendance is
     * requested before the search, so the event and the attendance shown belong to the same day.
     */
    public void setEvent(Calendar date) {
        eventWrapper.setVisibility(View.GONE);
        eventTitle.setVisibility(View.GONE);
        isHoliday.setVisibility(View.GONE);

        String selectedDate = UtilFunctions.convertDateToString(date.getTime());
        if(isParent) {
            getAttendance(selectedDate);
        }
        for(int i=0; i<eventList.size();i++){
           EventModel e = eventList.get(i);

            if(e.date.compareTo(date) ==0){
                eventWrapper.setVisibility(View.VISIBLE);
                eventTitle.setText(e.title);
                eventTitle.setVisibility(View.VISIBLE);
                if(e.isHoliday){
                    isHoliday.setVisibility(View.VISIBLE);
                }
                // Stops at the first match; any later entry with the same instant is not shown.
                break;
            }
        }

    }

    /**
     * Requests the events of the logged-in user's school, authenticated by the token and user id
     * headers. The loading state is pushed first so the progress dialog is showing before the call
     * is queued.
     */
    private void getCalendar() throws OutOfDateRangeException {
        HashMap<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("x-auth-token",loginData.getAuth_token());
        headerMap.put("Content-Type","application/json");
        headerMap.put("x-auth-userid", loginData.getUserId());

        consumeCalendarResponse(ApiResponse.loading());
        Call<JsonElement > call = RetrofitClientInstance.getApiCallInterface().getEvents(loginData.getSchool_id(),headerMap);

        call.enqueue(new Callback<JsonElement>() {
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
                Log.e("ToraError","Error : "+t.toString());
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
     * Routes the events request states: loading shows the dialog, and success and error hide it.
     * The getActivity check skips rendering and the toast once the fragment is no longer attached,
     * because both need the activity or its resources.
     */
    private void consumeCalendarResponse(ApiResponse response) throws OutOfDateRangeException {
        switch (response.status){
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
                Toast.makeText(getActivity(),getResources().getString(R.string.error_string),Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Requires a non-null status object whose code equals Urls.CODE_200; any other status ends in
     * a toast and leaves the calendar unchanged.
     */
    private void renderCalendarSuccessResponse(ApiResponse response) throws OutOfDateRangeException {
        if(!response.statusObj.isJsonNull()) {
            int code = response.statusObj.get("code").getAsInt();
            if (code == Urls.CODE_200 ) {
                JsonArray obj = response.dataObj.get("data").getAsJsonArray();
                ArrayList<EventDay> events = new ArrayList<>();

                if (obj != null) {
                    // The calendar range is anchored on the server's year, not the device clock:
                    // for a server year Y, the minimum date is set in year Y-100 and the maximum
                    // in year Y+10.
                    int year = Integer.parseInt(UtilFunctions.getYear(this.serverDate));
                    Calendar min = Calendar.getInstance();
                    Calendar max = Calendar.getInstance();
                    Calendar currDate= Calendar.getInstance();


                    min.set(year-100, 1, 1);
                    max.set(year+10, 12, 31);
                    // The server date also becomes the day first displayed and selected.
                    currDate.setTime(this.serverDate);

                    calendar.setDate(currDate);
                    calendar.setMinimumDate(min);
                    calendar.setMaximumDate(max);
                    calendar.setHeaderColor(R.color.white);
                    calendar.setHeaderLabelColor(R.color.primary);
                    calendar.setForwardButtonImage(getActivity().getDrawable(R.drawable.icon_angle_right));
                    calendar.setPreviousButtonImage(getActivity().getDrawable(R.drawable.icon_angle_left));

                    for(int i=0; i< obj.size(); i++){
                        JsonObject e = obj.get(i).getAsJsonObject();
                        String event = e.get("event").getAsString();
                        // start_date must match the pattern "EEE MMM dd yyyy"; the parsed Date
                        // becomes the event's Calendar.
                        Date d= UtilFunctions.convertStringDate( e.get("start_date").getAsString(),"EEE MMM dd yyyy");
                        boolean isHoliday = e.get("is_holiday").getAsBoolean();

                        Calendar temp =Calendar.getInstance();
                        temp.setTime(d);

                        // Holidays get a red dot and other events a grey dot. The same Calendar
                        // instance is stored in eventList, so setEvent compares against exactly
                        // this time.
                        if(isHoliday){
                            events.add(new EventDay(temp, R.drawable.icon_dot_red));
                        }else {
                            events.add(new EventDay(temp, R.drawable.icon_dot_grey));
                        }

                        eventList.add(new EventModel(event,temp,isHoliday));

                    }

                    calendar.setEvents(events);
                    calendar.setVisibility(View.VISIBLE);
                    // Selecting the server date once the events are loaded shows that day's event
                    // and, for parents, sends the first attendance request.
                    setEvent(currDate);


                }

            }  else
            {
                Toast.makeText(getActivity(), "Error to fetch value",Toast.LENGTH_SHORT).show();
            }
        }else{

            Toast.makeText(getActivity(),getResources().getString(R.string.error_string),Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * First link of the chain. On success renderServerSuccessResponse stores serverDate and starts
     * getCalendar, so a failed or non-200 time request leaves the calendar unloaded.
     */
    private void getServerTime() throws OutOfDateRangeException {
        HashMap<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("x-auth-token",loginData.getAuth_token());
        headerMap.put("Content-Type","application/json");
        headerMap.put("x-auth-userid", loginData.getUserId());

        consumeServerTimeResponse(ApiResponse.loading());
        Call<JsonElement > call = RetrofitClientInstance.getApiCallInterface().getServerTime(headerMap);

        call.enqueue(new Callback<JsonElement>() {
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
                Log.e("ToraError","Error : "+t.toString());
                try {
                    consumeServerTimeResponse(ApiResponse.error(t));
                } catch (OutOfDateRangeException e) {
                    e.printStackTrace();
                }
                mProgressDialog.dismiss();
            }
        });

    }

    /**
     * Same state routing as consumeCalendarResponse, applied to the server-time request.
     */
    private void consumeServerTimeResponse(ApiResponse response) throws OutOfDateRangeException {
        switch (response.status){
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
                Toast.makeText(getActivity(),getResources().getString(R.string.error_string),Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Parses the data field with convertStringDate's default pattern, and only then requests
     * events, because the events renderer depends on serverDate.
     */
    private void renderServerSuccessResponse(ApiResponse response) throws OutOfDateRangeException {
        if(!response.statusObj.isJsonNull()) {
            int code = response.statusObj.get("code").getAsInt();
            if (code == Urls.CODE_200 ) {
                this.serverDate = UtilFunctions.convertStringDate(response.dataObj.get("data").getAsString());
                getCalendar();
            }  else
            {
                Toast.makeText(getActivity(), "Error to fetch value",Toast.LENGTH_SHORT).show();
            }
        }else{

            Toast.makeText(getActivity(),getResources().getString(R.string.error_string),Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Fetches one child's attendance for one day. The date arrives from setEvent in dd/MM/yyyy
     * form and is rewritten as yyyy-MM-dd for the request. The child, class and school ids come
     * from childData, so this method must only run in parent mode.
     */
    private void getAttendance(String date) {
        HashMap<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("x-auth-token",loginData.getAuth_token());
        headerMap.put("Content-Type","application/json");
        headerMap.put("x-auth-userid", loginData.getUserId());

        consumeAttendanceResponse(ApiResponse.loading());
        HashMap<String,String> params =new HashMap<>();
        params.put("selectedDate",UtilFunctions.convertDateFormat(date,"dd/MM/yyyy","yyyy-MM-dd"));
        params.put("childId",childData.id);
        params.put("classId",childData.classId);
        params.put("schoolId", childData.schoolId);

        Call<JsonElement> call = RetrofitClientInstance.getApiCallInterface().getChildAttendance(headerMap, params);

        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, final Response<JsonElement> response) {
                mProgressDialog.dismiss();
                consumeAttendanceResponse(ApiResponse.success(response.body()));
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                Log.e("ToraError", "Error : " + t.toString());
                consumeAttendanceResponse(ApiResponse.error(t));
                mProgressDialog.dismiss();
            }
        });
    }

    /**
     * Same routing as the other consume methods. Its render step throws no checked exception, so
     * none is declared here.
     */
    private void consumeAttendanceResponse(ApiResponse response ){
        switch (response.status){
            case LOADING:
                mProgressDialog.show();
                break;

            case SUCCESS:
                mProgressDialog.dismiss();
                if (getActivity() == null) break;
                renderAttendanceSuccessResponse(response);
                break;

            case ERROR:
                mProgressDialog.dismiss();
                if (getActivity() == null) break;
                Toast.makeText(getActivity(),getResources().getString(R.string.error_string),Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Shows the attendance block on a 200 status. If isSuccess is true and the data array is
     * non-empty, it builds one row per subject and shows the list with its title. An empty array
     * shows the fallback text and hides the title. If isSuccess is false, it hides the list and
     * shows the fallback text but does not change the title's visibility.
     */
    private void renderAttendanceSuccessResponse(ApiResponse response) {
        if(!response.statusObj.isJsonNull()) {
            int code = response.statusObj.get("code").getAsInt();
            if (code == Urls.CODE_200 ) {
                childDetails.setVisibility(View.VISIBLE);

                boolean isSuccess =response.dataObj.get("isSuccess").getAsBoolean();
                if(isSuccess) {
                    JsonArray obj = response.dataObj.get("data").getAsJsonArray();

                    ArrayList<ChildAttendanceModel> list = new ArrayList<>();


                    if (obj != null && obj.size()>0) {
                        for (int i = 0; i < obj.size(); i++) {
                            JsonObject subAtt = obj.get(i).getAsJsonObject();

                            String id = subAtt.get("_id").getAsString();
                            String subName = subAtt.get("subject_name").getAsString();
                            String subjectId = subAtt.get("subject_id").getAsString();
                            String status = subAtt.get("status").getAsString();

                            // Card colors cycle through Constant.cardBgColors: with four colors,
                            // the entry at i = 5 takes index 5 % 4 = 1.
                            int index = i % Constant.cardBgColors.size();
                            int color = Constant.cardBgColors.get(index);

                            list.add(new ChildAttendanceModel(id, subjectId, subName, status, color));

                        }
                        mRecyclerView.setVisibility(View.VISIBLE);
                        childAttendance.setVisibility(View.GONE);
                        childAttendTitle.setVisibility(View.VISIBLE);

                        setList(list);
                    }else {
                        mRecyclerView.setVisibility(View.GONE);
                        childAttendance.setVisibility(View.VISIBLE);
                        childAttendTitle.setVisibility(View.GONE);
                    }

                }else {
                    mRecyclerView.setVisibility(View.GONE);
                    childAttendance.setVisibility(View.VISIBLE);
                }


            }  else
            {
                Toast.makeText(getActivity(), "Error to fetch value",Toast.LENGTH_SHORT).show();
            }
        }else{

            Toast.makeText(getActivity(),getResources().getString(R.string.error_string),Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Attaches a new adapter and a vertical linear layout manager on each call, which replaces the
     * previous day's rows.
     */
    private void setList(ArrayList<ChildAttendanceModel> list) {
        ChildAttendanceAdapter mAdapter = new ChildAttendanceAdapter(getActivity(),list);
        mRecyclerView.setAdapter(mAdapter);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext(), RecyclerView.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
    }


}
