/*
 * Loads the school's classrooms, shows them as a searchable list and lets the teacher add a
 * classroom to, or drop it from, their own classes. onCreateView reads the saved login, wires the
 * search box and starts fetchClassrooms. The reply goes through consumeResponse to
 * renderSuccessResponse, which rebuilds arrList and creates a fresh adapter. arrList is the full
 * list that filter searches. Adding or removing goes through updateMyClass, which on success
 * fetches the whole list again instead of editing one row.
 */
package com.soldanor.hogwarts.teacherFragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.soldanor.hogwarts.R;
import com.soldanor.hogwarts.api.RetrofitClientInstance;
import com.soldanor.hogwarts.login.LoginData;
import com.soldanor.hogwarts.teacherFragments.adapters.ClassroomAdapter;
import com.soldanor.hogwarts.teacherFragments.models.ClassroomModel;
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
 * Classroom setup ("classroomSetup"): every classroom of the school, each with a toggle to add it
 * to or remove it from the teacher's own classes and a link to its students.
 */
public class ClassroomFragment extends Fragment implements ClassroomAdapter.ItemListener {

    /**
     * Host activity, set in onAttach and cleared in onDetach; both uses, in onResume and gStudent,
     * check it for null.
     */
    private OnFragmentInteractionListener mListener;
    SharedPreferences mPreferencesReader;
    RecyclerView mRecyclerView;
    EditText editTextSearch;
    LoginData loginData;
    ProgressDialog mProgressDialog;
    TextView emptyText;
    /**
     * Null until the first load that returns classrooms; filter relies on this to do nothing
     * before then.
     */
    ClassroomAdapter adapter;
    /**
     * The full list from the last successful load; each reload replaces it instead of clearing it,
     * and it is the source that filter searches.
     */
    ArrayList<ClassroomModel> arrList = new ArrayList<>();

    public ClassroomFragment() {
        // Required empty public constructor
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mListener != null) {
            mListener.updateHeader("Classroom Setup", R.color.white);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_classroom, container, false);
        mProgressDialog = Constant.getProgressDialog(getActivity(), "Please wait...");
        mRecyclerView = view.findViewById(R.id.recycler_view_classroom);
        editTextSearch = view.findViewById(R.id.search_classroom_setup);
        emptyText = view.findViewById(R.id.classroomSetupEmpty);

        // The login record is stored as one string under loginPrefKey; the checks on loginData and
        // getName before each request keep a missing or partial record away from headers().
        mPreferencesReader = getActivity().getSharedPreferences("loginPrefName", Context.MODE_PRIVATE);
        loginData = LoginData.create(mPreferencesReader.getString("loginPrefKey", null));

        editTextSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Called after every edit, so the list narrows as the teacher types.
            @Override
            public void afterTextChanged(Editable s) {
                filter(s.toString());
            }
        });

        fetchClassrooms();
        return view;
    }

    /**
     * Case-insensitive substring match on the class and subject names over the whole list.
     */
    private void filter(String text) {
        // Typing before the list arrives does nothing here; renderSuccessResponse applies the
        // box's text once the data is in.
        if (adapter == null) {
            return;
        }
        // Lowercasing both sides makes "mat" match a subject named "Maths". An empty query matches
        // every row, so clearing the box brings back the whole list.
        String query = text.toLowerCase();
        ArrayList<ClassroomModel> searchList = new ArrayList<>();
        for (ClassroomModel classroom : arrList) {
            if (classroom.className.toLowerCase().contains(query) || classroom.subjectName.toLowerCase().contains(query)) {
                searchList.add(classroom);
            }
        }
        adapter.filterList(searchList);
    }

    /**
     * Headers are built fresh for each call from the login record; call this only after loginData
     * has been checked as non-null.
     */
    private HashMap<String, String> headers() {
        HashMap<String, String> headerMap = new HashMap<>();
        headerMap.put("x-auth-token", loginData.getAuth_token());
        headerMap.put("Content-Type", "application/json");
        headerMap.put("x-auth-userid", loginData.getUserId());
        return headerMap;
    }

    private void fetchClassrooms() {
        // With no login, or a record without a name, no request is made and no dialog is shown.
        if (loginData != null && loginData.getName() != null) {
            consumeResponse(ApiResponse.loading());
            RetrofitClientInstance.getApiCallInterface().getClassRoom(loginData.getSchool_id(), headers()).enqueue(new Callback<JsonElement>() {
                @Override
                public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
                    mProgressDialog.dismiss();
                    // Every HTTP reply is passed on as SUCCESS along with its body;
                    // renderSuccessResponse then tells good from bad by the body's status code.
                    consumeResponse(ApiResponse.success(response.body()));
                }

                @Override
                public void onFailure(@NonNull Call<JsonElement> call, Throwable t) {
                    Log.e("ToraError", "Error : " + t.toString());
                    // Only a call that produced no HTTP reply at all ends up here.
                    consumeResponse(ApiResponse.error(t));
                    mProgressDialog.dismiss();
                }
            });
        }
    }

    /**
     * Turns a request state into UI in one place: LOADING shows the dialog, while SUCCESS and
     * ERROR close it first.
     */
    private void consumeResponse(ApiResponse apiResponse) {
        switch (apiResponse.status) {
            case LOADING:
                mProgressDialog.show();
                break;

            case SUCCESS:
                mProgressDialog.dismiss();
                // The reply can arrive after the fragment has left its activity; stopping here
                // avoids views and resources that need one.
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
        // A reply without a status object shows the general error. A reply with any code other
        // than 200 shows its own message. In both cases the current list stays on screen.
        if (response.statusObj != null && !response.statusObj.isJsonNull()) {
            if (response.statusObj.get("code").getAsInt() == Urls.CODE_200) {
                // A missing data key gives null here, which shows the empty state just as an empty
                // array does.
                JsonArray dataArray = response.dataObj == null ? null : (JsonArray) response.dataObj.get("data");
                // A new list on each load, so the previous adapter keeps its own list until
                // setList replaces that adapter.
                arrList = new ArrayList<>();
                if (dataArray != null && dataArray.size() > 0) {
                    for (int i = 0; i < dataArray.size(); i++) {
                        JsonObject objData = (JsonObject) dataArray.get(i);
                        // _id, class_id, class_name, subject_id, subject_name, students and
                        // is_favourite are all read without checks, so every entry has to carry
                        // them.
                        ClassroomModel classroomModel = new ClassroomModel(objData.get("_id").getAsString(),
                                objData.get("class_id").getAsString(), objData.get("class_name").getAsString(),
                                objData.get("subject_id").getAsString(), objData.get("subject_name").getAsString());
                        classroomModel.setStudentCount(objData.get("students").getAsInt());
                        // Backgrounds cycle by position: if cardBgs held four colours, the fifth
                        // classroom (i = 4) would take 4 % 4 = 0, the first colour.
                        classroomModel.setCardBg(Constant.cardBgs.get(i % Constant.cardBgs.size()));
                        classroomModel.setFav(objData.get("is_favourite").getAsBoolean());
                        arrList.add(classroomModel);
                    }
                    emptyText.setVisibility(View.GONE);
                    editTextSearch.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.VISIBLE);
                    setList(arrList);
                    // Keeps a search typed before a reload.
                    filter(editTextSearch.getText().toString());
                } else {
                    // The search box is hidden as well, since there is nothing to search; a later
                    // load with data shows it again.
                    emptyText.setVisibility(View.VISIBLE);
                    editTextSearch.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.GONE);
                }
            } else {
                Toast.makeText(getActivity(), "Error to fetch value", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.error_string), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds a new adapter and layout manager on each load instead of updating the old adapter.
     * This fragment is the adapter's ItemListener for the add, remove and student taps.
     */
    private void setList(ArrayList<ClassroomModel> dataList) {
        adapter = new ClassroomAdapter(getActivity(), dataList, this);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext(),
                RecyclerView.VERTICAL, false));
    }

    @Override
    public void addClass(ClassroomModel item) {
        if (loginData != null && loginData.getName() != null) {
            // The classroom's id and the teacher's user id go to the server; the toast text for
            // success is chosen here and passed along.
            updateMyClass(RetrofitClientInstance.getApiCallInterface().addToMyClass(item.id, loginData.getUserId(), headers()),
                    R.string.classroom_added);
        }
    }

    @Override
    public void removeClass(ClassroomModel item) {
        if (loginData != null && loginData.getName() != null) {
            updateMyClass(RetrofitClientInstance.getApiCallInterface().removeFromMyClass(item.id, loginData.getUserId(), headers()),
                    R.string.classroom_removed);
        }
    }

    /**
     * Runs an add or remove call; on success it says so and reloads the list, whose is_favourite
     * flags then show the new toggle.
     */
    private void updateMyClass(Call<JsonElement> call, final int successMessage) {
        // Add and remove share this path; only the call and the success message differ.
        mProgressDialog.show();
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
                mProgressDialog.dismiss();
                // If the fragment has already left its activity, nothing is shown and the list is
                // not reloaded.
                if (getActivity() == null) return;
                ApiResponse apiResponse = ApiResponse.success(response.body());
                if (apiResponse.statusObj == null || apiResponse.statusObj.isJsonNull()) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.error_string), Toast.LENGTH_SHORT).show();
                } else if (apiResponse.statusObj.get("code").getAsInt() == Urls.CODE_200) {
                    Toast.makeText(getActivity(), successMessage, Toast.LENGTH_SHORT).show();
                    // The reload shows the dialog again through the LOADING state and redraws
                    // every row from the server, keeping the current search text.
                    fetchClassrooms();
                } else {
                    // On a non-200 code no reload happens.
                    Toast.makeText(getActivity(), "Error to fetch value", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonElement> call, Throwable t) {
                Log.e("ToraError", "Error : " + t.toString());
                mProgressDialog.dismiss();
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), getResources().getString(R.string.error_string), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Opens the classroom's students through the dashboard's "students" page.
     */
    @Override
    public void gStudent(ClassroomModel item) {
        // Without a host, for example after onDetach, the tap is ignored.
        if (mListener != null) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("page", "students");
            // Joins class and subject with a slash, as in "7A/Maths". The keys id, class_name and
            // subject_name are the ones ClassroomStudentFragment reads from its arguments.
            map.put("title", item.className + "/" + item.subjectName);
            map.put("id", item.id);
            map.put("subject_name", item.subjectName);
            map.put("class_name", item.className);
            mListener.onFragmentInteraction(map);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stops at once when the host cannot take page requests and header updates, because
        // mListener is this fragment's only way to navigate.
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
        // Cleared so the host is not held after detach; onResume and gStudent then see null and do
        // nothing.
        mListener = null;
    }
}
