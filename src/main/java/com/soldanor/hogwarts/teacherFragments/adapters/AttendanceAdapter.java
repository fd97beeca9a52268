/*
 * Shows classroom entries as attendance cards in a RecyclerView, each with a class name, a subject
 * name and a background drawable taken from the model. The adapter inflates a row layout and hands
 * each position's model to its ViewHolder for binding. The ViewHolder sends clicks on its two
 * buttons to the ItemListener given at construction. filterList swaps the whole backing list and
 * forces a full rebind, so the list passed in is the one every later count and bind reads.
 */
package com.soldanor.hogwarts.teacherFragments.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.soldanor.hogwarts.R;
import com.soldanor.hogwarts.teacherFragments.models.ClassroomModel;

import java.util.ArrayList;

public class AttendanceAdapter extends RecyclerView.Adapter<AttendanceAdapter.ViewHolder> {
    /**
     * Backing list read by position during binding; filterList replaces the reference rather than
     * filling this list.
     */
    ArrayList<ClassroomModel> mValues;
    Context mContext;
    protected ItemListener mListener;

    public AttendanceAdapter(Context context, ArrayList<ClassroomModel> values, ItemListener itemListener) {
        mValues = values;
        mContext = context;
        mListener = itemListener;
    }

    /**
     * Points the adapter at the caller's list itself, so later edits to that list show up on the
     * next rebind; notifyDataSetChanged is needed because no finer change events are reported for
     * a wholesale swap.
     */
    public void filterList(ArrayList<ClassroomModel> filteredList) {
        mValues = filteredList;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.recycler_view_attendance, parent, false);
        return new AttendanceAdapter.ViewHolder(view);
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
        void addAttendance(ClassroomModel item);

        void gotoAttendanceReport(ClassroomModel item);
    }


    /**
     * Keeps the last bound model in item, so a click reports the row currently shown even after
     * the view has been recycled for another position.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ClassroomModel item;
        TextView subjectName, className;
        Button attendanceReport, newAttendance;
        LinearLayout attendanceCard;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            className = itemView.findViewById(R.id.txt_attend_class_name);
            subjectName = itemView.findViewById(R.id.txt_attend_subject_name);
            attendanceReport = itemView.findViewById(R.id.btn_attend_chart);
            newAttendance = itemView.findViewById(R.id.btn_attend_new);
            attendanceCard = itemView.findViewById(R.id.attendance_item);
            attendanceReport.setOnClickListener(this);
            newAttendance.setOnClickListener(this);
        }


        public void setItem(ClassroomModel item) {
            this.item = item;
            className.setText(item.className);
            // cardBg is read as a drawable resource id, so each classroom model chooses its own
            // card background.
            attendanceCard.setBackground(mContext.getDrawable(item.cardBg));
            subjectName.setText(item.subjectName);
        }

        @Override
        public void onClick(View v) {
            // With a null listener both buttons do nothing.
            if (mListener != null) {
                switch (v.getId()) {
                    case R.id.btn_attend_chart:
                        mListener.gotoAttendanceReport(item);
                        break;
                    case R.id.btn_attend_new:
                        mListener.addAttendance(item);
                        break;
                }
            }
        }
    }
}
