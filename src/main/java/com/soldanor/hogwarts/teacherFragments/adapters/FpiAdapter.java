/*
 * Shows remarks with a star rating, the author, the date added and a profile picture, and lets the
 * user dispute a remark by typing a reason and pressing send. setItem chooses the image source,
 * colours the remark by its star count, and shows either the dispute editor or the stored dispute
 * reason depending on isDispute. The send button copies the typed text into the model through
 * setNewDisputeReason before calling saveClick, so the listener gets the model with the new reason
 * already set. Images load through Glide with a circular crop.
 */
package com.soldanor.hogwarts.teacherFragments.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.soldanor.hogwarts.R;
import com.soldanor.hogwarts.teacherFragments.models.FpiModel;
import com.soldanor.hogwarts.utils.Constant;
import com.soldanor.hogwarts.utils.Urls;
import com.soldanor.hogwarts.utils.UtilFunctions;

import java.util.ArrayList;

public class FpiAdapter extends RecyclerView.Adapter<FpiAdapter.ViewHolder> {
    ArrayList<FpiModel> mValues;
    Context mContext;
    protected ItemListener mListener;

    public FpiAdapter(Context context, ArrayList<FpiModel> values, ItemListener itemListener) {
        mValues = values;
        mContext = context;
        mListener = itemListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.recycler_view_fpi, parent, false);
        return new FpiAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.setItem(mValues.get(position));
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public interface ItemListener {
        void saveClick(FpiModel item);
    }


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView mRemark, disputeReason, mAddedDate, mAddedBy;
        ImageView profileImage;
        LinearLayout editDisputeWrapper, showDisputeWrapper;
        RatingBar mRemarkStars;
        Button btnSendDispute;
        EditText disputeReplyText;
        FpiModel item;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mRemark = itemView.findViewById(R.id.fpi_remark);
            mAddedDate = itemView.findViewById(R.id.fpi_added_date);
            mAddedBy = itemView.findViewById(R.id.fpi_added_by);
            disputeReason = itemView.findViewById(R.id.fpi_dispute_reason);
            mRemarkStars = itemView.findViewById(R.id.fpi_remark_rating);
            btnSendDispute = itemView.findViewById(R.id.btn_send_dispute);
            disputeReplyText = itemView.findViewById(R.id.et_reason);
            editDisputeWrapper = itemView.findViewById(R.id.fpi_dispute_reason_edit_wrapper);
            showDisputeWrapper = itemView.findViewById(R.id.fpi_dispute_reason_wrapper);
            profileImage = itemView.findViewById(R.id.image_my_child);
            // Only the send button gets a click listener; the rest of the row is not clickable
            // through this holder.
            btnSendDispute.setOnClickListener(this);
        }

        public void setItem(FpiModel item) {
            this.item = item;
            mRemark.setText(item.remark);
            mAddedBy.setText(item.addedBy);
            String s = UtilFunctions.convertDateToString(item.addedDate);
            mAddedDate.setText(s);
            mRemarkStars.setRating(item.stars);
            // When proifleImg equals Constant.DEFAULT_PROFILE, the local drawable named by
            // defProfileImg is shown and nothing is fetched; otherwise the image name is appended
            // to Urls.FILE_SERVER_URL to form the address to load.
            if (item.proifleImg.equals(Constant.DEFAULT_PROFILE)) {
                Glide.with(mContext).load(mContext.getResources().getDrawable(item.defProfileImg)).transform(new CircleCrop()).into(profileImage);
            } else {
                String p = Urls.FILE_SERVER_URL + item.proifleImg;
                Glide.with(mContext).load(p).transform(new CircleCrop()).into(profileImage);
            }

            // Stars pick the remark background: 4 and above uses the success colour, from 2 up to
            // below 4 orange, and below 2 the error colour; e.g. 4 gives success, 3 gives orange
            // and 1 gives error.
            if (item.stars >= 4) {
                mRemark.setBackgroundColor(mContext.getResources().getColor(R.color.success));
            } else if (item.stars < 4 && item.stars >= 2) {
                mRemark.setBackgroundColor(mContext.getResources().getColor(R.color.orange));
            } else if (item.stars < 2) {
                mRemark.setBackgroundColor(mContext.getResources().getColor(R.color.error));
            }

            // A disputed remark shows its saved reason read-only and hides the editor, while an
            // undisputed one shows the editor; both wrappers are set every time because holders
            // are reused.
            if (item.isDispute) {
                editDisputeWrapper.setVisibility(View.GONE);
                showDisputeWrapper.setVisibility(View.VISIBLE);
                disputeReason.setText(item.disputeReason);
            } else {
                editDisputeWrapper.setVisibility(View.VISIBLE);
                showDisputeWrapper.setVisibility(View.GONE);
            }


        }

        @Override
        public void onClick(View v) {
            // Without a listener the typed reason is not copied into the model either.
            if (mListener != null) {
                if (v.getId() == R.id.btn_send_dispute) {
                    // Reads the EditText at tap time; an empty field is passed on as an empty
                    // string, since no check is made here.
                    item.setNewDisputeReason(disputeReplyText.getText().toString());
                    mListener.saveClick(item);
                }
            }
        }

    }
}
