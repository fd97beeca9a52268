/*
 * Shows the lesson plans for the signed-in user and lets the user mark a plan complete or open its
 * PDF. onCreateView reads the stored login, and fetchLessonPlan then picks an endpoint by role.
 * Each network call passes through a consume method, which shows or dismisses the shared progress
 * dialog, and then into a render method that turns the JSON into LessonPlanModel rows for
 * LessonPlanAdapter. The adapter calls back into onComplete and openPdf, and a successful
 * completion runs fetchLessonPlan again so the list picks up the new status.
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
import com.soldanor.hogwarts.commonFragments.adapters.LessonPlanAdapter;
import com.soldanor.hogwarts.commonFragments.models.LessonPlanModel;
import com.soldanor.hogwarts.dialog.PdfViewDialog;
import com.soldanor.hogwarts.login.LoginData;
import com.soldanor.hogwarts.parentDashboard.ChildModel;
import com.soldanor.hogwarts.utils.ApiResponse;
import com.soldanor.hogwarts.utils.Constant;
import com.soldanor.hogwarts.utils.OnFragmentInteractionListener;
import com.soldanor.hogwarts.utils.Urls;
import com.soldanor.hogwarts.utils.UtilFunctions;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LessonPlanFragment extends Fragment implements LessonPlanAdapter.ItemListener {

    /**
     * One dialog is shared by the list fetch and the completion call: each consume method shows it
     * on LOADING and dismisses it on SUCCESS or ERROR, and the Retrofit callbacks also dismiss it.
     */
    ProgressDialog mProgressDialog;
    private OnFragmentInteractionListener mListener;
    RecyclerView mRecyclerView;
    TextView emptyText;
    SharedPreferences mPreferencesReader;
    LoginData loginData;
    /**
     * fetchLessonPlan sets this from the role branch it takes, and it is copied into every
     * LessonPlanModel built afterwards.
     */
    boolean isParent;

    public LessonPlanFragment() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // The header is only updated when a listener is set; otherwise resuming leaves the header
        // as it was.
        if (mListener != null) {
            mListener.updateHeader("Lesson Plan", R.color.white);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lesson_plan, container, false);
        mProgressDialog = Constant.getProgressDialog(getActivity(),
                "Please wait...");
        mRecyclerView = view.findViewById(R.id.recycler_view_lesson_plan);
        emptyText = view.findViewById(R.id.lessonPlanEmpty);
        // The login is kept as a string under loginPrefKey, and a missing entry passes null into
        // LoginData.create.
        mPreferencesReader = getActivity().getSharedPreferences("loginPrefName", Context.MODE_PRIVATE);
        loginData = LoginData.create(mPreferencesReader.getString("loginPrefKey", null));
        // The fetch starts whenever the view is created, so a view rebuilt from the back stack
        // reloads the list.
        fetchLessonPlan();
        return view;
    }

    private void fetchLessonPlan() {
        // Without a stored login that has a name, no request is made, so the dialog never shows
        // and the list is never filled.
        if (loginData != null && loginData.getName() != null) {
            HashMap<String, String> headers = new HashMap<>();
            headers.put("x-auth-token", loginData.getAuth_token());
            headers.put("Content-Type", "application/json");
            headers.put("x-auth-userid", loginData.getUserId());
            List<String> roles = loginData.getUser_obj().getRole_id();
            // The parent role is checked before the teacher role, so an account with both roles
            // sees its selected child's plans, and an account with neither role sends no request.
            if (roles.contains("parent@tora")) {
                // A parent sees the plans of the child saved under childPrefKey, found by that
                // child's class and school ids.
                mPreferencesReader = getActivity().getSharedPreferences("childPrefName", Context.MODE_PRIVATE);
                ChildModel child = ChildModel.create(mPreferencesReader.getString("childPrefKey", null));
                String classId = child.classId;
                String schoolId = child.schoolId;
                isParent = true;
                // LOADING only shows the dialog; the rows are drawn later, when the enqueued
                // call's callback fires.
                consumeResponse(ApiResponse.loading());
                Call<JsonElement> call = RetrofitClientInstance
                        .getApiCallInterface().getClassLp(
                                classId,
                                schoolId, headers);
                call.enqueue(new Callback<JsonElement>() {
                    @Override
                    public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                        mProgressDialog.dismiss();
                        // Success here only means a response arrived: the HTTP status is not
                        // checked, and the server's own code is tested later in
                        // renderSuccessResponse.
                        consumeResponse(ApiResponse.success(response.body()));
                    }

                    @Override
                    public void onFailure(Call<JsonElement> call, Throwable t) {
                        Log.e("ToraError", "Error : " + t.toString());
                        consumeResponse(ApiResponse.error(t));
                        mProgressDialog.dismiss();
                    }
                });
            } else if (roles.contains("teacher@tora")) {
                // A teacher asks for the lesson plans of the school id stored in the login record,
                // with no class filter.
                String schoolId = loginData.getSchool_id();
                isParent = false;
                consumeResponse(ApiResponse.loading());
                Call<JsonElement> call = RetrofitClientInstance
                        .getApiCallInterface().getAllLp(schoolId, headers);
                call.enqueue(new Callback<JsonElement>() {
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
    }

    private void consumeResponse(ApiResponse apiResponse) {
        switch (apiResponse.status) {
            case LOADING:
                mProgressDialog.show();
                break;

            case SUCCESS:
                mProgressDialog.dismiss();
                // Toasts and views need an attached activity, so a result that arrives after the
                // fragment has detached only dismisses the dialog and is then dropped.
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

        // Drawing only starts when both the status and data objects are present; otherwise the
        // call does nothing at all, not even a toast.
        if (response != null && response.statusObj != null && response.dataObj != null) {
            if (!response.statusObj.isJsonNull()) {
                // Only a server code equal to Urls.CODE_200 is read as data; any other code shows
                // a generic toast.
                if (response.statusObj.get("code").getAsInt() == Urls.CODE_200) {
                    // The cast expects data to be a JSON array; a missing key gives null, which
                    // falls to the empty-state branch.
                    JsonArray data = (JsonArray) response.dataObj.get("data");
                    ArrayList<LessonPlanModel> list = new ArrayList<>();
                    if (data != null && data.size() > 0) {
                        for (int i = 0; i < data.size(); i++) {
                            JsonObject object = (JsonObject) data.get(i);
                            // title, description, created_date, status, class_name, subject_name
                            // and _id are read with no presence check, whereas completed_date and
                            // pdf_url may be missing or JSON null.
                            String title = object.get("title").getAsString();
                            String description = object.get("description").getAsString();
                            // created_date is parsed with an explicit day, month, year, time and
                            // zone pattern, while completed_date goes through the one-argument
                            // overload and its default format.
                            Date createdDate = UtilFunctions.convertStringDate(object.get("created_date").getAsString(), "EEE MMM dd yyyy HH:mm:ss zzz");
                            Date completedDate = null;
                            if(object.get("completed_date") != null && !object.get("completed_date").isJsonNull()) {
                                completedDate = UtilFunctions.convertStringDate(object.get("completed_date").getAsString());
                            }
                            String status = object.get("status").getAsString();
                            String className = object.get("class_name").getAsString();
                            String subjectName = object.get("subject_name").getAsString();
                            String id = object.get("_id").getAsString();
                            // A row without pdf_url keeps hasPdf false and an empty url.
                            boolean hasPdf = false;
                            String url = "";
                            if(object.get("pdf_url") != null && !object.get("pdf_url").isJsonNull()) {
                                hasPdf = true;
                                url = object.get("pdf_url").getAsString();
                            }
                            LessonPlanModel model = new LessonPlanModel(id, title, createdDate, className, subjectName, completedDate, status, description, hasPdf, url, isParent);
                            list.add(model);
                        }
                        // The empty label is hidden before the new adapter goes in; an empty or
                        // absent array shows the label instead and skips setList.
                        emptyText.setVisibility(View.GONE);
                        setList(list);
                    } else {
                        emptyText.setVisibility(View.VISIBLE);
                    }
                } else {
                    Toast.makeText(getActivity(), "Error to fetch value", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.error_string), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void setList(ArrayList<LessonPlanModel> list) {
        // A new adapter is built on each successful fetch, with this fragment as its ItemListener
        // for onComplete and openPdf.
        LessonPlanAdapter adapter = new LessonPlanAdapter(getActivity(), list, this);
        mRecyclerView.setAdapter(adapter);
        RecyclerView.LayoutManager manager = new LinearLayoutManager(getActivity().getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(manager);
    }

    @Override
    public void onComplete(LessonPlanModel item) {
        // This uses the same login guard and auth headers as fetchLessonPlan; item.id is the _id
        // taken from the parsed row.
        if (loginData != null && loginData.getName() != null) {
            HashMap<String, String> headers = new HashMap<>();
            headers.put("x-auth-token", loginData.getAuth_token());
            headers.put("Content-Type", "application/json");
            headers.put("x-auth-userid", loginData.getUserId());
            consumeCompleteResponse(ApiResponse.loading());
            Call<JsonElement> call = RetrofitClientInstance
                    .getApiCallInterface().completeLp(item.id, headers);
            call.enqueue(new Callback<JsonElement>() {
                @Override
                public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                    mProgressDialog.dismiss();
                    consumeCompleteResponse(ApiResponse.success(response.body()));
                }

                @Override
                public void onFailure(Call<JsonElement> call, Throwable t) {
                    Log.e("ToraError", "Error : " + t.toString());
                    consumeCompleteResponse(ApiResponse.error(t));
                    mProgressDialog.dismiss();
                }
            });
        }
    }

    @Override
    public void openPdf(LessonPlanModel item) {
        // PdfViewDialog receives the row's title and url under the keys title and url; a row
        // without a PDF passes the empty string.
        HashMap<String, Object> data = new HashMap<>();
        data.put("title", item.title);
        data.put("url", item.pdfUrl);
        PdfViewDialog dialog = new PdfViewDialog(getContext(), getActivity(), data);
        dialog.show();
    }

    /**
     * Works like consumeResponse, with the same dialog handling and the same detached-activity
     * guard, but sends success to renderCompleteSuccessResponse.
     */
    private void consumeCompleteResponse(ApiResponse apiResponse) {
        switch (apiResponse.status) {
            case LOADING:
                mProgressDialog.show();
                break;

            case SUCCESS:
                mProgressDialog.dismiss();
                if (getActivity() == null) break;
                renderCompleteSuccessResponse(apiResponse);
                break;

            case ERROR:
                mProgressDialog.dismiss();
                if (getActivity() == null) break;
                Toast.makeText(getActivity(), getResources().getString(R.string.error_string), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    private void renderCompleteSuccessResponse(ApiResponse response) {
        if (!response.statusObj.isJsonNull()) {
            if (response.statusObj.get("code").getAsInt() == Urls.CODE_200) {
                Toast.makeText(getActivity(), "Lesson completed successfully", Toast.LENGTH_SHORT).show();
                // On server code 200 the list is fetched again, which shows the dialog once more
                // and rebuilds the adapter so the rows show their new status.
                fetchLessonPlan();
            } else {
                Toast.makeText(getActivity(), "Error to fetch value", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.error_string), Toast.LENGTH_SHORT).show();
        }
    }
}
