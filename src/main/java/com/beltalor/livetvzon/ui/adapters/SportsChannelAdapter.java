/*
 * Shows sports channels as rows with a logo and a name, sending a tap to the listener and a long
 * press to a yes/no dialog that toggles the channel in favourites through FavManager. The adapter
 * owns its row list, and updateData replaces that list wholesale. The television check is worked
 * out once and then decides which animations each bound row gets: focus scaling on a television,
 * press scaling on touch devices. After a favourite change the adapter calls the listener's
 * onFavouriteChanged and rebinds every row.
 */
package com.beltalor.livetvzon.ui.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.beltalor.livetvzon.R;
import com.beltalor.livetvzon.model.ChannelItem;
import com.beltalor.livetvzon.utils.FavManager;

import java.util.ArrayList;
import java.util.List;

public class SportsChannelAdapter extends RecyclerView.Adapter<SportsChannelAdapter.ChannelViewHolder> {

    private final Context context;
    private final OnChannelClickListener listener;
    /**
     * Rows live in this adapter-owned list; updateData copies items into it rather than keeping
     * the caller's list.
     */
    private final List<ChannelItem> channelList = new ArrayList<>();

    /**
     * Null means not yet worked out; once set, the value stays fixed for the adapter's lifetime.
     */
    private Boolean isTvMode = null;

    public interface OnChannelClickListener {
        void onChannelClick(ChannelItem channel);

        /**
         * Optional hook with an empty default, so callers that only handle taps need not implement
         * it.
         */
        default void onFavouriteChanged() {
        }
    }

    public SportsChannelAdapter(Context context, OnChannelClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Reads the mode from UiModeManager on first use and caches it. A null context returns false
     * without caching, so a later call with a real context still checks; a missing manager caches
     * false.
     */
    private boolean checkIsTelevision(Context context) {
        if (isTvMode == null) {
            if (context == null) {
                return false;
            }

            android.app.UiModeManager manager = (android.app.UiModeManager)
                    context.getSystemService(Context.UI_MODE_SERVICE);

            isTvMode = manager != null
                    && manager.getCurrentModeType() == android.content.res.Configuration.UI_MODE_TYPE_TELEVISION;
        }

        return isTvMode;
    }

    @NonNull
    @Override
    public ChannelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_sports_channel, parent, false);

        return new ChannelViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ChannelViewHolder holder, int position) {
        ChannelItem channel = channelList.get(position);

        String logo = channel.getLogo();
        String name = channel.getName();

        // Null or empty names show a fixed fallback label instead of an empty row.
        holder.tvChannelName.setText(TextUtils.isEmpty(name) ? "Unknown Channel" : name);

        // With no logo the placeholder is set directly; otherwise Glide shows the placeholder
        // while loading and again on error, decoding at 58 by 58 pixels scaled to fit.
        if (TextUtils.isEmpty(logo)) {
            holder.imgChannel.setImageResource(R.drawable.ic_team_placeholder);
        } else {
            Glide.with(context)
                    .load(logo)
                    .placeholder(R.drawable.ic_team_placeholder)
                    .error(R.drawable.ic_team_placeholder)
                    .override(58, 58)
                    .fitCenter()
                    .into(holder.imgChannel);
        }

        boolean isTelevision = checkIsTelevision(context);

        holder.itemView.setFocusable(true);
        holder.itemView.setClickable(true);
        holder.itemView.setLongClickable(true);

        // The row and its name text mirror focus as selected state. On a television the focused
        // row also grows to 105 percent over 150 ms and is lifted to a translationZ of 8, then
        // shrinks back and drops to 0 when focus leaves.
        holder.itemView.setOnFocusChangeListener((v, hasFocus) -> {
            v.setSelected(hasFocus);
            holder.tvChannelName.setSelected(hasFocus);

            if (isTelevision) {
                if (hasFocus) {
                    v.animate()
                            .scaleX(1.05f)
                            .scaleY(1.05f)
                            .setDuration(150)
                            .start();

                    v.setTranslationZ(8f);
                } else {
                    v.animate()
                            .scaleX(1.0f)
                            .scaleY(1.0f)
                            .setDuration(150)
                            .start();

                    v.setTranslationZ(0f);
                }
            }
        });

        if (!isTelevision) {
            // Touch rows shrink to 97 percent on press and return on release or cancel. Returning
            // false leaves the event unhandled, so the click and long-click listeners still fire.
            holder.itemView.setOnTouchListener((v, event) -> {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.animate()
                                .scaleX(0.97f)
                                .scaleY(0.97f)
                                .setDuration(100)
                                .start();
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        v.animate()
                                .scaleX(1.0f)
                                .scaleY(1.0f)
                                .setDuration(100)
                                .start();
                        break;
                }

                return false;
            });
        }

        // Listeners are set again on every bind, so a recycled view always acts on the channel now
        // at its position.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onChannelClick(channel);
            }
        });

        holder.itemView.setOnLongClickListener(v -> {
            showFavDialog(context, channel);
            // Returning true marks the long press as consumed, so no click follows it.
            return true;
        });
    }

    /**
     * The favourite state is read once when the dialog opens; the title, the message and the toast
     * after YES all use that snapshot.
     */
    private void showFavDialog(Context context, ChannelItem channel) {
        boolean isFav = FavManager.isFavourite(context, channel.getId());

        String title = isFav ? "Remove from favourites" : "Add to favourites";
        String msg = isFav
                ? "Are you sure you want to remove " + channel.getName() + " from favourites?"
                : "Are you sure you want to add " + channel.getName() + " to favourites?";

        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton("YES", (dialog, which) -> {
                    FavManager.toggleFavourite(context, channel);

                    Toast.makeText(
                            context,
                            channel.getName() + (isFav ? " removed!" : " added!"),
                            Toast.LENGTH_SHORT
                    ).show();

                    if (listener != null) {
                        listener.onFavouriteChanged();
                    }

                    // All rows are rebound, not just the one that was pressed.
                    notifyDataSetChanged();
                })
                .setNegativeButton("NO", null)
                .show();
    }

    @Override
    public void onViewRecycled(@NonNull ChannelViewHolder holder) {
        super.onViewRecycled(holder);

        // Stops any running scale animation and resets scale, elevation and name selection, so a
        // recycled view does not come back enlarged or highlighted.
        holder.itemView.animate().cancel();
        holder.itemView.setScaleX(1.0f);
        holder.itemView.setScaleY(1.0f);
        holder.itemView.setTranslationZ(0f);
        holder.tvChannelName.setSelected(false);
    }

    @Override
    public int getItemCount() {
        return channelList.size();
    }

    /**
     * A null list just clears the rows. Items are copied in, so later changes to newList are not
     * seen until the next call.
     */
    public void updateData(List<ChannelItem> newList) {
        channelList.clear();

        if (newList != null) {
            channelList.addAll(newList);
        }

        notifyDataSetChanged();
    }

    static class ChannelViewHolder extends RecyclerView.ViewHolder {

        ImageView imgChannel;
        TextView tvChannelName;

        ChannelViewHolder(@NonNull View itemView) {
            super(itemView);

            imgChannel = itemView.findViewById(R.id.imgChannel);
            tvChannelName = itemView.findViewById(R.id.tvChannelName);
        }
    }
}
