/*
 * Shows the library books a child currently has checked out, together with any unpaid late fine.
 * onAttach requires the host to implement the listener. onCreateView loads login and child data
 * from shared preferences, wires two buttons, and calls fetch, which requests the child's
 * checkouts. renderSuccessResponse sets fineAmount and the fine views, then turns the checkout
 * entries into LibraryModel items with their checkout and due dates. The pay button reads
 * fineAmount when it is clicked, so it always sends the value from the latest rendered reply.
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.soldanor.hogwarts.R;
import com.soldanor.hogwarts.api.RetrofitClientInstance;
import com.soldanor.hogwarts.login.LoginData;
import com.soldanor.hogwarts.parentDashboard.ChildModel;
import com.soldanor.hogwarts.parentFragments.adapters.LibraryCheckoutAdapter;
import com.soldanor.hogwarts.parentFragments.models.LibraryModel;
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

public class LibraryCheckoutFragment extends Fragment implements LibraryCheckoutAdapter.ItemListener {
    private OnFragmentInteractionListener mListener;
    SharedPreferences mPreferencesReader;
    ProgressDialog mProgressDialog;
    RecyclerView mRecyclerView;
    /**
     * payFine is shown or hidden by renderSuccessResponse, depending on whether the reply reports
     * a fine.
     */
    Button checkAvailable, payFine;
    LoginData loginData;
    ChildModel childData;
    TextView emptyText, fineDetailsTxt;
    /**
     * Starts at the double default of 0.0 and is set only in renderSuccessResponse. A click on pay
     * before the reply arrives therefore sends 0.0.
     */
    double fineAmount;

    @Override
    public void onResume() {
        super.onResume();
        if(mListener != null){
            mListener.updateHeader("Library - Checkout books", R.color.white);
        }
    }

    public LibraryCheckoutFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast when the host cannot receive the navigation and payment requests sent by the
        // two buttons.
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_library_checkout, container, false);
        emptyText = view.findViewById(R.id.libEmpty);
        fineDetailsTxt = view.findViewById(R.id.fineDetailsTxt);
        mProgressDialog  = Constant.getProgressDialog(getActivity(), "Please wait...");
        mPreferencesReader = getActivity().getSharedPreferences("loginPrefName", Context.MODE_PRIVATE);
        loginData = LoginData.create(mPreferencesReader.getString("loginPrefKey", null));
        // The reader is reassigned to the child preferences after the login data has been read
        // from the first file.
        mPreferencesReader = getActivity().getSharedPreferences("childPrefName", Context.MODE_PRIVATE);
        childData = ChildModel.create(mPreferencesReader.getString("childPrefKey", null));
        mRecyclerView = view.findViewById(R.id.recycler_view_checkout_books);
        checkAvailable = view.findViewById(R.id.availableBooksBtm);
        checkAvailable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host chooses the screen from the "libraryAvailable" key. The second argument
                // is the title to show.
                if (mListener != null) {
                    mListener.onFragmentInteraction("libraryAvailable", "Library - Available Books");
                }
            }
        });
        payFine = view.findViewById(R.id.payFine);
        payFine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // Describes the payment page for the host. "amount" is boxed from fineAmount
                    // at click time, so a fine of 50 from the last reply is sent as 50.0.
                    HashMap<String,Object> map=new HashMap<>();
                    map.put("page","ccavenueWebView");
                    map.put("title", "Payment Gateway");
                    map.put("id", "fine");
                    map.put("type","fine");
                    map.put("amount",fineAmount);
                    mListener.onFragmentInteraction(map);
                }
            }
        });
        fetch();
        return view;
    }

    private void fetch() {
        if(loginData !=null && loginData.getName()!=null){
            HashMap<String,String> map=new HashMap<>();
            map.put("x-auth-token", loginData.getAuth_token());
            map.put("Content-Type","application/json");
            map.put("x-auth-userid", loginData.getUserId());
            consumeResponse(ApiResponse.loading());
            // Checkouts are always requested by the stored child's id, so the child preferences
            // must hold a child whenever login data exists.
            RetrofitClientInstance.getApiCallInterface().getCheckoutBooks(childData.id, map).enqueue(new Callback<JsonElement>() {
                @Override
                public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                    mProgressDialog.dismiss();
                    // Every HTTP reply is treated as SUCCESS. The code inside the body's status
                    // object decides what is shown.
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
                renderSuccessResponse(apiResponse);
                break;

            case ERROR:
                mProgressDialog.dismiss();
                Toast.makeText(getActivity(), getResources().getString(R.string.error_string), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    private void renderSuccessResponse(ApiResponse response) {
        if(!response.statusObj.isJsonNull()) {
            JsonObject statusObj = response.statusObj;
            int code=statusObj.get("code").getAsInt();
            if(code == Urls.CODE_200) {
                // Unlike the other list screens, "data" here is an object that holds the fine
                // flag, the fine details and the checkout array.
                JsonObject jsonObject = response.dataObj.get("data").getAsJsonObject();
                // Unboxing this Boolean throws when "hasFine" is missing, so the server must
                // always send it.
                Boolean hasFine = jsonObject.get("hasFine").getAsBoolean();
                if(hasFine) {
                    JsonObject fineDetails = jsonObject.get("fineDetails").getAsJsonObject();
                    fineAmount = fineDetails.get("fine_amount").getAsDouble();
                    // Concatenating a double gives text such as "Rs.50.0" for a fine of 50.
                    fineDetailsTxt.setText("You have Rs."+fineAmount+" fine for late submission of books. Please click 'Pay' button to pay the fine.");
                    fineDetailsTxt.setVisibility(View.VISIBLE);
                    payFine.setVisibility(View.VISIBLE);
                } else {
                    // Resetting the amount and hiding both views keeps a fine from an earlier
                    // reply from staying visible or being paid again.
                    fineAmount = 0.0;
                    fineDetailsTxt.setVisibility(View.GONE);
                    payFine.setVisibility(View.GONE);
                }
                JsonArray parray = (JsonArray) jsonObject.get("checkoutBooks");
                ArrayList<LibraryModel> list = new ArrayList<>();
                if(parray!= null && parray.size() > 0){
                    for(int l=0;l<parray.size();l++) {
                        // Each entry holds its book under "book", while the checkout and due dates
                        // sit on the entry itself.
                        JsonObject co = (JsonObject) parray.get(l);
                        JsonObject book = co.get("book").getAsJsonObject();
                        String title = book.get("book_title").getAsString();
                        String publisher = book.get("publisher_name").getAsString();
                        String author = book.get("author_name").getAsString();
                        String year = book.get("year_of_publication").getAsString();
                        String id = book.get("_id").getAsString();
                        // Both dates are parsed with an explicit day/month/year pattern, so the
                        // server must send them in that form.
                        Date checkDate = UtilFunctions.convertStringDate(co.get("checkout_date").getAsString(),"dd/MM/yyyy");
                        Date returnDate = UtilFunctions.convertStringDate(co.get("due_date").getAsString(),"dd/MM/yyyy");
                        // The dates are set after construction, because the constructor takes only
                        // the catalogue fields.
                        LibraryModel lb = new LibraryModel(id, title, publisher, author, year, false);
                        lb.setCheckout(checkDate);
                        lb.setReturnDate(returnDate);
                        list.add(lb);
                    }
                    emptyText.setVisibility(View.GONE);
                    setList(list);
                } else {
                    // With no checkouts, only the placeholder is shown. The fine views were
                    // already updated above, so a fine can appear even when no books are listed.
                    emptyText.setVisibility(View.VISIBLE);
                }
            } else {
                Toast.makeText(getActivity(), "Error to fetch value", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.error_string), Toast.LENGTH_SHORT).show();
        }
    }

    private void setList(ArrayList<LibraryModel> list) {
        LibraryCheckoutAdapter adapter = new LibraryCheckoutAdapter(getActivity(), list, this);
        mRecyclerView.setAdapter(adapter);
        // A span count of 1 lays the items out as a single vertical column.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(),
                1, GridLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(gridLayoutManager);
    }

    @Override
    public void onItemClick(LibraryModel libraryModel) {

    }
}
