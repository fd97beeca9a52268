/*
 * Lists the chapters of the classroom whose id arrives in the "id" argument, and lets a teacher
 * add a new one. onCreateView reads the logged-in user from SharedPreferences and takes the school
 * id from the teacher's login or, for a parent, from the stored child record. It shows the create
 * form only for teachers, then calls fetch. fetch posts the classroom and school ids, and
 * renderSuccessResponse turns the reply into rows or shows the empty text. A successful add clears
 * the name field and calls fetch again, and tapping a row passes the chapter to the host through
 * onFragmentInteraction.
 */
package com.soldanor.hogwarts.commonFragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.soldanor.hogwarts.commonFragments.adapters.ChapterAdapter;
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
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Receives row taps from ChapterAdapter through ItemListener.onClick, which supplies the chapter
 * and a type string.
 */
public class ChapterFragment extends Fragment implements ChapterAdapter.ItemListener {

    /**
     * Host callback for the header and for navigation; it is null while detached, so each use
     * checks it.
     */
    private OnFragmentInteractionListener mListener;

    LinearLayout createWrapper;

    EditText name;
    Button save;
    RecyclerView mRecyclerView;

    TextView emptyText;

    /**
     * id is the classroom id from the arguments, and schoolId is chosen by role in onCreateView;
     * both are sent by fetch and by the save click. id stays null without arguments, and schoolId
     * stays null for a user with neither role.
     */
    String id, schoolId;
    boolean isParent;
    ProgressDialog mProgressDialog;
    LoginData loginData;
    SharedPreferences mPreferencesReader;
    ChildModel childData;

    public ChapterFragment() {

    }

    @Override
    public void onResume() {
        super.onResume();
        if (mListener != null)
            mListener.updateHeader("Chapter", R.color.white);
    }

    /**
     * The argument is read here, before onCreateView calls fetch, which sends it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            id = getArguments().getString("id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_chapter, container, false);

        mProgressDialog = Constant.getProgressDialog(getActivity(), "Please wait...");

        name = root.findViewById(R.id.etChapterName);
        save = root.findViewById(R.id.chapterSave);
        createWrapper = root.findViewById(R.id.createChapterWrapper);

        emptyText = root.findViewById(R.id.chapterEmpty);

        mPreferencesReader = getActivity().getSharedPreferences("loginPrefName", Context.MODE_PRIVATE);
        loginData = LoginData.create(mPreferencesReader.getString("loginPrefKey", null));
        List<String> roleId = loginData.getUser_obj().getRole_id();

        // The teacher role is checked first, and only this branch shows the create form and wires
        // the save button; a parent gets a list only.
        if (roleId.contains("teacher@tora")) {
            isParent = false;
            schoolId = loginData.getSchool_id();
            createWrapper.setVisibility(View.VISIBLE);
            save.setOnClickListener(saveClick);
        } else if (roleId.contains("parent@tora")) {
            isParent = true;
            mPreferencesReader = getActivity().getSharedPreferences("childPrefName", Context.MODE_PRIVATE);
            childData = ChildModel.create(mPreferencesReader.getString("childPrefKey", null));
            // A parent sees the chapters of the selected child's school, read from the
            // "childPrefName" preferences.
            schoolId = childData.schoolId;
        }


        mRecyclerView = root.findViewById(R.id.recycler_view_chapter);
        // The list is requested on every view creation, so it reloads whenever the fragment's view
        // is rebuilt.
        fetch();
        return root;
    }

    /**
     * Validates the typed name, then posts the classroom id, user id, name and school id to
     * addChapter. Nothing is sent when validation fails or no logged-in name is stored.
     */
    View.OnClickListener saveClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String nameStr = name.getText().toString();
            if (isValid(nameStr))
                if (loginData != null && loginData.getName() != null) {

                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("x-auth-token", loginData.getAuth_token());
                    headers.put("Content-Type", "application/json");
                    headers.put("x-auth-userid", loginData.getUserId());

                    consumeSaveResponse(ApiResponse.loading());

                    HashMap<String, Object> body = new HashMap<>();
                    body.put("_id", id);
                    body.put("user_id", loginData.getUserId());
                    body.put("name", nameStr);
                    body.put("school_id", schoolId);

                    RetrofitClientInstance.getApiCallInterface().addChapter(headers, body).enqueue(new Callback<JsonElement>() {
                        @Override
                        public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                            mProgressDialog.dismiss();
                            consumeSaveResponse(ApiResponse.success(response.body()));
                        }

                        @Override
                        public void onFailure(Call<JsonElement> call, Throwable t) {
                            Log.e("ToraError", "Error : " + t.toString());
                            consumeSaveResponse(ApiResponse.error(t));
                            mProgressDialog.dismiss();
                        }
                    });
                }
        }
    };

    /**
     * Accepts names of 5 to 30 characters inclusive, with one Toast for each rejection. For
     * example, "Algebra" (7) passes, while "Math" (4) and a 31-character name fail. No trimming is
     * done, so spaces count toward the length.
     */
    private boolean isValid(String nameStr) {
        if (TextUtils.isEmpty(nameStr)) {
            Toast.makeText(getActivity(), "Please enter chapter name", Toast.LENGTH_SHORT).show();
            return false;
        } else if (nameStr.length() < 5) {
            Toast.makeText(getActivity(), "Chapter name should have minimum 5 characters", Toast.LENGTH_SHORT).show();
            return false;
        } else if (nameStr.length() > 30) {
            Toast.makeText(getActivity(), "Chapter name should not exceed 30 characters", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * SUCCESS and ERROR dismiss the dialog and stop once the fragment is detached, because the
     * Toasts need the activity. LOADING only shows the dialog.
     */
    private void consumeSaveResponse(ApiResponse response) {
        switch (response.status) {
            case SUCCESS:
                mProgressDialog.dismiss();
                if (getActivity() == null) break;
                renderSaveSuccessResponse(response);
                break;
            case ERROR:
                mProgressDialog.dismiss();
                if (getActivity() == null) break;
                Toast.makeText(getActivity(), getResources().getString(R.string.error_string), Toast.LENGTH_SHORT).show();
                break;
            case LOADING:
                mProgressDialog.show();
                break;
        }
    }

    /**
     * Under code 200, the server's "message" picks the outcome. "Chapter added" clears the field
     * and refetches the list. "ChapterExists" reports a duplicate, and any other text shows the
     * generic error.
     */
    private void renderSaveSuccessResponse(ApiResponse response) {
        int code;
        String message;
        if (!response.statusObj.isJsonNull()) {
            code = response.statusObj.get("code").getAsInt();
            if (code == Urls.CODE_200) {
                message = response.dataObj.get("message").getAsString();
                if (message.equals("Chapter added")) {
                    name.setText("");
                    Toast.makeText(getActivity(), "Chapter created successfully", Toast.LENGTH_SHORT).show();
                    fetch();
                } else if (message.equals("ChapterExists")) {
                    Toast.makeText(getActivity(), "Chapter Already Exists", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.error_string), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getActivity(), "Error to fetch value", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.error_string), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Loads the chapters for the classroom id and school id with the standard auth headers.
     * Nothing is sent when no logged-in name is stored.
     */
    private void fetch() {
        if (loginData != null && loginData.getName() != null) {

            HashMap<String, String> headers = new HashMap<>();
            headers.put("x-auth-token", loginData.getAuth_token());
            headers.put("Content-Type", "application/json");
            headers.put("x-auth-userid", loginData.getUserId());

            consumeResponse(ApiResponse.loading());

            HashMap<String, Object> body = new HashMap<>();
            body.put("_id", id);
            body.put("school_id", schoolId);

            RetrofitClientInstance.getApiCallInterface().getChapters(headers, body).enqueue(new Callback<JsonElement>() {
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

    private void consumeResponse(ApiResponse response) {
        switch (response.status) {
            case SUCCESS:
                mProgressDialog.dismiss();
                if (getActivity() == null) break;
                renderSuccessResponse(response);
                break;
            case ERROR:
                mProgressDialog.dismiss();
                if (getActivity() == null) break;
                Toast.makeText(getActivity(), getResources().getString(R.string.error_string), Toast.LENGTH_SHORT).show();
                break;
            case LOADING:
                mProgressDialog.show();
                break;
        }
    }

    /**
     * Each entry needs "_id", "name" and "created_date", and the date string is parsed by
     * UtilFunctions.convertStringDate. A non-empty array hides the empty text and installs a new
     * adapter. An empty array only shows the empty text, so an adapter from an earlier load stays
     * attached.
     */
    private void renderSuccessResponse(ApiResponse response) {
        int code;
        if (!response.statusObj.isJsonNull()) {
            code = response.statusObj.get("code").getAsInt();
            if (code == Urls.CODE_200) {
                JsonArray classArray = response.dataObj.get("data").getAsJsonArray();
                ArrayList<ChapterModel> chapterList = new ArrayList<>();

                if (classArray != null) {
                    if (classArray.size() > 0) {
                        for (int i = 0; i < classArray.size(); i++) {
                            JsonObject obj = (JsonObject) classArray.get(i);

                            String id = obj.get("_id").getAsString();
                            String name = obj.get("name").getAsString();
                            Date date = UtilFunctions.convertStringDate(obj.get("created_date").getAsString());

                            ChapterModel model = new ChapterModel(id, name, date);
                            chapterList.add(model);
                        }
                        emptyText.setVisibility(View.GONE);
                        setList(chapterList);
                    } else
                        emptyText.setVisibility(View.VISIBLE);
                } else
                    emptyText.setVisibility(View.VISIBLE);
            } else {
                Toast.makeText(getActivity(), "Error to fetch value", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.error_string), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A new ChapterAdapter and a one-column vertical GridLayoutManager are installed on every
     * load. This adapter reports taps back to this fragment.
     */
    private void setList(ArrayList<ChapterModel> chapterList) {

        ChapterAdapter adapter = new ChapterAdapter(getActivity(), chapterList, this);
        mRecyclerView.setAdapter(adapter);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this.getActivity(), 1, GridLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(gridLayoutManager);
    }

    /**
     * Builds the navigation map for the host: page "content", this fragment's classroom id, and
     * the tapped chapter's id and title, with the type passed by the adapter. Nothing happens
     * while the fragment is detached.
     */
    @Override
    public void onClick(ChapterModel model, String type) {
        if (mListener != null) {
            HashMap<String, Object> resultHashmap = new HashMap<>();
            resultHashmap.put("page", "content");
            resultHashmap.put("classroomId", id);
            resultHashmap.put("id", model.id);
            resultHashmap.put("title", model.title);
            resultHashmap.put("type", type);
            mListener.onFragmentInteraction(resultHashmap);
        }
    }
}
