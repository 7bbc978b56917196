/*
 * Lists stream sources by label and calls the listener with the tapped source. It keeps the list
 * reference it was given and reads from it at bind and count time, so a null list shows as zero
 * rows.
 */
package com.beltalor.livetvzon.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.beltalor.livetvzon.R;
import com.beltalor.livetvzon.model.StreamSource;

import java.util.List;

public class StreamSourceAdapter extends RecyclerView.Adapter<StreamSourceAdapter.VH> {
    private final List<StreamSource> list;
    private final OnStreamClick listener;

    public interface OnStreamClick {
        void onClick(StreamSource source);
    }

    public StreamSourceAdapter(List<StreamSource> list, OnStreamClick listener) {
        this.list = list;
        this.listener = listener;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_stream_source, parent, false);
        return new VH(v);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        StreamSource s = list.get(position);

        String label = s.getLabel();
        // A null or whitespace-only label falls back to a fixed text.
        if (label == null || label.trim().isEmpty()) {
            label = "Stream Link";
        }

        String type = s.getStreamType();
        if (type == null || type.trim().isEmpty()) {
            type = "";
        }

        holder.tvName.setText(label);

        // findViewById gives null when the layout has no tvType view, so the type is only written
        // when that view exists.
        if (holder.tvType != null) {
            holder.tvType.setText(type);

            // The stream type is set but kept hidden
            holder.tvType.setVisibility(View.GONE);
        }

        // The lambda captures this position's source, and a rebind of a recycled view replaces it
        // with the current item.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(s);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    static class VH extends RecyclerView.ViewHolder {
        TextView tvName;
        TextView tvType;

        VH(@NonNull View itemView) {
            super(itemView);

            tvName = itemView.findViewById(R.id.tvName);
            tvType = itemView.findViewById(R.id.tvType);
        }
    }
}
