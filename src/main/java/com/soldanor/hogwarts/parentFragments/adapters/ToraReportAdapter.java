/*
 * Lists ToraReportModel entries by title, reusing the PDF report row layout and its view ids, and
 * hands the tapped model to an ItemListener. Binding stores the model and wires the click on the
 * wrapper layout, so a recycled row reports the entry it currently displays.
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
import com.soldanor.hogwarts.parentFragments.models.ToraReportModel;

import java.util.ArrayList;

public class ToraReportAdapter extends RecyclerView.Adapter<ToraReportAdapter.ViewHolder> {
        ArrayList<ToraReportModel> mValues;
        Context mContext;
        protected ToraReportAdapter.ItemListener mListener;
        public ToraReportAdapter(Context context, ArrayList<ToraReportModel> values, ToraReportAdapter.ItemListener itemListener) {
            mValues = values;
            mContext = context;
            mListener = itemListener;
        }

        @Override
        public ToraReportAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Shares recycler_view_pdf_report with PdfReportAdapter, so the ids looked up in the
            // holder must stay in that layout for both adapters.
            View view = LayoutInflater.from(mContext).inflate(R.layout.recycler_view_pdf_report, parent, false);
            return new ToraReportAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ToraReportAdapter.ViewHolder holder, int position) {
            // Position indexes the caller's list directly, so that list is the single source for
            // row count and contents.
            holder.setItem(mValues.get(position));
        }

        @Override
        public int getItemCount() {
            return mValues.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
            TextView    pdfName;
            LinearLayout pdfWrapper;
            ToraReportModel item;
            public ViewHolder(View itemView) {
                super(itemView);

                pdfName=itemView.findViewById(R.id.pdf_report_name);
                // Clicks are taken only on this wrapper, not the whole row.
                pdfWrapper= itemView.findViewById(R.id.pdf_report_wrapper);
            }

            public void setItem(ToraReportModel item) {
                this.item =item;
                pdfName.setText(item.getTitle());
                // Reassigned on each bind, and the same holder replaces itself as handler, so
                // handlers do not pile up.
                pdfWrapper.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                if(mListener!=null){
                    // Skipped when no listener was given; otherwise passes the model stored by the
                    // latest setItem.
                    mListener.onClick(item);
                }
            }
        }
        public interface ItemListener{
            void onClick(ToraReportModel report);
        }
    }
