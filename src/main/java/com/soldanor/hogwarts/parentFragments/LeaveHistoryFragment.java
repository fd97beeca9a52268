/*
 * Shows the list of leave records for the logged-in user, or for the selected child when the user
 * is a parent. onCreateView reads login and child data from two shared-preference files and calls
 * fetchLeaveHistory. That method sends an asynchronous Retrofit request, and its outcome goes
 * through consumeResponse as a LOADING, SUCCESS or ERROR state. renderSuccessResponse turns the
 * JSON into LeaveModel objects and setList places them in the RecyclerView. The host activity must
 * implement OnFragmentInteractionListener, which onAttach enforces and onResume uses to set the
 * header.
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
import com.soldanor.hogwarts.dialog.ImgViewDialog;
import com.soldanor.hogwarts.login.LoginData;
import com.soldanor.hogwarts.parentDashboard.ChildModel;
import com.soldanor.hogwarts.parentFragments.adapters.LeaveHistoryAdapter;
import com.soldanor.hogwarts.parentFragments.models.LeaveModel;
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

public class LeaveHistoryFragment extends Fragment implements LeaveHistoryAdapter.ItemListener {


    /**
     * Bundle key under which newInstance stores the page number and onCreate reads it back.
     */
    public static final String ARG_PAGE = "ARG_PAGE";
    ProgressDialog mProgressDialog;
    private int mPage;
    RecyclerView mRecyclerView;
    TextView emptyText;
    SharedPreferences mPreferencesReader;
    LoginData loginData;
    ChildModel childData;
    private OnFragmentInteractionListener mListener;

    /**
     * Instances are expected to come from here. onCreate calls getInt on the arguments bundle,
     * which would be null for a fragment built with the bare constructor.
     */
    public static LeaveHistoryFragment newInstance(int page) {

        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        LeaveHistoryFragment fragment = new LeaveHistoryFragment();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPage = getArguments().getInt(ARG_PAGE);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(mListener != null){
            mListener.updateHeader("Leave Management", R.color.white);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_leave_history, container, false);
        mProgressDialog  = Constant.getProgressDialog(getActivity(), "Please wait...");
        mRecyclerView = view.findViewById(R.id.recycler_view_leave_history);
        emptyText = view.findViewById(R.id.leaveHistoryEmpty);
        // The same reader is used twice. Login data must be read before the reader is pointed at
        // the child preferences below.
        mPreferencesReader = getActivity().getSharedPreferences("loginPrefName", Context.MODE_PRIVATE);
        loginData = LoginData.create(mPreferencesReader.getString("loginPrefKey", null));

        mPreferencesReader = getActivity().getSharedPreferences("childPrefName", Context.MODE_PRIVATE);
        childData = ChildModel.create(mPreferencesReader.getString("childPrefKey", null));
        fetchLeaveHistory();
        return view;
    }

    private void fetchLeaveHistory() {
        // Without a stored login that has a name, no request is sent and the view stays as it was
        // inflated.
        if(loginData !=null && loginData.getName()!=null){
            HashMap<String,String> map=new HashMap<>();
            map.put("x-auth-token",loginData.getAuth_token());
            map.put("Content-Type","application/json");
            map.put("x-auth-userid",loginData.getUserId());
            String userId="";
            // When the role id contains the parent marker, the leaves of the child stored in the
            // child preferences are requested, so childData must be present. Any other role gets
            // its own leaves.
            if(loginData.getUser_obj().getRole_id().contains("parent@tora")){
                userId = childData.id;
            } else {
                userId = loginData.getUserId();
            }
            // Shows the progress dialog before the call is queued. Retrofit delivers the callbacks
            // on the main thread, so they can touch views directly.
            consumeResponse(ApiResponse.loading());
            RetrofitClientInstance.getApiCallInterface().getMyLeave(userId, map).enqueue(new Callback<JsonElement>() {
                @Override
                public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                    mProgressDialog.dismiss();
                    // Every HTTP reply, whatever its status, is passed on as SUCCESS.
                    // renderSuccessResponse then judges it by the code inside the status object.
                    ApiResponse apiResponse = ApiResponse.success(response.body());
                    consumeResponse(apiResponse);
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
        switch (apiResponse.status) {
            case LOADING:
                mProgressDialog.show();
                break;

            case SUCCESS:
                mProgressDialog.dismiss();
                // The fragment may be detached by the time the callback arrives. Rendering and
                // toasts need an attached activity, so they are skipped in that case.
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
        // Only a status code equal to Urls.CODE_200 leads to parsing. A different code or a
        // JSON-null status object shows a toast instead.
        if(!response.statusObj.isJsonNull()) {
            JsonObject statusObj = response.statusObj;
            int code=statusObj.get("code").getAsInt();
            if(code == Urls.CODE_200) {
                JsonObject jsonObject = response.dataObj;
                // A missing "data" key gives null, which the check below treats as empty. A value
                // that is not an array throws on this cast.
                JsonArray parray = (JsonArray) jsonObject.get("data");
                ArrayList<LeaveModel> list = new ArrayList<>();
                if(parray != null && parray.size() > 0){
                    for(int l=0;l<parray.size();l++) {
                        // Each field is read with get followed by getAs. A record that lacks any
                        // of these keys, or holds JSON null, throws, so the server must send all
                        // of them.
                        JsonObject hw = parray.get(l).getAsJsonObject();
                        String id = hw.get("_id").getAsString();
                        String reason = hw.get("reason").getAsString();
                        int numDays = hw.get("num_days").getAsInt();
                        Date fromDate = UtilFunctions.convertStringDate(hw.get("from_date").getAsString());
                        Date toDate = UtilFunctions.convertStringDate(hw.get("to_date").getAsString());
                        String approved = hw.get("approve_status").getAsString();
                        boolean has_attachment = hw.get("has_attachment").getAsBoolean();
                        String url = hw.get("url").getAsString();
                        list.add(new LeaveModel(id,reason,fromDate,toDate,numDays, has_attachment, url,approved));
                    }
                    emptyText.setVisibility(View.GONE);
                    setList(list);
                } else {
                    // On an empty result only the placeholder text is shown and no adapter is set.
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
     * A fresh adapter is built on every call, with this fragment as the click listener. The layout
     * manager gives a vertical, non-reversed list.
     */
    private void setList(ArrayList<LeaveModel> list) {
        LeaveHistoryAdapter adapter = new LeaveHistoryAdapter(getActivity(), list, this);
        mRecyclerView.setAdapter(adapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext(),
                LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the listener fails at once rather than later
        // on the first header update.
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
     * Opens an image dialog titled with the leave reason and loaded from the record's document
     * URL.
     */
    @Override
    public void onClick(LeaveModel leaveModel) {
        HashMap<String,Object> map=new HashMap<>();
        map.put("title", leaveModel.reason);
        map.put("url", leaveModel.docUrl);
        new ImgViewDialog(getContext(), map).show();
    }
}
