/*
 * Lists PDF reports by title in a RecyclerView and hands the tapped PdfReportModel to an
 * ItemListener. Binding stores the model in the holder and attaches the click handler to the
 * wrapper layout, so onClick reports whichever report the reused row currently shows.
 */
package com.soldanor.hogwarts.parentFragments.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soldanor.hogwarts.R;
import com.soldanor.hogwarts.parentFragments.models.PdfReportModel;

import java.util.ArrayList;

public class PdfReportAdapter extends RecyclerView.Adapter<PdfReportAdapter.ViewHolder> {
        ArrayList<PdfReportModel> mValues;
        Context mContext;
        /**
         * A null listener means taps are ignored.
         */
        protected PdfReportAdapter.ItemListener mListener;
        public PdfReportAdapter(Context context, ArrayList<PdfReportModel> values, PdfReportAdapter.ItemListener itemListener) {
            mValues = values;
            mContext = context;
            mListener = itemListener;
        }

        @Override
        public PdfReportAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.recycler_view_pdf_report, parent, false);
            return new PdfReportAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(PdfReportAdapter.ViewHolder holder, int position) {
            // Reads the caller's list by position, so that list must not change size without a
            // notify call on the adapter.
            holder.setItem(mValues.get(position));
        }

        @Override
        public int getItemCount() {
            return mValues.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
            TextView    pdfName;
            LinearLayout    pdfWrapper;
            PdfReportModel  item;

            public ViewHolder(View itemView) {
                super(itemView);

                pdfName=itemView.findViewById(R.id.pdf_report_name);
                // Only this wrapper, not the full row view, receives the click handler.
                pdfWrapper= itemView.findViewById(R.id.pdf_report_wrapper);
            }

            public void setItem(PdfReportModel item) {
                this.item =item;
                pdfName.setText(item.getTitle());
                // Set on every bind, and each call replaces the previous handler with this same
                // holder, so handlers do not stack.
                pdfWrapper.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                if(mListener!=null){
                    // Passes the model stored in setItem; the handler is only attached during
                    // setItem, so wrapper taps cannot arrive while item is still unset.
                    mListener.onClick(item);
                }
            }
        }
        public interface ItemListener{
            void onClick(PdfReportModel report);
        }
    }
