/*
 * Lists lesson plans in a RecyclerView. Each row has a title, added date, class, subject, an
 * expandable description, an optional completed date, a complete button and a PDF icon. setItem
 * sets these views from LessonPlanModel on each bind, choosing what to show from status, isParent
 * and hasPdf. The three clickable views share one onClick that dispatches on the view id. The view
 * button expands or collapses the description inside the row, while the complete button and the
 * PDF icon forward the item to ItemListener.
 */
package com.soldanor.hogwarts.commonFragments.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soldanor.hogwarts.R;
import com.soldanor.hogwarts.commonFragments.models.LessonPlanModel;
import com.soldanor.hogwarts.utils.UtilFunctions;

import java.util.ArrayList;

public class LessonPlanAdapter extends RecyclerView.Adapter<LessonPlanAdapter.ViewHolder> {

    protected ItemListener mListener;
    ArrayList<LessonPlanModel> mValues;
    Context mContext;

    public LessonPlanAdapter(Context context, ArrayList<LessonPlanModel> values, ItemListener itemListener) {
        mValues = values;
        mContext = context;
        mListener = itemListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.recycler_view_lesson_plan, parent, false);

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
        TextView mAddedDate;
        TextView mCompletedDate;
        TextView mClass;
        TextView mSubject;
        TextView mDescription;
        /**
         * btnView, complete and hasPdf are the only click targets; the row itself has no listener.
         */
        Button btnView;
        Button complete;
        LessonPlanModel item;
        LinearLayout descWrpper;
        LinearLayout completedDateLayout;
        ImageView hasPdf;
        public ViewHolder(View v) {
            super(v);
            this.mTitle = v.findViewById(R.id.txt_lp_title);
            this.mAddedDate = v.findViewById(R.id.txt_lp_added_date);
            this.mCompletedDate = v.findViewById(R.id.txt_lp_completed_date);
            this.completedDateLayout = v.findViewById(R.id.lp_completed_date_layout);
            this.mClass = v.findViewById(R.id.txt_lp_class);
            this.mSubject = v.findViewById(R.id.txt_lp_subject);
            this.mDescription = v.findViewById(R.id.txt_lp_description);
            this.btnView = v.findViewById(R.id.btn_lp_view);
            this.complete = v.findViewById(R.id.btn_lp_complete);
            this.descWrpper = v.findViewById(R.id.desc_wrapper);
            btnView.setOnClickListener(this);
            complete.setOnClickListener(this);
            hasPdf = v.findViewById(R.id.lp_has_pdf);
            hasPdf.setOnClickListener(this);
        }

        public void setItem(LessonPlanModel item) {
            this.item = item;
            mTitle.setText(item.title);
            String addedDate = UtilFunctions.convertDateToString(item.createdDate);
            mAddedDate.setText(addedDate);
            // status must be non-null. "completed" shows the completed date row. Any other value
            // hides it.
            if(this.item.status.equals("completed")){
                String completedDate = UtilFunctions.convertDateToString(item.completedDate);
                mCompletedDate.setText(completedDate);
                completedDateLayout.setVisibility(View.VISIBLE);
                // For a parent, the complete button's visibility is left untouched in both
                // branches, so it keeps what the layout or an earlier bind set. Otherwise, status
                // "completed" hides the button and any other status shows it.
                if(!this.item.isParent)
                    complete.setVisibility(View.GONE);
            }else{
                completedDateLayout.setVisibility(View.GONE);
                if(!this.item.isParent)
                    complete.setVisibility(View.VISIBLE);
            }
            mClass.setText(item.className);
            mSubject.setText(item.subjectName);
            mDescription.setText(item.description);
            // The PDF icon is shown only when hasPdf is true.
            if(item.hasPdf)
                hasPdf.setVisibility(View.VISIBLE);
            else
                hasPdf.setVisibility(View.GONE);
        }

        @Override
        public void onClick(View view) {
            // Every action, including the local expand toggle, happens only when a listener was
            // supplied.
            if (mListener != null) {
                switch (view.getId()) {
                    case R.id.btn_lp_view:
                        // descWrpper and mDescription are switched together. setItem does not
                        // reset them, so the open or closed state stays with the holder when it is
                        // rebound to another item.
                        if(descWrpper.getVisibility() == View.VISIBLE){
                            descWrpper.setVisibility(View.GONE);
                            mDescription.setVisibility(View.GONE);
                        }else {
                            descWrpper.setVisibility(View.VISIBLE);
                            mDescription.setVisibility(View.VISIBLE);
                        }

                        break;
                    case R.id.btn_lp_complete:
                        // Only the item is passed on. Any change to its status shows in this row
                        // after it is bound again.
                        mListener.onComplete(item);
                        break;
                    case R.id.lp_has_pdf:
                        // This is the last case, so no break is needed.
                        mListener.openPdf(item);
                }
            }
        }

    }

    public interface ItemListener {
        void onComplete(LessonPlanModel item);
        void openPdf(LessonPlanModel item);
    }
}
