/*
 * Binds a list of MatchItem records to RecyclerView cards that show the league, both teams with
 * Glide-loaded logos, a league icon and a status area. The status text, colours, sizes and
 * animation depend on the item's status string. onBindViewHolder fills the card, then setStatusUi
 * stops any running live animation and resets the status views before one of four renderers styles
 * them, so a reused holder never keeps the previous row's look. Selection lives on the MatchItem
 * objects: a click marks only the clicked item selected, refreshes the old and new rows, then
 * calls the listener. In television UI mode, focus and D-pad keys drive the highlight and the
 * click; otherwise touch gives a press effect.
 */
package com.beltalor.livetvzon.ui.adapters;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.beltalor.livetvzon.R;
import com.beltalor.livetvzon.model.MatchItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class MatchAdapter extends RecyclerView.Adapter<MatchAdapter.VH> {

    public interface OnMatchClickListener {
        void onMatchClick(MatchItem item);
    }

    private final Context context;
    private final List<MatchItem> list;
    private final OnMatchClickListener listener;
    /**
     * Computed once in the constructor, so every holder this adapter binds uses the same branch of
     * the TV and touch logic and the same size set in the status renderers.
     */
    private final boolean isTvMode;

    public MatchAdapter(Context context, List<MatchItem> list, OnMatchClickListener listener) {
        this.context = context;
        this.list = list;
        this.listener = listener;
        this.isTvMode = checkIsTelevision();
    }

    /**
     * Returns false when there is no context or no UiModeManager, which puts the adapter on the
     * touch branch.
     */
    private boolean checkIsTelevision() {
        if (context == null) return false;

        UiModeManager uiModeManager =
                (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);

        return uiModeManager != null
                && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context)
                .inflate(R.layout.item_match, parent, false);
        return new VH(v);
    }

    @Override
    public void onBindViewHolder(@NonNull VH h, int position) {
        // getItemCount reports 0 for a null list, so the adapter is never asked to bind a position
        // when the list is null.
        MatchItem m = list.get(position);

        h.tvLeague.setText(safe(m.getLeague()));
        h.tvTeam1.setText(safe(m.getTeam1Name()));
        h.tvTeam2.setText(safe(m.getTeam2Name()));

        // Marks the text views selected. Selected state is what lets a TextView scroll when its
        // layout asks for marquee ellipsizing.
        h.tvLeague.setSelected(true);
        h.tvTeam1.setSelected(true);
        h.tvTeam2.setSelected(true);
        h.tvTime.setSelected(true);
        h.tvDate.setSelected(true);
        h.tvBottomStatus.setSelected(true);

        // Glide cancels any earlier request on the same ImageView when into() is called, so a
        // reused row does not show the previous match's logo. The placeholder shows while loading
        // and the error drawable on failure.
        Glide.with(context)
                .load(m.getTeam1Logo())
                .centerCrop()
                .placeholder(R.drawable.ic_team_placeholder)
                .error(R.drawable.ic_team_placeholder)
                .into(h.imgTeam1);

        Glide.with(context)
                .load(m.getTeam2Logo())
                .centerCrop()
                .placeholder(R.drawable.ic_team_placeholder)
                .error(R.drawable.ic_team_placeholder)
                .into(h.imgTeam2);

        setLeagueIcon(h, m);
        setStatusUi(h, m);

        // contentRoot may be missing from the layout, in which case findViewById returned null and
        // the whole item view carries the selected state.
        final View selectTarget = h.contentRoot != null ? h.contentRoot : h.itemView;
        selectTarget.setSelected(m.isSelected());

        // The lambda captures this row's MatchItem, and selectItem matches it by reference, not by
        // equals.
        h.itemView.setOnClickListener(v -> selectItem(m));

        // Holders are reused, so each branch clears the listeners that belong to the other branch
        // before installing its own.
        if (isTvMode) {
            h.itemView.setOnTouchListener(null);

            // On focus the row grows 1% and is raised. On focus loss the highlight goes back to
            // the item's stored selection rather than to false, so a selected row stays marked
            // after focus moves on.
            h.itemView.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    v.animate().scaleX(1.01f).scaleY(1.01f).setDuration(100).start();
                    v.setTranslationZ(4f);
                    selectTarget.setSelected(true);
                } else {
                    v.animate().scaleX(1f).scaleY(1f).setDuration(100).start();
                    v.setTranslationZ(0f);
                    selectTarget.setSelected(m.isSelected());
                }
            });

            // Only ACTION_DOWN is handled, so one press of Enter, D-pad centre or numpad Enter
            // clicks once. performClick runs the click listener, and therefore selectItem.
            h.itemView.setOnKeyListener((v, keyCode, event) -> {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER
                            || keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                            || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
                        v.performClick();
                        return true;
                    }
                }
                return false;
            });

        } else {
            h.itemView.setOnFocusChangeListener(null);
            h.itemView.setOnKeyListener(null);

            // Returning false lets the event continue to normal click handling. This listener only
            // shrinks the row by 1.5% while pressed and restores it on release or cancel.
            h.itemView.setOnTouchListener((v, event) -> {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.animate().scaleX(0.985f).scaleY(0.985f).setDuration(80).start();
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        v.animate().scaleX(1f).scaleY(1f).setDuration(80).start();
                        break;
                }
                return false;
            });
        }
    }

    /**
     * The status is matched after trimming and lower-casing, so " Live " selects the live
     * renderer. A null or unrecognised status falls to the default renderer. Stopping and
     * resetting must come first, because each renderer sets only part of the view state.
     */
    private void setStatusUi(VH h, MatchItem m) {
        String status = safe(m.getStatus()).trim().toLowerCase(Locale.ENGLISH);

        stopLiveAnimation(h);
        resetStatusViews(h);

        if ("live".equals(status)) {
            setLiveUi(h);
        } else if ("upcoming".equals(status)) {
            setUpcomingUi(h, m);
        } else if ("recent".equals(status)) {
            setRecentUi(h, m);
        } else {
            setDefaultUi(h, m);
        }
    }

    /**
     * The live renderer hides the date, shows the dot and uses fixed labels. It sets the sizes for
     * TV or touch and starts the pulse animation last, once the views have their final size.
     */
    private void setLiveUi(VH h) {
        if (h.liveDot != null) {
            h.liveDot.setVisibility(View.VISIBLE);
        }

        h.tvTime.setVisibility(View.VISIBLE);
        h.tvDate.setVisibility(View.GONE);
        h.tvBottomStatus.setVisibility(View.VISIBLE);

        h.tvTime.setText("LIVE");
        h.tvDate.setText("");
        h.tvBottomStatus.setText("▶  Watch Live");

        h.tvTime.setTextColor(Color.WHITE);
        h.tvBottomStatus.setTextColor(Color.WHITE);

        h.tvTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTvMode ? 15 : 12);
        h.tvBottomStatus.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTvMode ? 11 : 9);

        h.tvTime.setBackground(makeRoundBg("#E51F3E", "#FF6B7F", dp(5)));
        h.tvBottomStatus.setBackground(makeRoundBg("#102B45", "#28C7FF", dp(18)));

        h.tvTime.setMinWidth(dp(isTvMode ? 68 : 50));
        h.tvTime.setMinHeight(dp(isTvMode ? 27 : 21));
        h.tvTime.setPadding(dp(9), 0, dp(9), 0);

        h.tvBottomStatus.setMinWidth(dp(isTvMode ? 112 : 92));
        h.tvBottomStatus.setMinHeight(dp(isTvMode ? 22 : 18));
        h.tvBottomStatus.setPadding(dp(10), 0, dp(10), 0);

        startLiveAnimation(h);
    }

    /**
     * The time comes from getDisplayTime, and the date from formatDate with a calendar prefix. The
     * bottom pill shows the countdown from getUpcomingText. That text is worked out only when the
     * row binds, and nothing in this adapter refreshes it later.
     */
    private void setUpcomingUi(VH h, MatchItem m) {
        if (h.liveDot != null) {
            h.liveDot.setVisibility(View.GONE);
        }

        h.tvTime.setVisibility(View.VISIBLE);
        h.tvDate.setVisibility(View.VISIBLE);
        h.tvBottomStatus.setVisibility(View.VISIBLE);

        h.tvTime.setText(getDisplayTime(m));
        h.tvDate.setText("📅  " + formatDate(m.getMatchDate()));

        String bottomText = getUpcomingText(m);
        if (bottomText.trim().isEmpty()) {
            bottomText = "Starting Soon";
        }

        h.tvBottomStatus.setText("⏳  " + bottomText);

        h.tvTime.setTextColor(Color.WHITE);
        h.tvDate.setTextColor(Color.parseColor("#A6B7D0"));
        h.tvBottomStatus.setTextColor(Color.parseColor("#FFCF6A"));

        h.tvTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTvMode ? 16 : 13);
        h.tvDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTvMode ? 9 : 8);
        h.tvBottomStatus.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTvMode ? 11 : 9);

        h.tvTime.setBackground(null);
        h.tvTime.setMinWidth(0);
        h.tvTime.setMinHeight(0);
        h.tvTime.setPadding(0, 0, 0, 0);

        h.tvBottomStatus.setBackground(makeRoundBg("#182B3A", "#FFCF6A", dp(18)));
        h.tvBottomStatus.setMinWidth(dp(isTvMode ? 112 : 92));
        h.tvBottomStatus.setMinHeight(dp(isTvMode ? 22 : 18));
        h.tvBottomStatus.setPadding(dp(10), 0, dp(10), 0);
    }

    /**
     * The ended state uses fixed labels. Only the date comes from the item.
     */
    private void setRecentUi(VH h, MatchItem m) {
        if (h.liveDot != null) {
            h.liveDot.setVisibility(View.GONE);
        }

        h.tvTime.setVisibility(View.VISIBLE);
        h.tvDate.setVisibility(View.VISIBLE);
        h.tvBottomStatus.setVisibility(View.VISIBLE);

        h.tvTime.setText("ENDED");
        h.tvDate.setText("📅  " + formatDate(m.getMatchDate()));
        h.tvBottomStatus.setText("✓  Match Ended");

        h.tvTime.setTextColor(Color.parseColor("#D7E3F4"));
        h.tvDate.setTextColor(Color.parseColor("#8FA4C1"));
        h.tvBottomStatus.setTextColor(Color.parseColor("#9DFFCE"));

        h.tvTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTvMode ? 15 : 12);
        h.tvDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTvMode ? 9 : 8);
        h.tvBottomStatus.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTvMode ? 11 : 9);

        h.tvTime.setBackground(makeRoundBg("#263746", "#586B7C", dp(5)));
        h.tvBottomStatus.setBackground(makeRoundBg("#102F25", "#41D996", dp(18)));

        h.tvTime.setMinWidth(dp(isTvMode ? 76 : 58));
        h.tvTime.setMinHeight(dp(isTvMode ? 27 : 21));
        h.tvTime.setPadding(dp(9), 0, dp(9), 0);

        h.tvBottomStatus.setMinWidth(dp(isTvMode ? 112 : 92));
        h.tvBottomStatus.setMinHeight(dp(isTvMode ? 22 : 18));
        h.tvBottomStatus.setPadding(dp(10), 0, dp(10), 0);
    }

    /**
     * The default renderer hides the bottom pill when the item has no bottom status text. Its
     * minimum size stays at the zero set by resetStatusViews.
     */
    private void setDefaultUi(VH h, MatchItem m) {
        if (h.liveDot != null) {
            h.liveDot.setVisibility(View.GONE);
        }

        h.tvTime.setVisibility(View.VISIBLE);
        h.tvDate.setVisibility(View.VISIBLE);

        h.tvTime.setText(getDisplayTime(m));
        h.tvDate.setText(formatDate(m.getMatchDate()));

        String bottomStatus = safe(m.getBottomStatus()).trim();
        if (bottomStatus.isEmpty()) {
            h.tvBottomStatus.setVisibility(View.GONE);
        } else {
            h.tvBottomStatus.setVisibility(View.VISIBLE);
            h.tvBottomStatus.setText(bottomStatus);
        }

        h.tvTime.setTextColor(Color.WHITE);
        h.tvDate.setTextColor(Color.parseColor("#8FA4C1"));
        h.tvBottomStatus.setTextColor(Color.WHITE);

        h.tvTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTvMode ? 16 : 13);
        h.tvDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTvMode ? 9 : 8);
        h.tvBottomStatus.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTvMode ? 11 : 9);

        h.tvTime.setBackground(null);
        h.tvTime.setMinWidth(0);
        h.tvTime.setMinHeight(0);
        h.tvTime.setPadding(0, 0, 0, 0);

        h.tvBottomStatus.setBackground(makeRoundBg("#102B45", "#28C7FF", dp(18)));
    }

    /**
     * Puts the status views back to a neutral baseline: the dot is hidden and unscaled, and the
     * time view and bottom pill are visible with no transforms. The Lottie view is cancelled,
     * rewound and hidden, and no renderer in this adapter shows it again.
     */
    private void resetStatusViews(VH h) {
        if (h.liveDot != null) {
            h.liveDot.setVisibility(View.GONE);
            h.liveDot.setAlpha(1f);
            h.liveDot.setScaleX(1f);
            h.liveDot.setScaleY(1f);
        }

        if (h.tvStatus != null) {
            h.tvStatus.cancelAnimation();
            h.tvStatus.setProgress(0f);
            h.tvStatus.setVisibility(View.GONE);
        }

        h.tvTime.setVisibility(View.VISIBLE);
        h.tvDate.setVisibility(View.VISIBLE);
        h.tvBottomStatus.setVisibility(View.VISIBLE);

        h.tvTime.setBackground(null);
        h.tvTime.setMinWidth(0);
        h.tvTime.setMinHeight(0);
        h.tvTime.setPadding(0, 0, 0, 0);

        h.tvBottomStatus.setMinWidth(0);
        h.tvBottomStatus.setMinHeight(0);
        h.tvBottomStatus.setPadding(dp(10), 0, dp(10), 0);

        h.tvTime.setTranslationX(0f);
        h.tvTime.setTranslationY(0f);
        h.tvTime.setScaleX(1f);
        h.tvTime.setScaleY(1f);
        h.tvTime.setAlpha(1f);

        h.tvBottomStatus.setTranslationX(0f);
        h.tvBottomStatus.setTranslationY(0f);
        h.tvBottomStatus.setScaleX(1f);
        h.tvBottomStatus.setScaleY(1f);
        h.tvBottomStatus.setAlpha(1f);
    }

    /**
     * Calling stop first means a second start on the same holder cannot leave two sets running on
     * the same views. The time, pill and dot loops use different durations (720, 820 and 650 ms),
     * so their pulses drift out of step.
     */
    private void startLiveAnimation(VH h) {
        stopLiveAnimation(h);

        ObjectAnimator textMove =
                ObjectAnimator.ofFloat(h.tvTime, View.TRANSLATION_Y,
                        0f, -dp(2), 0f, dp(1), 0f);

        ObjectAnimator textScaleX =
                ObjectAnimator.ofFloat(h.tvTime, View.SCALE_X,
                        1f, 1.06f, 1f);

        ObjectAnimator textScaleY =
                ObjectAnimator.ofFloat(h.tvTime, View.SCALE_Y,
                        1f, 1.06f, 1f);

        ObjectAnimator bottomScaleX =
                ObjectAnimator.ofFloat(h.tvBottomStatus, View.SCALE_X,
                        1f, 1.04f, 1f);

        ObjectAnimator bottomScaleY =
                ObjectAnimator.ofFloat(h.tvBottomStatus, View.SCALE_Y,
                        1f, 1.04f, 1f);

        setupInfinite(textMove, 720);
        setupInfinite(textScaleX, 720);
        setupInfinite(textScaleY, 720);
        setupInfinite(bottomScaleX, 820);
        setupInfinite(bottomScaleY, 820);

        AnimatorSet set = new AnimatorSet();

        if (h.liveDot != null) {
            ObjectAnimator dotAlpha =
                    ObjectAnimator.ofFloat(h.liveDot, View.ALPHA,
                            1f, 0.25f, 1f);

            ObjectAnimator dotScaleX =
                    ObjectAnimator.ofFloat(h.liveDot, View.SCALE_X,
                            1f, 1.45f, 1f);

            ObjectAnimator dotScaleY =
                    ObjectAnimator.ofFloat(h.liveDot, View.SCALE_Y,
                            1f, 1.45f, 1f);

            setupInfinite(dotAlpha, 650);
            setupInfinite(dotScaleX, 650);
            setupInfinite(dotScaleY, 650);

            // The dot animators are added only when the layout has a dot, because ObjectAnimator
            // needs a real target view.
            set.playTogether(
                    textMove,
                    textScaleX,
                    textScaleY,
                    bottomScaleX,
                    bottomScaleY,
                    dotAlpha,
                    dotScaleX,
                    dotScaleY
            );
        } else {
            set.playTogether(
                    textMove,
                    textScaleX,
                    textScaleY,
                    bottomScaleX,
                    bottomScaleY
            );
        }

        set.setInterpolator(new AccelerateDecelerateInterpolator());
        // Keep the running set on the view so stopLiveAnimation can cancel it
        h.tvTime.setTag(set);
        set.start();
    }

    /**
     * Each value list given here starts and ends at the same value, for example 1 → 1.06 → 1. So
     * RESTART jumps back without a visible snap.
     */
    private void setupInfinite(ObjectAnimator animator, long duration) {
        animator.setDuration(duration);
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.setRepeatMode(ObjectAnimator.RESTART);
    }

    /**
     * Cancelling an animator leaves its properties at whatever mid-cycle value they had reached.
     * That is why translation, scale and alpha are set back by hand afterwards, for example a
     * scale of 1.03 returns to 1.
     */
    private void stopLiveAnimation(VH h) {
        Object tag = h.tvTime.getTag();

        if (tag instanceof AnimatorSet) {
            ((AnimatorSet) tag).cancel();
        }

        h.tvTime.setTag(null);

        h.tvTime.animate().cancel();
        h.tvBottomStatus.animate().cancel();

        h.tvTime.setTranslationX(0f);
        h.tvTime.setTranslationY(0f);
        h.tvTime.setScaleX(1f);
        h.tvTime.setScaleY(1f);
        h.tvTime.setAlpha(1f);

        h.tvBottomStatus.setTranslationX(0f);
        h.tvBottomStatus.setTranslationY(0f);
        h.tvBottomStatus.setScaleX(1f);
        h.tvBottomStatus.setScaleY(1f);
        h.tvBottomStatus.setAlpha(1f);

        if (h.liveDot != null) {
            h.liveDot.animate().cancel();
            h.liveDot.setTranslationX(0f);
            h.liveDot.setTranslationY(0f);
            h.liveDot.setScaleX(1f);
            h.liveDot.setScaleY(1f);
            h.liveDot.setAlpha(1f);
        }
    }

    /**
     * A new drawable is built on every call, so rows never share drawable state. The stroke is 1
     * dp wide. The radius is already in pixels, because callers pass the result of dp().
     */
    private GradientDrawable makeRoundBg(String fill, String stroke, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(Color.parseColor(fill));
        drawable.setStroke(dp(1), Color.parseColor(stroke));
        drawable.setCornerRadius(radius);
        return drawable;
    }

    /**
     * Converts dp to pixels with the screen density and truncates toward zero. For example, at a
     * density of 2.75, dp(5) is 13.75, which becomes 13.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                value,
                context.getResources().getDisplayMetrics()
        );
    }

    /**
     * Checks run in order and the first substring match wins. A league text containing both
     * "cricket" and "football" gets the cricket icon. The check is on substrings, so any league
     * text that contains "nba" gets the basketball icon.
     */
    private void setLeagueIcon(VH h, MatchItem m) {
        String league = safe(m.getLeague()).toLowerCase(Locale.ENGLISH);

        if (league.contains("cricket")) {
            h.ivLeagueIcon.setImageResource(R.drawable.ic_cricket);

        } else if (league.contains("football") || league.contains("soccer")) {
            h.ivLeagueIcon.setImageResource(R.drawable.ic_football);

        } else if (league.contains("basketball") || league.contains("nba")) {
            h.ivLeagueIcon.setImageResource(R.drawable.ic_basketball);

        } else if (league.contains("motogp") || league.contains("motorsport")) {
            h.ivLeagueIcon.setImageResource(R.drawable.ic_motorsport);

        } else {
            h.ivLeagueIcon.setImageResource(R.drawable.ic_trophy_small);
        }
    }

    /**
     * One pass records the index of the previously selected item, keeping the last one if several
     * are selected, and selects only the item identical to the clicked one. For example, with row
     * 2 selected and row 5 clicked, old is 2 and new is 5 and both rows are refreshed. Clicking
     * row 2 again gives old = new = 2, so only one refresh happens. The listener is called even
     * when the item is not found in the list.
     */
    private void selectItem(MatchItem item) {
        if (list == null || item == null) return;

        int oldSelected = -1;
        int newSelected = -1;

        for (int i = 0; i < list.size(); i++) {
            MatchItem current = list.get(i);

            if (current.isSelected()) {
                oldSelected = i;
            }

            boolean select = current == item;
            current.setSelected(select);

            if (select) {
                newSelected = i;
            }
        }

        if (oldSelected >= 0) {
            notifyItemChanged(oldSelected);
        }

        if (newSelected >= 0 && newSelected != oldSelected) {
            notifyItemChanged(newSelected);
        }

        if (listener != null) {
            listener.onMatchClick(item);
        }
    }

    /**
     * Undoes everything a bind may have left on the holder: the status animation, the focus or
     * press transforms and all three listeners. The next onBindViewHolder installs them again.
     */
    @Override
    public void onViewRecycled(@NonNull VH holder) {
        super.onViewRecycled(holder);

        stopLiveAnimation(holder);
        resetStatusViews(holder);

        holder.itemView.animate().cancel();
        holder.itemView.setScaleX(1f);
        holder.itemView.setScaleY(1f);
        holder.itemView.setTranslationZ(0f);
        holder.itemView.setAlpha(1f);

        holder.itemView.setOnTouchListener(null);
        holder.itemView.setOnFocusChangeListener(null);
        holder.itemView.setOnKeyListener(null);

        if (holder.contentRoot != null) {
            holder.contentRoot.setSelected(false);
        }
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    /**
     * Falls back from the display time to the match time, and then to a placeholder when both are
     * null or blank.
     */
    private String getDisplayTime(MatchItem m) {
        String displayTime = safe(m.getDisplayTime()).trim();
        if (!displayTime.isEmpty()) {
            return displayTime;
        }

        String matchTime = safe(m.getMatchTime()).trim();
        if (!matchTime.isEmpty()) {
            return matchTime;
        }

        return "--:--";
    }

    /**
     * A date such as "yyyy-MM-dd" input comes back as the day and a short English month name.
     * parse(String) reads only the leading part, so trailing time text still parses. Text that
     * cannot be parsed is returned unchanged. The formatter is built per call, which avoids
     * sharing SimpleDateFormat, a class that is not thread-safe.
     */
    private String formatDate(String rawDate) {
        if (rawDate == null || rawDate.trim().isEmpty()) {
            return "";
        }

        try {
            SimpleDateFormat input =
                    new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

            Date date = input.parse(rawDate);

            if (date != null) {
                SimpleDateFormat output =
                        new SimpleDateFormat("dd MMM", Locale.ENGLISH);

                return output.format(date);
            }

        } catch (Exception ignored) {
        }

        return rawDate;
    }

    /**
     * Uses the parsed start time in the device's default time zone. For example, 1590 minutes away
     * gives 1 day, so "Starts in 1 Day". 185 minutes gives 0 days and 3 hours, so "Starts in 3
     * Hours". 30 seconds gives 0 minutes, which is raised to "Starts in 1 Min". A start time that
     * has passed gives "Starting Soon". If no time parses, the bottom status text is used.
     */
    private String getUpcomingText(MatchItem m) {
        String bottomStatus = safe(m.getBottomStatus()).trim();

        Date matchDateTime = parseMatchDateTime(m);

        if (matchDateTime == null) {
            if (bottomStatus.isEmpty()) {
                return "Starting Soon";
            }
            return bottomStatus;
        }

        long now = System.currentTimeMillis();
        long startTime = matchDateTime.getTime();
        long diff = startTime - now;

        if (diff <= 0) {
            return "Starting Soon";
        }

        long totalMinutes = TimeUnit.MILLISECONDS.toMinutes(diff);

        long days = totalMinutes / (60 * 24);
        long hours = (totalMinutes % (60 * 24)) / 60;
        long minutes = totalMinutes % 60;

        if (days > 0) {
            return "Starts in " + days + " Day" + (days > 1 ? "s" : "");
        }

        if (hours > 0) {
            return "Starts in " + hours + " Hour" + (hours > 1 ? "s" : "");
        }

        return "Starts in " + Math.max(minutes, 1) + " Min";
    }

    /**
     * Needs a date; without one it returns null whatever the times say. The display time is tried
     * first as 12-hour with an AM/PM marker, so "7:45 PM" parses on the first attempt. "19:45"
     * fails that pattern at the missing marker and then parses as 24-hour. If neither works, the
     * match time is tried with seconds and then without. Null means nothing matched.
     */
    private Date parseMatchDateTime(MatchItem m) {
        String rawDate = safe(m.getMatchDate()).trim();
        String displayTime = safe(m.getDisplayTime()).trim();
        String matchTime = safe(m.getMatchTime()).trim();

        if (rawDate.isEmpty()) {
            return null;
        }

        if (!displayTime.isEmpty()) {
            try {
                String dateTime = rawDate + " " + displayTime;

                SimpleDateFormat format =
                        new SimpleDateFormat("yyyy-MM-dd hh:mm a", Locale.ENGLISH);

                return format.parse(dateTime);
            } catch (ParseException ignored) {
            }

            try {
                String dateTime = rawDate + " " + displayTime;

                SimpleDateFormat format =
                        new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);

                return format.parse(dateTime);
            } catch (ParseException ignored) {
            }
        }

        if (!matchTime.isEmpty()) {
            try {
                String dateTime = rawDate + " " + matchTime;

                SimpleDateFormat format =
                        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

                return format.parse(dateTime);
            } catch (Exception ignored) {
            }

            try {
                String dateTime = rawDate + " " + matchTime;

                SimpleDateFormat format =
                        new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);

                return format.parse(dateTime);
            } catch (Exception ignored) {
            }
        }

        return null;
    }

    /**
     * Turns null into an empty string so the callers can trim, lower-case and set text without
     * null checks.
     */
    private String safe(String s) {
        return s == null ? "" : s;
    }

    /**
     * Looks up the child views once per holder. contentRoot, liveDot and tvStatus are null-checked
     * wherever they are used, so the layout may omit them. The other views are used without a
     * check, so the item layout must provide them.
     */
    static class VH extends RecyclerView.ViewHolder {
        TextView tvLeague, tvTeam1, tvTeam2, tvTime, tvDate, tvBottomStatus;

        ImageView imgTeam1, imgTeam2, ivLeagueIcon;

        LottieAnimationView tvStatus;

        View contentRoot;
        View liveDot;

        VH(@NonNull View v) {
            super(v);

            tvLeague = v.findViewById(R.id.tvLeague);
            tvTeam1 = v.findViewById(R.id.tvTeam1);
            tvTeam2 = v.findViewById(R.id.tvTeam2);
            tvTime = v.findViewById(R.id.tvTime);
            tvDate = v.findViewById(R.id.tvDate);
            tvBottomStatus = v.findViewById(R.id.tvBottomStatus);

            imgTeam1 = v.findViewById(R.id.imgTeam1);
            imgTeam2 = v.findViewById(R.id.imgTeam2);

            ivLeagueIcon = v.findViewById(R.id.ivLeagueIcon);

            tvStatus = v.findViewById(R.id.tvStatus);

            contentRoot = v.findViewById(R.id.contentRoot);
            liveDot = v.findViewById(R.id.liveDot);
        }
    }
}
