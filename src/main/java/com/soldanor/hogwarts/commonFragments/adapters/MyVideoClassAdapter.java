/*
 * Lists scheduled video classes in a RecyclerView, each row showing a title, a formatted date, and
 * start and end times. A join button passes the row's MyVideoClassModel to
 * ItemListener.onItemClick. onCreateViewHolder inflates the row, ViewHolder finds its views once
 * and wires only the join button, and setItem fills the text on every bind.
 */
package com.soldanor.hogwarts.commonFragments.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soldanor.hogwarts.R;
import com.soldanor.hogwarts.commonFragments.models.MyVideoClassModel;
import com.soldanor.hogwarts.utils.UtilFunctions;

import java.util.ArrayList;

public class MyVideoClassAdapter extends RecyclerView.Adapter<MyVideoClassAdapter.ViewHolder> {

    protected ItemListener mListener;
    ArrayList<MyVideoClassModel> mValues;
    Context mContext;

    public MyVideoClassAdapter(Context context, ArrayList<MyVideoClassModel> values, ItemListener itemListener) {
        mValues = values;
        mContext = context;
        mListener = itemListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.recycler_view_my_video_class, parent, false);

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

        TextView mTitle;
        TextView mDate;
        TextView mStartTime;
        TextView mEndTime;
        Button mJoin;
        /**
         * Updated in setItem so the join button reports the class currently shown, even after the
         * holder is recycled.
         */
        MyVideoClassModel item;

        public ViewHolder(View v) {
            super(v);
            this.mTitle = v.findViewById(R.id.txt_vc_title);
            this.mDate = v.findViewById(R.id.txt_vc_date);
            this.mStartTime = v.findViewById(R.id.txt_vc_start_time);
            this.mEndTime = v.findViewById(R.id.txt_vc_end_time);
            this.mJoin = v.findViewById(R.id.btn_vc_join);
            // Only the button is a click target; tapping elsewhere on the row does nothing.
            this.mJoin.setOnClickListener(this);
        }

        public void setItem(MyVideoClassModel item) {
            this.item = item;
            this.mTitle.setText(item.title);
            // Only the date goes through UtilFunctions.convertDateToString; startTime and endTime
            // are shown exactly as stored.
            String date = UtilFunctions.convertDateToString(item.date);
            this.mDate.setText(date);
            this.mStartTime.setText(item.startTime);
            this.mEndTime.setText(item.endTime);
        }

        @Override
        public void onClick(View view) {
            // Without a listener, the join button does nothing.
            if (mListener != null) {
                mListener.onItemClick(item);
            }
        }

    }

    public interface ItemListener {
        void onItemClick(MyVideoClassModel item);
    }
}
