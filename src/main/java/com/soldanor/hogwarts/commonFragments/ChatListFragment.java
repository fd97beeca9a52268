/*
 * Shows the logged-in user's chat partners and groups, fetched from the server, and lets the user
 * narrow that list by name as they type. onCreateView reads the stored login, wires the buttons
 * and the search box, then calls fetchChatUsers. The request's callback goes through
 * consumeResponse, then renderSuccessResponse, then setList, which builds a fresh adapter. Every
 * navigation (new chat, new group, open a conversation) is a key/value map handed to the host
 * activity. The host must implement OnFragmentInteractionListener or onAttach throws.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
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

public class ChatListFragment extends Fragment implements ChatListAdapter.ItemListener {

    /**
     * Set in onAttach and cleared in onDetach; every navigation path checks it for null, so clicks
     * after detach do nothing.
     */
    private OnFragmentInteractionListener mListener;
    LoginData loginData;
    SharedPreferences mPreferencesReader;
    ProgressDialog mProgressDialog;
    RecyclerView mRecyclerView;
    ChatListAdapter adapter;
    /**
     * Full list from the last successful fetch, and null until then. filter always searches this
     * list, never the filtered one, so deleting characters brings earlier matches back.
     */
    ArrayList<ChatUserModel> arrList;
    EditText editTextSearch;
    Button btnStartConversion, btnStartGroupConversion;

    public ChatListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_chat_list, container, false);
        mProgressDialog = Constant.getProgressDialog(getActivity(),"Please wait...");
        mRecyclerView = v.findViewById(R.id.recycler_view_chat_list);
        // SharedPreferences.getString returns null when no login is stored; the code below
        // therefore checks both loginData and its name before using it.
        mPreferencesReader = getActivity().getSharedPreferences("loginPrefName", Context.MODE_PRIVATE);

        loginData =
                LoginData.create(mPreferencesReader.
                        getString("loginPrefKey",null));

        btnStartGroupConversion = v.findViewById(R.id.newGroupConversion);
        btnStartGroupConversion.setOnClickListener(createNewGroupConversion);

        // Only a user whose role id contains "teacher@tora" gets the group button made visible
        // here; anyone else keeps whatever visibility the layout gives it.
        if((loginData != null) && (loginData.getName() != null)) {
            if(loginData.getUser_obj().getRole_id().contains("teacher@tora"))
                btnStartGroupConversion.setVisibility(View.VISIBLE);
        }

        btnStartConversion = v.findViewById(R.id.newConversion);
        btnStartConversion.setOnClickListener(createNewConversion);

        editTextSearch = v.findViewById(R.id.search_teacher);
        editTextSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit with the whole current text, not just the changed characters.
                filter(s.toString());
            }
        });

        fetchChatUsers();
        return v;
    }

    /**
     * Keeps rows whose name contains the text, ignoring case, in their original order. For
     * example, "an" keeps "Anita" and "Rohan". Empty text matches every row, because contains("")
     * is true, so clearing the box restores the full list.
     */
    private void filter(String text) {
        // Nothing to filter until the chat list has been loaded
        if (arrList == null || adapter == null) {
            return;
        }
        ArrayList<ChatUserModel> filteredList = new ArrayList<ChatUserModel>();

        for (ChatUserModel item : arrList) {
            if (item.name.toLowerCase().contains(text.toLowerCase())) {
                filteredList.add(item);
            }
        }
        adapter.filterList(filteredList);
    }

    /**
     * Asks the host for the contact picker in one-to-one mode; the host reads "page", "title" and
     * "type".
     */
    View.OnClickListener createNewConversion = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mListener != null ) {
                HashMap<String, Object> hashMap = new HashMap<String, Object>();
                hashMap.put("page", "chatContact");
                hashMap.put("title", "Chat Contacts");
                hashMap.put("type","single");
                mListener.onFragmentInteraction(hashMap);
            }
        }
    };

    /**
     * Same contact page as createNewConversion, but with type "group" so the host can pick members
     * for a group.
     */
    View.OnClickListener createNewGroupConversion = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mListener != null ) {
                HashMap<String, Object> hashMap = new HashMap<String, Object>();
                hashMap.put("page", "chatContact");
                hashMap.put("title", "Chat Groups");
                hashMap.put("type","group");
                mListener.onFragmentInteraction(hashMap);
            }
        }
    };

    /**
     * Opens the message screen for the tapped row, passing both the display data and the ids the
     * chat needs.
     */
    @Override
    public void onItemClick(ChatUserModel item) {
        if (mListener != null ) {
            HashMap<String, Object> hashMap = new HashMap<String, Object>();
            hashMap.put("page", "chatMessage");
            hashMap.put("title", item.name);
            hashMap.put("profilePic",item.profilePic);
            hashMap.put("defProfilePic",item.defaultProfilePic);
            hashMap.put("receiver_id", item.id);
            hashMap.put("receiver_name", item.name);
            hashMap.put("type",item.type);
            // A one-to-one chat sends group_id as an empty string, so the key is present for every
            // row type; a group row sends the group id parsed from the response.
            if(TextUtils.equals(item.type,"single"))
                hashMap.put("group_id","");
            else
                hashMap.put("group_id",item.groupId);
            mListener.onFragmentInteraction(hashMap);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that lacks the listener fails at once, instead of failing later at
        // the first click.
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
     * With no stored login nothing is requested, so arrList and adapter stay null and filter
     * returns early.
     */
    private void fetchChatUsers() {
        if((loginData != null) && (loginData.getName() != null)) {
            // "none" is sent for both ids unless a parent has a selected child with a name.
            String classId = "none",childId = "none";
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("x-auth-token", loginData.getAuth_token());
            headers.put("Content-Type", "application/json");
            headers.put("x-auth-userid", loginData.getUserId());

            // For parents the chat list depends on the selected child, read from a separate
            // preferences file. The field mPreferencesReader now points at that file rather than
            // the login file.
            if(loginData.getUser_obj().getRole_id().contains("parent@tora")) {
                mPreferencesReader = getActivity().getSharedPreferences("childPrefName", Context.MODE_PRIVATE);
                ChildModel childAuth = ChildModel.create(mPreferencesReader.getString("childPrefKey", null));
                if(childAuth != null) {
                    if (childAuth.name != null) {
                        classId = childAuth.classId;
                        childId = childAuth.id;
                    }
                }
            }

            // The dialog is shown before the request is queued; both callbacks dismiss it.
            consumeResponse(ApiResponse.loading());
            Call<JsonElement> call = RetrofitClientInstance.getApiCallInterface().getChatReceivedUsers(loginData.getUserId(),classId,childId,headers);
            call.enqueue(new Callback<JsonElement>() {
                @Override
                public void onResponse(final Call<JsonElement> call, Response<JsonElement> response) {
                    mProgressDialog.dismiss();
                    consumeResponse(ApiResponse.success(response.body()));
                }

                @Override
                public void onFailure(Call<JsonElement> call, Throwable t) {
                    // Log error here since request failed
                    Log.e("ToraError", "Error : " + t.toString());
                    consumeResponse(ApiResponse.error(t));
                    mProgressDialog.dismiss();
                }
            });
        }
    }

    /**
     * Consume the API success, loading, error
     * @param mApiResponse defines the status ie, SUCCESS, ERROR, LOADING
     */
    private void consumeResponse(ApiResponse mApiResponse) {
        // The LOADING, SUCCESS and ERROR outcomes of the request all pass through here. The
        // getActivity() check skips rendering and toasts when the response arrives after the
        // fragment has left its activity, because both need an attached context.
        switch (mApiResponse.status) {

            case LOADING:
                // show loader
                mProgressDialog.show();
                break;

            case SUCCESS:
                // hide progress dialog
                mProgressDialog.dismiss();
                if (getActivity() == null) break;
                renderSuccessResponse(mApiResponse);
                break;

            case ERROR:
                mProgressDialog.dismiss();
                if (getActivity() == null) break;
                Toast.makeText(getActivity(), getResources().getString(R.string.error_string),Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Resets the host header every time this screen becomes visible again, for example after
     * returning from a chat.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(mListener!= null)
            mListener.updateHeader("Chat",R.color.white);
    }

    private void renderSuccessResponse(ApiResponse response) {
        // A row is added only after the status object is non-null and its code equals
        // Urls.CODE_200. Inside each row, name, _id and gender are read directly. msg_count falls
        // back to "0" when it is missing or JSON null, and profile_img is optional. Any non-null
        // group_id turns the row into a group. Example:
        // {"_id":"a1","name":"Ravi","gender":"m","group_id":"g7"} becomes type "group", groupId
        // "g7", msgCount "0".
        if(!response.statusObj.isJsonNull()) {
            if (response.statusObj.get("code").getAsInt() == Urls.CODE_200) {
                JsonArray userData = (JsonArray) response.dataObj.get("data");
                // Each successful response replaces the list. If "data" is absent the list is left
                // empty and the existing adapter is not replaced.
                arrList = new ArrayList<ChatUserModel>();
                if (userData != null) {
                    String name, msgCount, id, gender, profilePic;
                    for (int i = 0; i < userData.size(); i++) {
                        JsonObject jsonObject = (JsonObject) userData.get(i);
                        name = jsonObject.get("name").getAsString();
                        msgCount = (jsonObject.get("msg_count") != null) && !(jsonObject.get("msg_count").isJsonNull()) ? jsonObject.get("msg_count").getAsString() : "0";
                        id = jsonObject.get("_id").getAsString();
                        gender = jsonObject.get("gender").getAsString();
                        ChatUserModel chatUser = new ChatUserModel(id, name, msgCount, gender);
                        if((jsonObject.get("profile_img") != null) && !(jsonObject.get("profile_img").isJsonNull())) {
                            profilePic = jsonObject.get("profile_img").getAsString();
                            chatUser.setProfilePic(profilePic);
                        }
                        String type = "single";
                        if((jsonObject.get("group_id") != null) && !(jsonObject.get("group_id").isJsonNull())) {
                            chatUser.setGroupId(jsonObject.get("group_id").getAsString());
                            type = "group";
                        }
                        chatUser.setType(type);
                        arrList.add(chatUser);
                    }
                    setList(arrList);
                }
            } else {
                Toast.makeText(getActivity(), "Error to fetch value", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.error_string), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A new adapter is built for every successful fetch, holding the same list object as the
     * field. A vertical GridLayoutManager with span 1 lays the rows out as a single column.
     */
    private void setList(ArrayList<ChatUserModel> arrList) {
        adapter = new ChatListAdapter(getActivity(), arrList, this);
        mRecyclerView.setAdapter(adapter);
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 1, GridLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
    }
}
