/*
 * Loads a school's announcements from the server, shows them in a vertical list, and posts a
 * user's reply to one of them. When the view is built, the stored login record is read from shared
 * preferences and fetchAnnouncements sends an authenticated request. The response goes through
 * consumeResponse, which drives the progress dialog; on success, renderSuccessResponse parses each
 * announcement and its replies into models for the adapter. The adapter calls back onClick with an
 * announcement whose typed reply is posted the same way through consumeSendReplyResponse, and a
 * successful reply triggers a fresh fetch so the list shows it. Both requests share
 * mProgressDialog and loginData.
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
import com.soldanor.hogwarts.commonFragments.adapters.AnnoncementAdapter;
import com.soldanor.hogwarts.commonFragments.models.AnnoncementModel;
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
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Also acts as the adapter's item listener, so reply taps on any row come back to onClick here.
 */
public class AnnoncementFragment extends Fragment implements AnnoncementAdapter.ItemListener {
    /**
     * Reused for two preference files: the login file in onCreateView and, for parents, the child
     * file in fetchAnnouncements.
     */
    SharedPreferences mPreferencesReader;
    /**
     * Parsed login record; when it is null or has no name, neither the fetch nor the reply request
     * is sent.
     */
    LoginData loginData;
    /**
     * Shared by the fetch and the reply request; it is shown on each LOADING state and dismissed
     * both by the network callbacks and by the state handlers.
     */
    ProgressDialog mProgressDialog;
    RecyclerView mRecyclerView;
    /**
     * Shown when the server returns an empty list, and hidden once rows are set.
     */
    TextView emptyText;
    /**
     * Set in onAttach and cleared in onDetach, which is why onResume checks it for null.
     */
    private OnFragmentInteractionListener mListener;

    public AnnoncementFragment() {

    }

    /**
     * Sets the host's header title each time the fragment returns to the foreground, not only on
     * first display.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mListener!=null){
            mListener.updateHeader("Announcement",R.color.white);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Order matters here: the dialog, the views and loginData must all be set before
     * fetchAnnouncements, which reads them. A new request is sent every time the view is rebuilt.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View mView = inflater.inflate(R.layout.fragment_annoncement, container, false);
        mProgressDialog = Constant.getProgressDialog(getActivity(),"Please wait...");
        mRecyclerView = mView.findViewById(R.id.recycler_view_annoncement);
        emptyText = mView.findViewById(R.id.announcementEmpty);
        mPreferencesReader = getActivity().getSharedPreferences(
                "loginPrefName", Context.MODE_PRIVATE);
        // A missing preference passes null to LoginData.create; whatever it returns,
        // fetchAnnouncements only proceeds when the result is non-null and has a name.
        loginData = LoginData.create(mPreferencesReader
                .getString("loginPrefKey", null));
        fetchAnnouncements();
        return mView;
    }

    /**
     * Fails fast when the host activity does not implement the listener, since the header update
     * relies on it.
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

    /**
     * Builds the three auth headers and a school_id parameter, shows the dialog, then sends the
     * call asynchronously; the results come back through the callbacks into consumeResponse.
     * Without a logged-in user nothing is sent, and the list stays as it was.
     */
    private void fetchAnnouncements() {
        if (loginData != null && loginData.getName()!=null){
            Map<String, String> headerParam = new HashMap<>();
            headerParam.put("x-auth-token",loginData.getAuth_token());
            headerParam.put("Content-Type", "application/json");
            headerParam.put("x-auth-userid",loginData.getUserId());
            String schoolId = "";
            // Parents see the announcements of the selected child's school
            if (loginData.getUser_obj().getRole_id().contains("parent@tora")){
                // Reassigns the shared reader to the child preferences, so later reads through
                // mPreferencesReader see this file rather than the login one.
                mPreferencesReader = getActivity().getSharedPreferences(
                        "childPrefName", Context.MODE_PRIVATE);
                ChildModel mChildModel = ChildModel.create(mPreferencesReader
                        .getString("childPrefKey", null));
                schoolId = mChildModel.schoolId;
            }else{
                schoolId = loginData.getSchool_id();
            }
            consumeResponse(ApiResponse.loading());
            HashMap<String, String> Param = new HashMap<>();
            Param.put("school_id",schoolId);
            Call<JsonElement> call = RetrofitClientInstance.
                    getApiCallInterface().getAllAnnouncements(headerParam,Param);

            // Retrofit on Android delivers both callbacks on the main thread, so the handlers
            // below can touch the views directly.
            call.enqueue(new Callback<JsonElement>() {
                @Override
                public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                    mProgressDialog.dismiss();
                    // body() is null for an HTTP error status, and it is passed on unchanged.
                    consumeResponse(ApiResponse.success(response.body()));
                }
                @Override
                public void onFailure(Call<JsonElement> call, Throwable t) {
                    Log.e("ToraError","Error : "+ t.toString());
                    consumeResponse(ApiResponse.error(t));
                    mProgressDialog.dismiss();
                }
            });
        }
    }

    /**
     * The getActivity check skips rendering when the fragment has been detached before the
     * response arrived, since the toast and the list both need a context.
     */
    private void consumeResponse(ApiResponse apiResponse) {
        switch (apiResponse.status) {

            case LOADING:
                // Loading state
                mProgressDialog.show();
                break;

            case SUCCESS:
                // Success state
                mProgressDialog.dismiss();
                if (getActivity() == null) break;
                renderSuccessResponse(apiResponse);
                break;

            case ERROR:
                // Error state
                mProgressDialog.dismiss();
                if (getActivity() == null) break;
                Toast.makeText(getActivity(),getResources().getString(R.string.error_string), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Expects statusObj to carry a numeric code and, when that equals CODE_200, expects
     * dataObj.data.received to be an array of announcements, each with _id, message, creator,
     * send_date and is_reply. Example: received holding two items, the second with is_reply true
     * and one reply, gives two models, the second of them carrying a one-element reply list.
     */
    private void renderSuccessResponse(ApiResponse response) {
        if (!response.statusObj.isJsonNull()){
            if(response.statusObj.get("code").getAsInt() ==Urls.CODE_200){
                JsonArray dataArray = ((JsonObject)response.dataObj.get("data")).get("received").getAsJsonArray();
                ArrayList<AnnoncementModel> mAnnoncementList = new ArrayList<>();
                if (dataArray != null){
                    // An empty array shows the empty text and leaves any earlier adapter in place.
                    if (dataArray.size()>0){
                        for (int i = 0; i < dataArray.size(); i++) {
                            JsonObject obj = (JsonObject)dataArray.get(i);
                            String id = obj.get("_id").getAsString();
                            String message = obj.get("message").getAsString();
                            String creator = obj.get("creator").getAsString();
                            String date = obj.get("send_date").getAsString();
                            Date convertDate = UtilFunctions.convertStringDate(date);
                            boolean isReply = obj.get("is_reply").getAsBoolean();
                            ArrayList<AnnoncementModel.Reply> listReply = new ArrayList<>();
                            // Replies are read only when is_reply is true; otherwise the model
                            // gets an empty list, not null.
                            if (isReply){
                                JsonArray replyArray = obj.get("reply").getAsJsonArray();
                                if (replyArray!=null){
                                    for (int j = 0; j < replyArray.size(); j++) {
                                        JsonObject replyObj = replyArray.get(j).getAsJsonObject();
                                        String replyId = replyObj.get("_id").getAsString();
                                        String replyMessage = replyObj.get("message").getAsString();
                                        String replyDate = replyObj.get("date").getAsString();
                                        Date convertReplyDate = UtilFunctions.convertStringDate(replyDate);
                                        listReply.add(new AnnoncementModel.Reply(replyId,replyMessage,convertReplyDate));
                                    }
                                }
                            }
                            mAnnoncementList.add(new AnnoncementModel(id, message,convertDate,creator,isReply,listReply));
                        }
                        emptyText.setVisibility(View.GONE);
                        // A new adapter replaces any earlier one, so a refetch after a reply
                        // redraws the whole list.
                        setList(mAnnoncementList);
                    }else{
                        emptyText.setVisibility(View.VISIBLE);
                    }
                }else{
                    emptyText.setVisibility(View.VISIBLE);
                }
            }else{
                // Reached when the server answers with a status code other than CODE_200.
                Toast.makeText(getActivity(),"Error to fetch value", Toast.LENGTH_SHORT).show();
            }
        }else{
            Toast.makeText(getActivity(),getResources().getString(R.string.error_string), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Passes this fragment as the listener, so row actions reach onClick.
     */
    private void setList(ArrayList<AnnoncementModel> list) {
        AnnoncementAdapter adapter = new AnnoncementAdapter(getActivity(), list,this);
        mRecyclerView.setAdapter(adapter);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity().getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(manager);
    }

    /**
     * Sends the reply text from getNewReply, keyed by the announcement's _id. An empty reply stops
     * at isValidReply with a prompt and sends no request.
     */
    @Override
    public void onClick(AnnoncementModel mObj) {
        if (isValidReply(mObj.getNewReply())){
            if (loginData != null && loginData.getName()!=null){
                Map<String, String> headerParam = new HashMap<>();
                headerParam.put("x-auth-token",loginData.getAuth_token());
                headerParam.put("Content-Type", "application/json");
                headerParam.put("x-auth-userid",loginData.getUserId());
                consumeSendReplyResponse(ApiResponse.loading());
                HashMap<String, String> Param = new HashMap<>();
                Param.put("_id",mObj.id);
                Param.put("msg",mObj.getNewReply());
                Call<JsonElement> call = RetrofitClientInstance.
                        getApiCallInterface().sendAnnouncementReply(headerParam,Param);

                call.enqueue(new Callback<JsonElement>() {
                    @Override
                    public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                        mProgressDialog.dismiss();
                        consumeSendReplyResponse(ApiResponse.success(response.body()));
                    }
                    @Override
                    public void onFailure(Call<JsonElement> call, Throwable t) {
                        Log.e("ToraError","Error : "+ t.toString());
                        consumeSendReplyResponse(ApiResponse.error(t));
                        mProgressDialog.dismiss();
                    }
                });
            }
        }
    }

    /**
     * Returns false and prompts when the text is empty; whitespace-only text passes.
     */
    private boolean isValidReply(String replyMessage) {
        if (replyMessage.isEmpty()){
            Toast.makeText(getActivity(),"Please enter reply", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Works like consumeResponse, but routes success to the reply handler.
     */
    private void consumeSendReplyResponse(ApiResponse apiResponse) {
        switch (apiResponse.status) {

            case LOADING:
                // Loading state
                mProgressDialog.show();
                break;

            case SUCCESS:
                // Success state
                mProgressDialog.dismiss();
                if (getActivity() == null) break;
                renderSendReplySuccessResponse(apiResponse);
                break;

            case ERROR:
                // Error state
                mProgressDialog.dismiss();
                if (getActivity() == null) break;
                Toast.makeText(getActivity(),getResources().getString(R.string.error_string), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * On a 200 code the list is fetched again, so the dialog shows again right after this success.
     */
    private void renderSendReplySuccessResponse(ApiResponse response) {
        if (!response.statusObj.isJsonNull()){
            if(response.statusObj.get("code").getAsInt() ==Urls.CODE_200){
                Toast.makeText(getActivity(),"Reply Send successfully", Toast.LENGTH_SHORT).show();
                fetchAnnouncements();
            }else{
                Toast.makeText(getActivity(),"Error to fetch value", Toast.LENGTH_SHORT).show();
            }
        }else{
            Toast.makeText(getActivity(),getResources().getString(R.string.error_string), Toast.LENGTH_SHORT).show();
        }
    }
}
