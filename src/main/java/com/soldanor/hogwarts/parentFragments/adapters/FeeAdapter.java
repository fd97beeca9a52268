/*
 * Shows fee categories as rows, each holding a nested vertical list of fee items, a due date, an
 * optional total, and either a pay button or a paid label. Whether unpaid rows may show the pay
 * button is fixed once, at construction, from the "pay" member of the given JsonObject. Each bind
 * builds a fresh FeeCategoryAdapter for the row's feeDetails, with the holder as its listener. A
 * tap on the pay button goes to the outer ItemListener with the row's FeeCategory.
 */
package com.soldanor.hogwarts.parentFragments.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.soldanor.hogwarts.R;
import com.soldanor.hogwarts.parentFragments.models.FeeCategory;
import com.soldanor.hogwarts.utils.UtilFunctions;

import java.util.ArrayList;

public class FeeAdapter extends RecyclerView.Adapter<FeeAdapter.ViewHolder>{

    ArrayList<FeeCategory> mValues;
    Context mContext;
    protected FeeAdapter.ItemListener mListener;

    /**
     * Set once in the constructor. It decides for every row whether an unpaid category may show
     * the pay button.
     */
    boolean isPay = false;

    public FeeAdapter(Context context, ArrayList<FeeCategory> feeCategories, JsonObject jsonObject, FeeAdapter.ItemListener itemListener) {
        mValues = feeCategories;
        mContext = context;
        mListener = itemListener;
        // A JSON null "pay" counts as false. The member must be present, because JsonObject.get
        // returns null for a missing key and isJsonNull would then be called on null.
        isPay = (!jsonObject.get("pay").isJsonNull())?jsonObject.get("pay").getAsBoolean():false;
    }

    @NonNull
    @Override
    public FeeAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.recycler_view_fee, parent, false);
        return new FeeAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FeeAdapter.ViewHolder holder, int position) {
        holder.setItem(mValues.get(position));
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, FeeCategoryAdapter.ItemListener{

        FeeCategory item;
        RecyclerView mRecyclerView;
        TextView mTitle;
        TextView mDate;
        TextView mAmount;
        LinearLayout totalLayout;
        TextView mStatusPaid;
        Button mPay;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            mRecyclerView = itemView.findViewById(R.id.fee_category_recycler_view);

            mTitle = itemView.findViewById(R.id.txt_fee_category);
            mDate = itemView.findViewById(R.id.txt_fee_due_date);
            mAmount = itemView.findViewById(R.id.txt_fee_total_amount);
            totalLayout = itemView.findViewById(R.id.total_amount);
            mStatusPaid = itemView.findViewById(R.id.txt_fee_paid);

            mPay = itemView.findViewById(R.id.btn_fee_pay);
            mPay.setOnClickListener(this);
            // Hidden by default; setItem decides per row whether to show it.
            mPay.setVisibility(View.GONE);
        }

        public void setItem(FeeCategory feeCategory) {
            item = feeCategory;
            // A null category marks a row with no title or total. The total area is made invisible
            // but keeps its space; a recycled row shows it again or clears the previous title.
            if (feeCategory.category != null) {
                totalLayout.setVisibility(View.VISIBLE);
                mTitle.setText(feeCategory.category);
                // Double.toString prints whole amounts with a decimal, e.g. 1500 becomes "1500.0".
                mAmount.setText(Double.toString(feeCategory.amount));
            } else {
                mTitle.setText("");
                totalLayout.setVisibility(View.INVISIBLE);
            }
            // The due date is set for every row, whether or not it has a category.
            String date = UtilFunctions.convertDateToString(feeCategory.dueDate);
            mDate.setText(date);

            // An unpaid category gets the pay button, and only if paying is allowed. A paid
            // category gets the paid label instead; the other one is hidden for a recycled row.
            if (feeCategory.status != true) {
                // When isPay is false, nothing makes the button visible, so it stays GONE from the
                // constructor or from an earlier paid bind.
                if (isPay) { mPay.setVisibility(View.VISIBLE); }
                mStatusPaid.setVisibility(View.GONE);
            } else { mStatusPaid.setVisibility(View.VISIBLE); mPay.setVisibility(View.GONE); }

            // A new inner adapter and layout manager replace those left by the recycled row on
            // every bind. The holder is passed as the listener, and its onItemClick does nothing
            // with item taps.
            FeeCategoryAdapter adapter = new FeeCategoryAdapter(mContext, feeCategory.feeDetails, this);
            mRecyclerView.setAdapter(adapter);
            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext.getApplicationContext(), RecyclerView.VERTICAL, false);
            mRecyclerView.setLayoutManager(layoutManager);
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                // Reports the whole category, not a single fee item, so the listener sees every
                // fee in it.
                mListener.onItemClick(item);
            }
        }

        /**
         * Satisfies FeeCategoryAdapter.ItemListener for the nested list; taps on individual fees
         * lead nowhere.
         */
        @Override
        public void onItemClick(FeeCategory.FeeModel fee) {
        }
    }

    public interface ItemListener{
        void onItemClick(FeeCategory model);
    }
}
