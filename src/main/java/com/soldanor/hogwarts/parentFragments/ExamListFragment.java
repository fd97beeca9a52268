/*
 * Shows a parent the exams for the child stored in preferences, and starts an exam when a row is
 * tapped. onCreateView reads the stored login and calls fetchExamList, which sends the child's
 * class and student ids with auth headers. The reply goes through consumeResponse, which shows and
 * hides the shared progress dialog, into renderSuccessResponse, which builds ExamModel rows for
 * setList. A tap comes back through onItemClick, which posts a start-exam request. Its reply
 * passes through consumeStartExamResponse and renderStartExamSuccessResponse, and on the expected
 * message the host is asked to open the attendExam page.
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

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.soldanor.hogwarts.R;
import com.soldanor.hogwarts.api.RetrofitClientInstance;
import com.soldanor.hogwarts.login.LoginData;
import com.soldanor.hogwarts.parentDashboard.ChildModel;
import com.soldanor.hogwarts.parentFragments.adapters.ExamListAdapter;
import com.soldanor.hogwarts.parentFragments.models.ExamModel;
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
 * Registers itself as the adapter's ItemListener in setList, so row taps come back to onItemClick.
 */
public class ExamListFragment extends Fragment implements ExamListAdapter.ItemListener {
    /**
     * One dialog serves both requests: each LOADING status shows it, and each reply or failure
     * dismisses it.
     */
    ProgressDialog mProgressDialog;
    /**
     * Parsed from preferences in onCreateView; both requests are sent only when this and its name
     * are non-null.
     */
    LoginData loginData;
    /**
     * Reused for the login file here and later for the child file, so it always points at
     * whichever file was read last.
     */
    SharedPreferences mPreferencesReader;

    /**
     * Set in onAttach and cleared in onDetach; callers check it for null because a network reply
     * can arrive after the fragment has detached.
     */
    private OnFragmentInteractionListener mListener;

    RecyclerView mRecyclerView;
    TextView emptyText;

    @Override
    public void onResume() {
        super.onResume();
        // Each time the fragment becomes visible it asks the host to set the header title and
        // colour.
        if(mListener!=null)
            mListener.updateHeader("Exams",R.color.white);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view=inflater.inflate(R.layout.fragment_exam_list, container, false);
        // The dialog must exist before fetchExamList, because the LOADING step calls show on it.
        mProgressDialog = Constant.getProgressDialog(getActivity(), "Please wait...");

        mRecyclerView=view.findViewById(R.id.recycler_view_exam_list);
        emptyText=view.findViewById(R.id.examListEmpty);
        // The login JSON saved at sign-in is read back and parsed; a missing key gives a null
        // string to LoginData.create.
        mPreferencesReader = getActivity().getSharedPreferences("loginPrefName", Context.MODE_PRIVATE);
        String s = mPreferencesReader.getString("loginPrefKey", null);
        loginData = LoginData.create(s);

        // The list is fetched each time the view is created, so recreating the view reloads the
        // exams.
        fetchExamList();

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host activity that does not implement the listener stops attachment with a
        // RuntimeException, so mListener is never of the wrong type.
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

    /* fetch list of exams */
    public void fetchExamList() {
        // With no stored session nothing is sent, the dialog is never shown, and the list stays
        // empty.
        if(loginData != null && loginData.getName() != null)
        {
            // The token and user id go in headers that the server uses to authenticate the
            // request.
            final HashMap<String, String> authHeader = new HashMap<>();
            authHeader.put("x-auth-token", loginData.getAuth_token());
            authHeader.put("Content-Type", "application/json");
            authHeader.put("x-auth-userid", loginData.getUserId());

            // The selected child's class id and id choose which exams are returned.
            mPreferencesReader = getActivity().getSharedPreferences("childPrefName", Context.MODE_PRIVATE);
            String childData = mPreferencesReader.getString("childPrefKey", null);
            ChildModel object = ChildModel.create(childData);
            String classId = object.classId;
            String studentId = object.id;

            // Shows the dialog before the request is queued, so it covers the whole wait.
            consumeResponse(ApiResponse.loading());
            RetrofitClientInstance.getApiCallInterface().getExamList(classId, studentId,authHeader).enqueue(new Callback<JsonElement>() {
                @Override
                public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                    mProgressDialog.dismiss();

                    // The raw body goes into a SUCCESS status; the render step reads its statusObj
                    // and dataObj.
                    consumeResponse(ApiResponse.success(response.body()));
                }

                @Override
                public void onFailure(Call<JsonElement> call, Throwable t) {
                    // Log error here since request failed
                    Log.e("ToraError", "Error : " + t.toString());
                    // Network or parsing failures become an ERROR status, which shows the generic
                    // error toast.
                    consumeResponse(ApiResponse.error(t));
                    mProgressDialog.dismiss();
                }
            });
        }
    }

    private void consumeResponse(ApiResponse apiResponse) {

        switch (apiResponse.status) {

            case LOADING:
                mProgressDialog.show();
                break;

            case SUCCESS:
                mProgressDialog.dismiss();
                // A reply that lands after detach has no activity to render into, so it is
                // dropped.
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
        // A JSON-null status object is treated as a failed reply and only shows the generic error
        // toast.
        if(!response.statusObj.isJsonNull())
        {
            int responseCode = response.statusObj.get("code").getAsInt();
            // Only the 200 code builds the list; any other code shows the fetch error toast and
            // leaves the screen unchanged.
            if(responseCode==Urls.CODE_200) {
                // A missing or empty data array shows the empty text; any adapter set earlier is
                // left in place.
                JsonArray examArray = (JsonArray) response.dataObj.get("data");
                ArrayList<ExamModel> list = new ArrayList<>();
                if(examArray != null && examArray.size() > 0) {
                    for(int i=0;i<examArray.size();i++) {
                        JsonObject currentObject = (JsonObject)examArray.get(i);
                        String title = currentObject.get("qp_title").getAsString();
                        Date date = UtilFunctions.convertStringDate(currentObject.get("assigned_date").getAsString());
                        // An exam counts as attended unless its status is exactly "not attended":
                        // for example, "attended" gives true and "not attended" gives false.
                        boolean isAttented = !currentObject.get("exam_status").getAsJsonObject().get("status").getAsString().equals("not attended");
                        String examId = currentObject.get("_id").getAsString();
                        String qpId = currentObject.get("qp_id").getAsString();
                        list.add(new ExamModel(examId,title,date,isAttented,qpId));
                    }
                    // Hides the empty message before filling the list, so a later non-empty reply
                    // replaces an earlier empty state.
                    emptyText.setVisibility(View.GONE);
                    setList(list);
                }
                else
                {
                    emptyText.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                Toast.makeText(getActivity(), "Error to fetch value", Toast.LENGTH_SHORT).show();
            }
        }
        else
        {
            Toast.makeText(getActivity(), getResources().getString(R.string.error_string), Toast.LENGTH_SHORT).show();
        }
    }

    /* set the exam list to recycler view */
    private void setList(ArrayList<ExamModel> examList) {
        // A fresh adapter is built on every load, with this fragment as the tap listener.
        ExamListAdapter adapter = new ExamListAdapter(getActivity(),examList, this);
        mRecyclerView.setAdapter(adapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);
    }

    /* item click listener to exam item */
    @Override
    public void onItemClick(final ExamModel item) {
        if(loginData != null && loginData.getName() != null)
        {
            final HashMap<String, String> authHeader = new HashMap<>();
            authHeader.put("x-auth-token", loginData.getAuth_token());
            authHeader.put("Content-Type", "application/json");
            authHeader.put("x-auth-userid", loginData.getUserId());

            mPreferencesReader = getActivity().getSharedPreferences("childPrefName", Context.MODE_PRIVATE);
            String childData = mPreferencesReader.getString("childPrefKey", null);
            ChildModel object = ChildModel.create(childData);

            // The tapped exam's id and question paper id are sent with the child's class and
            // student ids to identify the attempt.
            HashMap<String,String> queryParams = new HashMap<>();
            queryParams.put("exam_id",item.getId());
            queryParams.put("qp_id",item.getQpId());
            queryParams.put("class_id",object.classId);
            queryParams.put("student_id",object.id);

            // Passes the tapped item along so that the success step can hand its id and title to
            // the host.
            consumeStartExamResponse(ApiResponse.loading(),item);
            RetrofitClientInstance.getApiCallInterface().startExam(authHeader,queryParams).enqueue(new Callback<JsonElement>() {
                @Override
                public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                    mProgressDialog.dismiss();

                    consumeStartExamResponse(ApiResponse.success(response.body()),item);
                }

                @Override
                public void onFailure(Call<JsonElement> call, Throwable t) {
                    // Log error here since request failed
                    Log.e("ToraError", "Error : " + t.toString());
                    consumeStartExamResponse(ApiResponse.error(t),item);
                    mProgressDialog.dismiss();
                }
            });
        }
    }

    /**
     * Works like consumeResponse, but carries the tapped exam through to the render step.
     */
    private void consumeStartExamResponse(ApiResponse apiResponse,ExamModel examItem) {

        switch (apiResponse.status) {

            case LOADING:
                mProgressDialog.show();
                break;

            case SUCCESS:
                mProgressDialog.dismiss();
                if (getActivity() == null) break;
                renderStartExamSuccessResponse(apiResponse,examItem);
                break;

            case ERROR:
                mProgressDialog.dismiss();
                if (getActivity() == null) break;
                Toast.makeText(getActivity(), getResources().getString(R.string.error_string), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    private void renderStartExamSuccessResponse(ApiResponse response, ExamModel examItem) {
        if(!response.statusObj.isJsonNull())
        {
            int responseCode = response.statusObj.get("code").getAsInt();
            // A 200 reply with any message other than the exact success text does nothing: no
            // toast and no navigation.
            if(responseCode==Urls.CODE_200) {
                String message = response.dataObj.get("message").getAsString();
                if(message.equals("exam started successfully"))
                {
                    if(mListener!=null)
                    {
                        // The "page" key names the destination for the host; examId and title come
                        // from the tapped exam.
                        HashMap<String,Object> params = new HashMap<>();
                        params.put("page","attendExam");
                        params.put("examId",examItem.getId());
                        params.put("title",examItem.getTitle());
                        mListener.onFragmentInteraction(params);
                    }
                }
            }
            else
            {
                Toast.makeText(getActivity(), "Error to fetch value", Toast.LENGTH_SHORT).show();
            }
        }
        else
        {
            Toast.makeText(getActivity(), getResources().getString(R.string.error_string), Toast.LENGTH_SHORT).show();
        }
    }
}
