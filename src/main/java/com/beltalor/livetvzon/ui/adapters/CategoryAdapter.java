/*
 * Shows a list of CategoryItem entries as RecyclerView cards, each with a name and a logo loaded
 * by Glide, and reports taps or remote-control selection through OnCategoryClickListener.
 * updateData replaces the adapter's own copy of the list and rebinds everything. Each bind uses a
 * cached TV check to choose between a focus scale-and-lift effect and a touch press effect, then
 * wires click and key handling to the same callback. onViewRecycled undoes what binding set up: it
 * cancels image loads and animations, resets scale, elevation and selection, and drops the touch,
 * focus and key listeners.
 */
package com.beltalor.livetvzon.ui.adapters;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.beltalor.livetvzon.R;
import com.beltalor.livetvzon.model.CategoryItem;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

    public interface OnCategoryClickListener {
        void onCategoryClick(CategoryItem item);
    }

    /**
     * Owned by the adapter and changed only in updateData, so later edits to a caller's list never
     * reach it.
     */
    private final List<CategoryItem> categoryList = new ArrayList<>();
    private final OnCategoryClickListener listener;
    private final Context context;
    /**
     * Null means TV mode has not been detected yet; once set, the result is reused for the
     * adapter's lifetime.
     */
    private Boolean isTvMode = null;

    public CategoryAdapter(Context context, OnCategoryClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    private boolean checkIsTelevision(Context context) {
        if (isTvMode == null) {
            // A null context yields false but leaves isTvMode unset, so detection is tried again
            // on each bind.
            if (context == null) return false;
            UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
            // A missing UiModeManager counts as not TV.
            isTvMode = uiModeManager != null
                    && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
        }
        return isTvMode;
    }

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_category, parent, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position) {
        CategoryItem item = categoryList.get(position);

        String name = item.getName();
        String logo = item.getLogo();

        // Null or empty names show the fallback text "Category"; other names are trimmed.
        holder.tvCategoryName.setText(TextUtils.isEmpty(name) ? "Category" : name.trim());
        holder.tvCategoryName.setSelected(true);

        // An empty logo sets the placeholder directly. Otherwise Glide shows the placeholder while
        // loading and on failure, caches both the source and the resized images on disk, and skips
        // the fade-in.
        if (TextUtils.isEmpty(logo)) {
            holder.imgCategory.setImageResource(R.drawable.ic_team_placeholder);
        } else {
            Glide.with(holder.imgCategory.getContext())
                    .load(logo.trim())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.ic_team_placeholder)
                    .error(R.drawable.ic_team_placeholder)
                    .fitCenter()
                    .dontAnimate()
                    .into(holder.imgCategory);
        }

        // The lambdas below capture this value, so each bound row uses the mode detected at bind
        // time.
        boolean isTelevision = checkIsTelevision(context);

        holder.itemView.setFocusable(true);
        holder.itemView.setClickable(true);

        // Selected state follows focus, so selector-based backgrounds can highlight the row
        // focused by the D-pad. On TV the row also scales to 103% and rises to elevation 6 over
        // 120 ms, and reverses when focus leaves.
        holder.itemView.setOnFocusChangeListener((v, hasFocus) -> {
            v.setSelected(hasFocus);

            if (isTelevision) {
                if (hasFocus) {
                    v.animate()
                            .scaleX(1.03f)
                            .scaleY(1.03f)
                            .setDuration(120)
                            .start();
                    v.setTranslationZ(6f);
                } else {
                    v.animate()
                            .scaleX(1f)
                            .scaleY(1f)
                            .setDuration(120)
                            .start();
                    v.setTranslationZ(0f);
                }
            }
        });

        // Phones and tablets get a small press-scale on touch; TVs rely on the focus animation.
        if (!isTelevision) {
            // Shrinks the row to 97% on press and restores it on release or cancel, each over 80
            // ms.
            holder.itemView.setOnTouchListener((v, event) -> {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    v.animate()
                            .scaleX(0.97f)
                            .scaleY(0.97f)
                            .setDuration(80)
                            .start();
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    v.animate()
                            .scaleX(1.0f)
                            .scaleY(1.0f)
                            .setDuration(80)
                            .start();
                }
                return false; // Let the view handle the touch as usual
            });
        } else {
            // TV rows get no touch effect, so any listener left on the reused view is removed.
            holder.itemView.setOnTouchListener(null);
        }

        // The item is captured per bind, so a rebind after updateData points the callback at the
        // new data.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onCategoryClick(item);
            }
        });

        // Enter, D-pad center and numpad Enter on key down go through performClick to the same
        // click listener. Returning true consumes the down event, so the view's own key handling
        // does not also act on it.
        holder.itemView.setOnKeyListener((v, keyCode, event) -> {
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
    }

    @Override
    public void onViewRecycled(@NonNull CategoryViewHolder holder) {
        super.onViewRecycled(holder);

        // Cancels any pending logo load, so a late image cannot land in a holder that has been
        // rebound to another category.
        Glide.with(holder.imgCategory.getContext()).clear(holder.imgCategory);

        // A recycled row may be mid-animation, or still scaled and lifted from focus; resetting it
        // here keeps it from appearing enlarged when reused.
        holder.itemView.animate().cancel();
        holder.itemView.setScaleX(1f);
        holder.itemView.setScaleY(1f);
        holder.itemView.setTranslationZ(0f);
        // Reset selection state
        holder.itemView.setSelected(false);
        holder.tvCategoryName.setSelected(false);
        
        // Binding reattaches these, so clearing them matters only while the view sits unbound; the
        // click listener is left in place and replaced on the next bind.
        holder.itemView.setOnTouchListener(null);
        holder.itemView.setOnFocusChangeListener(null);
        holder.itemView.setOnKeyListener(null);
    }

    @Override
    public int getItemCount() {
        return categoryList.size();
    }

    public void updateData(List<CategoryItem> list) {
        // A null list leaves the adapter empty; notifyDataSetChanged then rebinds every visible
        // row.
        categoryList.clear();

        if (list != null) {
            categoryList.addAll(list);
        }

        notifyDataSetChanged();
    }

    /**
     * Looks up both views once at creation, so binds avoid repeated findViewById calls.
     */
    static class CategoryViewHolder extends RecyclerView.ViewHolder {
        ImageView imgCategory;
        TextView tvCategoryName;

        CategoryViewHolder(@NonNull View itemView) {
            super(itemView);
            imgCategory = itemView.findViewById(R.id.imgCategory);
            tvCategoryName = itemView.findViewById(R.id.tvCategoryName);
        }
    }
}
