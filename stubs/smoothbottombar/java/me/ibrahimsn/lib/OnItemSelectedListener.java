// Stand-in for the SmoothBottomBar library (me.ibrahimsn.lib), which no registry serves.
// Written from the app's callers; only what they use.
package me.ibrahimsn.lib;

/**
 * Told when the user taps an item of a {@link SmoothBottomBar}.
 */
public interface OnItemSelectedListener {

    /**
     * @param pos index of the tapped item in the bar's menu
     * @return true when the selection was handled
     */
    boolean onItemSelect(int pos);
}
