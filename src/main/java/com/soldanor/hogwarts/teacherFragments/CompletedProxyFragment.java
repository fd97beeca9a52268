/*
 * Shows the teacher's completed proxy classes as a list loaded from the server. onCreateView reads
 * the stored login and calls fetchProxy, which sends the request with auth headers. Both Retrofit
 * callbacks go through consumeResponse, which drives the progress dialog and, while an activity is
 * attached, either renders the list or shows an error toast. renderSuccessResponse turns each JSON
 * item into a ProxyClassModel with a rotating card background and switches between the
 * RecyclerView and the empty-state text. The host activity must implement
 * OnFragmentInteractionListener, which is used here only to set the header on resume.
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
import com.soldanor.hogwarts.teacherFragments.adapters.CompletedProxyAdapter;
import com.soldanor.hogwarts.teacherFragments.models.ProxyClassModel;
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

/**
 * The "Completed" tab of the proxy classes: the teacher's proxy periods already completed.
 */
public class CompletedProxyFragment extends Fragment implements CompletedProxyAdapter.ItemListener {

    /**
     * Argument key: newInstance writes the page number under it and onCreate reads it back into
     * mPage.
     */
    public static final String ARG_PAGE = "ARG_PAGE";

    /**
     * Page index from the arguments bundle; it stays 0 when the fragment was created without
     * arguments.
     */
    private int mPage;

    ProgressDialog mProgressDialog;
    LoginData loginData;
    RecyclerView mRecyclerView;
    SharedPreferences mPreferencesReader;
    TextView emptyText;

    private OnFragmentInteractionListener mListener;

    public CompletedProxyFragment() {
        // Required empty public constructor
    }

    /**
     * Putting the page in the arguments bundle, not a field, lets the framework restore it when it
     * recreates the fragment through the empty constructor.
     */
    public static CompletedProxyFragment newInstance(int page) {
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        CompletedProxyFragment fragment = new CompletedProxyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mPage = getArguments().getInt(ARG_PAGE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mListener != null) {
            mListener.updateHeader("Proxy Class", R.color.white);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_completed_proxy, container, false);

        // The dialog must exist before fetchProxy runs, because consumeResponse(LOADING) shows it
        // at once.
        mProgressDialog = Constant.getProgressDialog(getActivity(), "Please wait...");
        mRecyclerView = rootView.findViewById(R.id.recycler_view_completed_proxy);
        emptyText = rootView.findViewById(R.id.completedProxyEmpty);

        mPreferencesReader = getActivity().getSharedPreferences("loginPrefName", Context.MODE_PRIVATE);
        // The login is kept as a single string under "loginPrefKey"; fetchProxy checks loginData
        // for null, so no request is sent without a stored login.
        loginData = LoginData.create(mPreferencesReader.getString("loginPrefKey", null));

        fetchProxy();

        return rootView;
    }

    /**
     * Public so the list can be loaded again; an instance that was never shown has no login and
     * sends nothing.
     */
    public void fetchProxy() {
        // A missing login or a login without a name skips the request entirely, leaving the list
        // and the empty text as the layout defines them.
        if (loginData != null && loginData.getName() != null) {
            HashMap<String, String> headers = new HashMap<>();
            headers.put("x-auth-token", loginData.getAuth_token());
            headers.put("Content-Type", "application/json");
            headers.put("x-auth-userid", loginData.getUserId());

            // LOADING shows the progress dialog before the call is queued; each callback dismisses
            // it again.
            consumeResponse(ApiResponse.loading());
            RetrofitClientInstance.getApiCallInterface().getCompletedProxy(loginData.getUserId(), headers).enqueue(new Callback<JsonElement>() {
                @Override
                public void onResponse(Call<JsonElement> call, retrofit2.Response<JsonElement> response) {
                    mProgressDialog.dismiss();
                    // For a non-2xx HTTP reply Retrofit's body() is null, and it is passed on
                    // unchanged to ApiResponse.success.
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

    /**
     * The getActivity checks matter because the callback can arrive after the fragment has left
     * its activity, when toasts and resources would fail.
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

    private void renderSuccessResponse(ApiResponse apiResponse) {
        if (apiResponse.statusObj != null && !apiResponse.statusObj.isJsonNull()) {
            JsonObject statusObj = apiResponse.statusObj;
            // Only a status code equal to Urls.CODE_200 is treated as success; any other code
            // shows the generic fetch-error toast instead of the list.
            if (statusObj.get("code").getAsInt() == Urls.CODE_200) {
                // A missing dataObj, like an empty "data" array, leads to the empty-state branch
                // below.
                JsonArray dataArr = apiResponse.dataObj == null ? null : (JsonArray) apiResponse.dataObj.get("data");

                ArrayList<ProxyClassModel> dataList = new ArrayList<>();
                if (dataArr != null && dataArr.size() > 0) {
                    for (int i = 0; i < dataArr.size(); i++) {
                        JsonObject tempObj = dataArr.get(i).getAsJsonObject();
                        // Each item needs "_id", "class_name", "period_name" and "date"; Gson's
                        // get returns null for a missing key, so getAsString would throw.
                        String id = tempObj.get("_id").getAsString();
                        String name = tempObj.get("class_name").getAsString();
                        String periodName = tempObj.get("period_name").getAsString();
                        // Same item shape as the upcoming list: date as "EEE MMM dd yyyy".
                        Date date = UtilFunctions.convertStringDate(tempObj.get("date").getAsString(), "EEE MMM dd yyyy");
                        // Backgrounds cycle through Constant.cardBgs; if it held 4 entries, item i
                        // = 5 would use index 5 % 4 = 1.
                        int pos = i % Constant.cardBgs.size();
                        dataList.add(new ProxyClassModel(id, name, periodName, date, Constant.cardBgs.get(pos)));
                    }
                    emptyText.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.VISIBLE);
                    // setList builds a new adapter on each load, replacing whatever list was shown
                    // before.
                    setList(dataList);
                } else {
                    mRecyclerView.setVisibility(View.GONE);
                    emptyText.setVisibility(View.VISIBLE);
                }
            } else {
                Toast.makeText(getActivity(), "Error to fetch value", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.error_string), Toast.LENGTH_SHORT).show();
        }
    }

    private void setList(ArrayList<ProxyClassModel> proxyClassModelArrayList) {
        CompletedProxyAdapter adapter = new CompletedProxyAdapter(getActivity(), proxyClassModelArrayList, this);
        mRecyclerView.setAdapter(adapter);

        // A vertical, non-reversed list.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity().getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Failing here, at attach time, surfaces a host that lacks the listener before any header
        // update is attempted.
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
        // Clearing the reference stops onResume from calling a detached activity.
        mListener = null;
    }

    /**
     * A completed proxy class has nothing left to do.
     */
    @Override
    public void onClick(ProxyClassModel item) {
    }
}
