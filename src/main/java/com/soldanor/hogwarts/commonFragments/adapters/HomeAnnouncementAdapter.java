/*
 * Lists announcements on the home screen, each row showing the message text and its send date.
 * Tapping a row hands its announcement to ItemListener.onClick. The holder finds its two text
 * views once, and setItem stores the item and fills them on every bind.
 */
package com.soldanor.hogwarts.commonFragments.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soldanor.hogwarts.R;
import com.soldanor.hogwarts.commonFragments.models.AnnoncementModel;
import com.soldanor.hogwarts.utils.UtilFunctions;

import java.util.ArrayList;

public class HomeAnnouncementAdapter extends RecyclerView.Adapter<HomeAnnouncementAdapter.ViewHolder> {

    protected ItemListener mListener;
    ArrayList<AnnoncementModel> mValues;
    Context mContext;

    public HomeAnnouncementAdapter(Context context, ArrayList<AnnoncementModel> values, ItemListener itemListener) {
        this.mContext = context;
        this.mValues = values;
        this.mListener = itemListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.recycler_view_home_announcement, parent, false);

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

        /**
         * Both views are rewritten on every bind, so recycled rows never keep text from an earlier
         * announcement.
         */
        TextView date, message;
        AnnoncementModel item;

        public ViewHolder(View v) {
            super(v);
            this.message = v.findViewById(R.id.annMessage);
            this.date = v.findViewById(R.id.annDate);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A null listener turns taps into no-ops. item is the announcement from the latest
            // bind.
            if (mListener != null) {
                mListener.onClick(item);
            }
        }

        public void setItem(AnnoncementModel item) {
            this.item = item;
            this.message.setText(item.message);
            // The date text is whatever UtilFunctions.convertDateToString returns for sendDate.
            String sendDate = UtilFunctions.convertDateToString(item.sendDate);
            this.date.setText(sendDate);
        }
    }

    public interface ItemListener {
        void onClick(AnnoncementModel item);
    }
}
