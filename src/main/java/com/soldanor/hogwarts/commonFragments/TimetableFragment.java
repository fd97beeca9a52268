/*
 * Fetches a weekly timetable for the signed-in user and draws it as a grid of table rows built in
 * code. onCreateView reads the stored login, and fetchTimeTable then picks an endpoint by role:
 * parents get the timetable of the child saved in preferences, and teachers get their own. Each
 * request produces ApiResponse states that pass through consumeResponse or consumeTeacherResponse.
 * Those methods drive the shared progress dialog and hand a successful body to a matching render
 * method. Both render methods add a header row of period numbers and then one row per day; only
 * the cell content differs. The host activity must implement OnFragmentInteractionListener, which
 * is given the screen header on each resume.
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
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.soldanor.hogwarts.R;
import com.soldanor.hogwarts.api.RetrofitClientInstance;
import com.soldanor.hogwarts.login.LoginData;
import com.soldanor.hogwarts.parentDashboard.ChildModel;
import com.soldanor.hogwarts.utils.ApiResponse;
import com.soldanor.hogwarts.utils.Constant;
import com.soldanor.hogwarts.utils.OnFragmentInteractionListener;
import com.soldanor.hogwarts.utils.Urls;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TimetableFragment extends Fragment {


    /**
     * Host activity, set in onAttach and cleared in onDetach, so it is null whenever the fragment
     * is detached; onResume checks it before use.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Reader for stored preferences; it first points at the login store and is replaced by the
     * child store when a parent's timetable is fetched.
     */
    SharedPreferences mPreferencesReader;
    LoginData loginData;
    TableLayout timetable;
    /**
     * One dialog shared by both request paths: it is shown on the LOADING state, dismissed in the
     * Retrofit callbacks, and dismissed again on SUCCESS or ERROR.
     */
    ProgressDialog mProgressDialog;
    /**
     * A single params object (match-parent width, wrap-content height, 5-pixel margins) reused by
     * the header row and every day row.
     */
    TableRow.LayoutParams layoutParams;

    //empty text view for no timetable value
    TextView emptyText;

    public TimetableFragment() {
        // Required empty public constructor
    }


    @Override
    public void onResume() {
        // Refreshes the host header each time the screen comes back; this is skipped when no host
        // is attached.
        super.onResume();
        if(mListener!=null){
            mListener.updateHeader("Time Table",R.color.white);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_timetable, container, false);

        //assign empty text view shown when there is no timetable
        emptyText = view.findViewById(R.id.timetableEmpty);

        mProgressDialog = Constant.getProgressDialog(getActivity(), "Please wait...");
        mPreferencesReader = getActivity().getSharedPreferences("loginPrefName", Context.MODE_PRIVATE);
        // The login is stored as one string under loginPrefKey; when the key is absent, null is
        // passed to LoginData.create, and the null checks in fetchTimeTable decide whether
        // anything is requested.
        loginData = LoginData.create(mPreferencesReader.getString("loginPrefKey", null));

        timetable = view.findViewById(R.id.timetable);
        layoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(5, 5, 5, 5);

        // The request starts once the view exists, so the table and empty text it fills are
        // already bound above.
        fetchTimeTable();

        return view;
    }

    /**
     * Builds the auth headers shared by both endpoints and picks the call by a substring match on
     * the role id; a login without a name, or a role matching neither substring, sends no request
     * and leaves the screen blank.
     */
    private void fetchTimeTable() {
        if (loginData != null && loginData.getName() != null) {
            HashMap<String, String> headersMap = new HashMap<>();
            headersMap.put("x-auth-token", loginData.getAuth_token());
            headersMap.put("Content-Type", "application/json");
            headersMap.put("x-auth-userid", loginData.getUserId());

            // The parent check runs first, so a role id containing both substrings is treated as a
            // parent.
            if(loginData.getUser_obj().getRole_id().contains("parent@tora"))
            {
                // Parents have no class of their own: the class and school ids come from the child
                // stored under childPrefKey in a separate preferences file.
                mPreferencesReader = getActivity().getSharedPreferences("childPrefName", Context.MODE_PRIVATE);
                ChildModel childModel = ChildModel.create(mPreferencesReader.getString("childPrefKey", null));
                String class_id = childModel.classId;
                String school_id = childModel.schoolId;
                // LOADING is emitted before enqueueing so the dialog is visible while the call
                // runs.
                consumeResponse(ApiResponse.loading());
                RetrofitClientInstance.getApiCallInterface()
                        .getTimetable(class_id,school_id,headersMap)
                        .enqueue(new Callback<JsonElement>() {
                            @Override
                            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                                mProgressDialog.dismiss();
                                // Retrofit calls onResponse for any HTTP reply, so the body's own
                                // status object is what renderSuccessResponse checks.
                                consumeResponse(ApiResponse.success(response.body()));
                            }

                            @Override
                            public void onFailure(Call<JsonElement> call, Throwable t) {
                                // Network or conversion failures end here; they are logged and
                                // turned into an ERROR state, which shows a toast.
                                Log.e("ToraError","Error : "+t.toString());
                                consumeResponse(ApiResponse.error(t));
                                mProgressDialog.dismiss();
                            }
                        });
            }else if(loginData.getUser_obj().getRole_id().contains("teacher@tora")){
                // Teachers query by their own user id and the school id from the login, not from a
                // child record.
                String teacher_id = loginData.getUserId();
                String school_id = loginData.getSchool_id();
                consumeTeacherResponse(ApiResponse.loading());
                RetrofitClientInstance.getApiCallInterface()
                        .getTeacherTimetable(teacher_id, school_id, headersMap)
                        .enqueue(new Callback<JsonElement>() {
                            @Override
                            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                                mProgressDialog.dismiss();
                                consumeTeacherResponse(ApiResponse.success(response.body()));
                            }

                            @Override
                            public void onFailure(Call<JsonElement> call, Throwable t) {
                                Log.e("ToraError","Error : "+t.toString());
                                consumeTeacherResponse(ApiResponse.error(t));
                                mProgressDialog.dismiss();
                            }
                        });
            }
        }
    }

    /**
     * Routes one ApiResponse state to the UI: LOADING shows the dialog, SUCCESS renders, and ERROR
     * shows a toast; SUCCESS and ERROR both dismiss the dialog.
     */
    private void consumeResponse(ApiResponse apiResponse) {

        switch (apiResponse.status) {

            case LOADING:
                mProgressDialog.show();
                break;

            case SUCCESS:

                mProgressDialog.dismiss();
                // The reply can arrive after the fragment has left its activity, and rendering
                // needs the activity for drawables and toasts, so it is skipped then.
                if (getActivity() == null) break;
                renderSuccessResponse(apiResponse);
                break;

            case ERROR:
                mProgressDialog.dismiss();
                if (getActivity() == null) break;
                Toast.makeText(getActivity(), getResources().getString(R.string.error_string), Toast.LENGTH_SHORT).show();
                break;

            default:
                break;
        }
    }

    /**
     * Checks the body in three steps (status object present, status code equal to Urls.CODE_200,
     * dataObj isSuccess true) before building the table; a false isSuccess shows the empty text,
     * and a bad status shows a toast.
     */
    private void renderSuccessResponse(ApiResponse apiResponse) {

        if (!apiResponse.statusObj.isJsonNull()) {

            if (apiResponse.statusObj.get("code").getAsInt() == Urls.CODE_200) {

                if (apiResponse.dataObj.get("isSuccess").getAsBoolean()) {

                    JsonObject timetableObj = apiResponse.dataObj.get("timetable").getAsJsonObject();

                    JsonArray days_array = timetableObj.get("days").getAsJsonArray();

                    // Stretching every column spreads the period columns across the full table
                    // width.
                    timetable.setStretchAllColumns(true);
                    timetable.bringToFront();

                    // Header row: a "Days" cell, then one numbered cell per period; with
                    // no_of_periods 3 it reads Days, 1, 2, 3.
                    TableRow tbrowhead = new TableRow(getContext());
                    tbrowhead.setLayoutParams(layoutParams);
                    tbrowhead.setBackground(getActivity().getDrawable(R.drawable.table_border));

                    TextView tv1 = new TextView(getContext());
                    tv1.setText("Days");

                    tbrowhead.addView(tv1);

                    // The header count comes from no_of_periods, while each day row gets one cell
                    // per entry in its own periods array, so the columns line up only when the two
                    // agree.
                    int no_of_periods = timetableObj.get("no_of_periods").getAsInt();


                    for (int i = 0; i < no_of_periods; i++) {
                        TextView tv = new TextView(getContext());
                        tv.setText((i + 1) + "");
                        tbrowhead.addView(tv);
                    }

                    timetable.addView(tbrowhead);

                    // One row per day: the day name first, then one cell per period in array
                    // order.
                    for (int i = 0; i < days_array.size(); i++) {

                        TableRow daytr = new TableRow(getContext());
                        daytr.setLayoutParams(layoutParams);
                        daytr.setBackground(getActivity().getDrawable(R.drawable.table_border));

                        JsonObject dayObj = days_array.get(i).getAsJsonObject();
                        String dayname = dayObj.get("day").getAsString();
                        JsonArray periods = dayObj.get("periods").getAsJsonArray();

                        TextView tv = new TextView(getContext());

                        tv.setText(dayname);

                        daytr.addView(tv);

                        for (int row = 0; row < periods.size(); row++) {

                            JsonObject period = periods.get(row).getAsJsonObject();

                            String teacher = period.get("teacher_name").getAsString();
                            String subject = period.get("subject_name").getAsString();

                            LinearLayout ll = new LinearLayout(getContext());
                            TextView tv1c = new TextView(getContext());
                            tv1c.setText(teacher);

                            TextView tvc = new TextView(getContext());

                            // Each parent cell shows the subject over the teacher on two lines;
                            // subject "Maths" and teacher "T1" give "Maths\nT1".
                            tvc.setText(subject+"\n"+teacher);


                            LinearLayout.LayoutParams lty = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            ll.setLayoutParams(lty);
                            ll.setOrientation(LinearLayout.VERTICAL);
                            ll.addView(tv1c);

                            daytr.addView(tvc);
                        }
                        timetable.addView(daytr);
                    }
        // The table is shown only after every row has been added.
        timetable.setVisibility(View.VISIBLE);
                }else {
                    //display empty text
                    emptyText.setVisibility(View.VISIBLE);
                }
            } else {
                // Reached when a status object is present but its code is not 200.
                Toast.makeText(getActivity(), "Error to fetch value", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.error_string), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Same state handling as consumeResponse, except that successful bodies go to the teacher
     * renderer.
     */
    private void consumeTeacherResponse(ApiResponse apiResponse) {

        switch (apiResponse.status) {

            case LOADING:
                mProgressDialog.show();
                break;

            case SUCCESS:

                mProgressDialog.dismiss();
                if (getActivity() == null) break;
                renderTeacherSuccessResponse(apiResponse);
                break;

            case ERROR:
                mProgressDialog.dismiss();
                if (getActivity() == null) break;
                Toast.makeText(getActivity(), getResources().getString(R.string.error_string), Toast.LENGTH_SHORT).show();
                break;

            default:
                break;
        }
    }

    /**
     * Same checks, header row and day rows as renderSuccessResponse; only the content of each
     * period cell differs.
     */
    private void renderTeacherSuccessResponse(ApiResponse apiResponse) {

        if (!apiResponse.statusObj.isJsonNull()) {

            if (apiResponse.statusObj.get("code").getAsInt() == Urls.CODE_200) {

                if (apiResponse.dataObj.get("isSuccess").getAsBoolean()) {

                    JsonObject timetableObj = apiResponse.dataObj.get("timetable").getAsJsonObject();

                    JsonArray days_array = timetableObj.get("days").getAsJsonArray();

                    timetable.setStretchAllColumns(true);
                    timetable.bringToFront();

                    TableRow tbrowhead = new TableRow(getContext());
                    tbrowhead.setBackground(getActivity().getDrawable(R.drawable.table_border));

                    tbrowhead.setLayoutParams(layoutParams);

                    TextView tv1 = new TextView(getContext());
                    tv1.setText("Days");
                    tbrowhead.addView(tv1);

                    int no_of_periods = timetableObj.get("no_of_periods").getAsInt();


                    for (int i = 0; i < no_of_periods; i++) {
                        TextView tv = new TextView(getContext());
                        tv.setText((i + 1) + "");
                        tbrowhead.addView(tv);
                    }

                    timetable.addView(tbrowhead);

                    for (int i = 0; i < days_array.size(); i++) {

                        TableRow daytr = new TableRow(getContext());
                        daytr.setLayoutParams(layoutParams);
                        daytr.setBackground(getActivity().getDrawable(R.drawable.table_border));

                        JsonObject dayObj = days_array.get(i).getAsJsonObject();
                        String dayname = dayObj.get("day").getAsString();
                        JsonArray periods = dayObj.get("periods").getAsJsonArray();

                        TextView tv = new TextView(getContext());

                        tv.setText(dayname);

                        daytr.addView(tv);

                        for (int row = 0; row < periods.size(); row++) {

                            JsonObject period = periods.get(row).getAsJsonObject();

                            // Teacher cells show the class taught in that period instead of a
                            // teacher name.
                            String classInfo = period.get("class_name").getAsString();
                            String subject = period.get("subject_name").getAsString();

                            LinearLayout ll = new LinearLayout(getContext());
                            TextView tv1c = new TextView(getContext());

                            tv1c.setText(classInfo);

                            TextView tvc = new TextView(getContext());

                            tvc.setText(subject);

                            // Each cell is a vertical LinearLayout that fills its table cell, with
                            // the subject above the class name.
                            ViewGroup.LayoutParams lty = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            ll.setLayoutParams(lty);
                            ll.setOrientation(LinearLayout.VERTICAL);
                            ll.addView(tvc);
                            ll.addView(tv1c);
                            daytr.addView(ll);
                        }
                        timetable.addView(daytr);
                    }
                    timetable.setVisibility(View.VISIBLE);
                }else {
                    //set visibility for empty text
                    emptyText.setVisibility(View.VISIBLE);
                }
            } else {
                Toast.makeText(getActivity(), "Error to fetch value", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.error_string), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fails fast with a RuntimeException when the host does not implement
     * OnFragmentInteractionListener, so the cast that follows always succeeds.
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
        // Dropping the reference stops callbacks into an activity the fragment has already left.
        mListener = null;
    }

}
