// Stand-in for the SmoothBottomBar library (me.ibrahimsn.lib), which no registry serves.
// Written from the app's callers; only what they use.
package me.ibrahimsn.lib;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

/**
 * A row of the titles of the menu resource given in app:menu. Tapping an item highlights it and
 * tells the listener; {@link #setItemActiveIndex(int)} only moves the highlight.
 */
public class SmoothBottomBar extends LinearLayout {

    private static final int COLOR_ACTIVE_TEXT = Color.WHITE;
    private static final int COLOR_INACTIVE_TEXT = 0xFFA9B3C7;
    private static final int COLOR_INDICATOR = 0xFF2F80ED;

    private static final String STATE_SUPER = "super";
    private static final String STATE_INDEX = "activeIndex";

    private OnItemSelectedListener onItemSelectedListener;
    private int activeIndex = 0;

    public SmoothBottomBar(Context context) {
        this(context, null);
    }

    public SmoothBottomBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmoothBottomBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        int menuRes = 0;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SmoothBottomBar, defStyleAttr, 0);
            // Only app:menu is read here, and the colours above are fixed. The library also reads
            // its text colour, indicator colour, sizes and radius from XML attributes, and this
            // stub ignores those attributes.
            menuRes = a.getResourceId(R.styleable.SmoothBottomBar_menu, 0);
            a.recycle();
        }
        if (menuRes != 0) {
            addItems(context, menuRes);
        }
        updateHighlight();
    }

    private void addItems(Context context, int menuRes) {
        Menu menu = new PopupMenu(context, this).getMenu();
        new MenuInflater(context).inflate(menuRes, menu);

        int padding = dp(6);
        for (int i = 0; i < menu.size(); i++) {
            final int index = i;
            TextView item = new TextView(context);
            // Each item shows only its title. The library also draws each item's icon from the
            // menu, which this stub leaves out.
            item.setText(menu.getItem(i).getTitle());
            item.setGravity(Gravity.CENTER);
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            item.setSingleLine(true);
            item.setFocusable(true);
            item.setClickable(true);
            item.setOnClickListener(v -> {
                setItemActiveIndex(index);
                if (onItemSelectedListener != null) {
                    onItemSelectedListener.onItemSelect(index);
                }
            });

            LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
            lp.setMargins(padding, padding, padding, padding);
            addView(item, lp);
        }
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.onItemSelectedListener = listener;
    }

    /**
     * Highlights the item at index without calling the listener. An index outside the items is
     * ignored.
     */
    public void setItemActiveIndex(int index) {
        if (index < 0 || index >= getChildCount()) return;
        activeIndex = index;
        updateHighlight();
    }

    public int getItemActiveIndex() {
        return activeIndex;
    }

    private void updateHighlight() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView item = (TextView) getChildAt(i);
            boolean active = i == activeIndex;
            item.setSelected(active);
            item.setTextColor(active ? COLOR_ACTIVE_TEXT : COLOR_INACTIVE_TEXT);
            if (active) {
                GradientDrawable indicator = new GradientDrawable();
                indicator.setColor(COLOR_INDICATOR);
                indicator.setCornerRadius(dp(20));
                item.setBackground(indicator);
            } else {
                item.setBackground(null);
            }
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle state = new Bundle();
        state.putParcelable(STATE_SUPER, super.onSaveInstanceState());
        state.putInt(STATE_INDEX, activeIndex);
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            super.onRestoreInstanceState(bundle.getParcelable(STATE_SUPER));
            setItemActiveIndex(bundle.getInt(STATE_INDEX, 0));
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
