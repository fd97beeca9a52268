/*
 * Lists the stored child's fees and starts a Razorpay payment when a fee is tapped. onCreateView
 * reads the login and the "fees" privilege object, whose "category" flag picks either the
 * grouped-fees request or the plain one. fetchFeeList runs from onCreateView and again on each
 * onResume. consumeResponse sends a success to the renderer that matches the same flag, and both
 * renderers build FeeCategory lists for setList. A tap notifies the host, then getOrderId asks the
 * server for an order id, key and currency. renderOrderIdSuccessResponse passes these to
 * startPayment, which opens the checkout. One progress dialog covers all the requests.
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
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.razorpay.Checkout;
import com.soldanor.hogwarts.R;
import com.soldanor.hogwarts.api.ApiCallInterface;
import com.soldanor.hogwarts.api.RetrofitClientInstance;
import com.soldanor.hogwarts.login.LoginData;
import com.soldanor.hogwarts.parentDashboard.ChildModel;
import com.soldanor.hogwarts.parentFragments.adapters.FeeAdapter;
import com.soldanor.hogwarts.parentFragments.models.FeeCategory;
import com.soldanor.hogwarts.utils.ApiResponse;
import com.soldanor.hogwarts.utils.Constant;
import com.soldanor.hogwarts.utils.OnFragmentInteractionListener;
import com.soldanor.hogwarts.utils.Urls;
import com.soldanor.hogwarts.utils.UtilFunctions;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registers itself as the FeeAdapter listener in setList, so taps on fee rows come back to
 * onItemClick.
 */
public class FeeFragment extends Fragment implements FeeAdapter.ItemListener {
    /**
     * The "fees" section of the stored privileges; it sets isWithCategory and is also handed to
     * the adapter.
     */
    JsonObject priviledge;
    ProgressDialog mProgressDialog;
    LoginData loginData;
    /**
     * Chooses both the endpoint and the parser, so the two always agree on the reply shape.
     */
    boolean isWithCategory = false;
    SharedPreferences mPreferencesReader;
    RecyclerView mRecyclerView;
    TextView emptyText;
    private OnFragmentInteractionListener mListener;
    /**
     * The most recently tapped fee; it is set in onItemClick and set again when its order id
     * arrives.
     */
    FeeCategory currentItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view=inflater.inflate(R.layout.fragment_fee, container, false);
        // Created before fetchFeeList, whose LOADING step shows this dialog.
        mProgressDialog = Constant.getProgressDialog(getActivity(), "Please wait...");

        mRecyclerView=view.findViewById(R.id.fee_recycler_view);
        emptyText=view.findViewById(R.id.feeEmpty);

        mPreferencesReader = getActivity().getSharedPreferences("loginPrefName", Context.MODE_PRIVATE);
        String s = mPreferencesReader.getString("loginPrefKey", null);
        loginData = LoginData.create(s);

        // The privileges JSON is parsed with Gson. A JSON-null "category" counts as false, so
        // {"fees":{"category":true}} selects the grouped request and {"fees":{"category":null}}
        // selects the plain one.
        mPreferencesReader = getActivity().getSharedPreferences("priv", Context.MODE_PRIVATE);
        String priviledgeString = mPreferencesReader.getString("priv", null);
        Gson gson = new Gson();
        JsonObject privileges = gson.fromJson(priviledgeString, JsonObject.class);
        priviledge = privileges.get("fees").getAsJsonObject();
        isWithCategory = priviledge.get("category").isJsonNull()?false:priviledge.get("category").getAsBoolean();

        fetchFeeList();
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetching again on resume refreshes the list when the user returns, for example after
        // leaving for the checkout screen.
        fetchFeeList();
        if(mListener!=null)
            mListener.updateHeader("Fees",R.color.white);
    }

    public void fetchFeeList() {
        // Without a stored session no request is made and the dialog is not shown.
        if(loginData != null && loginData.getName() != null)
        {
            final HashMap<String, String> authHeader = new HashMap<>();
            authHeader.put("x-auth-token", loginData.getAuth_token());
            authHeader.put("Content-Type", "application/json");
            authHeader.put("x-auth-userid", loginData.getUserId());

            // The child's class, school and student ids, plus its new-admission value, become the
            // query parameters.
            mPreferencesReader = getActivity().getSharedPreferences("childPrefName", Context.MODE_PRIVATE);
            String childData = mPreferencesReader.getString("childPrefKey", null);
            ChildModel object = ChildModel.create(childData);
            String classId = object.classId;
            String schoolId = object.schoolId;
            String id = object.id;

            // The map is raw, so is_new_admission is stored with whatever type ChildModel gives
            // it, next to the string ids.
            HashMap queryParams = new HashMap<>();
            queryParams.put("class_id",classId);
            queryParams.put("school_id",schoolId);
            queryParams.put("student_id",id);
            queryParams.put("is_new_admission",object.isNewAdmission);

            consumeResponse(ApiResponse.loading());
            ApiCallInterface apiService = RetrofitClientInstance.getApiCallInterface();

            // Both branches share the same callbacks; only the endpoint differs.
            if(isWithCategory)
            {
                apiService.getFeesCategory(authHeader,queryParams).enqueue(new Callback<JsonElement>() {
                    @Override
                    public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                        mProgressDialog.dismiss();

                        // The raw body goes into a SUCCESS status for consumeResponse to route.
                        consumeResponse(ApiResponse.success(response.body()));
                    }

                    @Override
                    public void onFailure(Call<JsonElement> call, Throwable t) {
                        // Log error here since request failed
                        Log.e("ToraError", "Error : " + t.toString());
                        // Failures become an ERROR status, which shows the generic error toast.
                        consumeResponse(ApiResponse.error(t));
                        mProgressDialog.dismiss();
                    }
                });
            }
            else
            {
                apiService.getFees(authHeader,queryParams).enqueue(new Callback<JsonElement>() {
                    @Override
                    public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                        mProgressDialog.dismiss();

                        consumeResponse(ApiResponse.success(response.body()));
                    }

                    @Override
                    public void onFailure(Call<JsonElement> call, Throwable t) {
                        // Log error here since request failed
                        Log.e("ToraError", "Error : " + t.toString());
                        consumeResponse(ApiResponse.error(t));
                        mProgressDialog.dismiss();
                    }
                });
            }
        }
    }

    private void consumeResponse(ApiResponse apiResponse) {

        switch (apiResponse.status) {

            case LOADING:
                mProgressDialog.show();
                break;

            case SUCCESS:
                mProgressDialog.dismiss();
                // A reply that arrives after detach has no activity, so rendering is skipped.
                if (getActivity() == null) break;
                // The renderer is chosen by the same flag that chose the request, so each reply is
                // read with the layout its endpoint returns.
                if(isWithCategory)
                {
                    renderSuccessWithCategoryResponse(apiResponse);
                }
                else
                {
                    renderSuccessResponse(apiResponse);
                }
                break;

            case ERROR:
                mProgressDialog.dismiss();
                if (getActivity() == null) break;
                Toast.makeText(getActivity(), getResources().getString(R.string.error_string), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Plain mode turns each fee row into its own FeeCategory with a null category and one
     * FeeModel. For example, a row with _id "a1" and amount 1500 gives id "a1", amount 1500.0 and
     * a single entry of 1500.0.
     */
    private void renderSuccessResponse(ApiResponse response) {
        if(!response.statusObj.isJsonNull())
        {
            int responseCode = response.statusObj.get("code").getAsInt();
            // Only the 200 code builds the list; any other code shows the fetch error toast.
            if(responseCode==Urls.CODE_200) {
                JsonArray feeArray = (JsonArray) response.dataObj.get("data");
                ArrayList<FeeCategory> list = new ArrayList<>();
                if(feeArray != null && feeArray.size() > 0) {
                    for(int i=0;i<feeArray.size();i++) {
                        JsonObject currentObject = (JsonObject)feeArray.get(i);
                        // The row's boolean "status" is stored as the item's pending flag, and
                        // due_date becomes its date.
                        boolean isPending = currentObject.get("status").getAsBoolean();
                        Date startDate = UtilFunctions.convertStringDate(currentObject.get("due_date").getAsString());
                        String remark = currentObject.get("description").getAsString();
                        String id = currentObject.get("_id").getAsString();
                        double amount = currentObject.get("amount").getAsDouble();
                        ArrayList<FeeCategory.FeeModel> feeList = new ArrayList<>();
                        feeList.add(new FeeCategory.FeeModel(id,remark,amount));
                        FeeCategory feeCategory = new FeeCategory(id,null,isPending,startDate,amount,feeList);
                        list.add(feeCategory);
                    }
                    // Hides the empty text before filling the list; a missing or empty array shows
                    // it instead and leaves any earlier adapter.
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

    /**
     * Category mode turns each group into one FeeCategory: the group's _id becomes its category
     * label, total_amount its amount, and each fee_details entry a FeeModel.
     */
    private void renderSuccessWithCategoryResponse(ApiResponse response) {
        if(!response.statusObj.isJsonNull())
        {
            int responseCode = response.statusObj.get("code").getAsInt();
            if(responseCode==Urls.CODE_200) {
                JsonArray data = (JsonArray) response.dataObj.get("data");
                ArrayList<FeeCategory> list = new ArrayList<>();
                if(data != null && data.size() > 0) {
                    for(int i=0;i<data.size();i++) {
                        JsonObject feeObject = (JsonObject)data.get(i);
                        // The group total is taken from the server as given, not summed from the
                        // detail amounts.
                        double amount = feeObject.get("total_amount").getAsDouble();
                        boolean isPending = feeObject.get("status").getAsBoolean();
                        String remark = feeObject.get("_id").getAsString();
                        Date startDate = UtilFunctions.convertStringDate(feeObject.get("due_date").getAsString());
                        // Starts empty, so a group with no details keeps the id "" and an empty
                        // fee list.
                        String id = "";
                        ArrayList<FeeCategory.FeeModel> feeList = new ArrayList<>();
                        JsonArray feeArray = feeObject.get("fee_details").getAsJsonArray();
                        if(feeArray != null && feeArray.size() > 0)
                        {
                            for(int j=0;j<feeArray.size();j++)
                            {
                                JsonObject currentObject = (JsonObject)feeArray.get(j);
                                String subRemark = currentObject.get("description").getAsString();
                                String subId = currentObject.get("_id").getAsString();
                                // Detail ids are joined with commas and no trailing comma: ids
                                // "a", "b", "c" give "a,b,c", and a single id "a" stays "a".
                                id = id.concat(subId);
                                if(j<feeArray.size()-1)
                                {
                                    id = id.concat(",");
                                }
                                double subAmount = currentObject.get("amount").getAsDouble();
                                FeeCategory.FeeModel obj = new FeeCategory.FeeModel(subId,subRemark,subAmount);
                                feeList.add(obj);
                            }
                        }
                        // The joined id later becomes fee_id in the order request, so one payment
                        // covers every fee in the group.
                        FeeCategory feeCategory = new FeeCategory(id,remark,isPending,startDate,amount,feeList);
                        list.add(feeCategory);
                    }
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

    /* set the fee list to recycler view */
    private void setList(ArrayList<FeeCategory> feeList) {
        // The adapter gets the privilege object as well as the list and this fragment as its tap
        // listener.
        FeeAdapter adapter = new FeeAdapter(getActivity(),feeList,priviledge,this);
        mRecyclerView.setAdapter(adapter);
        // The layout manager is built on the application context and replaced on every load.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);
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

    /* on fee item clicked */
    @Override
    public void onItemClick(FeeCategory item) {
        // The host is told about the tap before the order request starts; the payment continues
        // even when no host is attached.
        if (mListener != null) {
            mListener.onFeeFragmentInteraction(item);
        }
        currentItem = item;
        // Tapping a fee always goes straight to order creation; there is no confirmation step
        // here.
        getOrderId(item);
    }

    /* call order id generation api */
    private void getOrderId(final FeeCategory item) {
        // The order request is skipped, and no dialog appears, when there is no stored session.
        if(loginData != null && loginData.getName() != null)
        {
            final HashMap<String, String> authHeader = new HashMap<>();
            authHeader.put("x-auth-token", loginData.getAuth_token());
            authHeader.put("Content-Type", "application/json");
            authHeader.put("x-auth-userid", loginData.getUserId());

            // The amount is sent as Double.toString text, so 1500.0 is sent as "1500.0". In
            // category mode fee_id is the comma-joined id list. class_id is the stored child's class.
            mPreferencesReader = getActivity().getSharedPreferences("childPrefName", Context.MODE_PRIVATE);
            HashMap<String,String> queryParams = new HashMap<>();
            queryParams.put("class_id",ChildModel.create(mPreferencesReader.getString("childPrefKey", null)).classId);
            queryParams.put("amount",Double.toString(item.getAmount()));
            queryParams.put("fee_id",item.getId());

            // The item is carried through the callbacks so the success step can pay for exactly
            // the fee that was tapped.
            consumeOrderIdResponse(ApiResponse.loading(),item);
            RetrofitClientInstance.getApiCallInterface().getRazorPayOrderId(authHeader,queryParams).enqueue(new Callback<JsonElement>() {
                @Override
                public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                    mProgressDialog.dismiss();

                    consumeOrderIdResponse(ApiResponse.success(response.body()),item);
                }

                @Override
                public void onFailure(Call<JsonElement> call, Throwable t) {
                    // Log error here since request failed
                    Log.e("ToraError", "Error : " + t.toString());
                    consumeOrderIdResponse(ApiResponse.error(t),item);
                    mProgressDialog.dismiss();
                }
            });
        }
    }

    /**
     * Works like consumeResponse, but passes the tapped fee to the order renderer.
     */
    private void consumeOrderIdResponse(ApiResponse apiResponse,FeeCategory item) {

        switch (apiResponse.status) {

            case LOADING:
                mProgressDialog.show();
                break;

            case SUCCESS:
                mProgressDialog.dismiss();
                // Drops replies that arrive after the fragment has lost its activity.
                if (getActivity() == null) break;
                renderOrderIdSuccessResponse(apiResponse, item);
                break;

            case ERROR:
                mProgressDialog.dismiss();
                if (getActivity() == null) break;
                Toast.makeText(getActivity(), getResources().getString(R.string.error_string), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Needs a 200 code and a data object holding order_id, key_id and currency; other codes show
     * the fetch error toast.
     */
    private void renderOrderIdSuccessResponse(ApiResponse response,FeeCategory currentItem) {
        if(!response.statusObj.isJsonNull())
        {
            int responseCode = response.statusObj.get("code").getAsInt();
            if(responseCode==Urls.CODE_200) {
                JsonObject data = response.dataObj.get("data").getAsJsonObject();
                if(data != null) {
                    String orderId = data.get("order_id").getAsString();
                    String keyId = data.get("key_id").getAsString();
                    String currency = data.get("currency").getAsString();
                    this.currentItem = currentItem;
                    // The order id, key and currency come from this reply, so the checkout uses
                    // values issued by the server for this fee.
                    startPayment(currentItem,orderId,keyId,currency);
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

    /* start razor pay payment method call */
    private void startPayment(FeeCategory paymentDetails,String orderId,String keyId,String currency) {

        // Preloading the checkout resources first can speed up opening the payment screen.
        Checkout.preload(getActivity());
        Checkout checkout = new Checkout();
        // The key comes from the order reply, not from the app, so the server decides which
        // account is charged.
        checkout.setKeyID(keyId);

        final FragmentActivity activity = getActivity();

        try {
            JSONObject options = new JSONObject();

            // Converts to the smallest currency unit by multiplying by 100 and rounding, so 1500.0
            // becomes 150000 and 10.29 becomes 1029. It is passed on as a whole number.
            long newAmount = Math.round(paymentDetails.getAmount() * 100);
            // The user object supplies the phone number used to prefill the checkout form.
            LoginData.UserObj details = loginData.getUser_obj();


            // Dotted keys such as "theme.color" and "prefill.email" are passed as flat option
            // names for the checkout to read.
            options.put("key", keyId);
            options.put("name", "Example Academy");
            // The fee's category is shown as the description; in plain mode it is null.
            options.put("description",paymentDetails.getCategory());
            options.put("image", "https://s3.amazonaws.com/rzp-mobile/images/rzp.png");
            options.put("order_id", orderId);
            options.put("theme.color", "#3399cc");
            // The currency comes from the order reply so that it matches the server-side order.
            options.put("currency", currency);
            options.put("amount", newAmount);

            // The login user name is prefilled as the payer's email.
            options.put("prefill.email", loginData.getUserName());
            options.put("prefill.contact",details.getPhone());
            // Opens the checkout screen over the activity with the collected options.
            checkout.open(activity, options);

        } catch(Exception e) {
            // Any error from building the options or opening the checkout is only logged; the user
            // sees no message and the dialog is already closed.
            Log.e("ToraError", "Error in starting Razorpay Checkout", e);
        }
    }
}
