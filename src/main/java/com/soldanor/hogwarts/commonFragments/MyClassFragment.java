/*
 * Lists the classes tied to the signed-in user as cards and hands a tapped class to the host
 * activity. onCreateView sorts the user, by stored roles, into teacher, parent or neither. That
 * choice fixes the empty-state label, the endpoint fetch calls and the card background list.
 * Responses go through consumeResponse, which manages the shared progress dialog, into
 * renderSuccessResponse, which builds ClassroomModel cards for MyClassAdapter. The host must
 * implement OnFragmentInteractionListener, because onAttach rejects any other context.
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
import com.soldanor.hogwarts.commonFragments.adapters.MyClassAdapter;
import com.soldanor.hogwarts.login.LoginData;
import com.soldanor.hogwarts.parentDashboard.ChildModel;
import com.soldanor.hogwarts.teacherFragments.models.ClassroomModel;
import com.soldanor.hogwarts.utils.ApiResponse;
import com.soldanor.hogwarts.utils.Constant;
import com.soldanor.hogwarts.utils.OnFragmentInteractionListener;
import com.soldanor.hogwarts.utils.Urls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyClassFragment extends Fragment implements MyClassAdapter.ItemListener {

    ProgressDialog mProgressDialog;
    private OnFragmentInteractionListener mListener;
    RecyclerView mRecyclerView;
    TextView emptyText;
    SharedPreferences mPreferencesReader;
    LoginData loginData;
    boolean isParent;
    /**
     * This is loaded only for parents; fetch reads its class, school and child ids on the parent
     * path, so it must be set before fetch runs.
     */
    ChildModel childData;
    /**
     * This is set only when the account has neither the teacher role nor the parent role.
     */
    boolean isAdmin;

    public MyClassFragment() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // The header is set again on each resume while the fragment is attached.
        if (mListener != null)
            mListener.updateHeader("My Class", R.color.white);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_class, container, false);
        mProgressDialog = Constant.getProgressDialog(getActivity(), "Please wait...");
        mPreferencesReader = getActivity().getSharedPreferences("loginPrefName", Context.MODE_PRIVATE);
        loginData = LoginData.create(mPreferencesReader.getString("loginPrefKey", null));
        // This line needs loginData and its user object to be present, since it runs before
        // fetch's login guard.
        List<String> roles = loginData.getUser_obj().getRole_id();
        // Teacher is tested before parent here, so an account with both roles is treated as a
        // teacher.
        if (roles.contains("teacher@tora")) {
            isParent = false;
            emptyText = view.findViewById(R.id.myClassTeacherEmpty);
        } else if (roles.contains("parent@tora")) {
            isParent = true;
            emptyText = view.findViewById(R.id.myClassParentEmpty);
            mPreferencesReader = getActivity().getSharedPreferences("childPrefName", Context.MODE_PRIVATE);
            childData = ChildModel.create(mPreferencesReader.getString("childPrefKey", null));
        } else {
            isParent = false;
            isAdmin = true;
            emptyText = view.findViewById(R.id.myClassParentEmpty);
        }
        mRecyclerView = view.findViewById(R.id.recycler_view_my_class);
        fetch();
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            // Failing at attach time means later uses of mListener only need to guard against the
            // detached case, in which onDetach has set it to null.
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    private void fetch() {
        if (loginData != null && loginData.getName() != null) {
            HashMap<String, String> headers = new HashMap<>();
            headers.put("x-auth-token", loginData.getAuth_token());
            headers.put("Content-Type", "application/json");
            headers.put("x-auth-userid", loginData.getUserId());
            // Non-parents, both teachers and the fallback role, ask for the classes linked to
            // their own user id.
            if(!isParent) {
                consumeResponse(ApiResponse.loading());
                Call<JsonElement> call = RetrofitClientInstance
                        .getApiCallInterface().getMyClass(loginData.getUserId(), headers);
                call.enqueue(new Callback<JsonElement>() {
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
            } else {
                consumeResponse(ApiResponse.loading());
                Call<JsonElement> call = RetrofitClientInstance
                        .getApiCallInterface().getChildClassRoom(childData.classId, childData.schoolId, childData.id,  headers);
                call.enqueue(new Callback<JsonElement>() {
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
        switch (apiResponse.status) {
            case LOADING:
                mProgressDialog.show();
                break;

            case SUCCESS:
                mProgressDialog.dismiss();
                // Toasts and views need an attached activity, so a late result only dismisses the
                // dialog.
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

        if (!response.statusObj.isJsonNull()) {
            // Only a server code equal to Urls.CODE_200 is read as data; a missing data key gives
            // null and shows the empty label.
            if (response.statusObj.get("code").getAsInt() == Urls.CODE_200) {
                JsonArray data = (JsonArray) response.dataObj.get("data");
                ArrayList<ClassroomModel> list = new ArrayList<>();
                if (data != null && data.size() > 0) {
                    JsonObject object;
                    for (int i = 0; i < data.size(); i++) {
                        object = (JsonObject) data.get(i);
                        String id = object.get("_id").getAsString();
                        String className = object.get("class_name").getAsString();
                        String subjectName = object.get("subject_name").getAsString();
                        ClassroomModel model = new ClassroomModel(id, className, subjectName);
                        if (isParent) {
                            // Backgrounds cycle through a palette by row position; with a palette
                            // of 4, rows 0 to 5 get entries 0, 1, 2, 3, 0, 1. Parents use
                            // cardBgColors and everyone else uses cardBgs.
                            int index = i % Constant.cardBgColors.size();
                            model.setCardBg(Constant.cardBgColors.get(index));
                        } else {
                            int index = i % Constant.cardBgs.size();
                            model.setCardBg(Constant.cardBgs.get(index));
                        }
                        list.add(model);
                    }
                    // The empty label is hidden only when rows exist; otherwise it is shown and
                    // setList is skipped.
                    emptyText.setVisibility(View.GONE);
                    setList(list);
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

    private void setList(ArrayList<ClassroomModel> list) {
        // A new adapter is built on each fetch, with isParent passed on and this fragment as its
        // click listener.
        MyClassAdapter adapter = new MyClassAdapter(getActivity(), list, this, isParent);
        mRecyclerView.setAdapter(adapter);
        // A grid with a span count of 1 lays the cards out as a single vertical column.
        RecyclerView.LayoutManager manager = new GridLayoutManager(getActivity(),1, RecyclerView.VERTICAL, false);
        mRecyclerView.setLayoutManager(manager);
    }

    @Override
    public void onClick(ClassroomModel item) {
        // Once the fragment has detached, mListener is null and the tap sends nothing.
        if (mListener != null) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("page", "chapter");
            map.put("id", item.id);
            // The title joins class and subject with a slash, so class 7B and subject Physics give
            // 7B/Physics.
            map.put("title", item.className + "/" + item.subjectName);
            mListener.onFragmentInteraction(map);
        }
    }
}
