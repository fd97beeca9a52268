/*
 * Shows a list of children in a RecyclerView, one row per ChildModel, with a circular photo and
 * the child's name. Rows are bound by position from the list passed in at construction, and the
 * adapter keeps that same list. Clicking the row or its switch control reports the bound child to
 * the ItemListener.
 */
package com.soldanor.hogwarts.parentDashboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.soldanor.hogwarts.R;
import com.soldanor.hogwarts.utils.Constant;
import com.soldanor.hogwarts.utils.Urls;

import java.util.ArrayList;

public class ParentDashboardAdapter extends RecyclerView.Adapter<ParentDashboardAdapter.ViewHolder> {
    /**
     * The adapter keeps the caller's list rather than a copy. Changes made to it outside the
     * adapter show up here after the adapter is notified.
     */
    ArrayList<ChildModel> mValues;
    Context mContext;
    protected ItemListener mListener;


    public ParentDashboardAdapter(Context context, ArrayList<ChildModel> values, ItemListener itemListener) {
        mValues = values;
        mContext = context;
        mListener = itemListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.recycler_view_child, parent, false);

        ParentDashboardAdapter.ViewHolder viewHolder = new ParentDashboardAdapter.ViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ParentDashboardAdapter.ViewHolder holder, int position) {
        // The holder keeps a reference to the bound child, so a click always reports the row's
        // current child, even after the view is recycled.
        ChildModel child = mValues.get(position);
        holder.setChild(child);
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView childNameTextView;
        ImageView myChildImage;
        ChildModel child;
        TextView switchButton;


        public ViewHolder(View itemView) {
            super(itemView);
            // The row and the switch control share this one listener, so both report the same
            // child.
            itemView.setOnClickListener(this);
            childNameTextView = itemView.findViewById(R.id.txt_child_name);
            myChildImage = itemView.findViewById(R.id.image_my_child);
            switchButton = itemView.findViewById(R.id.switchChild);
            switchButton.setOnClickListener(this);
        }

        public void setChild(ChildModel model) {
            child = model;
            // When the profile image equals the default marker, the local drawable from
            // defProfileImg is shown. Otherwise the path is appended to the file server URL and
            // loaded. profileImage must be non-null here.
            if(child.profileImage.equals(Constant.DEFAULT_PROFILE)) {
                Glide.with(mContext).load(mContext.getResources().getDrawable(model.defProfileImg)).transform(new CircleCrop()).into(myChildImage);
            } else {
                 Glide.with(mContext).load(Urls.FILE_SERVER_URL+child.profileImage).transform(new CircleCrop()).into(myChildImage);
            }
            childNameTextView.setText(child.name);
        }

        @Override
        public void onClick(View view) {
            // With no listener, clicks are ignored.
            if (mListener != null) mListener.onItemClick(child);
        }

    }

    public interface ItemListener {
        void onItemClick(ChildModel data);
    }
}
