/*
 * Shows chapters with their title and formatted date, each row carrying four buttons for the
 * chapter's kinds of content. All four buttons share one click handler, which turns the pressed
 * button into a content-type string and passes it with the chapter to ItemListener.
 */
package com.soldanor.hogwarts.commonFragments.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.soldanor.hogwarts.R;
import com.soldanor.hogwarts.commonFragments.models.ChapterModel;
import com.soldanor.hogwarts.utils.UtilFunctions;

import java.util.ArrayList;

public class ChapterAdapter extends RecyclerView.Adapter<ChapterAdapter.ViewHolder> {

    Context mContext;
    ArrayList<ChapterModel> mValues;
    /**
     * May be null, in which case button presses are ignored.
     */
    protected ItemListener mListener;
    public ChapterAdapter(Context context, ArrayList<ChapterModel> values, ItemListener itemListener) {
        mContext = context;
        mValues = values;
        mListener = itemListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        View view = layoutInflater.inflate(R.layout.recycler_view_chapter, parent, false);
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

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        Button lectureNote, classwork, homework, extraCurricular;
        TextView chapterName, date;
        ChapterModel item;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            chapterName = itemView.findViewById(R.id.chapterName);
            date = itemView.findViewById(R.id.chapterDate);
            lectureNote = itemView.findViewById(R.id.lectureNote);
            lectureNote.setOnClickListener(this);
            classwork = itemView.findViewById(R.id.classwork);
            classwork.setOnClickListener(this);
            homework = itemView.findViewById(R.id.homework);
            homework.setOnClickListener(this);
            extraCurricular = itemView.findViewById(R.id.extrcurricular);
            extraCurricular.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if(mListener != null)
            {
                // Starts empty and stays empty only if a view other than the four registered
                // buttons reaches this handler.
                String chapterContentType = "";
                switch (v.getId())
                {
                    // Maps the button id to a content-type key; for example, the homework button
                    // sends "home_work".
                    case R.id.lectureNote:
                        chapterContentType = "lecture_note";
                        break;
                        case R.id.classwork:
                            chapterContentType = "class_work";
                            break;
                        case R.id.homework:
                            chapterContentType = "home_work";
                            break;
                        case R.id.extrcurricular:
                            chapterContentType = "extra_curricular";
                            break;
                }

                mListener.onClick(item, chapterContentType);
            }
        }

        public void setItem(ChapterModel item) {
            this.item = item;
            chapterName.setText(item.title);
            // The date is formatted with UtilFunctions.convertDateToString, the same formatter the
            // announcement rows use.
            date.setText(UtilFunctions.convertDateToString(item.date));
        }
    }

    /**
     * Receives the chapter and one of lecture_note, class_work, home_work or extra_curricular.
     */
    public interface ItemListener{
        void onClick(ChapterModel item, String chapterContentType);
    }
}
