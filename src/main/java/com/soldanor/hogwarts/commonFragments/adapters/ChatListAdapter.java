/*
 * Lists chat contacts in a RecyclerView, each row showing a name, an unread count and a circular
 * profile picture. A tap passes the row's ChatUserModel to ItemListener. Rows are built in
 * onCreateViewHolder and filled through ViewHolder.setItem. filterList swaps in another list and
 * redraws every row.
 */
package com.soldanor.hogwarts.commonFragments.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.soldanor.hogwarts.R;
import com.soldanor.hogwarts.commonFragments.models.ChatUserModel;
import com.soldanor.hogwarts.utils.Constant;
import com.soldanor.hogwarts.utils.Urls;

import java.util.ArrayList;

public class ChatListAdapter extends RecyclerView.Adapter<ChatListAdapter.ViewHolder> {

    protected ItemListener mListener;
    ArrayList<ChatUserModel> mValues;
    Context mContext;

    public ChatListAdapter(Context context, ArrayList<ChatUserModel> values, ItemListener itemListener) {
        mValues = values;
        mContext = context;
        mListener = itemListener;
    }

    /**
     * Replaces the reference rather than copying it, so later changes to filteredList appear on
     * the next bind. notifyDataSetChanged rebinds all rows without item animations.
     */
    public void filterList(ArrayList<ChatUserModel> filteredList){
        mValues = filteredList;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.recycler_view_chat_list, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        viewHolder.setItem(mValues.get(i));
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView mUserName;
        ImageView mUserProfile;
        /**
         * Set on each bind so a click on a recycled row reports the model now shown, not an
         * earlier one.
         */
        ChatUserModel item;
        TextView mMsgCount;


        public ViewHolder(View v) {
            super(v);
            this.mUserName = v.findViewById(R.id.txt_chat_person_name);
            this.mMsgCount = v.findViewById(R.id.msg_count);
            this.mUserProfile = v.findViewById(R.id.chat_profile_pic);
            // The whole row is the click target.
            v.setOnClickListener(this);
        }

        public void setItem(ChatUserModel chat) {
            item = chat;
            mUserName.setText(chat.name);
            // A count of "0" shows no text. TextUtils.equals treats null as a normal value, so a
            // null count does not throw.
            if(!TextUtils.equals(chat.msgCount, "0")){
                mMsgCount.setText(chat.msgCount);
            }else{
                mMsgCount.setText("");
            }
            // A profilePic equal to Constant.DEFAULT_PROFILE means the picture comes from the
            // local drawable id in defaultProfilePic. Any other value is treated as a path on the
            // file server.
            if(TextUtils.equals(chat.profilePic, Constant.DEFAULT_PROFILE)){
                Glide.with(mContext).load(mContext.getResources().getDrawable(chat.defaultProfilePic))
                        .transform(new CircleCrop())
                        .into(mUserProfile);
            }else{
                // The address is plain concatenation of Urls.FILE_SERVER_URL and profilePic, with
                // no separator added between them.
                String proPic = Urls.FILE_SERVER_URL + chat.profilePic;
                Glide.with(mContext).load(proPic)
                        .transform(new CircleCrop())
                        .into(mUserProfile);
            }

        }

        @Override
        public void onClick(View view) {
            // With no listener, taps are ignored.
            if (mListener != null) {
                mListener.onItemClick(item);
            }
        }

    }

    public interface ItemListener {
        void onItemClick(ChatUserModel item);
    }
}
