/*
 * Shows a searchable list of chat contacts and turns a tap on one into a navigation request to the
 * host activity. When the view is created it reads the stored login data and picks one of three
 * fetches. A user whose role id contains the parent marker gets the teachers of the stored child's
 * class. Any other user gets individual users when type is "single", or otherwise their classes as
 * group chats. Each response passes through a consume method, which drives the progress dialog,
 * and then a render method, which rebuilds arrList and installs a fresh ChatListAdapter. The
 * search box narrows arrList by name, and a tap sends a parameter map with page "chatMessage" to
 * the host.
 */
package com.soldanor.hogwarts.commonFragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.soldanor.hogwarts.R;
import com.soldanor.hogwarts.api.RetrofitClientInstance;
import com.soldanor.hogwarts.commonFragments.adapters.ChatListAdapter;
import com.soldanor.hogwarts.commonFragments.models.ChatUserModel;
import com.soldanor.hogwarts.login.LoginData;
import com.soldanor.hogwarts.parentDashboard.ChildModel;
import com.soldanor.hogwarts.utils.ApiResponse;
import com.soldanor.hogwarts.utils.Constant;
import com.soldanor.hogwarts.utils.OnFragmentInteractionListener;
import com.soldanor.hogwarts.utils.Urls;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChatContactFragment extends Fragment implements ChatListAdapter.ItemListener{
    /**
     * Host activity, set in onAttach and cleared in onDetach; every use checks it for null, so
     * header updates and navigation stop once the fragment is detached.
     */
    private OnFragmentInteractionListener mListener;
    SharedPreferences mPreferencesReader;
    ProgressDialog mProgressDialog;
    /**
     * Stays null until the first successful render calls setList, and filter depends on that to
     * ignore typing that comes before the data.
     */
    ChatListAdapter adapter;
    /**
     * Full unfiltered contact list, replaced on every successful render; filter reads it but never
     * changes it, so deleting characters widens the results again.
     */
    ArrayList<ChatUserModel> arrList;
    /**
     * Read from the "type" argument. For non-parent users "single" selects the person list, and
     * any other value, including null when no arguments were given, selects the class groups.
     */
    String type;
    EditText editTextSearch;
    RecyclerView mRecyclerView;
    @Override
    public void onResume() {
        super.onResume();
        if (mListener != null) {
            // Runs on every resume, so the title is restored when the user comes back from a chat
            // screen.
            mListener.updateHeader("Chat Contacts", R.color.white);
        }
    }
    public ChatContactFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getString("type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_chat_contact, container, false);
        mProgressDialog = Constant.getProgressDialog(getActivity(), "Please wait...");
        mRecyclerView = view.findViewById(R.id.recycler_view_chat_list);
        editTextSearch = view.findViewById(R.id.search_teacher);
        // Only afterTextChanged acts, so filtering runs once per edit with the complete text.
        editTextSearch.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count,
                                                    int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override public void afterTextChanged(Editable s) {
                // Also runs when the box is cleared. The empty string is contained in every name,
                // so the full list comes back.
                filter(s.toString());
            }
        });
        // A new fetch starts each time the view is created, so returning to this screen reloads
        // the contacts from the server.
        fetchChatUsers();
        return view;
    }

    private void filter(String text) {
        // Nothing to filter until the contact list has been loaded
        if (arrList == null || adapter == null) {
            return;
        }
        ArrayList<ChatUserModel> filteredlist = new ArrayList<ChatUserModel>();

        for (ChatUserModel item : arrList) {
            // Case-insensitive substring match. For example, "an" keeps "Anna" and "Dan" but drops
            // "Bob". Each item is assumed to have a non-null name.
            if (item.name.toLowerCase().contains(text.toLowerCase())) {
                filteredlist.add(item);
            }
        }

        // Set filtered
        adapter.filterList(filteredlist);
    }

    @Override
    public void onItemClick(ChatUserModel item) {
        if (mListener != null) {
            HashMap<String, Object> params = new HashMap<String, Object>();
            // "page" names the target screen. ChatFragment reads receiver_id, receiver_name, type
            // and group_id from this map.
            params.put("page", "chatMessage");
            params.put("title", item.name);
            params.put("profilePic", item.profilePic);
            params.put("defProfilePic", item.defaultProfilePic);
            params.put("receiver_id", item.id);
            params.put("receiver_name", item.name);
            params.put("type", type);
            // Single chats send an empty group id. Other types send the groupId set in
            // renderGroupSuccessResponse, which equals the class record id.
            if(TextUtils.equals(type,"single")){
                params.put("group_id", "");
            }else {
                params.put("group_id", item.groupId);
            }
            mListener.onFragmentInteraction(params);
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener; any other context fails immediately rather than
        // later on a tap.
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

    private void fetchChatUsers() {
        mPreferencesReader = getActivity().getSharedPreferences("loginPrefName", Context.MODE_PRIVATE);
        // The login JSON is read from preferences, with null passed when the key is absent. If
        // there is no login or it has no name, nothing is fetched and no dialog is shown.
        LoginData loginData = LoginData.create(mPreferencesReader.getString("loginPrefKey", null));
        if(loginData != null && loginData.getName() != null) {
            HashMap<String, String> headers = new HashMap<String, String>();
            // The same three headers go with each of the three requests below.
            headers.put("x-auth-token",loginData.getAuth_token());
            headers.put("Content-Type","application/json");
            headers.put("x-auth-userid",loginData.getUserId());
            // The parent branch ignores type and renders its result as individual contacts through
            // consumeResponse.
            if(loginData.getUser_obj().getRole_id().contains("parent@tora")){
                mPreferencesReader = getActivity().getSharedPreferences("childPrefName", Context.MODE_PRIVATE);
                // The selected child is stored under its own preferences. Without a stored child
                // that has a name, the parent sees no request and an empty list.
                ChildModel childData = ChildModel.create(mPreferencesReader.getString("childPrefKey", null));
                if(childData != null && childData.name != null) {
                    HashMap payload = new HashMap<>();
                    payload.put("schoolId", loginData.getSchool_id());
                    payload.put("userId",loginData.getUserId());
                    payload.put("classId", childData.classId);

                    // The LOADING status shows the progress dialog before the call is queued. Both
                    // callbacks then dismiss it directly and again through the consume method.
                    consumeResponse(ApiResponse.loading());

                    RetrofitClientInstance.getApiCallInterface().getClassTeachers(headers, payload)
                            .enqueue(new Callback<JsonElement>() {
                                @Override
                                public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
                                    mProgressDialog.dismiss();
                                    consumeResponse(ApiResponse.success(response.body()));
                                }

                                @Override
                                public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable throwable) {
                                    Log.e("ToraError", "Error : " + throwable.toString());
                                    consumeResponse(ApiResponse.error(throwable));
                                    mProgressDialog.dismiss();
                                }
                            });
                }
            }else {

                // Non-parent user with type "single": the user and school ids are passed as call
                // arguments, not in a JSON body.
                if(TextUtils.equals(type, "single")) {
                    consumeResponse(ApiResponse.loading());

                    RetrofitClientInstance.getApiCallInterface().getChatUsers(loginData.getUserId(), loginData.getSchool_id(), headers)
                            .enqueue(new Callback<JsonElement>() {
                                @Override
                                public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
                                    mProgressDialog.dismiss();
                                    consumeResponse(ApiResponse.success(response.body()));
                                }

                                @Override
                                public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable throwable) {
                                    Log.e("ToraError", "Error : " + throwable.toString());
                                    consumeResponse(ApiResponse.error(throwable));
                                    mProgressDialog.dismiss();
                                }
                            });
                }else {
                    // The group path uses consumeGroupResponse, so its rows are rendered by the
                    // class/subject renderer.
                    consumeGroupResponse(ApiResponse.loading());

                    RetrofitClientInstance.getApiCallInterface().getMyClass(loginData.getUserId(), headers)
                            .enqueue(new Callback<JsonElement>() {
                                @Override
                                public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
                                    mProgressDialog.dismiss();
                                    consumeGroupResponse(ApiResponse.success(response.body()));
                                }

                                @Override
                                public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable throwable) {
                                    Log.e("ToraError", "Error : " + throwable.toString());
                                    consumeGroupResponse(ApiResponse.error(throwable));
                                    mProgressDialog.dismiss();
                                }
                            });
                }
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
                // getActivity() is null once the fragment is detached, so rendering and toasts are
                // skipped for late responses.
                if (getActivity() == null) break;
                renderSuccessResponse(apiResponse);
                break;

            case ERROR:
                mProgressDialog.dismiss();
                if (getActivity() == null) break;
                Toast.makeText(getActivity(), getResources().getString(R.string.error_string),
                        Toast.LENGTH_SHORT).show();
                break;
        }
    }

    private void consumeGroupResponse(ApiResponse apiResponse) {
        switch (apiResponse.status) {
            case LOADING:
                mProgressDialog.show();
                break;

            case SUCCESS:
                mProgressDialog.dismiss();
                if (getActivity() == null) break;
                renderGroupSuccessResponse(apiResponse);
                break;

            case ERROR:
                mProgressDialog.dismiss();
                if (getActivity() == null) break;
                Toast.makeText(getActivity(), getResources().getString(R.string.error_string),
                        Toast.LENGTH_SHORT).show();
                break;
        }
    }

    private void renderGroupSuccessResponse(ApiResponse apiResponse) {
        // Needs a non-null status object whose "code" equals Urls.CODE_200. Any other code shows a
        // generic toast, and a JSON null status shows the error string.
        if (!apiResponse.statusObj.isJsonNull()) {
            int code = apiResponse.statusObj.get("code").getAsInt();
            if (code == Urls.CODE_200) {
                // If "data" is absent, arrList is reset to empty but setList is not called, so the
                // list on screen keeps its previous rows.
                JsonArray dataArr = (JsonArray) apiResponse.dataObj.get("data");
                arrList = new ArrayList<>();
                if (dataArr != null) {
                    for (int i=0; i < dataArr.size(); i++) {
                        JsonObject dataobj = (JsonObject)dataArr.get(i);
                        // Row label joins class and subject; for example, class_name "5A" and
                        // subject_name "Math" give "5A/Math".
                        String name = dataobj.get("class_name").getAsString()+"/"+
                                dataobj.get("subject_name").getAsString();
                        String id = dataobj.get("_id").getAsString();
                        // Groups carry a message count of "0" and the literal "group" in the
                        // fourth argument, and the record id is reused as the group id.
                        ChatUserModel chatUser = new ChatUserModel(id, name,"0", "group");
                        chatUser.setGroupId(id);
                        arrList.add(chatUser);
                    }

                    setList(arrList);
                }
            }else {
                Toast.makeText(getActivity(), "Error to fetch value",
                        Toast.LENGTH_SHORT).show();
            }
        }else {
            Toast.makeText(getActivity(), getResources().getString(R.string.error_string),
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void renderSuccessResponse(ApiResponse apiResponse) {
        if (!apiResponse.statusObj.isJsonNull()) {
            int code = apiResponse.statusObj.get("code").getAsInt();
            if (code == Urls.CODE_200) {
                JsonArray dataArr = (JsonArray) apiResponse.dataObj.get("data");
                arrList = new ArrayList<>();
                if (dataArr != null) {
                    for (int i=0; i < dataArr.size(); i++) {
                        JsonObject dataobj = (JsonObject)dataArr.get(i);
                        String name = dataobj.get("name").getAsString();
                        // msg_count is optional and defaults to "0", as is profile_img below.
                        // name, _id and gender must be present, or reading them throws.
                        String msgCount = dataobj.get("msg_count") != null && !dataobj.get("msg_count").isJsonNull() ? dataobj.get("msg_count").getAsString() : "0";
                        String userId = dataobj.get("_id").getAsString();
                        String gender = dataobj.get("gender").getAsString();

                        ChatUserModel chatUser = new ChatUserModel(userId, name,msgCount, gender);

                        if (dataobj.get("profile_img") != null && !dataobj.get("profile_img").isJsonNull())
                            chatUser.setProfilePic(dataobj.get("profile_img").getAsString());
                        arrList.add(chatUser);
                    }

                    setList(arrList);
                }
            }else {
                Toast.makeText(getActivity(), "Error to fetch value",
                        Toast.LENGTH_SHORT).show();
            }
        }else {
            Toast.makeText(getActivity(), getResources().getString(R.string.error_string),
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void setList(ArrayList<ChatUserModel> arrList) {
        // A fresh adapter is created over arrList on each render, with this fragment as the click
        // listener. The adapter receives the full list, and filter later calls filterList on this
        // same adapter.
        adapter = new ChatListAdapter(getActivity(), arrList, this);
        mRecyclerView.setAdapter(adapter);
        // A grid with span count 1 in the vertical direction lays the contacts out as a single
        // column.
        GridLayoutManager gridLayoutManager =
                new GridLayoutManager(getActivity(),
                        1,
                        LinearLayoutManager.VERTICAL,
                        false);
        mRecyclerView.setLayoutManager(gridLayoutManager);
    }
}
