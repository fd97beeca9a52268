/*
 * Shows gallery entries in a RecyclerView with a name and a circular thumbnail per row. Tapping an
 * entry passes its GalleryModel to ItemListener.onClick. onCreateViewHolder inflates the row,
 * ViewHolder.setItem fills it, and the whole row view is the click target.
 */
package com.soldanor.hogwarts.commonFragments.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.soldanor.hogwarts.R;
import com.soldanor.hogwarts.commonFragments.models.GalleryModel;

import java.util.ArrayList;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {

    protected ItemListener mListener;
    ArrayList<GalleryModel> mValues;
    Context mContext;

    public GalleryAdapter(Context context, ArrayList<GalleryModel> values, ItemListener itemListener) {
        mValues = values;
        mContext = context;
        mListener = itemListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.recycler_view_gallery, parent, false);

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

        TextView name;
        ImageView thumbnail;
        GalleryModel item;

        public ViewHolder(View v) {
            super(v);
            v.setOnClickListener(this);
            this.name = v.findViewById(R.id.img_name);
            this.thumbnail = v.findViewById(R.id.img_thumbnail);
        }

        public void setItem(GalleryModel item) {
            // Kept so onClick reports the entry most recently bound to this holder.
            this.item = item;
            name.setText(item.getName());
            // Glide loads the thumbnail straight from getViewUrl and cuts it to a circle. Loading
            // into the same ImageView again replaces the earlier request when the row is recycled,
            // so an old image does not land on a new row.
            Glide.with(mContext).load(item.getViewUrl())
                    .transform(new CircleCrop())
                    .into(thumbnail);

        }

        @Override
        public void onClick(View view) {
            // Taps do nothing when no listener was given.
            if (mListener != null) {
                mListener.onClick(item);
            }
        }

    }

    public interface ItemListener {
        void onClick(GalleryModel item);
    }
}
