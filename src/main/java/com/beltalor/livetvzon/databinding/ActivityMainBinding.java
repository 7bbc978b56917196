/*
 * Binds the activity_main layout, whose root is a DrawerLayout, to typed fields. Unlike the other
 * bindings, most views here are optional: bind looks them up without a check and leaves them null
 * when absent. fragment_container, main and nav_view must be present, or bind throws with the name
 * of the first one missing. inflate follows the same detach-then-add path as the other bindings.
 */
package com.beltalor.livetvzon.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.beltalor.livetvzon.R;
import com.google.android.material.navigation.NavigationView;

import me.ibrahimsn.lib.SmoothBottomBar;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  /**
   * Nullable fields may be null in a bound instance, so callers must check each one before use. A
   * null means no view with that id was under the root when bind ran.
   */
  @Nullable
  public final SmoothBottomBar bottomBar;

  @Nullable
  public final LinearLayout bottomBarContainer;

  @Nullable
  public final ImageView btnDrawer;

  @Nullable
  public final ImageView btnSearch;

  /**
   * drawer and the rootView returned by getRoot are the same DrawerLayout object, the root cast in
   * bind.
   */
  @NonNull
  public final DrawerLayout drawer;

  @NonNull
  public final FrameLayout fragmentContainer;

  /**
   * main is typed as a plain View and found as a child, unlike the other bindings, where main is
   * the root itself. Any view class with that id satisfies it.
   */
  @NonNull
  public final View main;

  @Nullable
  public final TextView navCategories;

  @Nullable
  public final TextView navFavorites;

  @Nullable
  public final TextView navLiveEvents;

  @Nullable
  public final TextView navSports;

  @NonNull
  public final NavigationView navView;

  @Nullable
  public final TextView tvAppName;

  @Nullable
  public final LinearLayout tvTopBar;

  private ActivityMainBinding(@NonNull DrawerLayout rootView, @Nullable SmoothBottomBar bottomBar,
      @Nullable LinearLayout bottomBarContainer, @Nullable ImageView btnDrawer,
      @Nullable ImageView btnSearch, @NonNull DrawerLayout drawer,
      @NonNull FrameLayout fragmentContainer, @NonNull View main, @Nullable TextView navCategories,
      @Nullable TextView navFavorites, @Nullable TextView navLiveEvents,
      @Nullable TextView navSports, @NonNull NavigationView navView, @Nullable TextView tvAppName,
      @Nullable LinearLayout tvTopBar) {
    this.rootView = rootView;
    this.bottomBar = bottomBar;
    this.bottomBarContainer = bottomBarContainer;
    this.btnDrawer = btnDrawer;
    this.btnSearch = btnSearch;
    this.drawer = drawer;
    this.fragmentContainer = fragmentContainer;
    this.main = main;
    this.navCategories = navCategories;
    this.navFavorites = navFavorites;
    this.navLiveEvents = navLiveEvents;
    this.navSports = navSports;
    this.navView = navView;
    this.tvAppName = tvAppName;
    this.tvTopBar = tvTopBar;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false makes the inflater return the DrawerLayout, which bind
    // needs for its cast. The parent is joined afterwards with addView.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Optional views may be null; a missing required view breaks out with its id.
    int id;
    missingId: {
      // Optional lookups skip both the id variable and the null check. They never trigger the
      // missing-view exception and do not change which id is reported.
      SmoothBottomBar bottomBar = ViewBindings.findChildViewById(rootView, R.id.bottomBar);

      LinearLayout bottomBarContainer = ViewBindings.findChildViewById(rootView, R.id.bottomBarContainer);

      ImageView btnDrawer = ViewBindings.findChildViewById(rootView, R.id.btnDrawer);

      ImageView btnSearch = ViewBindings.findChildViewById(rootView, R.id.btnSearch);

      // The root is cast rather than looked up. A root of another class fails with
      // ClassCastException before any required lookup runs.
      DrawerLayout drawer = (DrawerLayout) rootView;

      // Required lookups run in the order fragment_container, main, nav_view. For example, if both
      // main and nav_view are absent, the error names main, because the block exits at the first
      // failure.
      id = R.id.fragment_container;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.main;
      // findChildViewById does not match the root itself, so this must be a descendant view with
      // id main, not the DrawerLayout.
      View main = ViewBindings.findChildViewById(rootView, id);
      if (main == null) {
        break missingId;
      }

      TextView navCategories = ViewBindings.findChildViewById(rootView, R.id.navCategories);

      TextView navFavorites = ViewBindings.findChildViewById(rootView, R.id.navFavorites);

      TextView navLiveEvents = ViewBindings.findChildViewById(rootView, R.id.navLiveEvents);

      TextView navSports = ViewBindings.findChildViewById(rootView, R.id.navSports);

      id = R.id.nav_view;
      NavigationView navView = ViewBindings.findChildViewById(rootView, id);
      if (navView == null) {
        break missingId;
      }

      TextView tvAppName = ViewBindings.findChildViewById(rootView, R.id.tvAppName);

      LinearLayout tvTopBar = ViewBindings.findChildViewById(rootView, R.id.tvTopBar);

      return new ActivityMainBinding((DrawerLayout) rootView, bottomBar, bottomBarContainer,
          btnDrawer, btnSearch, drawer, fragmentContainer, main, navCategories, navFavorites,
          navLiveEvents, navSports, navView, tvAppName, tvTopBar);
    }
    // Gives the full name, e.g. com.beltalor.livetvzon:id/nav_view, for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
