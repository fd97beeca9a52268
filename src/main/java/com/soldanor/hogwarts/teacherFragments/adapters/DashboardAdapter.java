/*
 * Binds a list of DashboardModel tiles to views inflated from recycler_view_dashboard. Each
 * ViewHolder keeps the item it last bound, so a tap on a recycled tile reports that current item
 * to the ItemListener given to the constructor.
 */
package com.soldanor.hogwarts.teacherFragments.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.soldanor.hogwarts.R;
import com.soldanor.hogwarts.teacherFragments.models.DashboardModel;

import java.util.ArrayList;

/**
 * The category tiles of the teacher dashboard: icon and label on the tile's colour. A tap hands
 * the tile to the ItemListener, which opens its page.
 */
public class DashboardAdapter extends RecyclerView.Adapter<DashboardAdapter.ViewHolder> {
    /**
     * The caller's list is stored as given, so any later change to it needs an adapter notify call
     * to appear.
     */
    ArrayList<DashboardModel> mValues;
    Context mContext;
    /**
     * May be null; ViewHolder.onClick checks it before calling.
     */
    protected ItemListener mListener;

    public DashboardAdapter(Context context, ArrayList<DashboardModel> values, ItemListener itemListener) {
        mValues = values;
        mContext = context;
        mListener = itemListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.recycler_view_dashboard, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.setItem(mValues.get(position));
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        DashboardModel item;
        LinearLayout tile;
        ImageView icon;
        TextView text;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            // The whole tile is the click target.
            itemView.setOnClickListener(this);
            tile = itemView.findViewById(R.id.dashboard_item);
            icon = itemView.findViewById(R.id.dashboard_icon);
            text = itemView.findViewById(R.id.dashboard_text);
        }

        public void setItem(DashboardModel dashboardModel) {
            item = dashboardModel;
            text.setText(dashboardModel.text);
            // icon is a drawable resource id, resolved through the adapter's context.
            icon.setImageDrawable(mContext.getResources().getDrawable(dashboardModel.icon));
            // color is a "#rrggbb" string set in code by TeacherDashboardFragment.
            tile.setBackgroundColor(Color.parseColor(dashboardModel.color));
        }

        @Override
        public void onClick(View v) {
            // A tap with no listener is ignored.
            if (mListener != null) {
                mListener.onItemClick(item);
            }
        }
    }

    /**
     * Implemented by the screen that hosts the tiles; it receives the bound model, not a position.
     */
    public interface ItemListener {
        void onItemClick(DashboardModel item);
    }
}
