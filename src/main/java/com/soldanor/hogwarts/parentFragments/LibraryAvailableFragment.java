/*
 * Lists the books that can be borrowed from the user's school library. onCreateView looks up the
 * views, creates the progress dialog and calls fetch. fetch reads the stored login and requests
 * the available books by school id. The reply passes through consumeResponse to
 * renderSuccessResponse, which builds LibraryModel items and shows them in a one-column grid, or
 * shows placeholder text when there are none. onResume sets the screen header through the listener
 * when one is present.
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.soldanor.hogwarts.R;
import com.soldanor.hogwarts.api.RetrofitClientInstance;
import com.soldanor.hogwarts.login.LoginData;
import com.soldanor.hogwarts.parentFragments.adapters.LibraryAvailableAdapter;
import com.soldanor.hogwarts.parentFragments.models.LibraryModel;
import com.soldanor.hogwarts.utils.ApiResponse;
import com.soldanor.hogwarts.utils.Constant;
import com.soldanor.hogwarts.utils.OnFragmentInteractionListener;
import com.soldanor.hogwarts.utils.Urls;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LibraryAvailableFragment extends Fragment implements LibraryAvailableAdapter.ItemListener {
    private OnFragmentInteractionListener mListener;
    ProgressDialog mProgressDialog;
    RecyclerView mRecyclerView;
    SharedPreferences mPreferencesReader;
    TextView emptyText;

    @Override
    public void onResume() {
        super.onResume();
        if(mListener != null){
            mListener.updateHeader("Library - Available Books", R.color.white);
        }
    }

    public LibraryAvailableFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_library_available, container, false);
        emptyText = view.findViewById(R.id.libEmpty);
        mProgressDialog  = Constant.getProgressDialog(getActivity(), "Please wait...");
        mRecyclerView = view.findViewById(R.id.recycler_view_available_books);
        fetch();
        return view;
    }

    private void fetch() {
        // Preferences are read here at fetch time, and the login data stays local to this method.
        mPreferencesReader = getActivity().getSharedPreferences("loginPrefName", Context.MODE_PRIVATE);
        LoginData loginData = LoginData.create(mPreferencesReader.getString("loginPrefKey", null));
        // Without a stored login that has a name, no request is made and the list stays empty.
        if(loginData !=null && loginData.getName()!=null){

            HashMap<String,String> map=new HashMap<>();
            map.put("x-auth-token",loginData.getAuth_token());
            map.put("Content-Type","application/json");
            map.put("x-auth-userid",loginData.getUserId());
            consumeResponse(ApiResponse.loading());
            // The list is keyed by the school id, so every user of the same school receives the
            // same list.
            RetrofitClientInstance.getApiCallInterface().getAvailBooks(loginData.getSchool_id(), map).enqueue(new Callback<JsonElement>() {
                @Override
                public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                    mProgressDialog.dismiss();
                    // Any HTTP reply is wrapped as SUCCESS. The status code inside the body
                    // decides later whether it is shown.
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
                // Skips rendering when the fragment is no longer attached to an activity, because
                // views and resources would not be usable.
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
        // Parsing proceeds only when the status object is not JSON null and its code equals
        // Urls.CODE_200.
        if(!response.statusObj.isJsonNull()) {
            JsonObject statusObj = response.statusObj;
            int code=statusObj.get("code").getAsInt();
            if(code == Urls.CODE_200) {
                JsonObject jsonObject = response.dataObj;
                // A missing "data" key yields null, which is handled below as an empty list.
                JsonArray parray = (JsonArray) jsonObject.get("data");
                ArrayList<LibraryModel> list = new ArrayList<>();
                if(parray!= null && parray.size() > 0){
                    for(int l=0;l<parray.size();l++) {
                        // Each element must be a JSON object holding all five keys read below.
                        // Otherwise the cast or the getAsString call throws.
                        JsonObject book = (JsonObject) parray.get(l);
                        String title = book.get("book_title").getAsString();
                        String publisher = book.get("publisher_name").getAsString();
                        String author = book.get("author_name").getAsString();
                        String year = book.get("year_of_publication").getAsString();
                        String id = book.get("_id").getAsString();
                        list.add(new LibraryModel(id, title, publisher, author, year, false));
                    }
                    emptyText.setVisibility(View.GONE);
                    setList(list);
                } else {
                    // An empty or absent array shows the placeholder, and no adapter is attached.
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
        LibraryAvailableAdapter adapter = new LibraryAvailableAdapter(getActivity(), list, this);
        mRecyclerView.setAdapter(adapter);
        // A span count of 1 makes the grid behave like a single vertical list. Raising the span
        // count gives more columns without changing the adapter.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(),
                1, GridLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(gridLayoutManager);
    }

    @Override
    public void onItemClick(LibraryModel libraryModel) {

    }
}
