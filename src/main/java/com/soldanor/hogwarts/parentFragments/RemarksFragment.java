/*
 * Shows the teacher remarks recorded for the stored child. onCreateView loads the login record,
 * then fetchRemarks reads the child from shared preferences and requests its remarks by student
 * id. The reply passes through consumeResponse, which controls the shared progress dialog and
 * sends successful bodies to renderSuccessResponse. There, the isData flag and the remarks array
 * decide between a filled list and the empty-state text.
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
import com.soldanor.hogwarts.parentFragments.adapters.RemarksAdapter;
import com.soldanor.hogwarts.parentFragments.models.RemarksModel;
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

public class RemarksFragment extends Fragment implements RemarksAdapter.ItemListener{

    RecyclerView mRecyclerView;
    TextView emptyText;
    LoginData loginData;
    /**
     * Host activity, set in onAttach and cleared in onDetach; onResume checks it for null before
     * updating the header.
     */
    private OnFragmentInteractionListener mListener;
    SharedPreferences mPreferencesReader;

    /**
     * Created in onCreateView and shared by fetchRemarks and consumeResponse, which show and
     * dismiss it around each request.
     */
    ProgressDialog mProgressDialog;

    public RemarksFragment() {
        // Required empty public constructor
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mListener != null) {
            mListener.updateHeader("Remarks", R.color.white);
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_remarks, container, false);
        mProgressDialog = Constant.getProgressDialog(getActivity(),"Please wait...");
        mRecyclerView = view.findViewById(R.id.recycler_view_recycle);
        emptyText = view.findViewById(R.id.remarksEmpty);

        // The login record is loaded before fetchRemarks, which sends nothing unless the record
        // has a name.
        mPreferencesReader = getActivity().getSharedPreferences("loginPrefName", Context.MODE_PRIVATE);
        loginData = LoginData.create(mPreferencesReader.getString("loginPrefKey", null));

        fetchRemarks();
        return view;

    }

    /**
     * Public, but it may run only after onCreateView has set loginData, the dialog and the views.
     * Each call sends a fresh request, and a successful reply replaces the list.
     */
    public void fetchRemarks(){

        if(loginData != null && loginData.getName() != null){
            HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put("x-auth-token", loginData.getAuth_token());
            headerMap.put("Content-Type", "application/json");
            headerMap.put("x-auth-userid", loginData.getUserId());

            mPreferencesReader = getActivity().getSharedPreferences("childPrefName", Context.MODE_PRIVATE);
            // A stored child is required; its id is the student id the remarks are requested for.
            ChildModel childModel = ChildModel.create(mPreferencesReader.getString("childPrefKey", null));

            String studentId = childModel.id;

            consumeResponse(ApiResponse.loading());
            Call<JsonElement> apiCall = RetrofitClientInstance.getApiCallInterface().getRemarks(studentId, headerMap);
            apiCall.enqueue(new Callback<JsonElement>() {
                @Override
                public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                    mProgressDialog.dismiss();
                    // For an unsuccessful HTTP status, response.body() is null and is still passed
                    // on as a success.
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

    private void consumeResponse(ApiResponse apiResponse) {

        // LOADING only shows the dialog. SUCCESS and ERROR dismiss it and do nothing further if
        // the fragment has lost its activity, so a reply after leaving the screen is ignored.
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
                // Hide ProgressBar
                mProgressDialog.dismiss();
                if (getActivity() == null) break;
                Toast.makeText(getActivity(), getResources().getString(R.string.error_string), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    private void renderSuccessResponse(ApiResponse response) {
        if (!response.statusObj.isJsonNull() ) {

            if(response.statusObj.get("code").getAsInt() == Urls.CODE_200){
                Boolean isData;
                // isData must be present in the data object; false shows the empty text without
                // reading any remarks.
                isData = response.dataObj.get("isData").getAsBoolean();

                if(isData){
                    // Remarks sit one level deeper, under remarksData.remarks, so remarksData must
                    // be an object whenever isData is true.
                    JsonArray remarksData = (JsonArray) response.dataObj.get("remarksData").getAsJsonObject().get("remarks");

                    ArrayList<RemarksModel> arr = new ArrayList<>();

                    if(remarksData != null && remarksData.size()>0){
                        for (int i = 0; i < remarksData.size(); i++) {

                            JsonObject obj = (JsonObject) remarksData.get(i);

                            String id = obj.get("_id").getAsString();
                            String remark = obj.get("remark").getAsString();
                            // The star rating is read as an int and passed to the model together
                            // with the remark text and teacher details.
                            int star = obj.get("star").getAsInt();
                            String dateInString = obj.get("added_date").getAsString();
                            String teacherId = obj.get("added_by").getAsString();
                            // added_date is parsed into a Date by UtilFunctions.convertStringDate;
                            // the other fields stay as the server sends them.
                            Date addedDate = UtilFunctions.convertStringDate(dateInString);
                            String teacherName = obj.get("added_user_name").getAsString();
                            String teacherGender = obj.get("gender").getAsString();
                            // Starts as Constant.DEFAULT_PROFILE and is replaced only when
                            // profile_img is present and not JSON null. For example, {profile_img:
                            // null} keeps the default image.
                            String teacherImg = Constant.DEFAULT_PROFILE;
                            if(obj.get("profile_img") != null && !obj.get("profile_img").isJsonNull() ){
                                teacherImg = obj.get("profile_img").getAsString();
                            }

                            arr.add(new RemarksModel(id, remark, teacherId, addedDate, teacherName, star, teacherImg, teacherGender));
                        }
                        emptyText.setVisibility(View.GONE);
                        setList(arr);
                    }else{
                        // isData true with an absent or empty remarks array also shows the
                        // empty-state text.
                        emptyText.setVisibility(View.VISIBLE);
                    }
                }else{
                    emptyText.setVisibility(View.VISIBLE);
                }
            }else{
                // A status code other than Urls.CODE_200 only shows a toast and leaves the list
                // unchanged.
                Toast.makeText(getActivity(), "Error to fetch value", Toast.LENGTH_SHORT).show();
            }
        }else {
            // Show Error Message
            Toast.makeText(getActivity(), getResources().getString(R.string.error_string), Toast.LENGTH_SHORT).show();
        }

    }

    private void setList(ArrayList<RemarksModel> arr) {
        // Attach adapter to the Recycler View
        RemarksAdapter mAdapter = new RemarksAdapter(getActivity(), arr, this);
        mRecyclerView.setAdapter(mAdapter);

        //Define layout manager
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener; any other context fails at attach time with a
        // RuntimeException.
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
    public void onItemClick(RemarksModel item) {

    }
}
