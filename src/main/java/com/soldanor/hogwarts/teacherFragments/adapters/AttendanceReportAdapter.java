/*
 * Lists attendance records as rows showing a name and a status, with the status text coloured by a
 * colour stored on the model. Rows are inflated, then bound by position from the backing list. A
 * tap anywhere on a row passes that row's model to the ItemListener given to the constructor.
 */
package com.soldanor.hogwarts.teacherFragments.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.soldanor.hogwarts.R;
import com.soldanor.hogwarts.teacherFragments.models.AttendanceModel;

import java.util.ArrayList;

public class AttendanceReportAdapter extends RecyclerView.Adapter<AttendanceReportAdapter.ViewHolder> {
    ArrayList<AttendanceModel> mValues;
    Context mContext;
    protected ItemListener mListener;

    public AttendanceReportAdapter(Context context, ArrayList<AttendanceModel> values, ItemListener itemListener) {
        mValues = values;
        mContext = context;
        mListener = itemListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.recycler_view_attendance_report, parent, false);
        return new AttendanceReportAdapter.ViewHolder(view);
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
        void onClick(AttendanceModel item);
    }


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        AttendanceModel item;
        TextView name, status;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.attend_name);
            status = itemView.findViewById(R.id.attend_status);
            // The whole row receives taps, not a child view, so the listener fires wherever the
            // row is touched.
            itemView.setOnClickListener(this);
        }

        public void setItem(AttendanceModel item) {
            this.item = item;
            name.setText(item.name);
            // formattedStatus and color are taken ready-made from the model; this holder does no
            // mapping from status to text or colour itself.
            status.setText(item.formattedStatus);
            status.setTextColor(item.color);
        }

        @Override
        public void onClick(View v) {
            // Taps are ignored when no listener was supplied; otherwise the model last bound to
            // this holder is reported.
            if (mListener != null) {
                mListener.onClick(item);
            }
        }
    }
}
