/*
 * Binds announcement items to recycler rows showing the message, send date and sender, plus a
 * reply box and the existing replies when replies are enabled. Pressing the send button stores the
 * typed text in the row's item and passes that item to ItemListener; the adapter sends nothing
 * itself. Rows are recycled, so setItem resets every view it touches from the item it is given.
 */
package com.soldanor.hogwarts.commonFragments.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.soldanor.hogwarts.R;
import com.soldanor.hogwarts.commonFragments.models.AnnoncementModel;
import com.soldanor.hogwarts.utils.UtilFunctions;

import java.util.ArrayList;

public class AnnoncementAdapter extends RecyclerView.Adapter<AnnoncementAdapter.ViewHolder> {

    /**
     * Backing list, read by position in onBindViewHolder and sized by getItemCount.
     */
    ArrayList<AnnoncementModel> mValues;
    Context mContext;
    /**
     * Receives send-reply presses; while it is null, pressing send does nothing.
     */
    protected ItemListener mListener;

    public AnnoncementAdapter(Context context, ArrayList<AnnoncementModel> values, ItemListener itemListener) {
        mValues = values;
        mContext = context;
        mListener = itemListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        View view = layoutInflater.inflate(R.layout.recycler_view_annoncement, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.setItem(mValues.get(position));
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView mMessage, mSendDate, mSendBy;
        Button sendReply;
        LinearLayout myReplyWrapperLayout;
        LinearLayout myReplyListLayout;
        LinearLayout sendReplyLayout;
        EditText etReply;
        /**
         * The item bound to this holder, set in setItem and read in onClick.
         */
        AnnoncementModel item;

        public ViewHolder(View view) {
            super(view);
            mMessage = view.findViewById(R.id.txt_bm_message);
            mSendDate = view.findViewById(R.id.txt_bm_send_date);
            mSendBy = view.findViewById(R.id.txt_bm_send_by);
            myReplyWrapperLayout = view.findViewById(R.id.my_reply_wrapper);
            myReplyListLayout = view.findViewById(R.id.my_reply_list);
            sendReplyLayout = view.findViewById(R.id.send_reply_layout);
            etReply = view.findViewById(R.id.et_reply);
            sendReply = view.findViewById(R.id.btn_send_reply);
            sendReply.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if(mListener!=null)
            {
                // The draft is written into the item before the callback, so the listener can read
                // it through getNewReply.
                item.setNewReply(etReply.getText().toString());
                mListener.onClick(item);
            }
        }

        public void setItem(AnnoncementModel item) {

            this.item = item;

            mMessage.setText(item.message);

            String sendDate = UtilFunctions.convertDateToString(item.sendDate);

            mSendDate.setText(sendDate);
            mSendBy.setText(item.sendBy);
            // Restoring the draft from the item keeps typed text with its own announcement when a
            // holder is reused for another one.
            etReply.setText(item.getNewReply());
            // Clears reply rows left by this holder's previous item; without this, replies would
            // pile up across binds.
            myReplyListLayout.removeAllViews();

            // isReply shows the reply box; the reply list and its wrapper appear only when at
            // least one reply exists.
            if(item.isReply)
            {
                sendReplyLayout.setVisibility(View.VISIBLE);
                if(item.replies.size()>0){

                    for (int i=0 ; i<item.replies.size() ; i++)
                    {
                        LinearLayout ll = new LinearLayout(mContext);
                        ll.setOrientation(LinearLayout.HORIZONTAL);
                        // A weight sum of 2, with weight 1 on each child, gives the message and
                        // the date half the row width each.
                        ll.setWeightSum(2);

                        AnnoncementModel.Reply reply = item.replies.get(i);
                        TextView txtMessage = new TextView(mContext);
                        txtMessage.setText(reply.message);
                        // One params object is shared by the message and date views, each taking
                        // weight 1.
                        LinearLayout.LayoutParams params =new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,1.0f);
                        txtMessage.setLayoutParams(params);
                        String date = UtilFunctions.convertDateToString(reply.sendDate);
                        TextView txtDate = new TextView(mContext);
                        txtDate.setLayoutParams(params);
                        txtDate.setText(date);

                        // The one-argument setTextSize is in sp units.
                        txtMessage.setTextSize(9);
                        txtDate.setTextSize(9);

                        ll.addView(txtMessage);
                        ll.addView(txtDate);
                        myReplyListLayout.addView(ll);
                    }

                    myReplyWrapperLayout.setVisibility(View.VISIBLE);
                    myReplyListLayout.setVisibility(View.VISIBLE);

                }else {
                    myReplyWrapperLayout.setVisibility(View.GONE);
                    myReplyListLayout.setVisibility(View.GONE);
                }

            }else {
                // Items without replies hide all reply views, including any left visible by an
                // earlier bind.
                sendReplyLayout.setVisibility(View.GONE);
                myReplyWrapperLayout.setVisibility(View.GONE);
                myReplyListLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Callback for the send button; the item arrives with its new reply text already set.
     */
    public interface ItemListener{
        void onClick(AnnoncementModel item);
    }
}
