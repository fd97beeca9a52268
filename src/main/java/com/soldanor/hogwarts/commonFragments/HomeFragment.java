/*
 * Builds the home dashboard: a greeting plus three optional sections for announcements, class work
 * and lecture notes, each backed by its own RecyclerView. onCreateView reads the saved login; for
 * a parent account it also reads the selected child from a second preferences file.
 * fetchHomeDetails then checks connectivity and sends one dashboard request. consumeResponse
 * drives the progress dialog, and renderSuccessResponse fills each section or hides it when its
 * array is empty. Taps on a section header or any row ask the host's OnFragmentInteractionListener
 * to switch screens, so the host must implement it.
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
import android.widget.LinearLayout;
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
import com.soldanor.hogwarts.commonFragments.adapters.HomeAnnouncementAdapter;
import com.soldanor.hogwarts.commonFragments.adapters.HomeCNAdapter;
import com.soldanor.hogwarts.commonFragments.models.AnnoncementModel;
import com.soldanor.hogwarts.commonFragments.models.ChapterModel;
import com.soldanor.hogwarts.login.LoginData;
import com.soldanor.hogwarts.parentDashboard.ChildModel;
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

public class HomeFragment extends Fragment implements HomeAnnouncementAdapter.ItemListener ,HomeCNAdapter.ItemListener {

    /**
     * Each RecyclerView sits inside the matching LinearLayout below, and that layout is what
     * renderSuccessResponse shows or hides per section.
     */
    RecyclerView annRecyclerView, cwRecyclerView, lnRecylerView;
    LinearLayout annLinearLayout, cwLinearLayout, lnLinearLayout;
    TextView welcomeMsg;
    SharedPreferences mPreferencesReader;
    ProgressDialog mProgressDialog;

    private OnFragmentInteractionListener mListener;


    LoginData loginData;
    /**
     * Set in onCreateView when the login's role marks a parent. fetchHomeDetails then sends
     * is_parent as true and adds the child's class_id.
     */
    boolean isParent = false;
    ChildModel childData;

    public HomeFragment() {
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
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        mProgressDialog = Constant.getProgressDialog(getActivity(), "Please wait...");

        annRecyclerView = view.findViewById(R.id.recycler_home_announcement);
        cwRecyclerView = view.findViewById(R.id.recycler_home_classwork);
        lnRecylerView = view.findViewById(R.id.recycler_home_lectureNote);

        welcomeMsg = view.findViewById(R.id.welcomeMsg);

        annLinearLayout = view.findViewById(R.id.announcementView);
        // Tapping a section header opens the matching full screen through the host; it does
        // nothing once the host is detached.
        annLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onFragmentInteraction("broadcastMessages","Announcement");
                }
            }
        });


        cwLinearLayout = view.findViewById(R.id.classWorkView);
        cwLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onFragmentInteraction("myClass","My Class");
                }
            }
        });

        // The lecture note section opens the same myClass screen as class work.
        lnLinearLayout = view.findViewById(R.id.lectureNoteView);
        lnLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onFragmentInteraction("myClass","My Class");
                }
            }
        });


        mPreferencesReader = getActivity().getSharedPreferences("loginPrefName", Context.MODE_PRIVATE);

        loginData = LoginData.create(mPreferencesReader.getString("loginPrefKey", null));

        if( loginData!= null)
        {
            // The role id is matched by substring against the parent role string. A parent sees
            // the child's name in the greeting instead of their own.
            if(loginData.getUser_obj().getRole_id().contains("parent@tora"))
            {
                // Reuses mPreferencesReader for the child preferences file; the login preferences
                // are not read again afterwards.
                mPreferencesReader = getActivity().getSharedPreferences("childPrefName", Context.MODE_PRIVATE);
                // childData is read right away for the greeting and later for class_id, so a
                // parent login needs a stored child entry.
                childData =  ChildModel.create(mPreferencesReader.getString("childPrefKey",null));
                isParent = true;
                String msg  = "Hi "+childData.name;
                welcomeMsg.setText(msg);
            }
            else
            {
                String msg  = "Hi "+loginData.getName();
                welcomeMsg.setText(msg);
            }
            // Only reached with a non-null login, which fetchHomeDetails reads without further
            // checks.
            fetchHomeDetails();
        }

        return view;

    }

    @Override
    public void onResume() {
        super.onResume();
        if (mListener != null) {
            mListener.updateHeader("Home", R.color.white);
        }
    }

    private void fetchHomeDetails() {

        // With no connection, a toast is shown and neither a request nor the progress dialog
        // starts.
        boolean isNetworkAvailable = Constant.checkInternetConnection(getActivity());
        if (!isNetworkAvailable) {
            Toast.makeText(getActivity(), getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            return;
        }

        // set header
        HashMap<String,String> headerList = new HashMap<>();
        headerList.put("x-auth-token",loginData.getAuth_token());
        headerList.put("Content-Type","application/json");
        headerList.put("x-auth-userid",loginData.getUserId());

        // The map holds Objects so that is_parent keeps its boolean type. A parent request carries
        // user_id, school_id, is_parent true and class_id; any other user sends the first three
        // with is_parent false.
        HashMap<String,Object> params = new HashMap<>();
        params.put("user_id",loginData.getUserId());
        params.put("school_id",loginData.getSchool_id());
        params.put("is_parent",isParent);

        if(isParent == true)
            params.put("class_id",childData.classId);

        // Shows the progress dialog before enqueueing; the callbacks dismiss it whether the
        // request succeeds or fails.
        consumeResponse(ApiResponse.loading());
        Call<JsonElement> call = RetrofitClientInstance.getApiCallInterface().getDashboard(headerList, params);
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                mProgressDialog.dismiss();
                // Every HTTP reply is routed as SUCCESS; renderSuccessResponse checks the code
                // carried in the body.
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


    private void consumeResponse(ApiResponse response) {
        switch (response.status) {

            case LOADING:
                mProgressDialog.show();
                break;

            case SUCCESS:
                mProgressDialog.dismiss();
                // A late callback after detach skips rendering, so getActivity and getResources
                // are not used without an activity.
                if (getActivity() == null) break;
                renderSuccessResponse(response);
                break;

            case ERROR:
                mProgressDialog.dismiss();
                if (getActivity() == null) break;
                Toast.makeText(getActivity(),getResources().getString(R.string.error_string),Toast.LENGTH_SHORT).show();

        }
    }

    private void renderSuccessResponse(ApiResponse response) {

        // Rendering passes three checks in turn: a status that is not JSON null, a code equal to
        // CODE_200, and isSuccess true. If isSuccess is false, every section stays as it was and
        // no message is shown.
        if(!response.statusObj.isJsonNull()) {


            int resCode = response.statusObj.get("code").getAsInt();
            if(resCode == Urls.CODE_200)
            {

                // isSuccess must be present in dataObj, because the boxed Boolean is unboxed by
                // the if below.
                Boolean isSuccess = response.dataObj.get("isSuccess").getAsBoolean();
                if(isSuccess)
                {

                    // Each of the three section arrays must be present in dataObj even when empty.
                    // An empty array hides that section's layout, and a non-empty one rebuilds its
                    // list.
                    JsonArray announcement = response.dataObj.get("announcement").getAsJsonArray();
                    if(announcement.size() > 0)
                     {
                            ArrayList<AnnoncementModel> list =  new ArrayList<>();
                            for(int i = 0; i < announcement.size(); i++)
                            {
                                JsonObject jsonClass = announcement.get(i).getAsJsonObject();

                                String id = jsonClass.get("_id").getAsString();
                                String message = jsonClass.get("message").getAsString();
                                // The date string is turned into a Date by
                                // UtilFunctions.convertStringDate, which decides the expected
                                // format.
                                Date send_date = UtilFunctions.convertStringDate(jsonClass.get("send_date").getAsString());

                                // Dashboard announcements carry only id, message and date; the
                                // other constructor slots get an empty string, false and an empty
                                // list.
                                list.add(new AnnoncementModel(id,message,send_date,"",false,new ArrayList<>()));
                            }
                            setAnnList(list);
                        annLinearLayout.setVisibility(View.VISIBLE);
                    }
                     else
                    {
                        annLinearLayout.setVisibility(View.GONE);
                     }

                    JsonArray classwork = response.dataObj.get("classwork").getAsJsonArray();
                    if(classwork.size() > 0)
                    {
                        ArrayList<ChapterModel> list =  new ArrayList<>();
                        for(int i = 0; i < classwork.size(); i++)
                        {
                            JsonObject jsonClass = classwork.get(i).getAsJsonObject();

                            String id = jsonClass.get("_id").getAsString();
                            String title = jsonClass.get("title").getAsString();
                            Date created_date = UtilFunctions.convertStringDate(jsonClass.get("created_date").getAsString());
                            list.add(new ChapterModel(id,title,created_date));
                        }
                        setCNList(list,cwRecyclerView,"class_work");
                        // Also makes the announcement layout visible, even when an empty
                        // announcement array hid it a few steps earlier in this same pass.
                        annLinearLayout.setVisibility(View.VISIBLE);
                        cwLinearLayout.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        cwLinearLayout.setVisibility(View.GONE);
                    }

                    JsonArray lecturenote = response.dataObj.get("lecturenote").getAsJsonArray();
                    if(lecturenote.size() > 0)
                    {
                        ArrayList<ChapterModel> list =  new ArrayList<>();
                        for(int i = 0; i < lecturenote.size(); i++)
                        {
                            JsonObject jsonClass = lecturenote.get(i).getAsJsonObject();

                            String id = jsonClass.get("_id").getAsString();
                            String title = jsonClass.get("title").getAsString();
                            Date created_date = UtilFunctions.convertStringDate(jsonClass.get("created_date").getAsString());
                            list.add(new ChapterModel(id,title,created_date));
                        }
                        // The lecture note list reuses the class work model and adapter, told
                        // apart only by the source tag.
                        setCNList(list,lnRecylerView,"lecture_note");
                        annLinearLayout.setVisibility(View.VISIBLE);
                        lnLinearLayout.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        lnLinearLayout.setVisibility(View.GONE);
                    }
                }
            }
            else
            {
                // A non-200 code shows a fixed English toast, while a JSON-null status shows the
                // localized error string below.
                Toast.makeText(getActivity(),"Error to fetch value",Toast.LENGTH_SHORT).show();
            }

        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.error_string),Toast.LENGTH_SHORT).show();
        }

    }

    private void setAnnList(ArrayList<AnnoncementModel> list) {

        HomeAnnouncementAdapter adapter = new HomeAnnouncementAdapter(getActivity(), list, this);
        annRecyclerView.setAdapter(adapter);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        annRecyclerView.setLayoutManager(mLayoutManager);
    }

    /**
     * source tells the shared adapter which list it renders, class_work or lecture_note, so one
     * adapter type serves both sections.
     */
    private void setCNList(ArrayList<ChapterModel> list, RecyclerView rv, String source) {
        HomeCNAdapter adapter = new HomeCNAdapter(getActivity(), list, this,source);
        rv.setAdapter(adapter);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        rv.setLayoutManager(mLayoutManager);
    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            // Fails at attach time if the host cannot take navigation and header callbacks.
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onClick(AnnoncementModel model) {
        if (mListener != null) {
            mListener.onFragmentInteraction("broadcastMessages","Announcement");
        }
    }


    @Override
    public void onClick(ChapterModel model) {
        if (mListener != null) {
            mListener.onFragmentInteraction("myClass","My Class");
        }
    }
}
