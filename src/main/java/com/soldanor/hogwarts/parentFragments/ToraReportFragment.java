/*
 * Lists the Tora reports for the child stored in shared preferences and opens them, taking payment
 * first where a report requires it. onCreateView reads the stored login, then fetchPdfReports
 * posts the child's class and student ids. consumeResponse drives the progress dialog and
 * renderSuccessResponse turns the returned array into models for the adapter. Adapter taps come
 * back to onClick, which either opens the report through the host or, after a confirmation dialog,
 * runs getOrderId, consumeOrderIdResponse and renderOrderIdSuccessResponse before startPayment
 * opens Razorpay Checkout. Both requests share loginData, mProgressDialog and the reassigned
 * mPreferencesReader.
 */
package com.soldanor.hogwarts.parentFragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.razorpay.Checkout;
import com.soldanor.hogwarts.R;
import com.soldanor.hogwarts.api.RetrofitClientInstance;
import com.soldanor.hogwarts.login.LoginData;
import com.soldanor.hogwarts.parentDashboard.ChildModel;
import com.soldanor.hogwarts.parentFragments.adapters.ToraReportAdapter;
import com.soldanor.hogwarts.parentFragments.models.ToraReportModel;
import com.soldanor.hogwarts.utils.ApiResponse;
import com.soldanor.hogwarts.utils.Constant;
import com.soldanor.hogwarts.utils.OnFragmentInteractionListener;
import com.soldanor.hogwarts.utils.Urls;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ToraReportFragment extends Fragment implements ToraReportAdapter.ItemListener {

    ImageView btnClose;
    RecyclerView mRecyclerView;
    TextView emptyText;
    LoginData loginData;
    SharedPreferences mPreferencesReader;
    ProgressDialog mProgressDialog;
    private OnFragmentInteractionListener mListener;
    /**
     * The report being paid for, set when the user confirms payment and again just before checkout
     * opens.
     */
    ToraReportModel currentItem;

    public ToraReportFragment() {
        // Required empty public constructor
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mListener != null) {
            mListener.updateHeader("Tora Reports", R.color.white);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Reuses the PDF report layout, so the ids below belong to that layout.
        View view = inflater.inflate(R.layout.fragment_pdf_report, container, false);
        // A single dialog is shared by the list request and the order-id request.
        mProgressDialog = Constant.getProgressDialog(getActivity(), "Please wait...");
        mRecyclerView = view.findViewById(R.id.recycler_view_pdf_report);
        emptyText = view.findViewById(R.id.pdfEmpty);

        mPreferencesReader = getActivity().getSharedPreferences("loginPrefName", Context.MODE_PRIVATE);
        String loginDataJsonString = mPreferencesReader.getString("loginPrefKey", null);
        // Both network calls below send nothing unless this login data exists and has a name.
        loginData = LoginData.create(loginDataJsonString);

        btnClose = view.findViewById(R.id.btn_close_pdf_report);
        btnClose.setOnClickListener(close);
        // Runs on every view creation, so coming back to this page fetches the list again.
        fetchPdfReports();
        return view;
    }

    View.OnClickListener close = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                // The "reports" key takes the host back to the report type menu.
                mListener.onFragmentInteraction("reports", "Reports");
            }
        }
    };

    public void fetchPdfReports() {
        // Without a stored login there is no request and no dialog, and the list stays empty.
        if (loginData != null && loginData.getName() != null) {
            HashMap<String, String> headerParams = new HashMap<String, String>();
            headerParams.put("x-auth-token", loginData.getAuth_token());
            headerParams.put("Content-Type", "application/json");
            headerParams.put("x-auth-userid", loginData.getUserId());

            // The reader is pointed at the child preferences here, and it stays that way for later
            // reads.
            mPreferencesReader = getActivity().getSharedPreferences("childPrefName", Context.MODE_PRIVATE);
            String childDataJsonString = mPreferencesReader.getString("childPrefKey", null);
            ChildModel currentStudent = ChildModel.create(childDataJsonString);
            HashMap<String, String> detailsMap = new HashMap<String, String>();
            detailsMap.put("class_id", currentStudent.classId);
            detailsMap.put("student_id", currentStudent.id);

            HashMap<String, Object> requestBody = new HashMap<String, Object>();
            // The body sent is {"details": {"class_id": ..., "student_id": ...}}.
            requestBody.put("details", detailsMap);

            // LOADING shows the dialog before the call is queued, and each callback dismisses it.
            consumeResponse(ApiResponse.loading());
            RetrofitClientInstance.getApiCallInterface().getToraReports(headerParams, requestBody).enqueue(new Callback<JsonElement>() {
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

    private void consumeResponse(ApiResponse apiResponse) {
        // LOADING shows the dialog, SUCCESS hides it and renders the list, and ERROR hides it and
        // shows the generic error toast.
        switch (apiResponse.status) {
            case LOADING:
                mProgressDialog.show();
                break;

            case SUCCESS:
                mProgressDialog.dismiss();
                renderSuccessResponse(apiResponse);
                break;

            case ERROR:
                mProgressDialog.dismiss();

                Toast.makeText(getActivity(), getResources().getString(R.string.error_string), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    private void renderSuccessResponse(ApiResponse response) {
        // When the status or data object is missing, nothing is shown at all.
        if (response != null && response.statusObj != null && response.dataObj != null) {
            if (!response.statusObj.isJsonNull()) {
                // The status object must carry a numeric "code", and only Urls.CODE_200 counts as
                // success.
                int responseCode = response.statusObj.get("code").getAsInt();
                if (responseCode == Urls.CODE_200) {
                    // The report list is read from the "data" member of the data object and cast
                    // to a JSON array.
                    JsonArray reportArray = (JsonArray) response.dataObj.get("data");
                    ToraReportModel toraReportModel;
                    ArrayList<ToraReportModel> listdata = new ArrayList<>();
                    if (reportArray != null && reportArray.size() > 0) {
                        for (int i = 0; i < reportArray.size(); i++) {
                            JsonObject jsonObject = (JsonObject) reportArray.get(i);
                            // Every entry must have _id, title, is_payable, amount and
                            // payment_status, because each is read without a presence check.
                            String id = jsonObject.get("_id").getAsString();
                            String title = jsonObject.get("title").getAsString();
                            boolean isPayable = jsonObject.get("is_payable").getAsBoolean();
                            Double amount = jsonObject.get("amount").getAsDouble();
                            String status = jsonObject.get("payment_status").getAsString();
                            // Entries whose url is missing or JSON null are dropped, and the rest
                            // keep their order. For example, three entries with the second url
                            // null give a list of the first and third.
                            if (jsonObject.get("url") != null && !jsonObject.get("url").isJsonNull()) {
                                String url = jsonObject.get("url").getAsString();
                                toraReportModel = new ToraReportModel(id, title, url, isPayable, amount, status);
                                listdata.add(toraReportModel);
                            }
                        }
                        if (listdata.size() > 0) {
                            emptyText.setVisibility(View.GONE);
                            // The list is replaced only when at least one entry survives the url
                            // filter.
                            setList(listdata);
                        }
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

    private void setList(ArrayList<ToraReportModel> list) {

        // A new adapter and layout manager are set on each successful fetch, and passing this as
        // the ItemListener routes row taps to onClick.
        ToraReportAdapter mAdapter = new ToraReportAdapter(getActivity(), list, this);
        mRecyclerView.setAdapter(mAdapter);

        LinearLayoutManager layoutManager =
                new LinearLayoutManager(getActivity().getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);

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

    /**
     * Uses the map overload of the host callback: page "pdfViewer" plus the report's title, id and
     * url. It calls mListener without a null check, so callers check first.
     */
    private void openPdf(ToraReportModel item) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("page", "pdfViewer");
        params.put("title", item.getTitle());
        params.put("id", item.getId());
        params.put("url", item.getUrl());
        mListener.onFragmentInteraction(params);
    }

    /**
     * The route depends on the report. A report that is not payable opens directly, as does a
     * payable one whose status is exactly "paid". Any other payable report, for example with
     * status "pending", shows the payment dialog first.
     */
    @Override
    public void onClick(ToraReportModel item) {
        Log.d("ToraLog", item.getUrl());
        if (mListener != null) {
            if (item.isPayable()) {
                if (item.getStatus().equals("paid")) {
                    openPdf(item);
                } else {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    // setCancelable(false) means the dialog closes only through its two buttons,
                    // not through back or an outside tap.
                    builder.setMessage("Do you want to close this application ?")
                            .setCancelable(false)
                            .setPositiveButton("Pay", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    if (mListener != null) {
                                        // The host is told about the item before the order-id
                                        // request starts.
                                        mListener.onToraReportFragmentInteraction(item);
                                    }
                                    currentItem = item;
                                    getOrderId(currentItem);
                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    final AlertDialog alert = builder.create();
                    alert.setTitle("Report Payment");
                    alert.show();

                }
            } else {
                openPdf(item);
            }
        }
    }

    private void getOrderId(ToraReportModel item) {
        // Uses the same login guard as the list fetch, so no order is requested without a stored
        // login.
        if (loginData != null && loginData.getName() != null) {
            HashMap<String, String> headerParams = new HashMap<String, String>();
            headerParams.put("x-auth-token", loginData.getAuth_token());
            headerParams.put("Content-Type", "application/json");
            headerParams.put("x-auth-userid", loginData.getUserId());

            HashMap<String, String> orderParams = new HashMap<String, String>();
            mPreferencesReader = getActivity().getSharedPreferences("childPrefName", Context.MODE_PRIVATE);
            // The class id is read again from the child preferences, so a child changed in the
            // meantime is the one billed.
            orderParams.put("class_id", ChildModel.create(mPreferencesReader.getString("childPrefKey", null)).classId);
            // The amount is sent as Double.toString text, so 150.0 becomes "150.0".
            orderParams.put("amount", Double.toString(item.getAmount()));
            orderParams.put("fee_id", item.getId());

            // Shows the shared progress dialog for the order request, just as the list fetch does.
            consumeOrderIdResponse(ApiResponse.loading(), item);
            RetrofitClientInstance.getApiCallInterface().getRazorPayOrderId(headerParams, orderParams).enqueue(new Callback<JsonElement>() {
                @Override
                public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                    mProgressDialog.dismiss();
                    consumeOrderIdResponse(ApiResponse.success(response.body()), item);
                }

                @Override
                public void onFailure(Call<JsonElement> call, Throwable t) {
                    Log.e("ToraError", "Error : " + t.toString());
                    consumeOrderIdResponse(ApiResponse.error(t), item);
                    mProgressDialog.dismiss();
                }
            });
        }
    }

    private void consumeOrderIdResponse(ApiResponse apiResponse, ToraReportModel item) {
        // Follows the same state handling as consumeResponse but ends in
        // renderOrderIdSuccessResponse.
        switch (apiResponse.status) {
            case LOADING:
                mProgressDialog.show();
                break;

            case SUCCESS:
                mProgressDialog.dismiss();
                renderOrderIdSuccessResponse(apiResponse, item);
                break;

            case ERROR:
                mProgressDialog.dismiss();
                Toast.makeText(getActivity(), getResources().getString(R.string.error_string), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    private void renderOrderIdSuccessResponse(ApiResponse response, ToraReportModel item) {
        // Expects statusObj with a "code", and a dataObj whose "data" is a JSON object holding
        // order_id, key_id and currency.
        if (!response.statusObj.isJsonNull()) {
            int responseCode = response.statusObj.get("code").getAsInt();
            if (responseCode == Urls.CODE_200) {
                JsonObject responseData = response.dataObj.get("data").getAsJsonObject();
                if (responseData != null) {
                    String orderId = responseData.get("order_id").getAsString();
                    String keyId = responseData.get("key_id").getAsString();
                    String currency = responseData.get("currency").getAsString();
                    currentItem = item;
                    // The order id, key and currency come from the server, and the amount comes
                    // from the item.
                    startPayment(currentItem, orderId, keyId, currency);

                }
            } else {
                Toast.makeText(getActivity(), "Error to fetch value", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.error_string), Toast.LENGTH_SHORT).show();
        }

    }

    private void startPayment(ToraReportModel item, String orderId, String keyId, String currency) {
        // Checkout is preloaded, and the key is set both on the Checkout instance and in the
        // options below.
        Checkout.preload(getActivity());
        Checkout checkout = new Checkout();
        checkout.setKeyID(keyId);
        final FragmentActivity activity = getActivity();
        try {
            JSONObject options = new JSONObject();

            LoginData.UserObj userObj = loginData.getUser_obj();
            options.put("key", keyId);
            options.put("name", "Sample Academy Portal");
            options.put("description", "Tora report payment");
            options.put("image", "https://s3.amazonaws.com/rzp-mobile/images/rzp.png");
            options.put("order_id", orderId);
            // Nested Checkout options are given here as dotted keys.
            options.put("theme.color", "#3399cc");
            options.put("currency", currency);
            // Razorpay takes the amount in the currency's smallest unit as a whole number, e.g.
            // 150.0 becomes 15000.
            options.put("amount", Math.round(item.getAmount() * 100.0));
            // The email prefill takes the login user name, and the phone number comes from the
            // user object.
            options.put("prefill.email", loginData.getUserName());
            options.put("prefill.contact", userObj.getPhone());
            // Any exception while building the options or opening Checkout is caught below and
            // only logged, so the user sees no message.
            checkout.open(activity, options);

        } catch (Exception e) {
            Log.e("ToraError", "Error in starting Razorpay Checkout", e);
        }
    }
}
