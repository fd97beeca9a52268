/*
 * Shows ChildAttendanceModel entries in a RecyclerView, one row per entry, each with a subject
 * name and a status text. The status and the row each get a background colour taken from the
 * model. The adapter keeps the caller's list itself rather than a copy, and filterList swaps in a
 * whole new list and redraws every row, so the row count always follows the list most recently
 * given.
 */
package com.soldanor.hogwarts.parentFragments.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.soldanor.hogwarts.R;
import com.soldanor.hogwarts.parentFragments.models.ChildAttendanceModel;

import java.util.ArrayList;

public class ChildAttendanceAdapter extends RecyclerView.Adapter<ChildAttendanceAdapter.ViewHolder>{
    ArrayList<ChildAttendanceModel> mValues;
    Context mContext;

    public ChildAttendanceAdapter(Context context, ArrayList<ChildAttendanceModel> data) {
        mValues = data;
        mContext = context;
    }

    /**
     * Replaces the list reference and redraws all rows. A filtered list of 3 entries makes
     * getItemCount return 3. A null list would make getItemCount fail on the next layout pass.
     */
    public void filterList(ArrayList<ChildAttendanceModel> filteredResult){
        mValues = filteredResult;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.recycler_view_child_attendance, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Every bind goes through setItem, so each field of a recycled row is overwritten from the
        // new model.
        holder.setItem(mValues.get(position));
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        ChildAttendanceModel item;
        LinearLayout wrapper;
        TextView subjectName, status;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            wrapper = itemView.findViewById(R.id.child_attend_wrapper);
            subjectName = itemView.findViewById(R.id.chid_attend_subject);
            status = itemView.findViewById(R.id.child_attend_status);
        }

        public void setItem(ChildAttendanceModel childAttendanceModel) {
            item = childAttendanceModel;
            subjectName.setText(childAttendanceModel.subjectName);
            status.setText(childAttendanceModel.formattedStatus);
            // color and bgColor are colour resource ids looked up through the context, not raw
            // colour values. Both colours are set on every bind, so a recycled row never keeps the
            // previous entry's colours.
            status.setBackgroundColor(mContext.getResources().getColor(childAttendanceModel.color));
            wrapper.setBackgroundColor(mContext.getResources().getColor(childAttendanceModel.bgColor));
        }

        @Override
        public void onClick(View v) {

        }
    }
}
