/*
 * Fills a list of match cards for a player panel and handles selecting one. Binding writes league,
 * team names and logos, picks a sport icon from the league text, then resets the status widgets
 * and restyles them by the item's status. The highlight follows the isSelected flag stored on each
 * MatchItem. A tap, or a centre/enter key from a remote, runs selectItem, which moves that flag to
 * the tapped item in the shared list, rebinds the affected rows and notifies the listener.
 * onViewRecycled undoes image loads, animations, listeners and status styling, so a reused holder
 * starts clean.
 */
package com.beltalor.livetvzon.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.beltalor.livetvzon.R;
import com.beltalor.livetvzon.model.MatchItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PlayerMatchAdapter extends RecyclerView.Adapter<PlayerMatchAdapter.VH> {

    /**
     * Used both to inflate rows and for dp conversion, so its display density decides every pixel
     * size set here.
     */
    private final Context context;
    private final List<MatchItem> list;
    private final OnMatchClickListener listener;

    /**
     * Receives the MatchItem after its selected flag has been set and the affected rows notified.
     */
    public interface OnMatchClickListener {
        void onMatchClick(MatchItem item);
    }

    public PlayerMatchAdapter(Context context, List<MatchItem> list, OnMatchClickListener listener) {
        this.context = context;
        // The list is stored by reference, so selectItem writes selection flags onto the caller's
        // MatchItem objects.
        this.list = list;
        this.listener = listener;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_match, parent, false);
        return new VH(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        MatchItem item = list.get(position);

        // Getters may return null. safe turns that into an empty string before setText.
        holder.tvLeague.setText(safe(item.getLeague()));
        holder.tvTeam1.setText(safe(item.getTeam1Name()));
        holder.tvTeam2.setText(safe(item.getTeam2Name()));

        // ছোট player panel এ text overflow হলে marquee চালু
        holder.tvLeague.setSelected(true);
        holder.tvTeam1.setSelected(true);
        holder.tvTeam2.setSelected(true);
        holder.tvTime.setSelected(true);
        holder.tvDate.setSelected(true);
        holder.tvBottomStatus.setSelected(true);

        // Logos load on every bind. A null or empty URL shows the placeholder without any Glide
        // request.
        loadImage(holder.imgTeam1, item.getTeam1Logo());
        loadImage(holder.imgTeam2, item.getTeam2Logo());

        // setStatusUi runs after the text binding because it rewrites tvTime, tvDate and
        // tvBottomStatus text and style per status.
        setLeagueIcon(holder, item);
        setStatusUi(holder, item);

        // The highlight goes on contentRoot when the layout has one, and on the whole row
        // otherwise.
        View selectedTarget = holder.contentRoot != null ? holder.contentRoot : holder.itemView;
        selectedTarget.setSelected(item.isSelected());

        // Set on every bind so D-pad navigation can land on the row and performClick has a click
        // target.
        holder.itemView.setFocusable(true);
        holder.itemView.setClickable(true);

        // Press feedback shrinks the row to 97% over 80 ms on touch down and restores it on up or
        // cancel.
        holder.itemView.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    v.animate().scaleX(0.97f).scaleY(0.97f).setDuration(80).start();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    v.animate().scaleX(1f).scaleY(1f).setDuration(80).start();
                    break;
            }
            // Returning false leaves the touch unconsumed, so normal click handling still reaches
            // the click listener below.
            return false;
        });

        holder.itemView.setOnClickListener(v -> selectItem(item));

        // Only the key-down of centre, enter or numpad enter is consumed and turned into a click.
        // The matching key-up and all other keys pass through, so arrows still move focus.
        holder.itemView.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                        || keyCode == KeyEvent.KEYCODE_ENTER
                        || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {

                    v.performClick();
                    return true;
                }
            }
            return false;
        });
    }

    private void loadImage(ImageView imageView, String url) {

        // TextUtils.isEmpty covers null and zero length. Any other string is trimmed and handed to
        // Glide.
        if (TextUtils.isEmpty(url)) {
            imageView.setImageResource(R.drawable.ic_team_placeholder);
            return;
        }

        // DiskCacheStrategy.ALL keeps both the fetched data and the transformed result on disk.
        // The same placeholder shows while loading and on failure. dontAnimate drops the
        // crossfade, so recycled rows swap images at once.
        Glide.with(imageView.getContext())
                .load(url.trim())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.ic_team_placeholder)
                .error(R.drawable.ic_team_placeholder)
                .fitCenter()
                .dontAnimate()
                .into(imageView);
    }

    private void setStatusUi(VH holder, MatchItem item) {

        // Trimmed and lower-cased with a fixed English locale, so " LIVE " matches "live" whatever
        // the device language. A null status becomes "" and falls to the default branch.
        String status = safe(item.getStatus()).trim().toLowerCase(Locale.ENGLISH);

        // Reset comes first because holders are reused. Without it, a row that was live could keep
        // its badge background, sizes or hidden date when rebound with another status.
        resetStatusViews(holder);

        if ("live".equals(status)) {
            setLiveUi(holder);

        } else if ("upcoming".equals(status)) {
            setUpcomingUi(holder, item);

        } else if ("recent".equals(status)) {
            setRecentUi(holder, item);

        } else {
            setDefaultUi(holder, item);
        }
    }

    /**
     * Live shows the dot, hides the date, and draws both tvTime and tvBottomStatus as rounded,
     * outlined badges.
     */
    private void setLiveUi(VH holder) {
        if (holder.liveDot != null) holder.liveDot.setVisibility(View.VISIBLE);

        holder.tvTime.setVisibility(View.VISIBLE);
        holder.tvDate.setVisibility(View.GONE);
        holder.tvBottomStatus.setVisibility(View.VISIBLE);

        holder.tvTime.setText("LIVE");
        holder.tvDate.setText("");
        holder.tvBottomStatus.setText("▶  Watch Live");

        holder.tvTime.setTextColor(Color.WHITE);
        holder.tvBottomStatus.setTextColor(Color.WHITE);

        holder.tvTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        holder.tvBottomStatus.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);

        // The corner radius is 5dp for the small time badge and 18dp for the pill-shaped bottom
        // label. makeRoundBg adds a 1dp stroke.
        holder.tvTime.setBackground(makeRoundBg("#E51F3E", "#FF6B7F", dp(5)));
        holder.tvBottomStatus.setBackground(makeRoundBg("#102B45", "#28C7FF", dp(18)));

        holder.tvTime.setMinWidth(dp(50));
        holder.tvTime.setMinHeight(dp(21));
        holder.tvTime.setPadding(dp(9), 0, dp(9), 0);

        holder.tvBottomStatus.setMinWidth(dp(92));
        holder.tvBottomStatus.setMinHeight(dp(18));
        holder.tvBottomStatus.setPadding(dp(10), 0, dp(10), 0);
    }

    /**
     * Upcoming takes its time from getDisplayTime and reformats the date. A blank bottom status
     * falls back to "Upcoming".
     */
    private void setUpcomingUi(VH holder, MatchItem item) {
        if (holder.liveDot != null) holder.liveDot.setVisibility(View.GONE);

        holder.tvTime.setVisibility(View.VISIBLE);
        holder.tvDate.setVisibility(View.VISIBLE);
        holder.tvBottomStatus.setVisibility(View.VISIBLE);

        holder.tvTime.setText(getDisplayTime(item));
        holder.tvDate.setText("📅  " + formatDate(item.getMatchDate()));

        String bottom = safe(item.getBottomStatus()).trim();
        if (bottom.isEmpty()) bottom = "Upcoming";
        holder.tvBottomStatus.setText("⏳  " + bottom);

        holder.tvTime.setTextColor(Color.WHITE);
        holder.tvDate.setTextColor(Color.parseColor("#A6B7D0"));
        holder.tvBottomStatus.setTextColor(Color.parseColor("#FFCF6A"));

        holder.tvTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        holder.tvDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
        holder.tvBottomStatus.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);

        // tvTime is a plain label here, so its background, minimum size and padding are cleared.
        holder.tvTime.setBackground(null);
        holder.tvTime.setMinWidth(0);
        holder.tvTime.setMinHeight(0);
        holder.tvTime.setPadding(0, 0, 0, 0);

        holder.tvBottomStatus.setBackground(makeRoundBg("#182B3A", "#FFCF6A", dp(18)));
        holder.tvBottomStatus.setMinWidth(dp(92));
        holder.tvBottomStatus.setMinHeight(dp(18));
        holder.tvBottomStatus.setPadding(dp(10), 0, dp(10), 0);
    }

    /**
     * Recent shows a fixed "ENDED" badge and a fixed finished label. The item's own bottom status
     * text is not used.
     */
    private void setRecentUi(VH holder, MatchItem item) {
        if (holder.liveDot != null) holder.liveDot.setVisibility(View.GONE);

        holder.tvTime.setVisibility(View.VISIBLE);
        holder.tvDate.setVisibility(View.VISIBLE);
        holder.tvBottomStatus.setVisibility(View.VISIBLE);

        holder.tvTime.setText("ENDED");
        holder.tvDate.setText("📅  " + formatDate(item.getMatchDate()));
        holder.tvBottomStatus.setText("✓  Match Ended");

        holder.tvTime.setTextColor(Color.parseColor("#D7E3F4"));
        holder.tvDate.setTextColor(Color.parseColor("#8FA4C1"));
        holder.tvBottomStatus.setTextColor(Color.parseColor("#9DFFCE"));

        holder.tvTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        holder.tvDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
        holder.tvBottomStatus.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);

        holder.tvTime.setBackground(makeRoundBg("#263746", "#586B7C", dp(5)));
        holder.tvBottomStatus.setBackground(makeRoundBg("#102F25", "#41D996", dp(18)));

        holder.tvTime.setMinWidth(dp(58));
        holder.tvTime.setMinHeight(dp(21));
        holder.tvTime.setPadding(dp(9), 0, dp(9), 0);

        holder.tvBottomStatus.setMinWidth(dp(92));
        holder.tvBottomStatus.setMinHeight(dp(18));
        holder.tvBottomStatus.setPadding(dp(10), 0, dp(10), 0);
    }

    /**
     * Default covers any other or empty status. The date appears without the prefix that upcoming
     * and recent add.
     */
    private void setDefaultUi(VH holder, MatchItem item) {
        if (holder.liveDot != null) holder.liveDot.setVisibility(View.GONE);

        holder.tvTime.setVisibility(View.VISIBLE);
        holder.tvDate.setVisibility(View.VISIBLE);

        holder.tvTime.setText(getDisplayTime(item));
        holder.tvDate.setText(formatDate(item.getMatchDate()));

        // A blank bottom status hides the label instead of showing a fallback. This is the only
        // branch that hides tvBottomStatus.
        String bottom = safe(item.getBottomStatus()).trim();
        if (bottom.isEmpty()) {
            holder.tvBottomStatus.setVisibility(View.GONE);
        } else {
            holder.tvBottomStatus.setVisibility(View.VISIBLE);
            holder.tvBottomStatus.setText(bottom);
        }

        holder.tvTime.setTextColor(Color.WHITE);
        holder.tvDate.setTextColor(Color.parseColor("#8FA4C1"));
        holder.tvBottomStatus.setTextColor(Color.WHITE);

        holder.tvTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        holder.tvDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
        holder.tvBottomStatus.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);

        holder.tvTime.setBackground(null);
        holder.tvTime.setMinWidth(0);
        holder.tvTime.setMinHeight(0);
        holder.tvTime.setPadding(0, 0, 0, 0);

        // This branch sets no minimum size or padding, so the label keeps what resetStatusViews
        // left: no minimum and 10dp side padding.
        holder.tvBottomStatus.setBackground(makeRoundBg("#102B45", "#28C7FF", dp(18)));
    }

    /**
     * Restores every status view to a neutral state. The dot is hidden at full alpha and scale,
     * the Lottie view is stopped, rewound and hidden, and the three labels are visible with
     * default transforms. Called on each bind and on recycle.
     */
    private void resetStatusViews(VH holder) {
        if (holder.liveDot != null) {
            holder.liveDot.setVisibility(View.GONE);
            holder.liveDot.setAlpha(1f);
            holder.liveDot.setScaleX(1f);
            holder.liveDot.setScaleY(1f);
        }

        // The Lottie view and the live dot are null-checked because the layout may lack them. The
        // text views are used without checks.
        if (holder.tvStatus != null) {
            holder.tvStatus.cancelAnimation();
            holder.tvStatus.setProgress(0f);
            holder.tvStatus.setVisibility(View.GONE);
        }

        holder.tvTime.setVisibility(View.VISIBLE);
        holder.tvDate.setVisibility(View.VISIBLE);
        holder.tvBottomStatus.setVisibility(View.VISIBLE);

        holder.tvTime.setBackground(null);
        holder.tvTime.setMinWidth(0);
        holder.tvTime.setMinHeight(0);
        holder.tvTime.setPadding(0, 0, 0, 0);

        // The bottom label's background is not cleared here, since every status branch sets one.
        holder.tvBottomStatus.setMinWidth(0);
        holder.tvBottomStatus.setMinHeight(0);
        holder.tvBottomStatus.setPadding(dp(10), 0, dp(10), 0);

        holder.tvTime.setTranslationX(0f);
        holder.tvTime.setTranslationY(0f);
        holder.tvTime.setScaleX(1f);
        holder.tvTime.setScaleY(1f);
        holder.tvTime.setAlpha(1f);

        holder.tvBottomStatus.setTranslationX(0f);
        holder.tvBottomStatus.setTranslationY(0f);
        holder.tvBottomStatus.setScaleX(1f);
        holder.tvBottomStatus.setScaleY(1f);
        holder.tvBottomStatus.setAlpha(1f);
    }

    /**
     * Matches substrings of the lower-cased league in order, and the first match wins. League text
     * containing both "cricket" and "football" gets the cricket icon, and "nba" matches inside
     * longer words. Anything unmatched, including a null league, gets the trophy icon.
     */
    private void setLeagueIcon(VH holder, MatchItem item) {

        String league = safe(item.getLeague()).toLowerCase(Locale.ENGLISH);

        if (league.contains("cricket")) {
            holder.ivLeagueIcon.setImageResource(R.drawable.ic_cricket);

        } else if (league.contains("football") || league.contains("soccer")) {
            holder.ivLeagueIcon.setImageResource(R.drawable.ic_football);

        } else if (league.contains("basketball") || league.contains("nba")) {
            holder.ivLeagueIcon.setImageResource(R.drawable.ic_basketball);

        } else if (league.contains("motogp") || league.contains("motorsport")) {
            holder.ivLeagueIcon.setImageResource(R.drawable.ic_motorsport);

        } else {
            holder.ivLeagueIcon.setImageResource(R.drawable.ic_trophy_small);
        }
    }

    private void selectItem(MatchItem item) {

        if (list == null || item == null) return;

        int oldSelected = -1;
        int newSelected = -1;

        // One pass records the last previously selected index. It sets selected only on the entry
        // that is the same object as item (identity, not equals) and clears every other entry.
        for (int i = 0; i < list.size(); i++) {
            MatchItem matchItem = list.get(i);

            if (matchItem.isSelected()) oldSelected = i;

            boolean selected = matchItem == item;
            matchItem.setSelected(selected);

            if (selected) newSelected = i;
        }

        // Only changed rows are rebound. If selection moves from index 2 to 5, rows 2 and 5 are
        // notified. Tapping row 5 again gives old = new = 5, notified once. If item is not in the
        // list, all flags clear and only the old row rebinds.
        if (oldSelected >= 0) notifyItemChanged(oldSelected);
        if (newSelected >= 0 && newSelected != oldSelected) notifyItemChanged(newSelected);

        // Called even when item was not found in the list.
        if (listener != null) {
            listener.onMatchClick(item);
        }
    }

    /**
     * Builds a rectangle filled with bgColor, with a 1dp stroke in strokeColor and the given
     * radius in pixels. Color.parseColor throws IllegalArgumentException on a malformed string.
     */
    private GradientDrawable makeRoundBg(String bgColor, String strokeColor, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(Color.parseColor(bgColor));
        drawable.setStroke(dp(1), Color.parseColor(strokeColor));
        drawable.setCornerRadius(radius);
        return drawable;
    }

    /**
     * Converts dp to pixels using the context's display density, truncating the result. At density
     * 1.5, dp(5) gives 7.5, which casts to 7.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                value,
                context.getResources().getDisplayMetrics()
        );
    }

    @Override
    public void onViewRecycled(@NonNull VH holder) {
        super.onViewRecycled(holder);

        // Clearing the Glide targets cancels pending loads, so a late logo cannot land in a holder
        // that is rebound to another match.
        Glide.with(holder.imgTeam1.getContext()).clear(holder.imgTeam1);
        Glide.with(holder.imgTeam2.getContext()).clear(holder.imgTeam2);

        resetStatusViews(holder);

        // Cancels any running press animation, then restores scale, Z translation and alpha.
        holder.itemView.animate().cancel();
        holder.itemView.setScaleX(1f);
        holder.itemView.setScaleY(1f);
        holder.itemView.setTranslationZ(0f);
        holder.itemView.setAlpha(1f);

        // Drops the listeners so the recycled view holds no lambdas capturing the old item. Bind
        // installs fresh ones.
        holder.itemView.setOnTouchListener(null);
        holder.itemView.setOnClickListener(null);
        holder.itemView.setOnKeyListener(null);

        if (holder.contentRoot != null) {
            holder.contentRoot.setSelected(false);
        }
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows, so onBindViewHolder is never called against it.
        return list == null ? 0 : list.size();
    }

    /**
     * Maps null to "", so callers can trim and lower-case without their own checks.
     */
    private String safe(String value) {
        return value == null ? "" : value;
    }

    /**
     * Fallback chain is a non-blank displayTime, else a non-blank matchTime, else "--:--".
     * Whitespace-only values count as blank.
     */
    private String getDisplayTime(MatchItem item) {

        String displayTime = safe(item.getDisplayTime()).trim();
        if (!displayTime.isEmpty()) return displayTime;

        String matchTime = safe(item.getMatchTime()).trim();
        if (!matchTime.isEmpty()) return matchTime;

        return "--:--";
    }

    /**
     * Converts yyyy-MM-dd text to dd MMM in English, so month 03, day 07 gives "07 Mar". Null or
     * blank input gives "".
     */
    private String formatDate(String dateString) {

        if (dateString == null || dateString.trim().isEmpty()) return "";

        try {
            SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            // parse reads from the start and need not consume the whole string, and the default
            // formatter is lenient. Input is not trimmed, so leading spaces make it fail.
            Date date = input.parse(dateString);

            if (date != null) {
                SimpleDateFormat output = new SimpleDateFormat("dd MMM", Locale.ENGLISH);
                return output.format(date);
            }

        } catch (Exception ignored) {
        }

        // Any text that fails to parse is shown unchanged.
        return dateString;
    }

    /**
     * Looks up the row's views once per inflation. contentRoot, liveDot and tvStatus may be null
     * when the layout lacks those ids.
     */
    static class VH extends RecyclerView.ViewHolder {

        TextView tvLeague;
        TextView tvTeam1;
        TextView tvTeam2;
        TextView tvTime;
        TextView tvDate;
        TextView tvBottomStatus;
        ImageView imgTeam1;
        ImageView imgTeam2;
        ImageView ivLeagueIcon;
        LottieAnimationView tvStatus;
        View contentRoot;
        View liveDot;

        VH(@NonNull View itemView) {
            super(itemView);

            tvLeague = itemView.findViewById(R.id.tvLeague);
            tvTeam1 = itemView.findViewById(R.id.tvTeam1);
            tvTeam2 = itemView.findViewById(R.id.tvTeam2);
            tvTime = itemView.findViewById(R.id.tvTime);
            tvDate = itemView.findViewById(R.id.tvDate);
            tvBottomStatus = itemView.findViewById(R.id.tvBottomStatus);

            imgTeam1 = itemView.findViewById(R.id.imgTeam1);
            imgTeam2 = itemView.findViewById(R.id.imgTeam2);

            ivLeagueIcon = itemView.findViewById(R.id.ivLeagueIcon);
            tvStatus = itemView.findViewById(R.id.tvStatus);
            contentRoot = itemView.findViewById(R.id.contentRoot);

            liveDot = itemView.findViewById(R.id.liveDot);
        }
    }
}
