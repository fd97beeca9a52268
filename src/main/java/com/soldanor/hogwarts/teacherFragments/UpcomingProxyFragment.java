/*
 * Lists the logged-in user's upcoming proxy classes and lets the user mark one as completed.
 * onCreateView reads the saved login and calls fetchProxy, which requests the list by user id and
 * renders a row for each item, with a background that cycles through Constant.cardBgs. A tap on a
 * row sends a completion request for that proxy's id. When the server answers "Completed
 * Successfully", this list is reloaded and any CompletedProxyFragment held by the same fragment
 * manager reloads its own list. Both requests share one progress dialog, and replies that arrive
 * after the fragment has detached are dropped.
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
import com.soldanor.hogwarts.teacherFragments.adapters.UpcomingProxyAdapter;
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
 * A simple {@link Fragment} subclass.
 */
public class UpcomingProxyFragment extends Fragment implements UpcomingProxyAdapter.ItemListener {

    // the fragment initialization parameters, e.g. ARG_PAGE
    public static final String ARG_PAGE = "ARG_PAGE";

    /**
     * Page index taken from the ARG_PAGE argument in onCreate.
     */
    private int mPage;

    /**
     * Created in onCreateView and shared by the list and completion requests.
     */
    ProgressDialog mProgressDialog;
    LoginData loginData;
    RecyclerView mRecyclerView;
    SharedPreferences mPreferencesReader;
    /**
     * Shown in place of the list when the server returns no upcoming proxies.
     */
    TextView emptyText;

    private OnFragmentInteractionListener mListener;

    public UpcomingProxyFragment() {
        // Required empty public constructor
    }

    /**
     * Storing the page in the arguments Bundle lets the framework restore it when it recreates the
     * fragment; onCreate expects those arguments to be present.
     */
    public static UpcomingProxyFragment newInstance(int page) {
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        UpcomingProxyFragment fragment = new UpcomingProxyFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments returns null for an instance built with the bare constructor, so the
        // fragment must be created through newInstance.
        mPage = getArguments().getInt(ARG_PAGE);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mListener != null) {
            // Runs on every resume, so the header shows "Proxy Class" again when this fragment
            // returns to the foreground.
            mListener.updateHeader("Proxy Class", R.color.white);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_upcoming_proxy, container, false);

        mProgressDialog = Constant.getProgressDialog(getActivity(), "Please wait...");
        mRecyclerView = rootView.findViewById(R.id.recycler_view_upcoming_proxy);
        emptyText = rootView.findViewById(R.id.upcomingProxyEmpty);

        mPreferencesReader = getActivity().getSharedPreferences("loginPrefName", Context.MODE_PRIVATE);
        String jsonMyObject = mPreferencesReader.getString("loginPrefKey", null);
        loginData = LoginData.create(jsonMyObject);

        fetchProxy();

        return rootView;
    }

    /**
     * With no stored login or no name, no request is sent and the list keeps whatever it showed
     * before.
     */
    public void fetchProxy() {
        if (loginData != null && loginData.getName() != null) {
            HashMap<String, String> headers = new HashMap<>();
            headers.put("x-auth-token", loginData.getAuth_token());
            headers.put("Content-Type", "application/json");
            headers.put("x-auth-userid", loginData.getUserId());

            consumeResponse(ApiResponse.loading());
            // The user id is sent both as the request argument and in the x-auth-userid header.
            RetrofitClientInstance.getApiCallInterface().getUpcomingProxy(loginData.getUserId(), headers).enqueue(new Callback<JsonElement>() {
                @Override
                public void onResponse(Call<JsonElement> call, retrofit2.Response<JsonElement> response) {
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

    private void consumeResponse(ApiResponse apiResponse) {
        switch (apiResponse.status) {

            case LOADING:
                // showing the progress dialog
                mProgressDialog.show();
                break;

            case SUCCESS:
                mProgressDialog.dismiss();
                // getResources and getActivity cannot be used once the fragment has detached, so a
                // late reply is ignored.
                if (getActivity() == null) break;
                renderSuccessResponse(apiResponse);
                break;

            case ERROR:
                // hide the progress dialog
                mProgressDialog.dismiss();
                if (getActivity() == null) break;
                Toast.makeText(getActivity(), getResources().getString(R.string.error_string), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    private void renderSuccessResponse(ApiResponse apiResponse) {
        if (!apiResponse.statusObj.isJsonNull()) {
            JsonObject statusObj = apiResponse.statusObj;
            // Only a status code equal to Urls.CODE_200 is rendered; any other code shows a toast.
            if (statusObj.get("code").getAsInt() == Urls.CODE_200) {
                JsonObject data = apiResponse.dataObj;
                JsonArray dataArr = (JsonArray) data.get("data");

                ArrayList<ProxyClassModel> dataList = new ArrayList<>();
                // A missing "data" member or an empty array hides the list and shows the empty
                // text.
                if (dataArr != null && dataArr.size() > 0) {
                    for (int i = 0; i < dataArr.size(); i++) {
                        JsonObject tempObj = dataArr.get(i).getAsJsonObject();
                        // Each item must have _id, class_name, period_name and date as strings;
                        // these are read without presence checks.
                        String id = tempObj.get("_id").getAsString();
                        String name = tempObj.get("class_name").getAsString();
                        String periodName = tempObj.get("period_name").getAsString();
                        String dateString = tempObj.get("date").getAsString();
                        // The date text is parsed with the pattern "EEE MMM dd yyyy", so it must
                        // be a day name, a month abbreviation, a day and a year.
                        Date date = UtilFunctions.convertStringDate(dateString, "EEE MMM dd yyyy");
                        // Backgrounds repeat in order: with 4 entries in cardBgs, item i = 5 gets
                        // 5 % 4 = 1. cardBgs must not be empty, or the modulo throws
                        // ArithmeticException.
                        int pos = i % Constant.cardBgs.size();
                        dataList.add(new ProxyClassModel(id, name, periodName, date, Constant.cardBgs.get(pos)));
                    }
                    emptyText.setVisibility(View.GONE);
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
        // A new adapter replaces any earlier one, so a reload after completion replaces the
        // previous rows.
        UpcomingProxyAdapter adapter = new UpcomingProxyAdapter(getActivity(), proxyClassModelArrayList, this);
        mRecyclerView.setAdapter(adapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity().getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnFragmentInteractionListener, or attaching throws a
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

    /**
     * Called by UpcomingProxyAdapter when a row is tapped, and sends the completion request for
     * that proxy's id.
     */
    @Override
    public void onClick(ProxyClassModel proxyClassModel) {
        if (loginData != null && loginData.getName() != null) {
            HashMap<String, String> headers = new HashMap<>();
            headers.put("x-auth-token", loginData.getAuth_token());
            headers.put("Content-Type", "application/json");
            headers.put("x-auth-userid", loginData.getUserId());

            consumeCompleteResponse(ApiResponse.loading());
            // The proxy id alone identifies which entry the server marks as completed.
            RetrofitClientInstance.getApiCallInterface().completeProxy(proxyClassModel.id, headers).enqueue(new Callback<JsonElement>() {
                @Override
                public void onResponse(Call<JsonElement> call, retrofit2.Response<JsonElement> response) {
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

    private void consumeCompleteResponse(ApiResponse apiResponse) {
        switch (apiResponse.status) {

            case LOADING:
                // showing the progress dialog
                mProgressDialog.show();
                break;

            case SUCCESS:
                mProgressDialog.dismiss();
                // Same detach guard as consumeResponse, so a late completion reply is dropped.
                if (getActivity() == null) break;
                renderCompleteSuccessResponse(apiResponse);
                break;

            case ERROR:
                // hide the progress dialog
                mProgressDialog.dismiss();
                if (getActivity() == null) break;
                Toast.makeText(getActivity(), getResources().getString(R.string.error_string), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    private void renderCompleteSuccessResponse(ApiResponse apiResponse) {
        if (!apiResponse.statusObj.isJsonNull()) {
            JsonObject statusObj = apiResponse.statusObj;
            if (statusObj.get("code").getAsInt() == Urls.CODE_200) {
                JsonObject data = apiResponse.dataObj;
                // A missing "message" member makes get return null, and calling getAsString on it
                // throws.
                String msg = data.get("message").getAsString();

                // Only this exact text triggers the reloads; any other message is ignored without
                // feedback.
                if (msg.equals("Completed Successfully")) {
                    Toast.makeText(getActivity(), "Completed Successfully", Toast.LENGTH_SHORT).show();

                    // Reloads this list from the server, which also shows the dialog again through
                    // the LOADING state.
                    fetchProxy();

                    // The Completed tab is the sibling page in the same fragment manager.
                    for (Fragment completedFrag : getParentFragmentManager().getFragments()) {
                        // Only fragments that the parent fragment manager holds right now are
                        // refreshed, and a CompletedProxyFragment that is not loaded is skipped.
                        if (completedFrag instanceof CompletedProxyFragment) {
                            ((CompletedProxyFragment) completedFrag).fetchProxy();
                        }
                    }
                }

            } else {
                Toast.makeText(getActivity(), "Error to fetch value", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.error_string), Toast.LENGTH_SHORT).show();
        }
    }
}
