/*
 * Lists completed proxy classes as cards showing the class name, the period name and a date turned
 * into text by UtilFunctions.convertDateToString. Each row binds one ProxyClassModel and uses its
 * cardBg drawable resource as the card background. A tap on a row passes that model to the
 * ItemListener from the constructor. The adapter neither filters nor changes its list; it reads
 * the caller's list directly by position.
 */
package com.soldanor.hogwarts.teacherFragments.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.soldanor.hogwarts.R;
import com.soldanor.hogwarts.teacherFragments.models.ProxyClassModel;
import com.soldanor.hogwarts.utils.UtilFunctions;

import java.util.ArrayList;

public class CompletedProxyAdapter extends RecyclerView.Adapter<CompletedProxyAdapter.ViewHolder> {
    Context mContext;
    ArrayList<ProxyClassModel> mValues;
    protected CompletedProxyAdapter.ItemListener mListener;

    public CompletedProxyAdapter(Context context, ArrayList<ProxyClassModel> values, CompletedProxyAdapter.ItemListener itemListener) {
        mContext = context;
        mValues = values;
        mListener = itemListener;
    }

    @Override
    public CompletedProxyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.recycler_view_completed_proxy, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CompletedProxyAdapter.ViewHolder holder, int position) {
        holder.setItem(mValues.get(position));
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public interface ItemListener {
        void onClick(ProxyClassModel item);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView className, periodName, date;
        ProxyClassModel item;
        LinearLayout upLayout;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            className = itemView.findViewById(R.id.completedProxyClassName);
            periodName = itemView.findViewById(R.id.completedProxyPeriodName);
            date = itemView.findViewById(R.id.completedProxyDate);
            upLayout = itemView.findViewById(R.id.ct_item);
            // Tapping anywhere on the row reaches onClick.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Reports the model last bound to this holder; the tap is ignored when no listener was
            // given.
            if (mListener != null) {
                mListener.onClick(item);
            }
        }

        public void setItem(ProxyClassModel item) {
            this.item = item;
            className.setText(item.className);
            periodName.setText(item.periodName);
            // cardBg is treated as a drawable resource id and applied to the inner wrapper layout,
            // not to the row root.
            upLayout.setBackground(mContext.getDrawable(item.cardBg));
            // Date formatting is left to the shared UtilFunctions helper, which FpiAdapter also
            // calls for its dates.
            String s = UtilFunctions.convertDateToString(item.date);
            date.setText(s);
        }
    }
}
