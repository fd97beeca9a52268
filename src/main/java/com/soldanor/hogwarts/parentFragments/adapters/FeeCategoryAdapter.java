/*
 * Lists the FeeCategory.FeeModel entries of one fee category, with each row showing a description
 * and an amount. FeeAdapter creates one of these for each bound fee row and passes its own holder
 * as the ItemListener. The holder's onClick forwards the row's last bound item to that listener
 * when it is invoked.
 */
package com.soldanor.hogwarts.parentFragments.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.soldanor.hogwarts.R;
import com.soldanor.hogwarts.parentFragments.models.FeeCategory;

import java.util.ArrayList;

public class FeeCategoryAdapter extends RecyclerView.Adapter<FeeCategoryAdapter.ViewHolder>{

    ArrayList<FeeCategory.FeeModel> mValues;
    Context mContext;
    protected ItemListener mListener;

    /**
     * Keeps the list it is given, not a copy; FeeAdapter passes a category's feeDetails here.
     */
    public FeeCategoryAdapter(Context context, ArrayList<FeeCategory.FeeModel> feeCategories, FeeCategoryAdapter.ItemListener itemListener) {
        mValues = feeCategories;
        mContext = context;
        mListener = itemListener;
    }

    @NonNull
    @Override
    public FeeCategoryAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.recycler_view_fee_category, parent, false);
        return new FeeCategoryAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FeeCategoryAdapter.ViewHolder holder, int position) {
        holder.setItem(mValues.get(position));
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        FeeCategory.FeeModel item;
        TextView mTitle;
        TextView mAmount;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            mTitle = itemView.findViewById(R.id.txt_fee_title);
            mAmount = itemView.findViewById(R.id.txt_fee_amount);
        }

        public void setItem(FeeCategory.FeeModel feeModel) {
            item = feeModel;
            mTitle.setText(feeModel.description);
            // Double.toString shows 250 as "250.0", and switches to exponent form from ten million
            // upward, e.g. "1.0E7".
            mAmount.setText(Double.toString(feeModel.amount));
        }

        @Override
        public void onClick(View v) {
            // A null listener makes the tap a no-op.
            if (mListener != null) {
                mListener.onItemClick(item);
            }
        }
    }

    public interface ItemListener{
        void onItemClick(FeeCategory.FeeModel model);
    }

}
