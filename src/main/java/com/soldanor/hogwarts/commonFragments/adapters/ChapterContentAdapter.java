/*
 * Lists a chapter's content entries by title, and the whole row is clickable. A tap passes the
 * bound ChapterContentModel to ItemListener; the adapter opens nothing itself.
 */
package com.soldanor.hogwarts.commonFragments.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.soldanor.hogwarts.R;
import com.soldanor.hogwarts.commonFragments.models.ChapterContentModel;

import java.util.ArrayList;

public class ChapterContentAdapter extends RecyclerView.Adapter<ChapterContentAdapter.ViewHolder> {
    Context mContext;
    ArrayList<ChapterContentModel> mValues;
    /**
     * May be null, in which case taps are ignored.
     */
    protected ItemListener mListener;

    public ChapterContentAdapter(Context context, ArrayList<ChapterContentModel> values, ItemListener itemListener) {
        mContext = context;
        mValues = values;
        mListener = itemListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        View view = layoutInflater.inflate(R.layout.recycler_view_chapter_content, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.setItem(mValues.get(position));
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder
    implements View.OnClickListener{
        TextView title;
        /**
         * Replaced on every bind, so a tap always reports the item the row currently shows.
         */
        ChapterContentModel item;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.contentName);
            // The listener is on the whole row view, so a tap anywhere in the row counts.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if(mListener != null)
            {
                mListener.onClick(item);
            }
        }

        public void setItem(ChapterContentModel item) {
            this.item = item;
            title.setText(item.title);
        }
    }

    /**
     * Receives the tapped content item.
     */
    public interface ItemListener{
        void onClick(ChapterContentModel item);
    }
}
