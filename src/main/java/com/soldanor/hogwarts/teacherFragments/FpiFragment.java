/*
 * Loads a teacher's FPI remarks from the server into a list and lets the user send a dispute
 * reason for one remark. onCreateView reads the saved login data and calls fetchFpi, whose async
 * callback passes an ApiResponse to consumeResponse; that method drives the shared progress dialog
 * and, on success, parses the remarks into FpiModel objects for a new FpiAdapter. The adapter
 * calls back into saveClick, which checks the reason, posts it with the same auth headers and, on
 * a 200 code, calls fetchFpi again to reload the list. The host activity must implement
 * OnFragmentInteractionListener, or onAttach throws.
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
import com.soldanor.hogwarts.teacherFragments.adapters.FpiAdapter;
import com.soldanor.hogwarts.teacherFragments.models.FpiModel;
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
 * setList passes this fragment to FpiAdapter as its ItemListener, so the adapter's saveClick calls
 * land here.
 */
public class FpiFragment extends Fragment implements FpiAdapter.ItemListener {


    /**
     * Set in onAttach and cleared in onDetach, so onResume checks it for null before updating the
     * header.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * A single dialog serves both the load request and the dispute request: LOADING shows it, and
     * both callbacks and both outcome branches dismiss it.
     */
    ProgressDialog mProgressDialog;
    RecyclerView mRecyclerView;
    SharedPreferences mPreferencesReader;
    /**
     * If this is null or has no name, fetchFpi and saveClick both return early and no request is
     * sent.
     */
    LoginData loginData;

    public FpiFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onResume() {
        super.onResume();
        if (mListener != null) mListener.updateHeader("FPI", R.color.white);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_fpi, container, false);

        // This must be created before fetchFpi runs, because consumeResponse(LOADING) calls show()
        // on it straight away.
        mProgressDialog = Constant.getProgressDialog(getActivity(), "Please wait...");

        mRecyclerView = view.findViewById(R.id.recycler_view_fpi);


        mPreferencesReader = getActivity().getSharedPreferences("loginPrefName", Context.MODE_PRIVATE);
        loginData = LoginData.create(mPreferencesReader.getString("loginPrefKey", null));

        // This runs after loginData and mProgressDialog are assigned, since fetchFpi reads both.
        fetchFpi();
        return view;
    }

    private void fetchFpi() {

        // validating login data
        if (loginData == null || loginData.getName() == null)
            return;

        HashMap<String, String> loginHeader = new HashMap();
        loginHeader.put("x-auth-token", loginData.getAuth_token());
        loginHeader.put("Content-Type", "application/json");
        loginHeader.put("x-auth-userid", loginData.getUserId());
        consumeResponse(ApiResponse.loading());

        // enqueue runs the call off the main thread, and Retrofit delivers the result to the
        // Callback later, possibly after the fragment has been detached.
        RetrofitClientInstance.getApiCallInterface().getFpiReports(loginData.getUserId(), loginHeader).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                mProgressDialog.dismiss();
                // Retrofit returns a null body for non-2xx HTTP responses, and that null is passed
                // to ApiResponse.success unchanged.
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

    /**
     * The getActivity() checks skip toasts and rendering when an async result arrives after the
     * fragment has lost its activity, because both need a Context and resources.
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

    /**
     * Three checks run in order: statusObj must not be JSON null, its code must equal
     * Urls.CODE_200, and dataObj.isData must be true. Only then is the list rebuilt.
     */
    private void renderSuccessResponse(ApiResponse response) {
        if (response.statusObj.isJsonNull()) {
            Toast.makeText(getActivity(), getResources().getString(R.string.error_string), Toast.LENGTH_SHORT).show();
            return;
        }

        if (response.statusObj.get("code").getAsInt() == Urls.CODE_200) {

            // When isData is false, no adapter is set and whatever list is already showing stays
            // unchanged.
            if (response.dataObj.get("isData").getAsBoolean()) {

                JsonObject fpiData = response.dataObj.get("fpiData").getAsJsonObject();
                JsonArray remarks = fpiData.get("remarks").getAsJsonArray();
                // All FpiModel objects built from this response share this id, and saveClick later
                // sends it as fpi_id.
                String fpiId = fpiData.get("_id").getAsString();

                ArrayList<FpiModel> fpiModels = new ArrayList<>();

                if (remarks != null) {

                    for (int i = 0; i < remarks.size(); i++) {
                        // Each remark must be a JSON object with _id, remark, star, added_date,
                        // added_user_name and gender, because those fields are read without
                        // presence checks.
                        JsonObject j = (JsonObject) remarks.get(i);

                        String reviewId = j.get("_id").getAsString();
                        String remark = j.get("remark").getAsString();
                        int star = j.get("star").getAsInt();
                        Date date = UtilFunctions.convertStringDate(j.get("added_date").getAsString());
                        String addedUserName = j.get("added_user_name").getAsString();

                        // Optional fields fall back to defaults. For example, a remark with no
                        // is_dispute, a null reason and no profile_img gives isDispute false,
                        // disputeReason "" and avatar Constant.DEFAULT_PROFILE.
                        Boolean isDispute = false;
                        if (j.get("is_dispute") != null && !j.get("is_dispute").isJsonNull()) {
                            isDispute = j.get("is_dispute").getAsBoolean();
                        }

                        String disputeReason = "";
                        if (j.get("reason") != null && !j.get("reason").isJsonNull()) {
                            disputeReason = j.get("reason").getAsString();
                        }
                        String gender = j.get("gender").getAsString();


                        String avatar = Constant.DEFAULT_PROFILE;
                        if (j.get("profile_img") != null && !j.get("profile_img").isJsonNull()) {
                            avatar = j.get("profile_img").getAsString();
                        }

                        FpiModel fpiModel = new FpiModel(fpiId, reviewId,
                                remark, date, addedUserName, isDispute, disputeReason, star, avatar, gender);

                        fpiModels.add(fpiModel);
                    }


                    // A remarks array of size 0 still reaches here and sets an adapter with an
                    // empty list.
                    setList(fpiModels);
                }

            }

        } else {
            Toast.makeText(getActivity(), "Error to fetch value", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Each call builds a new adapter and layout manager, so a reload after a dispute replaces the
     * whole list.
     */
    private void setList(ArrayList<FpiModel> fpiList) {
        FpiAdapter adapter = new FpiAdapter(getActivity(), fpiList, this);
        mRecyclerView.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity().getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Worked cases: "" shows "Please enter reply" and returns false; "okay" (4 chars) shows the
     * minimum-length toast and returns false; "wrong" (5 chars) returns true.
     */
    private boolean isValidReply(String reply) {
        boolean valid = true;

        if (reply.isEmpty()) {
            Toast.makeText(getActivity(), "Please enter reply", Toast.LENGTH_SHORT).show();
            // valid is still true at this point, so this returns false.
            return !valid;
        }

        if (reply.length() < 5) {
            Toast.makeText(getActivity(), "Reason should have minimum 5 characters", Toast.LENGTH_SHORT).show();
            valid = false;
        }

        return valid;
    }

    @Override
    public void saveClick(FpiModel fpiModel) {

        // The reason is checked before the login data, so an invalid reason shows its toast even
        // when no one is logged in.
        if (!isValidReply(fpiModel.getNewDisputeReason())) {
            return;
        }

        // validating login data
        if (loginData == null || loginData.getName() == null)
            return;

        HashMap<String, String> loginHeader = new HashMap();
        loginHeader.put("x-auth-token", loginData.getAuth_token());
        loginHeader.put("Content-Type", "application/json");
        loginHeader.put("x-auth-userid", loginData.getUserId());
        consumeSendReplyResponse(ApiResponse.loading());

        // The request body pairs the list's FPI id with this remark's id and the newly typed
        // reason.
        HashMap sendData = new HashMap<>();
        sendData.put("fpi_id", fpiModel.fpiId);
        sendData.put("remark_id", fpiModel.id);
        sendData.put("reason", fpiModel.newDisputeReason);


        RetrofitClientInstance.getApiCallInterface().disputeReason(loginHeader, sendData).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                mProgressDialog.dismiss();
                // A success status here only means a response arrived;
                // renderSendReplySuccessResponse still checks the code inside the body.
                consumeSendReplyResponse(ApiResponse.success(response.body()));
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                Log.e("ToraError", "Error : " + t.toString());

                consumeSendReplyResponse(ApiResponse.error(t));
                mProgressDialog.dismiss();
            }
        });
    }

    /**
     * This mirrors consumeResponse, except that success goes to renderSendReplySuccessResponse.
     */
    private void consumeSendReplyResponse(ApiResponse apiResponse) {

        switch (apiResponse.status) {

            case LOADING:
                mProgressDialog.show();
                break;

            case SUCCESS:
                mProgressDialog.dismiss();
                if (getActivity() == null) break;
                renderSendReplySuccessResponse(apiResponse);
                break;

            case ERROR:
                mProgressDialog.dismiss();
                if (getActivity() == null) break;
                Toast.makeText(getActivity(), getResources().getString(R.string.error_string), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    private void renderSendReplySuccessResponse(ApiResponse response) {
        if (response.statusObj.isJsonNull()) {
            Toast.makeText(getActivity(), getResources().getString(R.string.error_string), Toast.LENGTH_SHORT).show();
            return;
        }

        // On a 200 code, fetchFpi shows the dialog again and rebuilds the list so it shows the new
        // dispute. Any other code shows the same "Error to fetch value" text as a failed load.
        if (response.statusObj.get("code").getAsInt() == Urls.CODE_200) {
            Toast.makeText(getActivity(), "Dispute Send successfully", Toast.LENGTH_SHORT).show();
            fetchFpi();
        } else {
            Toast.makeText(getActivity(), "Error to fetch value", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Throwing here means mListener is never null while the fragment is attached.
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
        // Clearing the listener drops the reference to the departing activity, which is why
        // onResume checks for null.
        mListener = null;
    }


}
