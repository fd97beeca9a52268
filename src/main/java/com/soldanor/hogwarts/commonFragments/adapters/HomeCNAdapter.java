/*
 * Lists chapter entries, showing a title and date per row and passing the tapped ChapterModel to
 * ItemListener.onClick. The type string is fixed when the adapter is built and only decides the
 * row background color. Binding and clicks work the same for every type.
 */
package com.soldanor.hogwarts.commonFragments.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soldanor.hogwarts.R;
import com.soldanor.hogwarts.commonFragments.models.ChapterModel;
import com.soldanor.hogwarts.utils.UtilFunctions;

import java.util.ArrayList;

public class HomeCNAdapter extends RecyclerView.Adapter<HomeCNAdapter.ViewHolder> {

    protected ItemListener mListener;
    ArrayList<ChapterModel> mValues;
    Context mContext;
    /**
     * Read only in each ViewHolder constructor, so changing it after rows exist would not recolor
     * holders already created.
     */
    String type;

    public HomeCNAdapter(Context context, ArrayList<ChapterModel> values, ItemListener itemListener, String type) {
        this.mContext = context;
        this.mValues = values;
        this.mListener = itemListener;
        this.type = type;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.recycler_view_home_lecturenote, parent, false);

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

        TextView chapterName, date;
        ChapterModel item;
        LinearLayout layout;

        public ViewHolder(View v) {
            super(v);
            this.chapterName = v.findViewById(R.id.cnTitle);
            this.date = v.findViewById(R.id.cnDate);
            this.layout = v.findViewById(R.id.my_class_item);
            // TextUtils.equals is null-safe, so a null type falls to the else branch:
            // "lecture_note" gives cardbgone, and any other value gives cardbgthree. The color is
            // set once per holder because it does not depend on the item.
            if(TextUtils.equals(type, "lecture_note")){
                this.layout.setBackgroundColor(mContext.getResources().getColor(R.color.cardbgone));
            }else{
                this.layout.setBackgroundColor(mContext.getResources().getColor(R.color.cardbgthree));
            }
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onClick(item);
            }
        }

        public void setItem(ChapterModel item) {
            this.item = item;
            this.chapterName.setText(item.title);
            // The date shown is UtilFunctions.convertDateToString applied to the chapter's date.
            this.date.setText(UtilFunctions.convertDateToString(item.date));
        }

    }

    public interface ItemListener {
        void onClick(ChapterModel item);
    }
}
