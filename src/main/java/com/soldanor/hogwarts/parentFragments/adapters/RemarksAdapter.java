/*
 * Lists remarks with text, author, date, star rating and the author's round profile picture, and
 * reports row taps to an ItemListener. setItem reads the model's fields directly, picks the image
 * source by comparing profileImg with Constant.DEFAULT_PROFILE, and colours the remark text
 * background by star band. Glide loads the picture asynchronously into the holder's ImageView,
 * with the load tied to the adapter's context through Glide.with.
 */
package com.soldanor.hogwarts.parentFragments.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.soldanor.hogwarts.R;
import com.soldanor.hogwarts.parentFragments.models.RemarksModel;
import com.soldanor.hogwarts.utils.Constant;
import com.soldanor.hogwarts.utils.Urls;
import com.soldanor.hogwarts.utils.UtilFunctions;

import java.util.ArrayList;

public class RemarksAdapter extends RecyclerView.Adapter<RemarksAdapter.ViewHolder> {
        ArrayList<RemarksModel> mValues;
        Context mContext;
        protected RemarksAdapter.ItemListener mListener;

        public RemarksAdapter(Context context, ArrayList<RemarksModel> values, RemarksAdapter.ItemListener itemListener) {
            mValues = values;
            mContext = context;
            mListener = itemListener;
        }

        @Override
        public RemarksAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.recycler_view_remarks, parent, false);
            return new RemarksAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RemarksAdapter.ViewHolder holder, int position) {
            holder.setItem(mValues.get(position));
        }

        @Override
        public int getItemCount() {
            return mValues.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
            TextView mRemark;
            TextView  mAddedDate;
            TextView  mAddedBy;
            ImageView profileImage;
            RemarksModel item;
            RatingBar   mRemarkStars;
            public ViewHolder(View itemView) {
                super(itemView);

                mRemark=itemView.findViewById(R.id.txt_remark);
                mAddedDate=itemView.findViewById(R.id.txt_added_date);
                mAddedBy=itemView.findViewById(R.id.txt_added_by);
                mRemarkStars = itemView.findViewById(R.id.remark_rating);
                profileImage = itemView.findViewById(R.id.image_my_child);
                // The whole row is clickable; the model reported is the one bound most recently.
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                if(mListener!=null){
                    mListener.onItemClick(item);
                }
            }

            public void setItem(RemarksModel item) {
                this.item =item;
                this.mRemark.setText(item.remark);
                this.mAddedBy.setText(item.addedName);
                String addedDate = UtilFunctions.convertDateToString(item.addedDate);
                this.mAddedDate.setText(addedDate);
                // Equals is called on profileImg, so it must be non-null. The default marker makes
                // Glide load the local drawable resource id held in defProfileImg instead of a
                // network URL.
                if(item.profileImg.equals(Constant.DEFAULT_PROFILE)){
                    Glide.with(mContext)
                            .load(mContext.getResources().getDrawable(item.defProfileImg))
                            .transform(new CircleCrop())
                            .into(profileImage);
                }
                else{
                    // Any other value is treated as a path on the file server and appended to
                    // Urls.FILE_SERVER_URL with no separator added, so the stored path must supply
                    // any separator the base lacks.
                    String URL = Urls.FILE_SERVER_URL + item.profileImg;
                    Glide.with(mContext)
                            .load(URL)
                            .transform(new CircleCrop())
                            .into(profileImage);
                }
                // The star count drives both the rating bar and the background band chosen below.
                this.mRemarkStars.setRating(item.stars);
                // Bands are 4 or more for the success colour, 2 up to below 4 for orange, and
                // below 2 for the error colour; for example 5 gives success, 3 gives orange and 1
                // gives error. The three bands cover every rating from 0 upward, so a recycled
                // row's previous colour is replaced.
                if(item.stars>=4){
                    this.mRemark.setBackgroundColor(mContext.getResources().getColor(R.color.success));
                }
                else if(item.stars<4 && item.stars>=2){
                    this.mRemark.setBackgroundColor(mContext.getResources().getColor(R.color.orange));
                }
                else if(item.stars<2){
                    this.mRemark.setBackgroundColor(mContext.getResources().getColor(R.color.error));
                }

            }
        }
        public interface ItemListener{
            void onItemClick(RemarksModel remark);
        }
}
