/*
 * Lists students with their name and admission number and lets the user toggle whether each one is
 * in a classroom. setItem shows either the add icon or the remove icon according to the model's
 * status flag. A tap sets that flag on the model and then hands the model to the single
 * ItemListener callback, which must read status to know which action was chosen. The adapter does
 * not rebind the row after a tap, so the icons swap only when the row is bound again.
 */
package com.soldanor.hogwarts.teacherFragments.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.soldanor.hogwarts.R;
import com.soldanor.hogwarts.teacherFragments.models.ClassroomStudentModel;

import java.util.ArrayList;

public class ClassroomStudentAdapter extends RecyclerView.Adapter<ClassroomStudentAdapter.ViewHolder> {

    Context mContext;
    ArrayList<ClassroomStudentModel> mValues;
    protected ItemListener mListener;

    public ClassroomStudentAdapter(Context context, ArrayList<ClassroomStudentModel> values, ItemListener itemListener) {
        mContext = context;
        mValues = values;
        mListener = itemListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.recycler_view_classroom_student, parent, false);
        return new ClassroomStudentAdapter.ViewHolder(view);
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
        void onClick(ClassroomStudentModel item);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView name, admissionNo;
        ImageView add, remove;
        ClassroomStudentModel item;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.studentName);
            admissionNo = itemView.findViewById(R.id.studentAdmissionNo);
            add = itemView.findViewById(R.id.addStudentCR);
            remove = itemView.findViewById(R.id.removeStudentCR);

            add.setOnClickListener(this);
            remove.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // With no listener a tap neither changes status nor reports anything.
            if (mListener != null) {
                switch (v.getId()) {
                    case R.id.addStudentCR:
                        // Changes the model object held in the backing list, so the new status
                        // persists when this position is rebound; the listener can tell add from
                        // remove only through this flag.
                        item.status = true;
                        mListener.onClick(item);
                        break;
                    case R.id.removeStudentCR:
                        item.status = false;
                        mListener.onClick(item);
                        break;
                }
            }
        }

        public void setItem(ClassroomStudentModel item) {
            this.item = item;
            name.setText(item.name);
            // The label prefix is built here; e.g. an admissionNo of 42 shows as "Admission
            // No:42", with no space after the colon.
            admissionNo.setText("Admission No:" + item.admissionNo);
            // A true status shows only the remove icon and a false one only the add icon; both
            // icons are set on every bind because holders are reused.
            if (item.status) {
                remove.setVisibility(View.VISIBLE);
                add.setVisibility(View.GONE);
            } else {
                add.setVisibility(View.VISIBLE);
                remove.setVisibility(View.GONE);
            }
        }
    }
}
