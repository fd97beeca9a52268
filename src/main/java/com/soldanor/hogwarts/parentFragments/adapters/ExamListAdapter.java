/*
 * Lists ExamModel entries with a title and an assign date, and offers a start button on exams that
 * are not yet attended. Only the button is wired to the holder's onClick, so tapping elsewhere on
 * the row does nothing. The button reports the model last bound to the row to the ItemListener.
 * Dates pass through UtilFunctions.convertDateToString before they are shown.
 */
package com.soldanor.hogwarts.parentFragments.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.soldanor.hogwarts.R;
import com.soldanor.hogwarts.parentFragments.models.ExamModel;
import com.soldanor.hogwarts.utils.UtilFunctions;

import java.util.ArrayList;

public class ExamListAdapter extends RecyclerView.Adapter<ExamListAdapter.ViewHolder>{
    ArrayList<ExamModel> mValues;
    Context mContext;
    protected ItemListener mListener;

    public ExamListAdapter(Context context, ArrayList<ExamModel> values, ExamListAdapter.ItemListener itemListener) {
        mValues = values;
        mContext = context;
        mListener = itemListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.recycler_view_exam_list, parent, false);
        return new ViewHolder(view);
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
        ExamModel item;
        TextView mTitle, mAssignedDate;
        Button mStartExam;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            mTitle = itemView.findViewById(R.id.txt_exam_title);
            mAssignedDate = itemView.findViewById(R.id.txt_exam_assigned_date);

            mStartExam = itemView.findViewById(R.id.btn_exam_start);
            // The row itself gets no listener; only this button leads to onItemClick.
            mStartExam.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // With a null listener, a tap on the button is a no-op.
            if (mListener != null) {
                mListener.onItemClick(item);
            }
        }

        public void setItem(ExamModel examModel) {
            item = examModel;
            mTitle.setText(examModel.getTitle());
            // The date is formatted here on every bind, so the model keeps its raw assign date.
            String date = UtilFunctions.convertDateToString(examModel.getAssignDate());
            // The label is added in code, so the row reads "Assign Date: " followed by whatever
            // convertDateToString returns.
            mAssignedDate.setText("Assign Date: " + date);
            // The start button shows only for exams not yet attended; a recycled row hides it again.
            if (!(examModel.isAttended())) {
                mStartExam.setVisibility(View.VISIBLE);
            } else {
                mStartExam.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Receives the exam whose start button was tapped.
     */
    public interface ItemListener{
        void onItemClick(ExamModel model);
    }
}
