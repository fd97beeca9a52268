/*
 * Shows a row of numbered question buttons and tracks which one is selected. Each QuestionBubble
 * carries a zero-based index and a selection flag, and the holder displays index+1 and colours the
 * button by that flag. A tap sends the bubble's index, not its adapter position, to the
 * ItemListener, and setSelectedItem takes such an index, rewrites every bubble's flag and redraws
 * the whole list.
 */
package com.soldanor.hogwarts.parentFragments.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.soldanor.hogwarts.R;

import java.util.ArrayList;

public class QuestionsAdapter  extends RecyclerView.Adapter<QuestionsAdapter.ViewHolder> {
        ArrayList<QuestionBubble> mValues;
        Context mContext;
        /**
         * Records the last value passed to setSelectedItem.
         */
        int mSelectedPosition;
        protected QuestionsAdapter.ItemListener mListener;
        public QuestionsAdapter(Context context, ArrayList<QuestionBubble> values, QuestionsAdapter.ItemListener itemListener) {
            mValues = values;
            mContext = context;
            mListener = itemListener;
        }
        public void updateList(){
        }
        @Override
        public QuestionsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.questions_count, parent, false);
            return new QuestionsAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.setItem(mValues.get(position));
        }
        /**
         * The argument is matched against each bubble's index, not its list position, so selection
         * works even if bubbles are not stored in index order. Every bubble whose index equals it
         * becomes selected and all others are cleared, so with unique indices at most one is
         * selected, and a value matching no bubble clears them all. Example: indices 0, 1, 2 and
         * value 1 select only the bubble with index 1.
         */
        public  void setSelectedItem(int  position){
            mSelectedPosition = position;
            for (int i=0; i<mValues.size(); i++){
                QuestionBubble questionBubble = mValues.get(i);
                if(questionBubble.getIndex()==position){
                    questionBubble.setIs_selected(true);
                }
                else{
                    questionBubble.setIs_selected(false);
                }
            }
            // Rebinds all rows because both the newly selected and the previously selected buttons
            // change colour.
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return mValues.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
            Button  item;
            /**
             * Holds the bubble's index copied in setItem, which is what onClick reports.
             */
            int position;
            QuestionBubble dataObj;
            public ViewHolder(View itemView) {
                super(itemView);
                this.item=itemView.findViewById(R.id.txt_question_count);
                this.item.setOnClickListener(this);

            }

            @Override
            public void onClick(View v) {
                if(mListener!=null){
                    // Sends the index remembered from the last bind, so a recycled holder reports
                    // the bubble it currently shows.
                    mListener.onItemClick(position);
                }
            }

            public void setItem(QuestionBubble data) {
                Log.d("GVA", "FIB" + data);
                dataObj = data;
                position = data.getIndex();
                if(item!=null){
                    // Displays the index one-based: index 0 shows as "1".
                    item.setText(String.valueOf(data.getIndex()+1));
                    // Selected bubbles get a white circle with success-coloured text, the rest the
                    // inverse. Both branches set background and text colour, so a recycled button
                    // does not keep the previous row's look.
                    if(data.is_selected){
                        item.setBackground(mContext.getResources().getDrawable(R.drawable.white_circle_button));
                        item.setTextColor(mContext.getResources().getColor(R.color.success));
                    }
                    else{
                        item.setBackground(mContext.getResources().getDrawable(R.drawable.success_circle_button));
                        item.setTextColor(mContext.getResources().getColor(R.color.white));
                    }
                    // The tag carries the zero-based index, not the displayed number.
                    item.setTag(data.getIndex());
                }
            }
        }
        public interface ItemListener{
            void onItemClick(int index);
        }

        /**
         * The no-argument constructor leaves index 0 and both flags false, the Java field
         * defaults.
         */
        public static  class QuestionBubble{
            int index;
            boolean is_selected;
            boolean is_attended;

            public QuestionBubble(int index, boolean is_selected, boolean is_attended){
                this.index=index;
                this.is_selected=is_selected;
                this.is_attended=is_attended;
            }

            public QuestionBubble() {

            }

            public int getIndex() {
                return index;
            }

            public void setIndex(int index) {
                this.index = index;
            }

            public boolean isIs_selected() {
                return is_selected;
            }

            public void setIs_selected(boolean is_selected) {
                this.is_selected = is_selected;
            }

            public boolean isIs_attended() {
                return is_attended;
            }

            public void setIs_attended(boolean is_attended) {
                this.is_attended = is_attended;
            }
        }
    }
