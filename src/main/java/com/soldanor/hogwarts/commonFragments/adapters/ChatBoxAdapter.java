/*
 * Shows a chat conversation in a RecyclerView, one row per MessageModel. A message goes on the
 * right with the outgoing bubble when its senderId equals its myId, and on the left with the
 * incoming bubble otherwise. onCreateViewHolder inflates the row layout, and MyViewHolder looks up
 * its three views once. onBindViewHolder then sets text, padding, gravity, margins and background
 * on every bind. The list is kept by reference, so the code that owns it must notify the adapter
 * after changing it.
 */
package com.soldanor.hogwarts.commonFragments.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soldanor.hogwarts.R;
import com.soldanor.hogwarts.commonFragments.models.MessageModel;

import java.util.List;

public class ChatBoxAdapter extends RecyclerView.Adapter<ChatBoxAdapter.MyViewHolder> {

    /**
     * This is the caller's list, not a copy. It must be non-null because getItemCount reads its
     * size directly.
     */
    private List<MessageModel> messageList;
    Context mContext;

    public ChatBoxAdapter(Context context, List<MessageModel> list) {
        mContext = context;
        this.messageList = list;
    }

    @Override
    public int getItemCount() {
        return messageList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView message;
        public TextView senderName;
        public LinearLayout wrapper;

        public MyViewHolder(View view) {
            super(view);
            message = view.findViewById(R.id.chat_message);
            senderName = view.findViewById(R.id.chat_time);
            wrapper = view.findViewById(R.id.chat_wrapper);
        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_view_chat_message, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        MessageModel m = messageList.get(position);
        holder.senderName.setText(m.senderName);
        holder.message.setText(m.message);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final float scale = mContext.getResources().getDisplayMetrics().density;
        // Converts 20dp to pixels, rounding to the nearest whole pixel: at density 2.0 this is
        // (int)(40.5) = 40, and at 1.5 it is (int)(30.5) = 30. The other paddings and margins here
        // are raw pixel values.
        int padding_20dp = (int) (20 * scale + 0.5f);
        // Both branches set the same properties because holders are recycled and would otherwise
        // keep the previous message's side and bubble. senderId must be non-null for this
        // comparison.
        if(m.senderId.equals(m.myId)){
            holder.wrapper.setGravity(Gravity.RIGHT);
            holder.message.setPadding(10,10,10,10);
            holder.senderName.setPadding(10,10,padding_20dp,10);
            params.gravity = Gravity.RIGHT;
            params.setMargins(10,10, 10,0);
            holder.wrapper.setBackground(mContext.getResources().getDrawable(R.drawable.chat_outgoing));

        }else{
            holder.wrapper.setGravity(Gravity.LEFT);
            params.gravity = Gravity.LEFT;
            holder.message.setPadding(10,10,10,10);
            holder.senderName.setPadding(padding_20dp,10,10,10);
            params.setMargins(10,10, 10,0);
            holder.wrapper.setBackground(mContext.getResources().getDrawable(R.drawable.chat_incoming));
        }
        // A fresh LayoutParams is built on each bind and replaces the wrapper's, so no earlier
        // gravity carries over.
        holder.wrapper.setLayoutParams(params);
    }
}
