/*
 * Lists audio entries from GalleryModel items, each row with play, pause and stop icons that act
 * as a small state machine. A click updates which icons are shown and forwards the item to
 * ItemListener, which performs the playback; the adapter keeps no player state of its own. Binding
 * always resets a row to the stopped look.
 */
package com.soldanor.hogwarts.commonFragments.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.soldanor.hogwarts.R;
import com.soldanor.hogwarts.commonFragments.models.GalleryModel;

import java.util.ArrayList;

public class AudioAdapter extends RecyclerView.Adapter<AudioAdapter.ViewHolder> {

    ArrayList<GalleryModel> mValues;
    Context mContext;
    protected ItemListener mListener;

    public AudioAdapter(Context context, ArrayList<GalleryModel> values, ItemListener itemListener) {
        mValues = values;
        mContext = context;
        mListener = itemListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        View view = layoutInflater.inflate(R.layout.recycler_view_audio, parent, false);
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
        TextView name;
        ImageView play, pause, stop;
        GalleryModel item;

        public ViewHolder(@NonNull View view) {
            super(view);
            name = view.findViewById(R.id.audio_name);
            play = view.findViewById(R.id.audio_play);
            pause = view.findViewById(R.id.audio_pause);
            stop = view.findViewById(R.id.audio_stop);

            play.setOnClickListener(this);
            pause.setOnClickListener(this);
            stop.setOnClickListener(this);
        }

        /**
         * Stopped look: play shown, pause invisible (it still takes up space), stop gone. A reused
         * holder shows this look even if audio for its item is still playing.
         */
        public void setItem(GalleryModel item) {
            this.item = item;
            name.setText(item.getName());

            play.setVisibility(View.VISIBLE);
            pause.setVisibility(View.INVISIBLE);
            stop.setVisibility(View.GONE);
        }

        @Override
        public void onClick(View v) {
            // With no listener, clicks change nothing, not even the icons.
            if(mListener != null)
            {
                switch(v.getId())
                {
                    // Playing: play hides, and pause and stop become available.
                    case R.id.audio_play:
                        play.setVisibility(View.GONE);
                        pause.setVisibility(View.VISIBLE);
                        stop.setVisibility(View.VISIBLE);
                        mListener.playClick(item);
                        break;

                    // Paused: play comes back to resume, and stop stays so playback can still be
                    // ended.
                    case R.id.audio_pause:
                        play.setVisibility(View.VISIBLE);
                        pause.setVisibility(View.GONE);
                        stop.setVisibility(View.VISIBLE);
                        mListener.pauseClick(item);
                        break;

                    // Stopped: returns to the same look that setItem sets.
                    case R.id.audio_stop:
                        play.setVisibility(View.VISIBLE);
                        pause.setVisibility(View.INVISIBLE);
                        stop.setVisibility(View.GONE);
                        mListener.stopClick(item);
                        break;
                }
            }
        }
    }

    /**
     * Playback callbacks, one per icon, each given the row's item.
     */
    public interface ItemListener{
        void playClick(GalleryModel item);
        void pauseClick(GalleryModel item);
        void stopClick(GalleryModel item);
    }
}
