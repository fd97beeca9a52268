/*
 * Shows a vertical list of gallery images for the logged-in user's school, and opens a tapped
 * image in a dialog. onCreateView reads the saved login from private shared preferences. fetch
 * then sends an asynchronous Retrofit request carrying auth headers and the school id. Its
 * callbacks pass ApiResponse states to consumeResponse, which shows or dismisses the shared
 * progress dialog. On success, renderSuccessResponse parses the JSON into GalleryModel objects and
 * setList binds them to the RecyclerView. The host activity must implement
 * OnFragmentInteractionListener, which receives the header title on each resume.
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
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.soldanor.hogwarts.R;
import com.soldanor.hogwarts.api.RetrofitClientInstance;
import com.soldanor.hogwarts.commonFragments.adapters.GalleryAdapter;
import com.soldanor.hogwarts.commonFragments.models.GalleryModel;
import com.soldanor.hogwarts.dialog.ImgViewDialog;
import com.soldanor.hogwarts.login.LoginData;
import com.soldanor.hogwarts.utils.ApiResponse;
import com.soldanor.hogwarts.utils.Constant;
import com.soldanor.hogwarts.utils.OnFragmentInteractionListener;
import com.soldanor.hogwarts.utils.Urls;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Passes itself to the adapter as its item listener, so taps on rows arrive in onClick below.
 */
public class GalleryFragment extends Fragment implements GalleryAdapter.ItemListener{

    RecyclerView mRecyclerView;
    SharedPreferences mPreferencesReader;
    /**
     * Created once per view in onCreateView, then shown and dismissed from consumeResponse and the
     * network callbacks, which expect it to be non-null.
     */
    ProgressDialog mProgressDialog;
    /**
     * Parsed from the stored login JSON; fetch sends nothing when this is null.
     */
    LoginData loginData;


    /**
     * Host activity, set in onAttach and cleared in onDetach; onResume checks it for null before
     * use.
     */
    private OnFragmentInteractionListener mListener;

    public GalleryFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_gallery, container, false);
        mProgressDialog = Constant.getProgressDialog(getActivity(), "Please wait...");

        mRecyclerView = view.findViewById(R.id.recycler_view_gallery);


        mPreferencesReader = getActivity().getSharedPreferences("loginPrefName", Context.MODE_PRIVATE);
        // getString yields null when no login has been saved; fetch guards against a null result
        // here.
        loginData =  LoginData.create(mPreferencesReader.getString("loginPrefKey",null));

        // The request starts while the view is still being built, and results arrive later through
        // the Retrofit callbacks.
        fetch();


        return view;

    }

    private void fetch() {

        // A parsed login and a non-null name are both required; otherwise no request is made and
        // the list stays empty with no message.
        if( loginData!= null && loginData.getName() != null)
        {
            // set header
            HashMap<String,String> headerList = new HashMap<>();
            headerList.put("x-auth-token",loginData.getAuth_token());
            headerList.put("Content-Type","application/json");
            headerList.put("x-auth-userid",loginData.getUserId());


            HashMap<String,String> params = new HashMap<>();
            params.put("schoolId",loginData.getSchool_id());
            params.put("type","gallery");

            // Shows the progress dialog before enqueueing, so it covers the whole request.
            consumeResponse(ApiResponse.loading());
            Call<JsonElement> call = RetrofitClientInstance.getApiCallInterface().getGallery(headerList, params);
            call.enqueue(new Callback<JsonElement>() {
                @Override
                public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                    mProgressDialog.dismiss();
                    // Every HTTP reply, including error statuses, is routed as SUCCESS; the status
                    // code inside the body is what renderSuccessResponse checks.
                    consumeResponse(ApiResponse.success(response.body()));
                }

                @Override
                public void onFailure(Call<JsonElement> call, Throwable t) {
                    Log.e("ToraError","Error : " + t.toString());
                    consumeResponse(ApiResponse.error(t));
                    mProgressDialog.dismiss();
                }
            });
        }
    }

    private void consumeResponse(ApiResponse response) {
        switch (response.status) {

            case LOADING:
                mProgressDialog.show();
                break;

            case SUCCESS:
                mProgressDialog.dismiss();
                // The callback can arrive after the fragment has left its activity; rendering is
                // skipped in that case.
                if (getActivity() == null) break;
                renderSuccessResponse(response);
                break;

            // ERROR is the last case, so control falls out of the switch without a break.
            case ERROR:
                mProgressDialog.dismiss();
                if (getActivity() == null) break;
                Toast.makeText(getActivity(),getResources().getString(R.string.error_string),Toast.LENGTH_SHORT).show();

        }
    }

    private void renderSuccessResponse(ApiResponse response) {

        // Only a status code equal to Urls.CODE_200 is rendered. Any other code leaves the screen
        // unchanged, and a JSON-null status shows a toast instead.
        if(!response.statusObj.isJsonNull())
        {
            int resCode = response.statusObj.get("code").getAsInt();
            if(resCode == Urls.CODE_200)
            {
                JsonArray jsonArray = response.dataObj.get("data").getAsJsonArray();

                if (jsonArray != null) {



                    ArrayList<GalleryModel> list =  new ArrayList<>();
                    for (int i = 0; i < jsonArray.size(); i++)
                    {
                        // Each element must be a JSON object with _id, name and url as strings.
                        JsonObject jsonClass = (JsonObject) jsonArray.get(i);

                        String id = jsonClass.get("_id").getAsString();
                        String name = jsonClass.get("name").getAsString();
                        String url = jsonClass.get("url").getAsString();

                        // url is treated as a path under FILE_SERVER_URL. For example, "/g/1.jpg"
                        // becomes FILE_SERVER_URL followed by "/g/1.jpg"; the model keeps both
                        // forms.
                        String viewUrl = Urls.FILE_SERVER_URL+url;
                        GalleryModel model = new GalleryModel(id,name,url);
                        model.setViewUrl(viewUrl);
                        list.add(model);
                    }
                    setList(list);
                }

            }
        }
        else
        {
            Toast.makeText(getActivity(),"Error to fetch value",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds a fresh adapter and layout manager on each call, replacing whatever list was shown
     * before.
     */
    private void setList(ArrayList<GalleryModel> list) {

        GalleryAdapter adapter = new GalleryAdapter(getActivity(), list, this);
        mRecyclerView.setAdapter(adapter);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            // Fails at attach time if the host cannot receive header updates or interaction
            // events.
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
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
        if (mListener != null) {
            // Runs on every resume, so the header title is restored when the user comes back from
            // another screen.
            mListener.updateHeader("Gallery", R.color.white);
        }
    }

    @Override
    public void onClick(GalleryModel model) {

        // The dialog receives the model's stored url rather than viewUrl, under the keys title and
        // url.
        HashMap<String, Object> data = new HashMap<>();
        data.put("title",model.getName());
        data.put("url",model.getUrl());

        new ImgViewDialog(getContext(),data).show();
    }
}
