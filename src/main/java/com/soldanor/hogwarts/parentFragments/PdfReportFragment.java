/*
 * Shows the stored child's PDF reports as a list and hands a tapped report to the host for
 * viewing. onCreateView loads the login record from shared preferences and then calls
 * fetchPdfReports, which reads the stored child and requests that child's reports with a nested
 * details body. The asynchronous reply goes through consumeResponse, which manages the shared
 * progress dialog and passes successful bodies to renderSuccessResponse. That method keeps only
 * reports that carry a url and fills the list via setList. The close button and report taps both
 * route navigation through the host's OnFragmentInteractionListener.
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
import android.widget.ImageView;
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
import com.soldanor.hogwarts.parentFragments.adapters.PdfReportAdapter;
import com.soldanor.hogwarts.parentFragments.models.PdfReportModel;
import com.soldanor.hogwarts.utils.ApiResponse;
import com.soldanor.hogwarts.utils.Constant;
import com.soldanor.hogwarts.utils.OnFragmentInteractionListener;
import com.soldanor.hogwarts.utils.Urls;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PdfReportFragment extends Fragment implements PdfReportAdapter.ItemListener{

    RecyclerView mRecyclerView;
    TextView emptyText;
    /**
     * Read once in onCreateView; fetchPdfReports proceeds only when this holds a record with a
     * name.
     */
    LoginData loginData;
    /**
     * Host activity, set in onAttach and cleared in onDetach. Every use checks it for null, so
     * taps or replies after detach reach nothing.
     */
    private OnFragmentInteractionListener mListener;
    SharedPreferences mPreferencesReader;

    ProgressDialog mProgressDialog;
    ImageView btnClose;

    public PdfReportFragment() {
        // Required empty public constructor
    }



    @Override
    public void onResume() {
        super.onResume();
        if (mListener != null) {
            mListener.updateHeader("PDF Reports", R.color.white);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_pdf_report, container, false);
        mProgressDialog = Constant.getProgressDialog(getActivity(),"Please wait...");
        mRecyclerView = view.findViewById(R.id.recycler_view_pdf_report);
        emptyText = view.findViewById(R.id.pdfEmpty);
        // Loaded here, before fetchPdfReports, because that method reads loginData and does
        // nothing without it.
        mPreferencesReader = getActivity().getSharedPreferences("loginPrefName", Context.MODE_PRIVATE);
        loginData = LoginData.create(mPreferencesReader.getString("loginPrefKey", null));

        btnClose = view.findViewById(R.id.btn_close_pdf_report);
        btnClose.setOnClickListener(close);

        fetchPdfReports();
        return view;

    }

    private void fetchPdfReports(){
        if (loginData != null && loginData.getName() != null) {

            /* ---------- Making Api Call ----------*/
            // Request headers
            HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put("x-auth-token", loginData.getAuth_token());
            headerMap.put("Content-Type", "application/json");
            headerMap.put("x-auth-userid", loginData.getUserId());
            // The same reader field is repointed from the login file to the child file; the child
            // supplies the class and student ids.
            mPreferencesReader = getActivity().getSharedPreferences("childPrefName", Context.MODE_PRIVATE);
            ChildModel childModel = ChildModel.create(mPreferencesReader.getString("childPrefKey", null));
            // The request body is built as {details: {class_id, student_id}}, with both values
            // taken from the stored child.
            HashMap<String, String> details = new HashMap<>();
            details.put("class_id", childModel.classId);
            details.put("student_id", childModel.id);

            HashMap main = new HashMap<>();
            main.put("details", details);
            // Shows the dialog before queuing the call; both callback paths dismiss it again.
            consumeResponse(ApiResponse.loading());
            Call<JsonElement> apiCall = RetrofitClientInstance.getApiCallInterface().getPdfReports(
                    headerMap, main);

            apiCall.enqueue(new Callback<JsonElement>() {
                @Override
                public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                    mProgressDialog.dismiss();
                    // For an unsuccessful HTTP status, response.body() is null;
                    // renderSuccessResponse's null checks then leave the screen unchanged.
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

        // LOADING only shows the dialog. The other states dismiss it and skip UI work once the
        // fragment has lost its activity, because the reply can arrive after the user has left.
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
        // The response and both JSON objects are checked for null first, so a missing status or
        // data object produces no toast and no list change.
        if(response != null && response.statusObj != null && response.dataObj != null) {
            if (!response.statusObj.isJsonNull()) {
                if (response.statusObj.get("code").getAsInt() == Urls.CODE_200) {
                    JsonArray reportData = (JsonArray) response.dataObj.get("data");
                    ArrayList<PdfReportModel> arr = new ArrayList<>();

                    if(reportData!=null && reportData.size() > 0){
                        for (int i = 0; i < reportData.size(); i++) {

                            JsonObject obj = (JsonObject) reportData.get(i);

                            // Every entry must carry _id and title; only url may be absent or JSON
                            // null.
                            String id = obj.get("_id").getAsString();
                            String title = obj.get("title").getAsString();
                            String url;
                            // Reports without a file are skipped
                            if(obj.get("url") != null && !obj.get("url").isJsonNull()){
                                url = obj.get("url").getAsString();
                                arr.add(new PdfReportModel(id,title, url));
                            }
                        }
                        // Example: entries {_id a, url u1} and {_id b, url null} give one model,
                        // so the empty text is hidden and one row is shown. If no entry has a url,
                        // neither the list nor the empty text changes.
                        if(arr.size()>0){
                            emptyText.setVisibility(View.GONE);
                            setList(arr);
                        }
                    }else{
                        // An absent or empty data array shows the empty-state text.
                        emptyText.setVisibility(View.VISIBLE);
                    }

                }else{
                    // A status code other than Urls.CODE_200 only shows a toast.
                    Toast.makeText(getActivity(), "Error to fetch value", Toast.LENGTH_SHORT).show();
                }
            } else {
                // Show Error Message
                Toast.makeText(getActivity(), getResources().getString(R.string.error_string), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void setList(ArrayList<PdfReportModel> arr) {

        // Attach adapter to the Recycler View
        PdfReportAdapter mAdapter = new PdfReportAdapter(getActivity(), arr, this);
        mRecyclerView.setAdapter(mAdapter);

        //Define layout manager
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);

    }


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

    @Override
    public void onClick(PdfReportModel report) {
        Log.d("ToraLog",report.getUrl());
        if (mListener != null) {
            HashMap<String, Object> mapListener = new HashMap<>();
            Log.d("ToraLog","pdfViewer");
            mapListener.put("page","pdfViewer");
            mapListener.put("title", report.getTitle());
            mapListener.put("id",report.getId());
            mapListener.put("url",report.getUrl());
            mListener.onFragmentInteraction(mapListener);
        }
    }

    /**
     * Close button handler: asks the host to return to the reports page under the Reports header.
     */
    View.OnClickListener close = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mListener != null) {
                mListener.onFragmentInteraction("reports","Reports");
            }
        }
    };
}
