/*
 * Lists the school's audio files from the gallery endpoint and plays a chosen one through a single
 * MediaPlayer. onCreateView reads the stored login and calls fetch, which requests items of type
 * audio. consumeResponse drives the progress dialog, and renderSuccessResponse turns each item
 * into a GalleryModel whose viewUrl is the file-server base joined to its url. The adapter then
 * calls playClick, pauseClick and stopClick with a row's model; these share the player and
 * prepared fields, and the player is released when the view is destroyed.
 */
package com.soldanor.hogwarts.commonFragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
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
import com.soldanor.hogwarts.commonFragments.adapters.AudioAdapter;
import com.soldanor.hogwarts.commonFragments.models.GalleryModel;
import com.soldanor.hogwarts.login.LoginData;
import com.soldanor.hogwarts.utils.ApiResponse;
import com.soldanor.hogwarts.utils.Constant;
import com.soldanor.hogwarts.utils.OnFragmentInteractionListener;
import com.soldanor.hogwarts.utils.Urls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the adapter's listener, so play, pause and stop taps from every row land on the one
 * player below.
 */
public class AudioFragment extends Fragment implements AudioAdapter.ItemListener {
    SharedPreferences mPreferencesReader;
    /**
     * Read once per view creation; fetch sends nothing when it is null or has no name.
     */
    LoginData loginData;
    /**
     * Shown on the LOADING state and dismissed by both the callbacks and the state handlers.
     */
    ProgressDialog mProgressDialog;
    RecyclerView mRecyclerView;
    private OnFragmentInteractionListener mListener;

    public AudioFragment() {

    }

    /**
     * Refreshes the host's header each time the fragment resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mListener!=null){
            mListener.updateHeader("Audio",R.color.white);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The dialog, the list view and loginData are set before fetch, which uses all three. Each
     * rebuild of the view sends a new request.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View mView = inflater.inflate(R.layout.fragment_audio, container, false);
        mProgressDialog = Constant.getProgressDialog(getActivity(),"Please wait...");
        mRecyclerView = mView.findViewById(R.id.recycler_view_audio);
        mPreferencesReader = getActivity().getSharedPreferences(
                "loginPrefName", Context.MODE_PRIVATE);
        loginData = LoginData.create(mPreferencesReader
                .getString("loginPrefKey", null));
        fetch();
        return mView;
    }

    /**
     * Sends schoolId and type=audio with the auth headers; the answer reaches consumeResponse on
     * the main thread through the Retrofit callbacks.
     */
    private void fetch() {
        if (loginData != null && loginData.getName()!=null){
            Map<String, String> headerParam = new HashMap<>();
            headerParam.put("x-auth-token",loginData.getAuth_token());
            headerParam.put("Content-Type", "application/json");
            headerParam.put("x-auth-userid",loginData.getUserId());
            HashMap<String, String> params = new HashMap<>();
            params.put("schoolId",loginData.getSchool_id());
            params.put("type","audio");
            consumeResponse(ApiResponse.loading());
            Call<JsonElement> call = RetrofitClientInstance.
                    getApiCallInterface().getGallery(headerParam,params);

            call.enqueue(new Callback<JsonElement>() {
                @Override
                public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                    mProgressDialog.dismiss();
                    consumeResponse(ApiResponse.success(response.body()));
                }
                @Override
                public void onFailure(Call<JsonElement> call, Throwable t) {
                    Log.e("ToraError","Error : "+ t.toString());
                    consumeResponse(ApiResponse.error(t));
                    mProgressDialog.dismiss();
                }
            });
        }
    }

    /**
     * Skips rendering once the fragment has no activity, since toasts and the list need a context.
     */
    private void consumeResponse(ApiResponse apiResponse) {
        switch (apiResponse.status) {

            case LOADING:
                // Loading state
                mProgressDialog.show();
                break;

            case SUCCESS:
                // Success state
                mProgressDialog.dismiss();
                if (getActivity() == null) break;
                renderSuccessResponse(apiResponse);
                break;

            case ERROR:
                // Error state
                mProgressDialog.dismiss();
                if (getActivity() == null) break;
                Toast.makeText(getActivity(),getResources().getString(R.string.error_string), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Expects data to be an array of objects with _id, name and url. Example: a relative url p
     * gives viewUrl FILE_SERVER_URL + p, while the constructor receives the raw p. A non-200 code
     * returns without any message; only a JSON null status shows a toast.
     */
    private void renderSuccessResponse(ApiResponse response) {
        if (!response.statusObj.isJsonNull()){
            if(response.statusObj.get("code").getAsInt() ==Urls.CODE_200){
                JsonArray dataArray = response.dataObj.get("data").getAsJsonArray();
                if (dataArray != null){
                    ArrayList<GalleryModel> mGalleryList = new ArrayList<>();
                    for (int i = 0; i < dataArray.size(); i++) {
                        JsonObject obj = (JsonObject)dataArray.get(i);
                        String id = obj.get("_id").getAsString();
                        String name = obj.get("name").getAsString();
                        String url = obj.get("url").getAsString();
                        String viewUrl = Urls.FILE_SERVER_URL + url;
                        GalleryModel gallery = new GalleryModel(id,name,url);
                        gallery.setViewUrl(viewUrl);
                        mGalleryList.add(gallery);
                    }
                    // Replaces the adapter, so the list reflects the latest response.
                    setList(mGalleryList);
                }
            }
        }else{
            Toast.makeText(getActivity(),"Error to fetch value", Toast.LENGTH_SHORT).show();
        }
    }

    private void setList(ArrayList<GalleryModel> list) {
        AudioAdapter adapter = new AudioAdapter(getActivity(), list,this);
        mRecyclerView.setAdapter(adapter);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity().getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(manager);
    }

    /**
     * Fails fast when the host activity does not implement the listener that the header update
     * needs.
     */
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
     * A single player serves every row. It exists from the first playClick until stopClick, a
     * failure to load or play, or the view's end. Only a prepared player starts or pauses.
     */
    MediaPlayer player;
    /**
     * Set in onPrepared and cleared in stopClick, so it is false whenever player is null.
     */
    boolean prepared;
    @Override
    public void playClick(GalleryModel data) {
        try {
            if (player == null) {
                player = new MediaPlayer();
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                player.setDataSource(data.getViewUrl());
                // prepareAsync() loads the stream off the UI thread; playback starts once it is ready.
                player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        prepared = true;
                        mp.start();
                    }
                });
                player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        // Returning true marks the error as handled, so MediaPlayer does not also
                        // call a completion listener.
                        stopClick(data);
                        Toast.makeText(getActivity(),getResources().getString(R.string.error_string), Toast.LENGTH_SHORT).show();
                        return true;
                    }
                });
                player.prepareAsync();
            } else if (prepared) {
                player.start();
            }
        } catch (Exception e) {
            stopClick(data);
            Toast.makeText(getActivity(),getResources().getString(R.string.error_string), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * With no player, prepared is false, so this falls through to stopClick, which accepts a null
     * player.
     */
    @Override
    public void pauseClick(GalleryModel data) {
        // A player still loading is let go, so the next playClick loads it afresh.
        if (prepared)
            player.pause();
        else
            stopClick(data);
    }

    /**
     * Ignores its argument and releases whichever player exists. Clearing both fields lets the
     * next playClick build a new player, and a null model is accepted, as onDestroyView shows.
     */
    @Override
    public void stopClick(GalleryModel data) {
        if (player != null)
            player.release();
        player = null;
        prepared = false;
    }

    /**
     * Runs even when the fragment itself is kept, for example on the back stack, so playback never
     * outlives the list.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The rows built again on return show no track playing, so the player goes with the view.
        stopClick(null);
    }
}
