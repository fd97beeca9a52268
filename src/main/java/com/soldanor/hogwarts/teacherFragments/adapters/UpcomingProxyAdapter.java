/*
 * Lists upcoming proxy classes. Each row shows the class name, period, a formatted date and a
 * background drawable chosen per item. onBindViewHolder passes the model at a position to
 * ViewHolder.setItem, which stores it and fills the views. Tapping a row's complete button hands
 * that stored model to the ItemListener, if one was given.
 */
package com.soldanor.hogwarts.teacherFragments.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soldanor.hogwarts.R;
import com.soldanor.hogwarts.teacherFragments.models.ProxyClassModel;
import com.soldanor.hogwarts.utils.UtilFunctions;

import java.util.ArrayList;

public class UpcomingProxyAdapter extends RecyclerView.Adapter<UpcomingProxyAdapter.ViewHolder> {

    /**
     * May be null; onClick checks before forwarding.
     */
    protected ItemListener mListener;
    ArrayList<ProxyClassModel> mValues;
    Context mContext;

    public UpcomingProxyAdapter(Context context, ArrayList<ProxyClassModel> values, ItemListener itemListener) {

        mContext = context;
        mValues = values;
        mListener = itemListener;
    }

    @Override
    public UpcomingProxyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the row itself; the parent only supplies
        // layout params.
        View view = LayoutInflater.from(mContext).inflate(R.layout.recycler_view_upcoming_proxy, parent, false);

        return new UpcomingProxyAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(UpcomingProxyAdapter.ViewHolder holder, int position) {

        holder.setItem(mValues.get(position));

    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public interface ItemListener {
        void onClick(ProxyClassModel item);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView className, periodName, date;
        Button complete;
        LinearLayout upLayout;
        /**
         * The model last bound by setItem; onClick reports this one, so a recycled holder reports
         * its current row.
         */
        ProxyClassModel item;

        public ViewHolder(View itemView) {
            super(itemView);
            className =  itemView.findViewById(R.id.upcomingProxyClassName);
            periodName = itemView.findViewById(R.id.upcomingProxyPeriodName);
            date = itemView.findViewById(R.id.upcomingProxyDate);
            complete = itemView.findViewById(R.id.upcomingProxyComplete);
            upLayout = itemView.findViewById(R.id.up_item);
            // Only the complete button is clickable; taps elsewhere on the row are not forwarded.
            complete.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mListener != null) {
                mListener.onClick(item);
            }
        }

        public void setItem(ProxyClassModel item) {
            this.item = item;
            className.setText(item.className);
            periodName.setText(item.periodName);
            // cardBg holds a drawable resource id, so each row's background comes from the data
            // rather than the layout.
            upLayout.setBackground(mContext.getDrawable(item.cardBg));
            // The model keeps a date object; it is turned into display text only here.
            String dateString = UtilFunctions.convertDateToString(item.date);
            date.setText(dateString);
        }
    }
}
