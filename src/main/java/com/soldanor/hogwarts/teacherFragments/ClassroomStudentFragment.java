/*
 * Lists the students of one classroom and lets the teacher move each one in or out of it. onCreate
 * takes the classroom id and names from the arguments. onCreateView reads the saved login and
 * calls fetchStudents, whose reply goes through consumeResponse to renderSuccessResponse and a new
 * adapter. A toggle tap arrives in onClick with the requested status already on the item. That
 * status is posted, and on any reply or failure while attached the list is fetched again so the
 * rows match the server.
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
import com.soldanor.hogwarts.teacherFragments.adapters.ClassroomStudentAdapter;
import com.soldanor.hogwarts.teacherFragments.models.ClassroomStudentModel;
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
 * The students of one classroom ("students"; args id, class_name, subject_name), each with a
 * toggle that takes the student into or out of the classroom.
 */
public class ClassroomStudentFragment extends Fragment implements ClassroomStudentAdapter.ItemListener {

    /**
     * Host activity between onAttach and onDetach; onResume checks it for null.
     */
    private OnFragmentInteractionListener mListener;
    SharedPreferences mPreferencesReader;
    RecyclerView mRecyclerView;
    LoginData loginData;
    ProgressDialog mProgressDialog;
    TextView emptyText;
    /**
     * Filled from the arguments in onCreate. classroomId goes with the list request, while
     * className and subjectName only form the header.
     */
    String classroomId, className, subjectName;

    public ClassroomStudentFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments all three stay null. fetchStudents then makes no request, and Java
        // string joining makes the header read "null/null".
        if (getArguments() != null) {
            classroomId = getArguments().getString("id");
            className = getArguments().getString("class_name");
            subjectName = getArguments().getString("subject_name");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mListener != null) {
            // Set on every resume, so coming back from another page restores this classroom's
            // title.
            mListener.updateHeader(className + "/" + subjectName, R.color.white);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_classroom_student, container, false);
        mProgressDialog = Constant.getProgressDialog(getActivity(), "Please wait...");
        mRecyclerView = view.findViewById(R.id.recycler_view_classroom_student);
        emptyText = view.findViewById(R.id.classroomStudentEmpty);

        // The stored login string is parsed each time the view is created; the checks in
        // fetchStudents and onClick keep headers() from running on a missing record.
        mPreferencesReader = getActivity().getSharedPreferences("loginPrefName", Context.MODE_PRIVATE);
        loginData = LoginData.create(mPreferencesReader.getString("loginPrefKey", null));

        fetchStudents();
        return view;
    }

    private HashMap<String, String> headers() {
        HashMap<String, String> headerMap = new HashMap<>();
        headerMap.put("x-auth-token", loginData.getAuth_token());
        headerMap.put("Content-Type", "application/json");
        headerMap.put("x-auth-userid", loginData.getUserId());
        return headerMap;
    }

    private void fetchStudents() {
        // classroomId is checked too, because the student request is made for it.
        if (loginData != null && loginData.getName() != null && classroomId != null) {
            consumeResponse(ApiResponse.loading());
            RetrofitClientInstance.getApiCallInterface().getClassRoomStudents(classroomId, headers()).enqueue(new Callback<JsonElement>() {
                @Override
                public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
                    mProgressDialog.dismiss();
                    // Every HTTP reply is passed on as SUCCESS; renderSuccessResponse judges it by
                    // the body's status code.
                    consumeResponse(ApiResponse.success(response.body()));
                }

                @Override
                public void onFailure(@NonNull Call<JsonElement> call, Throwable t) {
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
                // A reply that arrives after the fragment has left its activity is dropped,
                // because the views and resources used below need one.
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
        // No status object gives the general error, and a code other than 200 gives its own toast;
        // in both cases the rows on screen stay as they were.
        if (response.statusObj != null && !response.statusObj.isJsonNull()) {
            if (response.statusObj.get("code").getAsInt() == Urls.CODE_200) {
                // A missing data key gives null, which is handled like an empty array: the empty
                // text replaces the list.
                JsonArray dataArray = response.dataObj == null ? null : (JsonArray) response.dataObj.get("data");
                ArrayList<ClassroomStudentModel> students = new ArrayList<>();
                if (dataArray != null && dataArray.size() > 0) {
                    for (int i = 0; i < dataArray.size(); i++) {
                        JsonObject obj = (JsonObject) dataArray.get(i);
                        // _id, name and status are required on each entry. gender and admission_no
                        // may be missing or JSON null, and then become empty strings through text.
                        students.add(new ClassroomStudentModel(obj.get("_id").getAsString(), obj.get("name").getAsString(),
                                text(obj, "gender"), text(obj, "admission_no"), obj.get("status").getAsBoolean()));
                    }
                    emptyText.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.VISIBLE);
                    setList(students);
                } else {
                    emptyText.setVisibility(View.VISIBLE);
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
     * Returns "" for a key that is missing or JSON null, so both {"gender": null} and {} give ""
     * instead of throwing.
     */
    private static String text(JsonObject obj, String key) {
        JsonElement el = obj.get(key);
        return el == null || el.isJsonNull() ? "" : el.getAsString();
    }

    private void setList(ArrayList<ClassroomStudentModel> students) {
        // A new adapter on each load replaces the old one and its rows; this fragment is its
        // ItemListener, so toggles come back to onClick.
        ClassroomStudentAdapter adapter = new ClassroomStudentAdapter(getActivity(), students, this);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext(),
                RecyclerView.VERTICAL, false));
    }

    /**
     * The adapter has already set the requested status on the item; the server is told, and the
     * list reloads so the row shows what the server holds.
     */
    @Override
    public void onClick(final ClassroomStudentModel item) {
        // Without a usable login the tap is dropped and nothing is reloaded.
        if (loginData != null && loginData.getName() != null) {
            // The body carries only the row's _id and the requested status, for example {"_id":
            // "...", "status": true}.
            HashMap<String, Object> body = new HashMap<>();
            body.put("_id", item.id);
            body.put("status", item.status);
            mProgressDialog.show();
            RetrofitClientInstance.getApiCallInterface().updateStudentCRStatus(headers(), body).enqueue(new Callback<JsonElement>() {
                @Override
                public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
                    mProgressDialog.dismiss();
                    if (getActivity() == null) return;
                    ApiResponse apiResponse = ApiResponse.success(response.body());
                    if (apiResponse.statusObj != null && !apiResponse.statusObj.isJsonNull()
                            && apiResponse.statusObj.get("code").getAsInt() == Urls.CODE_200) {
                        // The message follows the status that was requested: true reads as added,
                        // false as removed.
                        Toast.makeText(getActivity(), item.status ? R.string.classroom_student_added : R.string.classroom_student_removed,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.error_string), Toast.LENGTH_SHORT).show();
                    }
                    // The list reloads after a non-200 code too, which puts back the status the
                    // server kept.
                    fetchStudents();
                }

                @Override
                public void onFailure(@NonNull Call<JsonElement> call, Throwable t) {
                    Log.e("ToraError", "Error : " + t.toString());
                    mProgressDialog.dismiss();
                    if (getActivity() == null) return;
                    Toast.makeText(getActivity(), getResources().getString(R.string.error_string), Toast.LENGTH_SHORT).show();
                    // A failed call also reloads the list, so a toggle the server never received
                    // is undone on screen.
                    fetchStudents();
                }
            });
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stops at once when the host cannot take header updates, since onResume relies on it.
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
        // Cleared so the host is not held after detach; onResume then skips the header update.
        mListener = null;
    }
}
