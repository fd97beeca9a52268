/*
 * Builds the teacher dashboard grid from the modules the server allows for the logged-in user's
 * school and roles. onCreateView reads the saved login, then fetch requests the module keys. On
 * success the keys are saved as a JSON list in the "modules" preferences, a second request fetches
 * the feature privileges for those keys, and the grid is filled with a tile for each recognised
 * key. The privilege object is saved under "priv" in the "priv" preferences when the server
 * reports isSuccess. Both requests share one progress dialog, and a tile tap is passed to the host
 * activity as a page id and label.
 */
package com.soldanor.hogwarts.teacherFragments;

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
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.soldanor.hogwarts.R;
import com.soldanor.hogwarts.api.RetrofitClientInstance;
import com.soldanor.hogwarts.login.LoginData;
import com.soldanor.hogwarts.teacherFragments.adapters.DashboardAdapter;
import com.soldanor.hogwarts.teacherFragments.models.DashboardModel;
import com.soldanor.hogwarts.utils.ApiResponse;
import com.soldanor.hogwarts.utils.AutoFitGridLayoutManager;
import com.soldanor.hogwarts.utils.Constant;
import com.soldanor.hogwarts.utils.OnFragmentInteractionListener;
import com.soldanor.hogwarts.utils.Urls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;

public class TeacherDashboardFragment extends Fragment implements DashboardAdapter.ItemListener {

    /**
     * Host activity callback, set in onAttach and cleared in onDetach, so each use checks it for
     * null.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Created in onCreateView and shared by the module and feature requests, which show it on
     * LOADING and dismiss it on SUCCESS or ERROR.
     */
    ProgressDialog mProgressDialog;
    RecyclerView mRecyclerView;
    SharedPreferences mPreferencesReader;
    SharedPreferences modulePreferencesReader;
    SharedPreferences featurePreferencesReader;
    /**
     * Session restored from the "loginPrefKey" JSON, and read by both network requests for
     * headers, school id and roles.
     */
    LoginData restoredMyData;

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so the header reads "Category" again whenever this fragment comes
        // back to the foreground.
        if (mListener != null) {
            mListener.updateHeader("Category", R.color.white);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnFragmentInteractionListener; any other host fails at
        // attach time with a RuntimeException.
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
        // Dropping the reference stops late taps from reaching an activity the fragment has left.
        mListener = null;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_teracher_dashboard, container, false);

        mRecyclerView = rootView.findViewById(R.id.recyclerView);
        mProgressDialog = Constant.getProgressDialog(getContext(), "Please wait...");

        // Three preference files are used: the stored login is read here, and the other two
        // receive the module list and privilege object written after the requests succeed.
        mPreferencesReader = getActivity().getSharedPreferences("loginPrefName", Context.MODE_PRIVATE);
        modulePreferencesReader = getActivity().getSharedPreferences("modules", Context.MODE_PRIVATE);
        featurePreferencesReader = getActivity().getSharedPreferences("priv", Context.MODE_PRIVATE);

        String jsonMyObject = mPreferencesReader.getString("loginPrefKey", null);
        restoredMyData = LoginData.create(jsonMyObject);

        // The module request starts each time the view is created, so recreating the view fetches
        // the modules again.
        fetch();

        return rootView;
    }

    private void fetch() {
        // With no stored login or no name, no request is sent and the grid stays empty.
        if (restoredMyData != null && restoredMyData.getName() != null) {
            HashMap<String, String> headers = new HashMap<>();
            headers.put("x-auth-token", restoredMyData.getAuth_token());
            headers.put("Content-Type", "application/json");
            headers.put("x-auth-userid", restoredMyData.getUserId());

            // The user's role ids go in the body with the school id, so the server can decide
            // which modules to return.
            List<String> roles = restoredMyData.getUser_obj().getRole_id();


            HashMap<String, Object> params = new HashMap<>();
            params.put("schoolId", restoredMyData.getSchool_id());
            params.put("roles", roles);
            params.put("type", "mobile");

            // The LOADING state shows the dialog before the call is queued.
            consumeResponse(ApiResponse.loading());
            // Retrofit on Android delivers these callbacks on the main thread, so the UI work in
            // consumeResponse runs there.
            RetrofitClientInstance.getApiCallInterface().getModules(headers, params).enqueue(new Callback<JsonElement>() {
                @Override
                public void onResponse(Call<JsonElement> call, retrofit2.Response<JsonElement> response) {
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
        switch (apiResponse.status) {

            case LOADING:
                // showing the progress dialog
                mProgressDialog.show();
                break;

            case SUCCESS:
                mProgressDialog.dismiss();
                // The reply can arrive after the fragment has detached, and getContext and
                // getResources cannot be used then, so rendering is skipped.
                if (getActivity() == null) break;
                renderSuccessResponse(apiResponse);
                break;

            case ERROR:
                // hide the progress dialog
                mProgressDialog.dismiss();
                if (getActivity() == null) break;
                Toast.makeText(getContext(), getResources().getString(R.string.error_string), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    private void renderSuccessResponse(ApiResponse apiResponse) {
        if (!apiResponse.statusObj.isJsonNull()) {
            JsonObject statusObj = apiResponse.statusObj;
            // The body must contain a status object whose code equals Urls.CODE_200; any other
            // code only shows a toast.
            if (statusObj.get("code").getAsInt() == Urls.CODE_200) {
                JsonObject data = apiResponse.dataObj;
                // If the body has no "data" member the cast yields null, and nothing is saved, no
                // feature request is made and the grid is left empty.
                JsonArray dataArr = (JsonArray) data.get("data");

                ArrayList<String> dataList = new ArrayList<>();
                if(dataArr != null){

                    for(int i=0; i<dataArr.size(); i++){
                        // toString on a JSON string element returns its JSON text, quotes
                        // included, so an element attendance comes back as "attendance", 12
                        // characters, and substring(1, 11) gives the 10-letter key.
                        String element = dataArr.get(i).toString();
                        // strip the surrounding quotes of the JSON string
                        String finalString = element.substring(1, element.length()-1);
                        dataList.add(finalString);

                    }

                    Gson gson = new Gson();
                    // The keys are stored as a JSON array string, for example
                    // ["attendance","chat"] for two modules.
                    String json = gson.toJson(dataList);
                    SharedPreferences.Editor moduleEditor = modulePreferencesReader.edit();
                    moduleEditor.putString("modules", json);
                    // commit writes synchronously, so the module list is on disk before the
                    // feature request starts.
                    moduleEditor.commit();

                    // The feature request is sent before the grid is built; both use the same key
                    // list.
                    getFeature(dataList);

                    // Keys that setList does not recognise are kept in the saved list but get no
                    // tile.
                    setList(dataList);
                }
            } else {
                Toast.makeText(getContext(), "Error to fetch value", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getContext(), getResources().getString(R.string.error_string), Toast.LENGTH_SHORT).show();
        }
    }

    private void getFeature(ArrayList<String> modules) {
        if (restoredMyData != null && restoredMyData.getName() != null) {
            HashMap<String, String> headers = new HashMap<>();
            headers.put("x-auth-token", restoredMyData.getAuth_token());
            headers.put("Content-Type", "application/json");
            headers.put("x-auth-userid", restoredMyData.getUserId());


            List<String> roles = restoredMyData.getUser_obj().getRole_id();
            HashMap<String, Object> params = new HashMap<>();
            // The module keys from the first request go into the body so privileges come back only
            // for those modules.
            params.put("module", modules);
            params.put("schoolId", restoredMyData.getSchool_id());
            params.put("roles", roles);
            params.put("type", "mobile");

            // Shows the shared dialog again, since the module request dismissed it on success.
            consumeFeaturesResponse(ApiResponse.loading());
            RetrofitClientInstance.getApiCallInterface().getFeatures(headers, params).enqueue(new Callback<JsonElement>() {
                @Override
                public void onResponse(Call<JsonElement> call, retrofit2.Response<JsonElement> response) {
                    mProgressDialog.dismiss();
                    consumeFeaturesResponse(ApiResponse.success(response.body()));
                }

                @Override
                public void onFailure(Call<JsonElement> call, Throwable t) {
                    Log.e("ToraError", "Error : " + t.toString());
                    consumeFeaturesResponse(ApiResponse.error(t));
                    mProgressDialog.dismiss();
                }
            });
        }
    }

    private void consumeFeaturesResponse(ApiResponse apiResponse) {
        switch (apiResponse.status) {

            case LOADING:
                // showing the progress dialog
                mProgressDialog.show();
                break;

            case SUCCESS:
                mProgressDialog.dismiss();
                // Same detach guard as consumeResponse, so a late privilege reply after detaching
                // is dropped.
                if (getActivity() == null) break;
                renderFeaturesSuccessResponse(apiResponse);
                break;

            case ERROR:
                // hide the progress dialog
                mProgressDialog.dismiss();
                if (getActivity() == null) break;
                Toast.makeText(getContext(), getResources().getString(R.string.error_string), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    private void renderFeaturesSuccessResponse(ApiResponse apiResponse) {
        if (!apiResponse.statusObj.isJsonNull()) {
            JsonObject statusObj = apiResponse.statusObj;
            if (statusObj.get("code").getAsInt() == Urls.CODE_200) {
                JsonObject data = apiResponse.dataObj;
                // When isSuccess is false nothing is stored and no message is shown, so an earlier
                // "priv" value stays.
                if(data.get("isSuccess").getAsBoolean()){
                    JsonObject privObj = data.get("priv").getAsJsonObject();
                    Gson gson = new Gson();
                    // The "priv" object is written back to JSON text because preferences hold only
                    // simple values.
                    String priv = gson.toJson(privObj);
                    SharedPreferences.Editor privEditor = featurePreferencesReader.edit();
                    privEditor.putString("priv", priv);
                    privEditor.commit();
                }

            } else {
                Toast.makeText(getContext(), "Error to fetch value", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getContext(), getResources().getString(R.string.error_string), Toast.LENGTH_SHORT).show();
        }
    }

    private void setList(ArrayList<String> dataList) {
        ArrayList<DashboardModel> dashboardModelArrayList = new ArrayList<>();

        // Each recognised key adds one tile of page id, label, icon and colour; a key that appears
        // twice adds two tiles.
        for(int i=0; i<dataList.size();i++){

            switch (dataList.get(i)){
                case "attendance":
                    dashboardModelArrayList.add(new DashboardModel("attendance", "Attendance", R.drawable.attendance, "#842626"));
                    break;
                case "myClass":
                    dashboardModelArrayList.add(new DashboardModel("myClass", "My Class", R.drawable.myclass, "#9a8c2b"));
                    break;
                case "broadcastMessages":
                    dashboardModelArrayList.add(new DashboardModel("broadcastMessages", "Broadcast Message", R.drawable.announcement, "#580606"));
                    break;
                case "classroomSetup":
                    dashboardModelArrayList.add(new DashboardModel("classroomSetup", "Classroom Setup", R.drawable.classroom, "#438433"));
                    break;
                case "timetable":
                    dashboardModelArrayList.add(new DashboardModel("timetable", "Timetable", R.drawable.timetable, "#925cfc"));
                    break;
                case "chat":
                    dashboardModelArrayList.add(new DashboardModel("chat", "Chat", R.drawable.chat, "#392d9f"));
                    break;
                case "fpi":
                    dashboardModelArrayList.add(new DashboardModel("fpi", "Fpi", R.drawable.fpi, "#082f38"));
                    break;
                case "calendar":
                    dashboardModelArrayList.add(new DashboardModel("calendar", "Calendar", R.drawable.calendar, "#9f2d96"));
                    break;
                case "lessonPlan":
                    dashboardModelArrayList.add(new DashboardModel("lessonPlan", "Lesson Plan", R.drawable.lessonplan, "#fc7a5c"));
                    break;
                case "leaveRequestStaff":
                    // The server key "leaveRequestStaff" becomes the page id "leaveRequest", which
                    // is what onItemClick sends to the host.
                    dashboardModelArrayList.add(new DashboardModel("leaveRequest", "Leave", R.drawable.leave, "#925cfc"));
                    break;
                case "videoClass":
                    dashboardModelArrayList.add(new DashboardModel("videoClass", "Online Class", R.drawable.onlineclass, "#925cfc"));
                    break;
                case "proxyClass":
                    dashboardModelArrayList.add(new DashboardModel("proxyClass", "Proxy Class", R.drawable.proxyclass, "#4b1353"));
                    break;
            }
        }

        // The tiles are shown in the order DashboardModel.sortByName returns, not in the server's
        // order.
        ArrayList<DashboardModel> sorted = DashboardModel.sortByName(dashboardModelArrayList);

        // A new adapter and layout manager replace the old ones on each call, with this fragment
        // as the tap listener.
        DashboardAdapter dashboardAdapter = new DashboardAdapter(getContext(), sorted, this);
        mRecyclerView.setAdapter(dashboardAdapter);
        AutoFitGridLayoutManager gridLayoutManager = new AutoFitGridLayoutManager(getContext(), 300);
        mRecyclerView.setLayoutManager(gridLayoutManager);

    }


    @Override
    public void onItemClick(DashboardModel dashboardModel) {

        if(mListener!=null){
            // The host gets the tile's page id and label, for example "myClass" and "My Class".
            mListener.onFragmentInteraction(dashboardModel.page_id, dashboardModel.text);
        }

    }

}
