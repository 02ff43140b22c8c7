/*
 * Binds a list of SoundListItem to a grid of buttons. Each button shows its item's title. A tap
 * looks up the raw resource whose name is the item's file name and plays it through the shared
 * MyMediaPlayer.
 */
package com.brarafen.funnysmsringtones;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.MyViewHolder> {

    private final Context mContext;
    /**
     * Held by reference, not copied, so a caller that changes the list must notify the adapter
     * itself.
     */
    private final List<SoundListItem> mData;

    public RecyclerViewAdapter(Context mContext, List<SoundListItem> mData) {
        this.mContext = mContext;
        this.mData = mData;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.sound_button, parent, false);
        // The holder is final so the click listener can read its current position later.
        final MyViewHolder holder = new MyViewHolder(view);
        // one listener per cell: it plays whatever item the cell shows when tapped
        holder.soundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, not bind time, because the holder is reused
                // for other items as the grid scrolls.
                String fileName = mData.get(holder.getAdapterPosition()).getFileName();
                // Maps the name to a resource id, for example "sound5" to R.raw.sound5. An unknown
                // name gives 0, and the player then plays nothing.
                int soundId = mContext.getResources().getIdentifier(fileName, "raw", mContext.getPackageName());
                MyMediaPlayer.getInstance(mContext).playSound(soundId);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // Binding sets only the title; the click listener set at creation already covers any item
        // the cell shows.
        holder.soundButton.setText(mData.get(position).getSoundTitle());
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {

        Button soundButton;

        public MyViewHolder(View itemView) {
            super(itemView);
            soundButton = itemView.findViewById(R.id.sound_button);
        }
    }
}
