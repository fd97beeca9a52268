/*
 * Shows classroom cards with subject and class names. Each card lets the user add the classroom to
 * their own classes, remove it from them, or open its students. Each row binds one ClassroomModel,
 * and isFav decides which of the add and remove buttons is visible, so only one of the two can be
 * tapped at a time. Clicks on the three buttons are routed by view id to the matching ItemListener
 * methods. filterList swaps the backing list with a full refresh.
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

public class ClassroomAdapter extends RecyclerView.Adapter<ClassroomAdapter.ViewHolder> {
    Context mContext;
    ArrayList<ClassroomModel> mValues;
    protected ItemListener mListener;

    public ClassroomAdapter(Context context, ArrayList<ClassroomModel> values, ItemListener itemListener) {
        mContext = context;
        mValues = values;
        mListener = itemListener;
    }

    /**
     * Uses the given list itself as the new source and rebinds all rows; later changes to that
     * list show only after another notify.
     */
    public void filterList(ArrayList<ClassroomModel> filteredList) {
        mValues = filteredList;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.recycler_view_classroom, parent, false);
        return new ViewHolder(view);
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
        void addClass(ClassroomModel item);

        void removeClass(ClassroomModel item);

        void gStudent(ClassroomModel item);
    }


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ClassroomModel item;
        TextView name, className;
        Button addClass, removeClass, gStudents;
        LinearLayout classroomCard;

        /**
         * Listeners are set once here because holders are reused; setItem only changes text,
         * background and visibility.
         */
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.classroom_subject_name);
            className = itemView.findViewById(R.id.classroom_class_name);
            gStudents = itemView.findViewById(R.id.students);

            classroomCard = itemView.findViewById(R.id.class_item);

            gStudents.setOnClickListener(this);

            addClass = itemView.findViewById(R.id.addToMyClass);
            addClass.setOnClickListener(this);

            removeClass = itemView.findViewById(R.id.removeFromMyClass);
            removeClass.setOnClickListener(this);
        }

        public void setItem(ClassroomModel item) {
            this.item = item;
            name.setText(item.subjectName);
            className.setText(item.className);
            classroomCard.setBackground(mContext.getDrawable(item.cardBg));
            // Both branches set both buttons because a recycled holder may still show the state of
            // an earlier card; e.g. a holder first bound with isFav true and then rebound with
            // false must hide remove again and show add.
            if (item.isFav) {
                removeClass.setVisibility(View.VISIBLE);
                addClass.setVisibility(View.GONE);
            } else {
                addClass.setVisibility(View.VISIBLE);
                removeClass.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            // A null listener turns all three buttons into no-ops.
            if (mListener != null) {
                switch (v.getId()) {
                    case R.id.addToMyClass:
                        mListener.addClass(item);
                        break;
                    case R.id.removeFromMyClass:
                        mListener.removeClass(item);
                        break;
                    // This case falls into default, which only breaks, so a tap here calls
                    // gStudent alone.
                    case R.id.students:
                        mListener.gStudent(item);
                    default:
                        break;
                }
            }
        }
    }
}
