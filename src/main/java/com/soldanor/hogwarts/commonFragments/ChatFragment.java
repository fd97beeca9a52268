/*
 * Runs one conversation, with a single person or a group, over both REST calls and a socket.io
 * connection. The receiver, type and group id come from the fragment arguments, and the local
 * user's id and name come from stored login data. When the view is created it connects the socket,
 * sends "join" with the local id, loads the history over REST and subscribes to "getMessage"
 * pushes. A message is sent by posting it over REST first. Only when the server answers
 * successfully is its stored copy appended to the list and emitted on the socket as
 * "privateMessage". History rows, pushed messages and sent messages are all added through
 * setMessage into MessageList, and the socket is disconnected in onDestroy.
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
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.react.bridge.UiThreadUtil;
import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.soldanor.hogwarts.R;
import com.soldanor.hogwarts.api.RetrofitClientInstance;
import com.soldanor.hogwarts.commonFragments.adapters.ChatBoxAdapter;
import com.soldanor.hogwarts.commonFragments.models.MessageModel;
import com.soldanor.hogwarts.login.LoginData;
import com.soldanor.hogwarts.utils.ApiResponse;
import com.soldanor.hogwarts.utils.Constant;
import com.soldanor.hogwarts.utils.OnFragmentInteractionListener;
import com.soldanor.hogwarts.utils.Urls;
import com.soldanor.hogwarts.utils.UtilFunctions;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChatFragment extends Fragment {
    public Button send;
    public RecyclerView myRecylerView; //will hold the message list
    private String Nickname;
    public EditText messagetxt;
    public ChatBoxAdapter chatBoxAdapter;
    /**
     * The single list behind the chat view, recreated in onCreateView, so each new view starts
     * empty before the history load fills it.
     */
    public ArrayList<MessageModel> MessageList;
    /**
     * Receiver fields, type and groupId come from the arguments; myId and myName come from login
     * data in onCreateView.
     */
    String receiverId;String receiverName;String myId;String myName;String type;String groupId;
    private OnFragmentInteractionListener mListener;
    SharedPreferences mPreferencesReader;
    /**
     * Connected in onCreateView and disconnected in onDestroy. renderSendSuccessResponse also
     * emits on it.
     */
    private Socket socket;

    ProgressDialog mProgressDialog;
    public ChatFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            receiverId = getArguments().getString("receiver_id");
            receiverName = getArguments().getString("receiver_name"); // need to show the receiver name in the page header
            type = getArguments().getString("type");
            // The contact list passes an empty group_id for single chats and the class id for
            // groups.
            groupId = getArguments().getString("group_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_chat, container, false);
        mProgressDialog = Constant.getProgressDialog(getActivity(), "Please wait...");
        messagetxt = view.findViewById(R.id.chat_my_message); // this is the message I send
        send = view.findViewById(R.id.chat_send_message); // button

        // sendMessageListener is a field initializer, so it already exists before onCreateView
        // runs.
        send.setOnClickListener(sendMessageListener);

        MessageList = new ArrayList<MessageModel>();
        myRecylerView = view.findViewById(R.id.recycler_view_chat_message_list);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());

        myRecylerView.setLayoutManager(mLayoutManager);
        myRecylerView.setItemAnimator(new DefaultItemAnimator());

        SharedPreferences loginSettings = getActivity().getSharedPreferences("loginPrefName", Context.MODE_PRIVATE);
        LoginData loginData = LoginData.create(loginSettings.getString("loginPrefKey", null));
        // myId and myName are set only when the stored user id is non-empty. Otherwise they stay
        // null and are sent as null in "join" and in payloads.
        if(!loginData.getUserId().isEmpty()) {
            myId = loginData.getUserId();
            myName = loginData.getName();
        }

        try{
            // IO.socket throws URISyntaxException for a malformed address. The catch then skips
            // the connection, the history load and the listener together, leaving an empty screen.
            socket = IO.socket(Urls.SOCKET_URL);
            socket.connect();
            // Registers the local user id with the server on the new connection before history is
            // requested.
            socket.emit("join", myId);
            getMessageList();
            // IO.socket hands back the same socket for the same address, so an earlier view's listener goes first.
            socket.off("getMessage");
            // Socket callbacks arrive off the main thread, and setMessage touches the
            // RecyclerView, so the handler is posted to the UI thread.
            socket.on("getMessage", new Emitter.Listener() {
                @Override
                public void call(final Object... args) {
                    UiThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The first argument is taken as a JSON object. A missing required
                            // field throws JSONException, and that message is dropped after the
                            // stack trace.
                            JSONObject data = (JSONObject) args[0];
                            try {
                                String sender_id = data.getString("sender_id");
                                String receiver_id = data.getString("receiver_id");
                                String sender_name = data.getString("sender_name");
                                String receiver_name = data.getString("receiver_name");
                                String chatmsg = data.getString("message");
                                Date created_date = UtilFunctions.convertStringDate(data.getString("created_date"));

                                // && binds before ||. With receiverId "U2" and myId "U1", a
                                // message U2→U1 is shown, U3→U1 is not, and U1→U2 passes the first
                                // clause. With a group receiverId, every message addressed to the
                                // group passes.
                                MessageModel chatMessage = new MessageModel(sender_id,receiver_id,chatmsg,created_date,myId);

                                if(!TextUtils.isEmpty(receiver_name)){
                                    chatMessage.setReceiverName(receiver_name);
                                }

                                if(!TextUtils.isEmpty(sender_name)){
                                    chatMessage.setSenderName(sender_name);
                                }

                                // Only a message of this conversation: sent to it (its group), or by its receiver to me.
                                if (receiver_id.equals(receiverId) || sender_id.equals(receiverId) && receiver_id.equals(myId))
                                    setMessage(chatMessage);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    });
                }
            });

        }
        catch (URISyntaxException e) {
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Appends the message, then builds a new adapter over the whole list and attaches it. A
     * history of n rows therefore creates n adapters, and the view shows the list as it stands
     * after the last one.
     */
    private void setMessage(MessageModel chatMessage) {
        MessageList.add(chatMessage);
        chatBoxAdapter = new ChatBoxAdapter(getActivity(), MessageList);
        chatBoxAdapter.notifyDataSetChanged();
        myRecylerView.setAdapter(chatBoxAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mListener != null) {
            // The header shows the receiver name passed in by the contact list.
            mListener.updateHeader(receiverName, R.color.white);
        }
    }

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

    private void getMessageList() {
        mPreferencesReader = getActivity().getSharedPreferences("loginPrefName", Context.MODE_PRIVATE);
        LoginData loginData = LoginData.create(mPreferencesReader.getString("loginPrefKey", null));
        if(loginData != null && loginData.getName() != null) {
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("x-auth-token",loginData.getAuth_token());
            headers.put("Content-Type","application/json");
            headers.put("x-auth-userid",loginData.getUserId());

            // Both type and group_id are sent for every history request, with group_id empty for
            // single chats.
            HashMap payload = new HashMap<>();
            payload.put("sender_id", myId);
            payload.put("type", type);
            payload.put("group_id", groupId);
            payload.put("receiver_id", receiverId);

            // The progress dialog is shown before the call. Both callbacks dismiss it directly and
            // again through consumeResponse.
            consumeResponse(ApiResponse.loading());

            RetrofitClientInstance.getApiCallInterface().getChatMessages(headers, payload)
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
    }

    private void consumeResponse(ApiResponse apiResponse) {
        switch (apiResponse.status) {
            case LOADING:
                mProgressDialog.show();
                break;

            case SUCCESS:
                mProgressDialog.dismiss();
                // Late responses after detach are ignored, so no rendering or toast uses a missing
                // activity.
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

    private void renderSuccessResponse(ApiResponse apiResponse) {
        if (!apiResponse.statusObj.isJsonNull()) {
            int code = apiResponse.statusObj.get("code").getAsInt();
            if (code == Urls.CODE_200) {

                // Rows are appended in the order the server returns them. A missing "data" array
                // shows nothing and no error.
                JsonArray dataArr = (JsonArray) apiResponse.dataObj.get("data");

                if (dataArr != null) {
                    for (int i=0; i < dataArr.size(); i++) {
                        // sender_id, receiver_id, message and created_date are required, and
                        // reading a missing one throws. The two name fields are optional.
                        JsonObject dataobj = dataArr.get(i).getAsJsonObject();

                        String sender_id = dataobj.get("sender_id").getAsString();
                        String receiver_id = dataobj.get("receiver_id").getAsString();
                        String chatmsg = dataobj.get("message").getAsString();
                        Date created_date = UtilFunctions.convertStringDate(dataobj.get("created_date").getAsString());

                        MessageModel chatMessage = new MessageModel(sender_id,receiver_id,chatmsg,created_date,myId);

                        if (dataobj.get("receiver_name") != null && !dataobj.get("receiver_name").isJsonNull())
                            chatMessage.setReceiverName(dataobj.get("receiver_name").getAsString());

                        if (dataobj.get("sender_name") != null && !dataobj.get("sender_name").isJsonNull())
                            chatMessage.setSenderName(dataobj.get("sender_name").getAsString());

                        setMessage(chatMessage);
                    }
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

    View.OnClickListener sendMessageListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only a completely empty box is ignored; whitespace-only text is still sent.
            if(!messagetxt.getText().toString().isEmpty()) {
                mPreferencesReader = getActivity().getSharedPreferences("loginPrefName", Context.MODE_PRIVATE);
                LoginData loginData = LoginData.create(mPreferencesReader.getString("loginPrefKey", null));
                if (loginData != null && loginData.getName() != null) {

                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("x-auth-token",loginData.getAuth_token());
                    headers.put("Content-Type","application/json");
                    headers.put("x-auth-userid",loginData.getUserId());


                    HashMap payload = new HashMap<>();
                    payload.put("sender_id", myId);
                    payload.put("sender_name", myName);
                    payload.put("receiver_id", receiverId);
                    payload.put("receiver_name", receiverName);
                    payload.put("type", type);
                    payload.put("group_id",groupId);
                    // The text is read at send time. The box is cleared only on a successful
                    // reply, so after a failed send the text stays in place for another try.
                    payload.put("message",messagetxt.getText().toString());
                    if(type == "group") {
                        payload.put("group_id", groupId);
                    }

                    consumeSendResponse(ApiResponse.loading());

                    RetrofitClientInstance.getApiCallInterface().sendChatMessage(headers, payload)
                            .enqueue(new Callback<JsonElement>() {
                                @Override
                                public void onResponse(@NonNull Call<JsonElement> call, @NonNull Response<JsonElement> response) {
                                    mProgressDialog.dismiss();
                                    consumeSendResponse(ApiResponse.success(response.body()));
                                }

                                @Override
                                public void onFailure(@NonNull Call<JsonElement> call, @NonNull Throwable throwable) {
                                    Log.e("ToraError", "Error : " + throwable.toString());
                                    consumeSendResponse(ApiResponse.error(throwable));
                                    mProgressDialog.dismiss();
                                }
                            });
                }
            }
        }
    };

    private void consumeSendResponse(ApiResponse apiResponse) {
        switch (apiResponse.status) {
            case LOADING:
                mProgressDialog.show();
                break;

            case SUCCESS:
                mProgressDialog.dismiss();
                if (getActivity() == null) break;
                renderSendSuccessResponse(apiResponse);
                break;

            case ERROR:
                mProgressDialog.dismiss();
                if (getActivity() == null) break;
                Toast.makeText(getActivity(), getResources().getString(R.string.error_string),
                        Toast.LENGTH_SHORT).show();
                break;
        }
    }

    private void renderSendSuccessResponse(ApiResponse apiResponse) {
        if (!apiResponse.statusObj.isJsonNull()) {
            int code = apiResponse.statusObj.get("code").getAsInt();
            if (code == Urls.CODE_200) {
                // The displayed message is built from the server's stored copy, not from the local
                // text, so its timestamp and ids are the server's.
                JsonObject dataobj = (JsonObject) apiResponse.dataObj.get("data");

                if (dataobj != null && !dataobj.isJsonNull()) {

                    String receiver_id = dataobj.get("receiver_id").getAsString();
                    String sender_id = dataobj.get("sender_id").getAsString();
                    String chatmsg = dataobj.get("message").getAsString();
                    String sCreatedDate = dataobj.get("created_date").getAsString();
                    Date created_date = UtilFunctions.convertStringDate(sCreatedDate);

                    // params mirrors the stored message for the socket event. The sender and
                    // receiver names are added only when the server returned them.
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("receiver_id",receiver_id);
                    params.put("sender_id",sender_id);
                    params.put("message",chatmsg);
                    params.put("created_date",sCreatedDate);

                    MessageModel chatMessage = new MessageModel(sender_id,receiver_id,chatmsg,created_date,myId);

                    if (dataobj.get("receiver_name") != null && !dataobj.get("receiver_name").isJsonNull()) {
                        params.put("receiver_name", dataobj.get("receiver_name").getAsString());
                        chatMessage.setReceiverName(dataobj.get("receiver_name").getAsString());
                    }

                    if (dataobj.get("sender_name") != null && !dataobj.get("sender_name").isJsonNull()) {
                        params.put("sender_name", dataobj.get("sender_name").getAsString());
                        chatMessage.setSenderName(dataobj.get("sender_name").getAsString());
                    }

                    setMessage(chatMessage);

                    // Emitted only after the REST save succeeded, carrying the stored fields as a
                    // JSON object.
                    this.socket.emit("privateMessage", new JSONObject(params));

                    messagetxt.setText("");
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

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Disconnects the connection opened in onCreateView. The next view's call to
        // off("getMessage") removes the listener left behind on the socket.
        this.socket.disconnect();
    }
}
