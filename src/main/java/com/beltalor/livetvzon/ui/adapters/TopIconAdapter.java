/*
 * Builds a row of category chips, each showing a Material icon glyph drawn from a font, a category
 * name and a count badge. The icon comes from mapping the item's icon value through keyword rules,
 * the name comes from getter methods called by reflection, and the count comes from
 * setCategoryCounts, with the all-category taking the total. A tap, or on a television a center or
 * enter key, runs selectItem. That method moves the selected flag to the tapped item, rebinds the
 * affected rows and then notifies the listener.
 */
package com.beltalor.livetvzon.ui.adapters;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.beltalor.livetvzon.R;
import com.beltalor.livetvzon.model.TopIconItem;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopIconAdapter extends RecyclerView.Adapter<TopIconAdapter.VH> {

    private final List<TopIconItem> list;
    private final OnTopIconClickListener listener;
    /**
     * Counts keyed by item id and filled by setCategoryCounts; an id with no entry shows 0.
     */
    private final HashMap<Integer, Integer> categoryCounts = new HashMap<>();

    private Boolean isTvMode = null;
    private Typeface materialIconFont;
    /**
     * The total shown on the all-category badge, never stored below zero.
     */
    private int allCount = 0;

    public interface OnTopIconClickListener {
        void onTopIconClick(TopIconItem item);
    }

    public TopIconAdapter(List<TopIconItem> list, OnTopIconClickListener listener) {
        this.list = list;
        this.listener = listener;
    }

    /**
     * Replaces all counts at once and rebinds every chip. A null map leaves no per-category
     * counts, and a negative total is stored as 0.
     */
    public void setCategoryCounts(Map<Integer, Integer> counts, int totalCount) {
        categoryCounts.clear();

        if (counts != null) {
            categoryCounts.putAll(counts);
        }

        allCount = Math.max(totalCount, 0);
        notifyDataSetChanged();
    }

    /**
     * Worked out once from the configuration's uiMode, masked so only the mode-type field is
     * compared with the television value.
     */
    private boolean checkIsTelevision(Context context) {
        if (isTvMode == null) {
            isTvMode = (context.getResources().getConfiguration().uiMode
                    & Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION;
        }

        return isTvMode;
    }

    /**
     * Loads the icon font once and reuses it. If loading throws, the default typeface is cached
     * instead.
     */
    private Typeface getMaterialIconFont(Context context) {
        if (materialIconFont == null) {
            try {
                materialIconFont = ResourcesCompat.getFont(context, R.font.material_icons_regular);
            } catch (Exception e) {
                materialIconFont = Typeface.DEFAULT;
            }
        }

        return materialIconFont;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_top_icon, parent, false);

        return new VH(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        TopIconItem item = list.get(position);
        Context context = holder.itemView.getContext();

        String iconName = cleanMaterialIconName(item.getIconUrl());
        String categoryName = getCategoryName(item);

        holder.tvMaterialIcon.setTypeface(getMaterialIconFont(context));
        holder.tvMaterialIcon.setText(iconName);

        holder.tvCategoryName.setText(categoryName);

        int count = getCountForItem(item, categoryName, iconName);
        holder.tvCountBadge.setText(formatCount(count));
        holder.tvCountBadge.setVisibility(View.VISIBLE);

        holder.topIconRoot.setSelected(item.isSelected());

        // Scale and elevation are reset on bind, so a view reused from a focused chip does not
        // start enlarged.
        holder.topIconRoot.setScaleX(1f);
        holder.topIconRoot.setScaleY(1f);
        holder.topIconRoot.setTranslationZ(0f);

        holder.topIconRoot.setOnClickListener(v -> selectItem(item));

        // On a television the focused chip grows to 108 percent and lifts. On focus loss its
        // selected look returns to the item's own flag, so a chip that was only focused does not
        // stay highlighted. Touch devices have both listeners cleared.
        if (checkIsTelevision(context)) {
            holder.topIconRoot.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    v.animate()
                            .scaleX(1.08f)
                            .scaleY(1.08f)
                            .setDuration(150)
                            .start();

                    v.setTranslationZ(8f);
                    v.setSelected(true);
                } else {
                    v.animate()
                            .scaleX(1f)
                            .scaleY(1f)
                            .setDuration(150)
                            .start();

                    v.setTranslationZ(0f);
                    v.setSelected(item.isSelected());
                }
            });

            holder.topIconRoot.setOnKeyListener((v, keyCode, event) -> {
                // Only key-down events are handled, and only the center, enter and numpad enter
                // keys become a click and are consumed. Every other key is passed on, so D-pad
                // navigation keeps working.
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }

                boolean center =
                        keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                                || keyCode == KeyEvent.KEYCODE_ENTER
                                || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER;

                if (center) {
                    v.performClick();
                    return true;
                }

                return false;
            });
        } else {
            holder.topIconRoot.setOnFocusChangeListener(null);
            holder.topIconRoot.setOnKeyListener(null);
        }
    }

    /**
     * An item counts as the all-category if its id is 0, its name is "all" in any case, or its
     * mapped icon is done_all. An icon value of "all" therefore qualifies, because
     * cleanMaterialIconName maps it to done_all. Other items look up their id and default to 0.
     */
    private int getCountForItem(TopIconItem item, String categoryName, String iconName) {
        if (item == null) {
            return 0;
        }

        String normalizedName = categoryName == null ? "" : categoryName.trim();
        String normalizedIcon = iconName == null ? "" : iconName.trim();

        boolean isAllItem = item.getId() == 0
                || "all".equalsIgnoreCase(normalizedName)
                || "done_all".equalsIgnoreCase(normalizedIcon);

        if (isAllItem) {
            return allCount;
        }

        Integer count = categoryCounts.get(item.getId());
        return count == null ? 0 : count;
    }

    /**
     * Caps the badge text: 1500 gives 999+, 150 gives 99+, 42 gives 42, and a negative count shows
     * 0.
     */
    private String formatCount(int count) {
        if (count > 999) {
            return "999+";
        }

        if (count > 99) {
            return "99+";
        }

        return String.valueOf(Math.max(count, 0));
    }

    private String cleanMaterialIconName(String icon) {
        if (icon == null) {
            return "sports_soccer";
        }

        String value = icon.trim();

        if (value.isEmpty()) {
            return "sports_soccer";
        }

        String lower = value.toLowerCase();

        // Only an exact "all" maps here; a longer value such as "all sports" falls through to the
        // keyword tests.
        if (lower.equals("all")) {
            return "done_all";
        }

        if (lower.contains("football") || lower.contains("soccer")) {
            return "sports_soccer";
        }

        if (lower.contains("cricket")) {
            return "sports_cricket";
        }

        if (lower.contains("tennis")) {
            return "sports_tennis";
        }

        if (lower.contains("basketball")) {
            return "sports_basketball";
        }

        if (lower.contains("hockey")) {
            return "sports_hockey";
        }

        if (lower.contains("volley")) {
            return "sports_volleyball";
        }

        if (lower.contains("baseball")) {
            return "sports_baseball";
        }

        if (lower.contains("golf")) {
            return "sports_golf";
        }

        if (lower.contains("boxing") || lower.contains("mma")) {
            return "sports_mma";
        }

        if (lower.contains("tv")) {
            return "live_tv";
        }

        // A URL or uploads path that matched no keyword is not used as glyph text and falls back
        // to the soccer icon.
        if (
                lower.startsWith("http://")
                        || lower.startsWith("https://")
                        || lower.contains("/uploads/")
        ) {
            return "sports_soccer";
        }

        return value;
    }

    /**
     * Takes the first non-blank result of getTitle, getName, getCategoryName and getText, in that
     * order, or "Category" if none gives text.
     */
    private String getCategoryName(TopIconItem item) {
        String title = callStringMethod(item, "getTitle");
        if (!title.isEmpty()) {
            return title;
        }

        String name = callStringMethod(item, "getName");
        if (!name.isEmpty()) {
            return name;
        }

        String categoryName = callStringMethod(item, "getCategoryName");
        if (!categoryName.isEmpty()) {
            return categoryName;
        }

        String text = callStringMethod(item, "getText");
        if (!text.isEmpty()) {
            return text;
        }

        return "Category";
    }

    /**
     * Looks up a public no-argument method by name on the item's runtime class. A missing method,
     * a throwing call, or a null or blank result each give an empty string, which getCategoryName
     * treats as not found.
     */
    private String callStringMethod(TopIconItem item, String methodName) {
        try {
            Method method = item.getClass().getMethod(methodName);
            Object value = method.invoke(item);

            if (value != null) {
                String text = String.valueOf(value).trim();
                if (!text.isEmpty()) {
                    return text;
                }
            }
        } catch (Exception ignored) {
        }

        return "";
    }

    /**
     * In a single pass, clears the flag on every item except the tapped one, recording the last
     * index that was selected and the tapped index. Only those two rows are then rebound, before
     * the listener is called. If the tapped item is not in the list, every flag ends up cleared
     * and only the old row is rebound.
     */
    private void selectItem(TopIconItem item) {
        int oldSelectedIndex = -1;
        int newSelectedIndex = -1;

        for (int i = 0; i < list.size(); i++) {
            TopIconItem current = list.get(i);

            if (current.isSelected()) {
                oldSelectedIndex = i;
            }

            boolean selectedNow = current == item;
            current.setSelected(selectedNow);

            if (selectedNow) {
                newSelectedIndex = i;
            }
        }

        if (oldSelectedIndex >= 0) {
            notifyItemChanged(oldSelectedIndex);
        }

        if (newSelectedIndex >= 0) {
            notifyItemChanged(newSelectedIndex);
        }

        if (listener != null) {
            listener.onTopIconClick(item);
        }
    }

    @Override
    public void onViewRecycled(@NonNull VH holder) {
        super.onViewRecycled(holder);

        // Stops animations and clears both listeners, so a recycled chip carries no focus scaling
        // or key handling into its next bind.
        holder.topIconRoot.animate().cancel();
        holder.topIconRoot.setScaleX(1f);
        holder.topIconRoot.setScaleY(1f);
        holder.topIconRoot.setTranslationZ(0f);
        holder.topIconRoot.setOnFocusChangeListener(null);
        holder.topIconRoot.setOnKeyListener(null);
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    static class VH extends RecyclerView.ViewHolder {
        View topIconRoot;
        TextView tvMaterialIcon;
        TextView tvCategoryName;
        TextView tvCountBadge;

        VH(@NonNull View itemView) {
            super(itemView);

            topIconRoot = itemView.findViewById(R.id.topIconRoot);
            tvMaterialIcon = itemView.findViewById(R.id.tvMaterialIcon);
            tvCategoryName = itemView.findViewById(R.id.tvCategoryName);
            tvCountBadge = itemView.findViewById(R.id.tvCountBadge);
        }
    }
}
