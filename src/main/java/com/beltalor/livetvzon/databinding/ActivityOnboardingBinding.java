/*
 * Wraps the onboarding layout so callers get typed references to its views instead of repeated id
 * lookups. Either inflate overload creates the view tree and hands it to bind. Bind looks up each
 * view by id, casts the root and builds one immutable holder, and it can also be called directly
 * on a tree inflated elsewhere. The two buttons must be present or bind throws. The glow, content,
 * scroll and brand views are stored as null when absent, so code reading those fields has to check
 * them first.
 */
package com.beltalor.livetvzon.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.beltalor.livetvzon.R;
import com.google.android.material.button.MaterialButton;

public final class ActivityOnboardingBinding implements ViewBinding {
  /**
   * Private, so callers reach the root only through getRoot; after bind it is the same object as
   * main.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btnGetStarted;

  @NonNull
  public final MaterialButton btnSkip;

  @Nullable
  public final View glowBottom;

  @Nullable
  public final View glowLeft;

  @Nullable
  public final View glowRight;

  @Nullable
  public final View glowTop;

  /**
   * Same object as rootView, since bind casts the root itself rather than searching among its
   * children.
   */
  @NonNull
  public final ConstraintLayout main;

  @Nullable
  public final LinearLayout mainContent;

  @Nullable
  public final NestedScrollView mobileScroll;

  @Nullable
  public final LinearLayout topBrand;

  /**
   * Private, so instances come only from bind, which has already checked the two buttons for null.
   */
  private ActivityOnboardingBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btnGetStarted, @NonNull MaterialButton btnSkip,
      @Nullable View glowBottom, @Nullable View glowLeft, @Nullable View glowRight,
      @Nullable View glowTop, @NonNull ConstraintLayout main, @Nullable LinearLayout mainContent,
      @Nullable NestedScrollView mobileScroll, @Nullable LinearLayout topBrand) {
    this.rootView = rootView;
    this.btnGetStarted = btnGetStarted;
    this.btnSkip = btnSkip;
    this.glowBottom = glowBottom;
    this.glowLeft = glowLeft;
    this.glowRight = glowRight;
    this.glowTop = glowTop;
    this.main = main;
    this.mainContent = mainContent;
    this.mobileScroll = mobileScroll;
    this.topBrand = topBrand;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityOnboardingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityOnboardingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false makes LayoutInflater return the new view itself rather
    // than parent. That way bind receives the layout's own root while parent still supplies layout
    // parameters, and attaching is then done by hand.
    View root = inflater.inflate(R.layout.activity_onboarding, parent, false);
    // A true flag with a null parent fails at addView with a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityOnboardingBinding bind(@NonNull View rootView) {
    // A missing required view breaks out of the block with its id for the error message.
    int id;
    missingId: {
      id = R.id.btnGetStarted;
      MaterialButton btnGetStarted = ViewBindings.findChildViewById(rootView, id);
      if (btnGetStarted == null) {
        break missingId;
      }

      id = R.id.btnSkip;
      MaterialButton btnSkip = ViewBindings.findChildViewById(rootView, id);
      if (btnSkip == null) {
        break missingId;
      }

      // The remaining views are optional and may be null.
      View glowBottom = ViewBindings.findChildViewById(rootView, R.id.glowBottom);

      View glowLeft = ViewBindings.findChildViewById(rootView, R.id.glowLeft);

      View glowRight = ViewBindings.findChildViewById(rootView, R.id.glowRight);

      View glowTop = ViewBindings.findChildViewById(rootView, R.id.glowTop);

      // The root must itself be a ConstraintLayout; any other root type throws ClassCastException
      // here, after both required buttons were already found.
      ConstraintLayout main = (ConstraintLayout) rootView;

      LinearLayout mainContent = ViewBindings.findChildViewById(rootView, R.id.mainContent);

      NestedScrollView mobileScroll = ViewBindings.findChildViewById(rootView, R.id.mobileScroll);

      LinearLayout topBrand = ViewBindings.findChildViewById(rootView, R.id.topBrand);

      // Reaching this point needs only the two buttons, so the object is built even when every
      // optional view came back null.
      return new ActivityOnboardingBinding((ConstraintLayout) rootView, btnGetStarted, btnSkip,
          glowBottom, glowLeft, glowRight, glowTop, main, mainContent, mobileScroll, topBrand);
    }
    // getResourceName yields "package:type/entry", e.g. "com.beltalor.livetvzon:id/btnSkip". Only
    // the first missing view is named.
    String missingId = rootView.getResources().getResourceName(id);
    // For example, a tree holding btnGetStarted but not btnSkip leaves id at R.id.btnSkip when the
    // block is left, so the message names btnSkip.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
