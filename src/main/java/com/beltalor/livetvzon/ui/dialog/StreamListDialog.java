/*
 * Shows a cancelable, centered dialog that lists the streams of either a channel or a match by
 * label only; tapping a row reports its zero-based index to a listener and closes the dialog. Each
 * newInstance overload stores its item under its own argument key, onCreateDialog reads whichever
 * keys are present, and buildStreamItems builds the rows. A channel with at least one stream takes
 * priority, a match is used only as the fallback, and with neither a message is shown. The
 * listener lives only in a field and is not restored when the fragment is recreated.
 */
package com.beltalor.livetvzon.ui.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.beltalor.livetvzon.R;
import com.beltalor.livetvzon.model.ChannelItem;
import com.beltalor.livetvzon.model.ChannelSource;
import com.beltalor.livetvzon.model.MatchItem;
import com.beltalor.livetvzon.model.StreamSource;

import java.util.List;

public class StreamListDialog extends DialogFragment {

    /**
     * The index refers to whichever list was rendered, channel or match, so the caller must
     * resolve it against the same item it passed in.
     */
    public interface OnStreamSelectedListener {
        void onStreamSelected(int streamIndex);
    }

    /**
     * Separate keys let onCreateDialog tell which overload built the fragment; the item that was
     * not given stays null.
     */
    private static final String ARG_MATCH = "arg_match";
    private static final String ARG_CHANNEL = "arg_channel";

    private MatchItem matchItem;
    private ChannelItem channelItem;
    private OnStreamSelectedListener onStreamSelectedListener;

    public static StreamListDialog newInstance(MatchItem matchItem) {
        StreamListDialog dialog = new StreamListDialog();

        Bundle args = new Bundle();
        args.putParcelable(ARG_MATCH, matchItem);
        dialog.setArguments(args);

        return dialog;
    }

    public static StreamListDialog newInstance(ChannelItem channelItem) {
        StreamListDialog dialog = new StreamListDialog();

        Bundle args = new Bundle();
        args.putParcelable(ARG_CHANNEL, channelItem);
        dialog.setArguments(args);

        return dialog;
    }

    public void setOnStreamSelectedListener(OnStreamSelectedListener listener) {
        this.onStreamSelectedListener = listener;
    }

    @Override
    public int getTheme() {
        return R.style.MyCenterDialogTheme;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        if (getArguments() != null) {
            // The containsKey checks leave the field for the missing key null, which
            // buildStreamItems uses to pick the source.
            if (getArguments().containsKey(ARG_CHANNEL)) {
                channelItem = getArguments().getParcelable(ARG_CHANNEL);
            }
            if (getArguments().containsKey(ARG_MATCH)) {
                matchItem = getArguments().getParcelable(ARG_MATCH);
            }
        }

        // Only the context is passed, so no theme argument reaches this constructor, unlike
        // ChannelListDialog.
        Dialog dialog = new Dialog(requireContext());
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);

        View view = LayoutInflater.from(requireContext())
                .inflate(R.layout.dialog_stream_list, null, false);

        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT)
            );
        }

        TextView tvTitle = view.findViewById(R.id.tvTitle);
        LinearLayout streamContainer = view.findViewById(R.id.streamContainer);

        if (tvTitle != null) {
            // The title is always this fixed text; no channel or match name is shown.
            tvTitle.setText("Multiple links available");
        }

        if (streamContainer != null) {
            buildStreamItems(streamContainer);
        }

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            // Width is 86% of the current screen width, truncated: a 1080 px screen gives 928.8,
            // stored as 928.
            int width = (int) (requireContext().getResources().getDisplayMetrics().widthPixels * 0.86);

            dialog.getWindow().setLayout(
                    width,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
        }
    }

    private void buildStreamItems(LinearLayout streamContainer) {
        // Clearing first keeps rows from being duplicated if this runs on a container that already
        // has children.
        streamContainer.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(requireContext());

        // The channel branch is checked first, so a channel with at least one stream hides any
        // match passed alongside it.
        if (channelItem != null
                && channelItem.getStreams() != null
                && !channelItem.getStreams().isEmpty()) {

            List<ChannelSource> streams = channelItem.getStreams();

            for (int i = 0; i < streams.size(); i++) {
                final int position = i;
                ChannelSource source = streams.get(i);

                // This row layout is read only for its name view; no URL is shown in either
                // branch.
                View itemView = inflater.inflate(R.layout.item_stream_option, streamContainer, false);
                TextView tvStreamName = itemView.findViewById(R.id.tvStreamName);

                String name = source.getLabel();

                if (TextUtils.isEmpty(name)) {
                    // Unlabelled entries are numbered from one: index 2 shows as "SERVER 3" but
                    // reports 2.
                    name = "SERVER " + (position + 1);
                }

                tvStreamName.setText(name);

                // The reported position indexes channelItem.getStreams(); dismissAllowingStateLoss
                // closes the dialog even after the state has been saved.
                itemView.setOnClickListener(v -> {
                    if (onStreamSelectedListener != null) {
                        onStreamSelectedListener.onStreamSelected(position);
                    }
                    dismissAllowingStateLoss();
                });

                streamContainer.addView(itemView);
            }

            // Returning here keeps match rows from being appended after the channel rows.
            return;
        }

        // Reached only when the channel is null or has a null or empty stream list.
        if (matchItem != null
                && matchItem.getStreams() != null
                && !matchItem.getStreams().isEmpty()) {

            List<StreamSource> streams = matchItem.getStreams();

            for (int i = 0; i < streams.size(); i++) {
                final int position = i;
                StreamSource source = streams.get(i);

                View itemView = inflater.inflate(R.layout.item_stream_option, streamContainer, false);
                TextView tvStreamName = itemView.findViewById(R.id.tvStreamName);

                String name = source.getLabel();

                if (TextUtils.isEmpty(name)) {
                    name = "SERVER " + (position + 1);
                }

                tvStreamName.setText(name);

                // Here the reported position indexes matchItem.getStreams(), not a channel list.
                itemView.setOnClickListener(v -> {
                    if (onStreamSelectedListener != null) {
                        onStreamSelectedListener.onStreamSelected(position);
                    }
                    dismissAllowingStateLoss();
                });

                streamContainer.addView(itemView);
            }

            return;
        }

        // Fallback when neither item has any streams, including when no arguments were set.
        TextView empty = new TextView(requireContext());
        empty.setText("No stream available");
        empty.setTextColor(Color.WHITE);
        empty.setTextSize(16f);
        empty.setPadding(20, 20, 20, 20);
        streamContainer.addView(empty);
    }
}
