/*
 * Lists the signed-in user's online classes and opens a tapped one as a Jitsi meeting. When the
 * view is built, fetchVideoClass reads the stored login and picks the request by role: a parent
 * account loads the stored child's classes by class and school id, and every other account loads
 * its own classes by user id and also gets the create button. Both requests run asynchronously and
 * report back through consumeResponse, which drives the shared progress dialog and hands
 * successful bodies to renderSuccessResponse, which fills the list via setList. The display name
 * chosen during the fetch is kept in userName and reused by onItemClick when joining a room.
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
import com.soldanor.hogwarts.commonFragments.adapters.MyVideoClassAdapter;
import com.soldanor.hogwarts.commonFragments.models.MyVideoClassModel;
import com.soldanor.hogwarts.login.LoginData;
import com.soldanor.hogwarts.parentDashboard.ChildModel;
import com.soldanor.hogwarts.utils.ApiResponse;
import com.soldanor.hogwarts.utils.Constant;
import com.soldanor.hogwarts.utils.OnFragmentInteractionListener;
import com.soldanor.hogwarts.utils.Urls;
import com.soldanor.hogwarts.utils.UtilFunctions;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.jitsi.meet.sdk.JitsiMeetActivity;
import org.jitsi.meet.sdk.JitsiMeetConferenceOptions;
import org.jitsi.meet.sdk.JitsiMeetUserInfo;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyVideoClassFragment extends Fragment implements MyVideoClassAdapter.ItemListener{

    RecyclerView mRecyclerView;
    ProgressDialog mProgressDialog;
    TextView emptyText;
    /**
     * Display name for the meeting. fetchVideoClass sets it from the login record for non-parents
     * or from the stored child for parents, and it stays null if the fetch returns early.
     */
    String userName;
    /**
     * Create button. It is made visible and wired to mCreateListener only for non-parent roles;
     * otherwise it keeps the visibility the layout gives it.
     */
    Button mCreate;

    /**
     * Host activity, set in onAttach and cleared in onDetach. Every use checks it for null, so a
     * callback arriving after detach does nothing.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Holds the login preference file first and, for parents, is then pointed at the child
     * preference file.
     */
    SharedPreferences mPreferencesReader;

    public MyVideoClassFragment() {
        // Required empty public constructor
    }


    /**
     * Returns a fragment with an empty argument bundle; what it shows comes from shared
     * preferences and the network, not from arguments.
     */
    public static MyVideoClassFragment newInstance(String param1, String param2) {
        MyVideoClassFragment fragment = new MyVideoClassFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume so the host header shows this screen's title again after coming
        // back from another fragment.
        if (mListener != null) {
            mListener.updateHeader("Online Class", R.color.white);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_my_video_class, container, false);

        emptyText = view.findViewById(R.id.videoClassEmpty);
        mProgressDialog = Constant.getProgressDialog(getActivity(),"Please wait...");
        mRecyclerView = view.findViewById(R.id.recycler_view_my_video_class);
        mCreate = view.findViewById(R.id.btn_vc_create);
        // Must come after the dialog and button lookups above, because fetchVideoClass shows the
        // dialog and may configure mCreate before returning.
        fetchVideoClass();
        return view;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener; attaching to any other context fails at once with
        // a RuntimeException.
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
     * If no login record is stored or it has no name, no request is sent and the screen keeps its
     * layout defaults.
     */
    private void fetchVideoClass() {
        mPreferencesReader = getActivity().getSharedPreferences("loginPrefName", Context.MODE_PRIVATE);
        LoginData loginData = LoginData.create(mPreferencesReader.getString("loginPrefKey", null));
        if (loginData != null && loginData.getName() != null) {
            HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put("x-auth-token", loginData.getAuth_token());
            headerMap.put("Content-Type", "application/json");
            headerMap.put("x-auth-userid", loginData.getUserId());
            List<String> roleArr = loginData.getUser_obj().getRole_id();
            // Parents get their child's classes, every other role gets its own
            if (!roleArr.contains("parent@tora")) {
                mCreate.setVisibility(View.VISIBLE);
                mCreate.setOnClickListener(mCreateListener);
                String user_id = loginData.getUserId();
                userName = loginData.getUserName();

                // Shows the progress dialog before the request is queued; the callback dismisses
                // it again whichever way the call ends.
                consumeResponse(ApiResponse.loading());
                Call<JsonElement> apiCall = RetrofitClientInstance.getApiCallInterface().getTeacherVideoClass(user_id, headerMap);
                // enqueue returns at once and Retrofit calls onResponse or onFailure later, when
                // the fragment may already be detached; consumeResponse guards against that.
                apiCall.enqueue(new Callback<JsonElement>() {
                    @Override
                    public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                        mProgressDialog.dismiss();
                        // An unsuccessful HTTP status also arrives here, with response.body()
                        // null, and is passed on as a success, so renderSuccessResponse decides
                        // what is shown.
                        consumeResponse(ApiResponse.success(response.body()));
                    }

                    @Override
                    public void onFailure(Call<JsonElement> call, Throwable t) {
                        Log.e("ToraError", "Error : " + t.toString());
                        consumeResponse(ApiResponse.error(t));
                        mProgressDialog.dismiss();
                    }
                });
            } else if (roleArr.contains("parent@tora")) {
                mPreferencesReader = getActivity().getSharedPreferences("childPrefName", Context.MODE_PRIVATE);
                // This branch needs a child stored under childPrefKey. The child's class and
                // school ids select the classes, and the child's name becomes the meeting display
                // name.
                ChildModel childModel = ChildModel.create(mPreferencesReader.getString("childPrefKey", null));

                String classId = childModel.classId;
                String schoolId = childModel.schoolId;
                userName = childModel.name;

                consumeResponse(ApiResponse.loading());
                Call<JsonElement> apiCall = RetrofitClientInstance.getApiCallInterface().getStudentVideoClass(classId,schoolId, headerMap);
                apiCall.enqueue(new Callback<JsonElement>() {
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
    }

    private void consumeResponse(ApiResponse apiResponse) {

        // LOADING only shows the dialog. SUCCESS and ERROR dismiss it, then skip all UI work if
        // the fragment no longer has an activity, so a late reply after leaving the screen does
        // not touch it.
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
        if (!response.statusObj.isJsonNull() ) {
            // Only a status code equal to Urls.CODE_200 builds a list; any other code shows a
            // short toast and leaves the current list in place.
            if(response.statusObj.get("code").getAsInt() == Urls.CODE_200){
                JsonArray videoClassData = (JsonArray) response.dataObj.get("data");
                ArrayList<MyVideoClassModel> arr = new ArrayList<>();

                if(videoClassData != null && videoClassData.size()>0){
                    // Each entry must be an object with title, date, start_time, end_time, room_id
                    // and _id. For example, two entries give two models in server order, and the
                    // empty text is hidden.
                    for (int i = 0; i < videoClassData.size(); i++) {

                        JsonObject obj = (JsonObject) videoClassData.get(i);
                        Date date;
                        String title = obj.get("title").getAsString();
                        // Only the date is parsed into a Date; the start and end times stay as the
                        // server's strings.
                        date = UtilFunctions.convertStringDate(obj.get("date").getAsString());
                        String startTime = obj.get("start_time").getAsString();
                        String endTime = obj.get("end_time").getAsString();
                        String roomId = obj.get("room_id").getAsString();
                        String id = obj.get("_id").getAsString();

                        arr.add(new MyVideoClassModel(id, title,roomId, date, startTime, endTime));
                    }
                   emptyText.setVisibility(View.GONE);
                    setList(arr);
                }else{
                    // An absent or empty data array shows the empty-state text instead of a list.
                    emptyText.setVisibility(View.VISIBLE);
                }
            }else{
                Toast.makeText(getActivity(), "Error to fetch value", Toast.LENGTH_SHORT).show();
            }
        }else {
            // Show Error Message
            Toast.makeText(getActivity(), getResources().getString(R.string.error_string), Toast.LENGTH_SHORT).show();
        }
    }

    private void setList(ArrayList<MyVideoClassModel> arr) {

        // A new adapter is built on each render, so the list is replaced rather than appended to.
        MyVideoClassAdapter mAdapter = new MyVideoClassAdapter(getActivity(), arr, this);
        mRecyclerView.setAdapter(mAdapter);

        //Define layout manager
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 1, GridLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);

    }

    /**
     * Joins the tapped class on the public meet.jit.si server. The class's room id is the room
     * name, its title is the meeting subject and userName is the display name.
     */
    @Override
    public void onItemClick(MyVideoClassModel itemClicked) {
        // org.jitsi Code For Calling
        URL serverURL;
        // The URL constructor declares a checked exception, so it is rethrown unchecked here
        // instead of being added to the method signature.
        try {
            serverURL = new URL("https://meet.jit.si");
        } catch (MalformedURLException e) {
            e.printStackTrace();
            throw new RuntimeException("Invalid server URL!");
        }
        JitsiMeetUserInfo jitsiUserInfo = new JitsiMeetUserInfo();
        jitsiUserInfo.setDisplayName(userName);
        // The user joins with video muted and with the welcome page off. Feature flags switch off
        // chat, invites, raise hand, meeting passwords, recording and live streaming.
        JitsiMeetConferenceOptions defaultOptions
                = new JitsiMeetConferenceOptions.Builder()
                .setServerURL(serverURL)
                .setWelcomePageEnabled(false)
                .setRoom(itemClicked.roomId)
                .setSubject(itemClicked.title)
                .setUserInfo(jitsiUserInfo)
                .setVideoMuted(true)
                .setFeatureFlag("chat.enabled", false)
                .setFeatureFlag("invite.enabled", false)
                .setFeatureFlag("raise-hand.enabled", false)
                .setFeatureFlag("meeting-password.enabled", false)
                .setFeatureFlag("recording.enabled", false)
                .setFeatureFlag("live-streaming.enabled", false)
                .build();
        JitsiMeetActivity.launch(getActivity(), defaultOptions);
    }

    /**
     * Asks the host to switch to the createVideoClass page under the Online Class header; it is
     * attached only for non-parent roles.
     */
    View.OnClickListener mCreateListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if (mListener != null) {
                mListener.onFragmentInteraction("createVideoClass","Online Class");
            }
        }
    };
}
