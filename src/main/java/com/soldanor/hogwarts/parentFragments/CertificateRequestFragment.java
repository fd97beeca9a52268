/*
 * Lets a parent request and download three kinds of certificates for the currently selected child:
 * bonafide, leaving and tax. When the view is built, it reads the login data and the selected
 * child from shared preferences, then fetches the certificate list. For each certificate, the
 * reported status decides whether its request button, its pending label or its download button is
 * made visible. Request buttons post a new request for one type, and download buttons pass the
 * stored file path to DownloadPDFFile. Both network calls share one progress dialog and move
 * through ApiResponse loading, success and error states. The host activity must implement
 * OnFragmentInteractionListener.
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
import android.widget.Button;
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
import com.soldanor.hogwarts.utils.DownloadPDFFile;
import com.soldanor.hogwarts.utils.OnFragmentInteractionListener;
import com.soldanor.hogwarts.utils.Urls;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CertificateRequestFragment extends Fragment {

    private OnFragmentInteractionListener mListener;
    SharedPreferences mPreferencesReader;
    ProgressDialog mProgressDialog;
    LoginData loginData;

    ChildModel childData;

    Button bc_req;
    Button bc_download;
    TextView bc_status;
    /**
     * Each URL stays null until the fetch reports that certificate as approved. The same holds for
     * lc_url and tc_url.
     */
    String bc_url;

    Button lc_req;
    Button lc_download;
    TextView lc_status;
    String lc_url;

    Button tc_req;
    Button tc_download;
    TextView tc_status;
    String tc_url;


    /**
     * The request listeners send the type keys that the fetch response also uses to name
     * certificate types.
     */
    View.OnClickListener bcReq = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            sendRequest("bonafide_certificate");
        }
    };

    View.OnClickListener bcDownload = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            viewCertificate("Bonafide Certificate",bc_url);
        }
    };

    View.OnClickListener lcReq = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            sendRequest("leaving_certificate");
        }
    };

    View.OnClickListener lcDownload = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            viewCertificate("Leaving Certificate",lc_url);
        }
    };

    View.OnClickListener tcReq = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            sendRequest("tax_certificate");
        }
    };

    View.OnClickListener tcDownload = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            viewCertificate("Tax Certificate",tc_url);
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the listener interface fails at once with a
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
    public void onResume() {
        super.onResume();
        if(mListener != null)
        {
            // The header is set again on every resume, so returning to this screen restores its
            // title.
            mListener.updateHeader("Certificates", R.color.white);
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_certificate, container, false);

        mProgressDialog = Constant.getProgressDialog(getActivity(), "Please wait...");
        // Login data and the selected child are read from two separate preference files, each
        // stored as JSON. If a key is missing, LoginData.create and ChildModel.create receive
        // null.
        mPreferencesReader = getActivity().getSharedPreferences("loginPrefName",
                Context.MODE_PRIVATE);
        String loginDataString = mPreferencesReader.getString("loginPrefKey", null);
        loginData = LoginData.create(loginDataString);

        mPreferencesReader = getActivity().getSharedPreferences("childPrefName",
                Context.MODE_PRIVATE);
        String childModelString = mPreferencesReader.getString("childPrefKey", null);
        childData = ChildModel.create(childModelString);

        
        bc_req = view.findViewById(R.id.bonafide_certificate_request);
        bc_req.setOnClickListener(bcReq);
        
        bc_download = view.findViewById(R.id.bonafide_certificate_view);
        bc_download.setOnClickListener(bcDownload);

        bc_status = view.findViewById(R.id.bonafide_certificate_status);

        lc_req = view.findViewById(R.id.leaving_certificate_request);
        lc_req.setOnClickListener(lcReq);

        lc_download = view.findViewById(R.id.leaving_certificate_view);
        lc_download.setOnClickListener(lcDownload);

        lc_status = view.findViewById(R.id.leaving_certificate_status);

        tc_req = view.findViewById(R.id.tax_certificate_request);
        tc_req.setOnClickListener(tcReq);

        tc_download = view.findViewById(R.id.tax_certificate_view);
        tc_download.setOnClickListener(tcDownload);

        tc_status = view.findViewById(R.id.tax_certificate_status);

        // The fetch starts only after every view is bound, because the response handler changes
        // those views' visibility.
        fetch();
        return view;
    }

    private void fetch() {
        // Without stored login data or a user name, nothing is fetched. childData is used without
        // a null check, so a child must already be stored.
        if (loginData == null || loginData.getName()==null) return;
        HashMap<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("x-auth-token", loginData.getAuth_token());
        headerMap.put("Content-Type", "application/json");
        headerMap.put("x-auth-userid", loginData.getUserId());
        String studentId = childData.id;
        // The loading state shows the progress dialog before the call is queued. Each callback
        // then dismisses it, and consumeResponse dismisses it again.
        consumeResponse(ApiResponse.loading());
        RetrofitClientInstance.getApiCallInterface().getCertificateRequests(studentId,headerMap)
        .enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                mProgressDialog.dismiss();
                consumeResponse(ApiResponse.success(response.body()));
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                Log.e("ToraError","Error : "+t.toString());
                consumeResponse(ApiResponse.error(t));
                mProgressDialog.dismiss();
            }
        });

    }

    private void consumeResponse(ApiResponse apiResponse) {
        switch (apiResponse.status) {

            case LOADING:
                // loading state
                mProgressDialog.show();
                break;

            case SUCCESS:
                mProgressDialog.dismiss();
                // The response can arrive after the fragment has left its activity. The
                // getActivity check skips any UI work in that case.
                if (getActivity() == null) break;
                renderSuccessResponse(apiResponse);
                break;

            case ERROR:
                // error state
                mProgressDialog.dismiss();
                if (getActivity() == null) break;
                Toast.makeText(getActivity(), getResources().getString(R.string.error_string), Toast.LENGTH_SHORT).show();
                break;


        }
    }

    private void renderSuccessResponse(ApiResponse apiResponse) {
        // The response is handled in layers. A non-null status object is checked first, then a
        // status code equal to CODE_200, then isSuccess in the data object. Each failed layer
        // shows a toast.
        if(!apiResponse.statusObj.isJsonNull()) {
            int code = apiResponse.statusObj.get("code").getAsInt();

            if (code == Urls.CODE_200) {
                JsonObject response = apiResponse.dataObj.getAsJsonObject();

                Boolean isSuccess = response.get("isSuccess").getAsBoolean();
                if (isSuccess) {
                    JsonArray certificates = response.get("certificates").getAsJsonArray();
                    // Visibility is only ever set to VISIBLE here. An entry with a status other
                    // than not_requested, pending or approved, or with an unknown type, is
                    // skipped. For example, a tax_certificate entry whose status is "approved"
                    // shows tc_download and stores its url in tc_url.
                    for (int i = 0; i < certificates.size(); i++) {
                        JsonObject certificate = certificates.get(i).getAsJsonObject();
                        String type = certificate.get("type").getAsString();
                        String status = certificate.get("status").getAsString();
                        if (type.equals("bonafide_certificate")) {
                            if (status.equals("not_requested")) {
                                bc_req.setVisibility(View.VISIBLE);
                            } else if (status.equals("pending")) {
                                bc_status.setVisibility(View.VISIBLE);
                            } else if (status.equals("approved")) {
                                bc_download.setVisibility(View.VISIBLE);
                                bc_url = certificate.get("url").getAsString();
                            }
                        } else if (type.equals("leaving_certificate")) {
                            if (status.equals("not_requested")) {
                                lc_req.setVisibility(View.VISIBLE);
                            } else if (status.equals("pending")) {
                                lc_status.setVisibility(View.VISIBLE);
                            } else if (status.equals("approved")) {
                                lc_download.setVisibility(View.VISIBLE);
                                lc_url = certificate.get("url").getAsString();
                            }
                        } else if (type.equals("tax_certificate")) {
                            if (status.equals("not_requested")) {
                                tc_req.setVisibility(View.VISIBLE);
                            } else if (status.equals("pending")) {
                                tc_status.setVisibility(View.VISIBLE);
                            } else if (status.equals("approved")) {
                                tc_download.setVisibility(View.VISIBLE);
                                tc_url = certificate.get("url").getAsString();
                            }
                        }
                    }
                }

                else
                    Toast.makeText(getActivity(), getResources().getString(R.string.error_string), Toast.LENGTH_SHORT).show();


            } else {
                Toast.makeText(getActivity(), "Error to fetch value", Toast.LENGTH_SHORT).show();
            }
        }
        else {
            Toast.makeText(getActivity(), getResources().getString(R.string.error_string), Toast.LENGTH_SHORT).show();
        }
    }

    private void sendRequest(String type) {
        // The same login guard as in fetch applies. The request is silently dropped when no login
        // is stored.
        if (loginData == null || loginData.getName()==null) return;

        HashMap<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("x-auth-token", loginData.getAuth_token());
        headerMap.put("Content-Type", "application/json");
        headerMap.put("x-auth-userid", loginData.getUserId());

        // The body names the school, class, student and requesting user, plus the certificate type
        // key.
        HashMap<String, String> body = new HashMap<String, String>();
        body.put("school_id", childData.schoolId);
        body.put("class_id", childData.classId);
        body.put("student_id", childData.id);
        body.put("user_id", loginData.getUserId());
        body.put("type", type);

        // A separate consumer handles this call, so its success only shows a toast. The status
        // views are not refreshed here; they change only through fetch.
        consumeSendCRResponse(ApiResponse.loading());
        RetrofitClientInstance.getApiCallInterface().sendCertificateRequest(headerMap,body)
        .enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                mProgressDialog.dismiss();
                consumeSendCRResponse(ApiResponse.success(response.body()));
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                Log.e("ToraError","Error : "+t.toString());
                consumeSendCRResponse(ApiResponse.error(t));
                mProgressDialog.dismiss();
            }
        });
    }

    private void consumeSendCRResponse(ApiResponse apiResponse) {
        switch (apiResponse.status) {

            case LOADING:
                // loading state
                mProgressDialog.show();
                break;

            case SUCCESS:
                mProgressDialog.dismiss();
                if (getActivity() == null) break;
                renderSendCRSuccessResponse(apiResponse);
                break;

            case ERROR:
                // error state
                mProgressDialog.dismiss();
                if (getActivity() == null) break;
                Toast.makeText(getActivity(), getResources().getString(R.string.error_string), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    private void renderSendCRSuccessResponse(ApiResponse apiResponse) {
        // The status, code and isSuccess checks follow the same order as in renderSuccessResponse,
        // but the outcome is only a toast.
        if(!apiResponse.statusObj.isJsonNull()) {
            int code = apiResponse.statusObj.get("code").getAsInt();

            if (code == Urls.CODE_200) {
                JsonObject response = apiResponse.dataObj.getAsJsonObject();

                Boolean isSuccess = response.get("isSuccess").getAsBoolean();
                if (isSuccess)
                    Toast.makeText(getActivity(), "Request sent successfully", Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(getActivity(), getResources().getString(R.string.error_string), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), "Error to fetch value", Toast.LENGTH_SHORT).show();
            }
        }
        else {
            Toast.makeText(getActivity(), getResources().getString(R.string.error_string), Toast.LENGTH_SHORT).show();
        }
    }

    private void viewCertificate(String name,String url) {
        // The download URL is the file server base plus the stored path. The file name is the
        // sanitised child name, then the certificate name, then ".pdf", for example "Asha Leaving
        // Certificate.pdf".
        new DownloadPDFFile(getContext(),getActivity()).execute(Urls.FILE_SERVER_URL + url, toFileNamePart(childData.name)+" "+name+".pdf");
    }

    private static String toFileNamePart(String value) {
        if (value == null) return "null";
        // Slashes, backslashes and NUL characters become underscores, so the name cannot add path
        // parts. For example, "A/B" becomes "A_B".
        return value.replaceAll("[/\\\\\\x00]", "_");
    }



}
