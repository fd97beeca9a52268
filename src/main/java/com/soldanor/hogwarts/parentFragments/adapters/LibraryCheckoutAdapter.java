/*
 * Shows a list of checked-out library books in a RecyclerView, one row per LibraryModel, and
 * reports row taps to an ItemListener. The adapter keeps the caller's list itself rather than a
 * copy, so that list's size and order drive getItemCount and binding, and after the caller changes
 * it a notify call on the adapter is needed before rows refresh. Each ViewHolder looks up its text
 * views once, then setItem fills them and remembers the bound model so a later tap passes that
 * same model back.
 */
package com.soldanor.hogwarts.parentFragments.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soldanor.hogwarts.R;
import com.soldanor.hogwarts.parentFragments.models.LibraryModel;
import com.soldanor.hogwarts.utils.UtilFunctions;

import java.util.ArrayList;

public class LibraryCheckoutAdapter extends RecyclerView.Adapter<LibraryCheckoutAdapter.ViewHolder> {
        ArrayList<LibraryModel> mValues;
        Context mContext;
        /**
         * May be null, in which case row taps are ignored.
         */
        protected ItemListener mListener;

        public LibraryCheckoutAdapter(Context context, ArrayList<LibraryModel> values, ItemListener itemListener) {
            mValues = values;
            mContext = context;
            mListener = itemListener;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The row is inflated with attachToRoot false because RecyclerView adds the view to
            // the parent itself.
            View view = LayoutInflater.from(mContext).inflate(R.layout.recycler_view_checkout_books, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Position indexes straight into mValues, so it must lie in 0..size-1; this holds
            // while getItemCount and binding read the same list.
            holder.setItem(mValues.get(position));
        }

        @Override
        public int getItemCount() {
            return mValues.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
            TextView mTitle;
            TextView  mPublisher;
            TextView  mAuthor;
            TextView  mPublishYear;
            TextView  mDueDate;
            TextView  mCheckoutDate;
            LibraryModel item;
            public ViewHolder(View itemView) {
                super(itemView);

                mTitle=itemView.findViewById(R.id.bookName);
                mPublisher=itemView.findViewById(R.id.publisherName);
                mAuthor=itemView.findViewById(R.id.authorName);
                mPublishYear=itemView.findViewById(R.id.yearPublication);
                mDueDate=itemView.findViewById(R.id.returnDate);
                mCheckoutDate=itemView.findViewById(R.id.checkoutDate);
                // The whole row is clickable, and the handler is registered once per holder rather
                // than on every bind.
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                if(mListener!=null){
                    // Item is the model from the most recent setItem call, so a recycled holder
                    // reports the row it currently shows, not an earlier one.
                    mListener.onItemClick(item);
                }
            }

            public void setItem(LibraryModel item) {
                this.item = item;
                this.mTitle.setText(item.getName());
                this.mPublisher.setText(item.getPublisher());
                this.mAuthor.setText(item.getAuthor());
                this.mPublishYear.setText(item.getYearofPublication());
                // Both dates go through the same helper, so checkout date and due date share one
                // display format.
                String  checkoutDate = UtilFunctions.convertDateToString(item.getCheckout());
                String  dueDate =UtilFunctions.convertDateToString(item.getReturnDate());
                this.mCheckoutDate.setText(checkoutDate);
                this.mDueDate.setText(dueDate);


            }
        }
        public interface ItemListener{
            void onItemClick(LibraryModel model);
        }
}
