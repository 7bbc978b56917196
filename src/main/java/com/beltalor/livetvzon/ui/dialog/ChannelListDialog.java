/*
 * Shows a cancelable, centered dialog that lists one channel's streams, each row with a label and
 * a URL; tapping a row reports its index to a listener and closes the dialog. The channel goes
 * into the fragment arguments in newInstance, is read back in onCreateDialog, and buildStreamItems
 * then fills the container from it. onStart sizes the window each time the dialog starts. The
 * listener is held only in a field, so it is not restored if the system recreates the fragment,
 * while the channel is.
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

import java.util.List;

public class ChannelListDialog extends DialogFragment {

    /**
     * Bundle key under which newInstance stores the channel and onCreateDialog reads it back.
     */
    private static final String ARG_CHANNEL = "arg_channel";

    public interface OnStreamSelectedListener {
        /**
         * The index is zero-based and points into the channel's stream list, in the same order as
         * the rows.
         */
        void onStreamSelected(int index);
    }

    private ChannelItem channelItem;
    private OnStreamSelectedListener onStreamSelectedListener;

    /**
     * Passing the item through the arguments rather than a field lets the framework give it back
     * after the fragment is recreated.
     */
    public static ChannelListDialog newInstance(ChannelItem item) {
        ChannelListDialog dialog = new ChannelListDialog();
        Bundle args = new Bundle();
        args.putParcelable(ARG_CHANNEL, item);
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
        // Without arguments, channelItem stays null, so the title falls back to fixed text and the
        // list shows the empty message.
        if (getArguments() != null) {
            channelItem = getArguments().getParcelable(ARG_CHANNEL);
        }

        // The style passed here is the one getTheme returns.
        Dialog dialog = new Dialog(requireContext(), getTheme());
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);

        // No parent is given because the dialog has no root yet; setContentView attaches the view
        // below.
        View view = LayoutInflater.from(requireContext())
                .inflate(R.layout.dialog_stream_list, null, false);

        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        if (dialog.getWindow() != null) {
            // A transparent window background means only the layout's own background is visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        TextView tvTitle = view.findViewById(R.id.tvTitle);
        LinearLayout streamContainer = view.findViewById(R.id.streamContainer);

        // Each view is null-checked, so a layout without these ids still gives a working dialog.
        if (tvTitle != null) {
            if (channelItem != null && !TextUtils.isEmpty(channelItem.getName())) {
                tvTitle.setText(channelItem.getName());
            } else {
                tvTitle.setText("Multiple links available");
            }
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
            // Width is 88% of the current screen width, truncated: a 1080 px screen gives 950.4,
            // stored as 950.
            int width = (int) (requireContext().getResources().getDisplayMetrics().widthPixels * 0.88);
            dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private void buildStreamItems(LinearLayout streamContainer) {
        // Clearing first keeps rows from being duplicated if this runs on a container that already
        // has children.
        streamContainer.removeAllViews();

        // A null channel, a null list and an empty list all lead to a single message instead of
        // rows.
        if (channelItem == null || channelItem.getStreams() == null || channelItem.getStreams().isEmpty()) {
            TextView empty = new TextView(requireContext());
            empty.setText("No stream available");
            empty.setTextColor(Color.WHITE);
            empty.setTextSize(16f);
            empty.setPadding(20, 20, 20, 20);
            streamContainer.addView(empty);
            return;
        }

        List<ChannelSource> streams = channelItem.getStreams();
        LayoutInflater inflater = LayoutInflater.from(requireContext());

        for (int i = 0; i < streams.size(); i++) {
            // The index is copied into a final local so each row's click handler captures its own
            // value.
            final int position = i;
            ChannelSource source = streams.get(i);

            View row = inflater.inflate(R.layout.item_channel_stream_option, streamContainer, false);

            TextView tvName = row.findViewById(R.id.tvStreamName);
            TextView tvUrl = row.findViewById(R.id.tvStreamUrl);

            String label = source.getLabel();
            if (TextUtils.isEmpty(label)) {
                // Fallback names count from one while the reported index counts from zero: the
                // first row reads "SERVER 1" and reports 0.
                label = "SERVER " + (position + 1);
            }

            tvName.setText(label);

            String streamUrl = source.getStreamUrl();
            if (TextUtils.isEmpty(streamUrl)) {
                tvUrl.setText("Link not available");
            } else {
                tvUrl.setText(streamUrl);
            }

            // The listener is called before the dismiss, and dismissAllowingStateLoss does not
            // throw if the state has already been saved.
            row.setOnClickListener(v -> {
                if (onStreamSelectedListener != null) {
                    onStreamSelectedListener.onStreamSelected(position);
                }
                dismissAllowingStateLoss();
            });

            // The row was inflated with the container only for its layout params and without
            // attaching, so it is added here.
            streamContainer.addView(row);
        }
    }
}
