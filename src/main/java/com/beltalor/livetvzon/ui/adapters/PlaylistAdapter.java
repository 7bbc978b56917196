/*
 * Shows playlist titles and reports taps by index. Each bound row gets two handlers: a row tap
 * calls onItemClick and a tap on the edit icon calls onEditClick. Both pass the adapter position
 * captured at bind time, and the caller maps that index back into its own list.
 */
package com.beltalor.livetvzon.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.beltalor.livetvzon.R;
import com.beltalor.livetvzon.model.PlaylistItem;

import java.util.List;

public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.PlaylistViewHolder> {

    /**
     * Both callbacks receive an index into the list given to the constructor, not the item itself.
     */
    public interface OnPlaylistActionListener {
        void onItemClick(int position);
        void onEditClick(int position);
    }

    /**
     * Held by reference. getItemCount calls size without a null check, so this list must be
     * non-null.
     */
    private final List<PlaylistItem> list;
    private final OnPlaylistActionListener listener;

    public PlaylistAdapter(List<PlaylistItem> list, OnPlaylistActionListener listener) {
        this.list = list;
        this.listener = listener;
    }

    @NonNull
    @Override
    public PlaylistViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_playlist, parent, false);
        return new PlaylistViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PlaylistViewHolder holder, int position) {
        PlaylistItem item = list.get(position);

        holder.tvPlaylistName.setText(item.getTitle());

        // The listener may be null, in which case taps are ignored.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) listener.onItemClick(position);
        });

        // The edit icon has its own click listener, so a tap on it is handled there and does not
        // trigger the row's listener.
        holder.btnEditPlaylist.setOnClickListener(v -> {
            if (listener != null) listener.onEditClick(position);
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up the title text and the edit icon once per inflated row.
     */
    static class PlaylistViewHolder extends RecyclerView.ViewHolder {

        TextView tvPlaylistName;
        ImageView btnEditPlaylist;

        public PlaylistViewHolder(@NonNull View itemView) {
            super(itemView);

            tvPlaylistName = itemView.findViewById(R.id.tvPlaylistName);
            btnEditPlaylist = itemView.findViewById(R.id.btnEditPlaylist);
        }
    }
}
