/*
 * Lists ChildProfileModel entries as rows with a name and an icon, and reports a tapped row's
 * model to an ItemListener. Each holder registers itself as the click handler for its whole row
 * once, when it is created. setChild records which model the row now shows, so a tap always
 * reports the model last bound to that recycled row.
 */
package com.soldanor.hogwarts.parentFragments.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.soldanor.hogwarts.R;
import com.soldanor.hogwarts.parentFragments.models.ChildProfileModel;

import java.util.ArrayList;

public class ChildCategoryAdapter extends RecyclerView.Adapter<ChildCategoryAdapter.ViewHolder>{
    ArrayList<ChildProfileModel> mValues;
    Context mContext;
    /**
     * May be null; taps are then ignored in onClick.
     */
    protected ItemListener mListener;

    public ChildCategoryAdapter(Context context, ArrayList<ChildProfileModel> values, ChildCategoryAdapter.ItemListener itemListener) {
        mValues = values;
        mContext = context;
        mListener = itemListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.recycler_view_child_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.setChild(mValues.get(position));
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        ChildProfileModel item;
        TextView itemTextView;
        ImageView iconImageView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            // Set once per holder rather than once per bind, so onClick must read the current item
            // at tap time instead of capturing one.
            itemView.setOnClickListener(this);
            itemTextView = itemView.findViewById(R.id.txt_child_item);
            iconImageView = itemView.findViewById(R.id.fa_icon);
        }

        public void setChild(ChildProfileModel childProfileModel) {
            item = childProfileModel;
            itemTextView.setText(childProfileModel.name);
            // icon is a drawable resource id resolved through the context's resources.
            iconImageView.setImageDrawable(mContext.getResources().getDrawable(childProfileModel.icon));
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onItemClick(item);
            }
        }
    }

    /**
     * Implemented by the screen that owns the list to react to the chosen child.
     */
    public interface ItemListener{
        void onItemClick(ChildProfileModel item);
    }

}
