/*
 * Lists classrooms in a RecyclerView in one of two forms, chosen once by the isParent flag. For
 * parents it inflates recycler_view_my_child_class, shows only the subject and makes the whole row
 * clickable. Otherwise it inflates recycler_view_my_class, also shows the class name, and only the
 * access button is clickable. Either way a click passes the bound ClassroomModel to
 * ItemListener.onClick, and each row's background comes from the item.
 */
package com.soldanor.hogwarts.commonFragments.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soldanor.hogwarts.R;
import com.soldanor.hogwarts.teacherFragments.models.ClassroomModel;

import java.util.ArrayList;

public class MyClassAdapter extends RecyclerView.Adapter<MyClassAdapter.ViewHolder> {

    protected ItemListener mListener;
    ArrayList<ClassroomModel> mValues;
    Context mContext;
    /**
     * Boxed, but always set from a primitive, so it is never null when unboxed in
     * onCreateViewHolder and the holder.
     */
    Boolean ismParent;

    public MyClassAdapter(Context context, ArrayList<ClassroomModel> values, ItemListener itemListener, boolean isParent) {
        this.mContext = context;
        this.mValues = values;
        this.mListener = itemListener;
        ismParent = isParent;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = ismParent ? LayoutInflater.from(mContext).inflate(R.layout.recycler_view_my_child_class, parent, false) :
                LayoutInflater.from(mContext).inflate(R.layout.recycler_view_my_class, parent, false);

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

        TextView subjectName, className;
        LinearLayout attendanceCard;
        Button accessClass;
        ClassroomModel item;

        public ViewHolder(View v) {
            super(v);
            this.subjectName = v.findViewById(R.id.txt_my_subject_name);
            attendanceCard = v.findViewById(R.id.my_class_item);
            // For parents, className and accessClass stay null, which is why setItem skips
            // className when ismParent is true.
            if(!ismParent) {
                this.className = v.findViewById(R.id.txt_my_class_name);
                this.accessClass = v.findViewById(R.id.btn_access_class);
                this.accessClass.setOnClickListener(this);
            }else{
                v.setOnClickListener(this);
            }

        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onClick(item);
            }
        }

        public void setItem(ClassroomModel item) {
            this.item = item;
            this.subjectName.setText(item.subjectName);
            if(!ismParent)
                className.setText(item.className);
            // cardBg is a drawable resource id on the item. It is reapplied on every bind, so
            // recycled rows take the new item's background.
            attendanceCard.setBackground(mContext.getDrawable(item.cardBg));
        }
    }

    public interface ItemListener {
        void onClick(ClassroomModel item);
    }
}
