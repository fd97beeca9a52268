/*
 * Lists LeaveModel entries as leave-history rows. Each row shows the reason as its title, the from
 * date, the number of days, an optional to date, a coloured status and, when a document is
 * attached, an attachment icon. setItem resets every part of the row on each bind, including which
 * views respond to taps, so recycled rows do not keep listeners from earlier leaves. Taps on the
 * title or the icon report the bound LeaveModel through ItemListener.onClick; the row itself has
 * no listener.
 */
package com.soldanor.hogwarts.parentFragments.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.soldanor.hogwarts.R;
import com.soldanor.hogwarts.parentFragments.models.LeaveModel;
import com.soldanor.hogwarts.utils.UtilFunctions;

import java.util.ArrayList;

public class LeaveHistoryAdapter extends RecyclerView.Adapter<LeaveHistoryAdapter.ViewHolder>  {

    Context mContext;
    ArrayList<LeaveModel> mValues;
    /**
     * May be null; taps are then ignored.
     */
    protected ItemListener mListener;

    public LeaveHistoryAdapter(Context context, ArrayList<LeaveModel> values, LeaveHistoryAdapter.ItemListener itemListener) {
        mContext = context;
        mValues = values;
        mListener = itemListener;
    }

    @NonNull
    @Override
    public LeaveHistoryAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.recycler_view_leave_history, parent, false);
        return new LeaveHistoryAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull LeaveHistoryAdapter.ViewHolder holder, int position) {
        holder.setItem(mValues.get(position));
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        LeaveModel item;
        TextView leaveHistoryTitle;
        TextView leaveHistoryFromDateTitle;
        TextView leaveHistoryFromDateValue;
        TextView leaveHistoryToDateValue;
        TextView leaveHistoryNumDays;
        TextView leaveHistoryStatus;
        LinearLayout leaveHistoryToDateWrapper;
        ImageView leaveHistoryDocAttach;

        /**
         * No listener is attached here; setItem adds listeners only for leaves that have a
         * document.
         */
        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            leaveHistoryTitle = itemView.findViewById(R.id.leaveHistoryTitle);
            leaveHistoryFromDateTitle = itemView.findViewById(R.id.leaveHistoryFromDateTitle);
            leaveHistoryFromDateValue = itemView.findViewById(R.id.leaveHistoryFromDateValue);
            leaveHistoryToDateValue = itemView.findViewById(R.id.leaveHistoryToDateValue);
            leaveHistoryNumDays = itemView.findViewById(R.id.leaveHistoryNumDays);
            leaveHistoryStatus = itemView.findViewById(R.id.leaveHistoryStatus);
            leaveHistoryToDateWrapper = itemView.findViewById(R.id.leaveHistoryToDateWrapper);
            leaveHistoryDocAttach = itemView.findViewById(R.id.leaveHistoryDocAttach);

        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onClick(item);
            }
        }

        public void setItem(LeaveModel leaveModel) {
            item = leaveModel;
            leaveHistoryTitle.setText(leaveModel.reason);

            String fromDate = UtilFunctions.convertDateToString(leaveModel.fromDate);
            leaveHistoryFromDateValue.setText(fromDate);
            // days is shown exactly as stored; it is not worked out from the two dates.
            leaveHistoryNumDays.setText(String.valueOf(leaveModel.days));

            // A one-day leave shows a single date under "Date" and hides the to-date row. Any other
            // count, including 0, relabels it "From Date" and reveals the to-date row.
            if (leaveModel.days == 1){
                leaveHistoryFromDateTitle.setText("Date");
                leaveHistoryToDateWrapper.setVisibility(View.GONE);
            }
            else {
                leaveHistoryFromDateTitle.setText("From Date");
                leaveHistoryToDateWrapper.setVisibility(View.VISIBLE);
                String toDate = UtilFunctions.convertDateToString(leaveModel.toDate);
                leaveHistoryToDateValue.setText(toDate);
            }

            // Maps the stored status words to labels and colours, with case-sensitive matching:
            // "created" shows as Pending on warn, "approved" as Approved on success, and
            // "rejected" as Declined on error. Any other word leaves the text and colour from the
            // row's previous bind or from the layout, and a null status throws before either is
            // set.
            if (leaveModel.status.equals("created")){
                leaveHistoryStatus.setText("Pending");
                leaveHistoryStatus.setBackgroundColor(mContext.getResources().getColor(R.color.warn));
            }
            else if (leaveModel.status.equals("approved")){
                leaveHistoryStatus.setText("Approved");
                leaveHistoryStatus.setBackgroundColor(mContext.getResources().getColor(R.color.success));
            }
            else if (leaveModel.status.equals("rejected")){
                leaveHistoryStatus.setText("Declined");
                leaveHistoryStatus.setBackgroundColor(mContext.getResources().getColor(R.color.error));
            }

            // Only leaves with a document make both the title and the attachment icon clickable,
            // and both report the same leave; a recycled row without one drops the icon and taps.
            if (leaveModel.isDoc){
                leaveHistoryDocAttach.setVisibility(View.VISIBLE);
                leaveHistoryTitle.setOnClickListener(this);
                leaveHistoryDocAttach.setOnClickListener(this);
            }
            else {
                leaveHistoryDocAttach.setVisibility(View.GONE);
                leaveHistoryTitle.setOnClickListener(null);
                leaveHistoryDocAttach.setOnClickListener(null);
            }
        }
    }

    /**
     * Receives the leave whose title or attachment icon was tapped.
     */
    public interface ItemListener{
        void onClick(LeaveModel model);
    }
}
