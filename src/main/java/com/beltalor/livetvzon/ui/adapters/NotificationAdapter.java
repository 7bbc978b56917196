/*
 * Binds notification records into rows showing title, message and time, and makes each row react
 * to TV remote focus and select keys. Missing fields show as empty text, and a null list yields no
 * rows.
 */
package com.beltalor.livetvzon.ui.adapters;

import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.beltalor.livetvzon.R;
import com.beltalor.livetvzon.model.NotificationItem;

import java.util.List;

public class NotificationAdapter
        extends RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder> {

    /**
     * Held by reference. It may be null, which getItemCount treats as empty.
     */
    private final List<NotificationItem> notificationList;

    public NotificationAdapter(List<NotificationItem> notificationList) {
        this.notificationList = notificationList;
    }

    @NonNull
    @Override
    public NotificationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_notification, parent, false);
        return new NotificationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull NotificationViewHolder holder, int position) {
        NotificationItem item = notificationList.get(position);

        // Null fields become an empty string, so every bind overwrites all three views of the
        // reused row.
        holder.tvTitle.setText(item.getTitle() != null ? item.getTitle() : "");
        holder.tvMessage.setText(item.getMessage() != null ? item.getMessage() : "");
        holder.tvTime.setText(item.getCreatedAt() != null ? item.getCreatedAt() : "");

        // TV focus feel
        holder.itemView.setOnFocusChangeListener((v, hasFocus) -> {
            // Mirrors focus into the selected state, so row resources keyed on state_selected can
            // follow D-pad focus.
            v.setSelected(hasFocus);
        });

        // remote support
        holder.itemView.setOnKeyListener((v, keyCode, event) -> {
            // Only the key-down of centre or enter is consumed and turned into performClick.
            // Key-up and all other keys return false, so arrow keys still move focus.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                    v.performClick();
                    return true;
                }
            }
            return false;
        });

        // click does nothing
        holder.itemView.setOnClickListener(v -> {
        });
    }

    @Override
    public int getItemCount() {
        // Returns zero for a null list, so onBindViewHolder never reads from a null list.
        return notificationList == null ? 0 : notificationList.size();
    }

    /**
     * Looks up the three TextViews once, when the row is inflated.
     */
    static class NotificationViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        TextView tvMessage;
        TextView tvTime;

        public NotificationViewHolder(@NonNull View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvNotificationTitle);
            tvMessage = itemView.findViewById(R.id.tvNotificationMessage);
            tvTime = itemView.findViewById(R.id.tvNotificationTime);
        }
    }
}
