/*
 * Lists LibraryModel books with name, publisher, author and year of publication, and reports a
 * tapped row's book to an ItemListener. The whole row is the tap target, and it is wired once per
 * holder. setItem keeps the book last bound, so a recycled row reports the book it currently
 * shows.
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
import com.soldanor.hogwarts.parentFragments.models.LibraryModel;

import java.util.ArrayList;

public class LibraryAvailableAdapter extends RecyclerView.Adapter<LibraryAvailableAdapter.ViewHolder>{
    ArrayList<LibraryModel> mValues;
    Context mContext;
    /**
     * May be null; taps are then ignored.
     */
    protected LibraryAvailableAdapter.ItemListener mListener;

    public LibraryAvailableAdapter(Context context, ArrayList<LibraryModel> values, LibraryAvailableAdapter.ItemListener itemListener) {
        mValues = values;
        mContext = context;
        mListener = itemListener;
    }

    @NonNull
    @Override
    public LibraryAvailableAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.recycler_view_available_books, parent, false);
        return new LibraryAvailableAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull LibraryAvailableAdapter.ViewHolder holder, int position) {
        holder.setItem(mValues.get(position));
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        LibraryModel item;
        TextView mTitle, mPublisher, mAuthor, mPublishYear;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mTitle = itemView.findViewById(R.id.bookName);
            mPublisher = itemView.findViewById(R.id.publisherName);
            mAuthor = itemView.findViewById(R.id.authorName);
            mPublishYear = itemView.findViewById(R.id.yearPublication);
            // Registered once when the holder is created; the book that gets reported is whichever
            // setItem stored last.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onItemClick(item);
            }
        }

        /**
         * Each of the four text fields is overwritten on every bind, so a recycled row keeps
         * nothing from the book it showed before.
         */
        public void setItem(LibraryModel model) {
            item = model;
            mTitle.setText(model.getName());
            mPublisher.setText(model.getPublisher());
            mAuthor.setText(model.getAuthor());
            mPublishYear.setText(model.getYearofPublication());
        }
    }

    /**
     * Implemented by the owning screen to react to the book that was tapped.
     */
    public interface ItemListener{
        void onItemClick(LibraryModel model);
    }
}
